/*
 * Callback RatingDialog calls when a rating of four stars or fewer is chosen.
 */
package com.valtavel.dastan.interfaces;

public interface RatingApp {

    void OnClickRating();
}
