/*
 * Callback with a single no-argument onCancel method for cancel actions.
 */
package com.valtavel.dastan.interfaces;

public interface ICustomDl {

    void onCancel();

}
