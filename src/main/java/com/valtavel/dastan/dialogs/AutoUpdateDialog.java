/*
 * A title-less update prompt whose title, description and button labels come from the AutoUpdate
 * inside an Ad. A label is replaced only when its value is non-null and non-empty; otherwise the
 * layout's own text stays. The update button opens the app rating page through Utils and then
 * cancels. The cancel button just cancels.
 */
package com.valtavel.dastan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valtavel.dastan.R;
import com.valtavel.dastan.entities.Ad;
import com.valtavel.dastan.entities.AutoUpdate;
import com.valtavel.dastan.utils.Utils;

public class AutoUpdateDialog extends Dialog {

    /**
     * Starts as a fresh AutoUpdate, so onCreate still has an object to read when the constructor
     * is given a null ad.
     */
    private AutoUpdate autoUpdate = new AutoUpdate();
    LinearLayout lCancel_au, lUpdate_au;

    public AutoUpdateDialog(@NonNull Context context, Ad ad) {
        super(context);
        if (ad != null) {
            autoUpdate = ad.getAutoUpdate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_auto_update_dialog);
        // A forced update cannot be dismissed with Back or a tap outside.
        setCancelable(!autoUpdate.isAuto_update_isForce());

        lCancel_au = findViewById(R.id.lCancel_force_update);
        lUpdate_au = findViewById(R.id.lUpdate_force);
        lCancel_au.setOnClickListener(v -> {
            // cancel() closes the dialog even when it is forced, because setCancelable affects
            // only Back and outside taps.
            this.cancel();
        });
        lUpdate_au.setOnClickListener(v -> {
            Utils.openAppRating(getContext());
            this.cancel();
        });
        TextView title_au = findViewById(R.id.title_auto_update);
        TextView desc_au = findViewById(R.id.desc_auto_update);
        TextView title_btn_cancel_au = findViewById(R.id.title_btn_cancel_auto_update);
        TextView title_btn_ok_au = findViewById(R.id.title_btn_ok_auto_update);

        // Each text is overridden only when its value is present and non-empty, so partial data
        // keeps the layout defaults for the rest.
        if (autoUpdate.getDialog_title() != null && !autoUpdate.getDialog_title().equalsIgnoreCase("")) {
            title_au.setText(autoUpdate.getDialog_title());
        }
        if (autoUpdate.getDialog_description() != null && !autoUpdate.getDialog_description().equalsIgnoreCase("")) {
            desc_au.setText(autoUpdate.getDialog_description());
        }
        if (autoUpdate.getBotton_ok() != null && !autoUpdate.getBotton_ok().equalsIgnoreCase("")) {
            title_btn_ok_au.setText(autoUpdate.getBotton_ok());
        }
        if (autoUpdate.getButton_cancel() != null && !autoUpdate.getButton_cancel().equalsIgnoreCase("")) {
            title_btn_cancel_au.setText(autoUpdate.getButton_cancel());
        }


    }


}
