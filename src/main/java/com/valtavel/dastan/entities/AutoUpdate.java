package com.valtavel.dastan.entities;

/**
 * The update prompt of the ad configuration, read and written by Gson under these field names.
 * Null texts leave the dialog layout's own texts.
 */
public class AutoUpdate {

    private boolean auto_update_isForce;
    private String dialog_title;
    private String dialog_description;
    private String botton_ok;
    private String button_cancel;

    public boolean isAuto_update_isForce() {
        return auto_update_isForce;
    }

    public String getDialog_title() {
        return dialog_title;
    }

    public String getDialog_description() {
        return dialog_description;
    }

    public String getBotton_ok() {
        return botton_ok;
    }

    public String getButton_cancel() {
        return button_cancel;
    }
}
