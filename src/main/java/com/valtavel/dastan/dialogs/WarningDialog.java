/*
 * Builds a title-less, non-cancelable dialog from layout_warning_dialog; pressing btn_exit
 * dismisses it and then calls the listener's onExit.
 */
package com.valtavel.dastan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.valtavel.dastan.R;
import com.valtavel.dastan.interfaces.ExitAppListener;

/**
 * A message that cannot be dismissed; its only button hands over to the ExitAppListener.
 */
public class WarningDialog extends Dialog {

    private final ExitAppListener listener;

    public WarningDialog(@NonNull Context context, ExitAppListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_warning_dialog);
        // Back and touches outside do nothing, so the button is the only way out.
        setCancelable(false);
        findViewById(R.id.btn_exit).setOnClickListener(v -> {
            // Dismissed before the listener runs, so the dialog is closed whatever onExit does.
            dismiss();
            listener.onExit();
        });
    }
}
