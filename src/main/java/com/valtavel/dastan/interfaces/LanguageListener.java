/*
 * Callback that receives a selected language string through onClickLang.
 */
package com.valtavel.dastan.interfaces;

public interface LanguageListener {

    void onClickLang(String language);
}
