/*
 * A dialog for choosing English or Persian, which Back or an outside tap cannot close. flag holds
 * the choice: -1 for none, 0 for English, 1 for Persian. In first-run mode nothing is preselected
 * and the save button is drawn grayed. Otherwise the saved language is preselected. Save writes a
 * changed language to PreferenceManager and calls the listener with "en" or "fa". Save with no
 * choice shows a toast.
 */
package com.valtavel.dastan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.valtavel.dastan.R;
import com.valtavel.dastan.interfaces.LanguageListener;
import com.valtavel.dastan.utils.PreferenceManager;

public class LanguageDialog extends Dialog {

    /**
     * Stays -1 until a language is clicked, unless onCreate preselects from the saved language.
     */
    private int flag = -1;
    private PreferenceManager shared;

    private LinearLayout layout_english, layout_persian, layout_save;
    private TextView txt_ok;
    private LanguageListener listener;
    /**
     * Decides the initial look in onCreate. Both click handlers set it to true.
     */
    private boolean isFirst;

    public LanguageDialog(@NonNull Context context, LanguageListener listener, boolean isFirst) {
        super(context);
        this.listener = listener;
        this.isFirst = isFirst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_language_dialog);
        // Back and outside taps do nothing, so within this class the dialog closes only through
        // the save button after a choice.
        setCancelable(false);

        shared = PreferenceManager.getInstance(getContext());
        layout_save = findViewById(R.id.layout_save_lang_dialog);
        txt_ok = findViewById(R.id.txt_save_language_dialog);
        layout_english = findViewById(R.id.layout_english);
        layout_persian = findViewById(R.id.layout_persian);

        if (!isFirst) {
            String lang;
            // An empty saved value counts as "en". Any value other than "en" preselects Persian,
            // so "de" gives flag 1.
            if (!shared.getLanguage().equals("")) {
                lang = shared.getLanguage();
            } else {
                lang = "en";
            }
            if (lang.equals("en")) {
                flag = 0;
                layout_english.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary_transparent));
                layout_persian.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            } else {
                flag = 1;
                layout_english.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                layout_persian.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary_transparent));
            }
        } else {
            // In first-run mode both rows are transparent and save is drawn gray. Save still takes
            // clicks, but with flag -1 it only shows the toast.
            layout_english.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            layout_persian.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            layout_save.setBackgroundColor(getContext().getResources().getColor(R.color.gray_2));
            txt_ok.setTextColor(getContext().getResources().getColor(R.color.gray_3));
        }

        // The row, its label and its icon each select English, so a tap anywhere in the row
        // counts.
        layout_english.setOnClickListener(view -> {
            event_click_english();
        });
        findViewById(R.id.txtLanguage_english).setOnClickListener(view -> {
            event_click_english();
        });
        findViewById(R.id.imgLanguage_english).setOnClickListener(view -> {
            event_click_english();
        });

        layout_persian.setOnClickListener(view -> {
            event_click_persian();
        });
        findViewById(R.id.txtLanguage_persian).setOnClickListener(view -> {
            event_click_persian();
        });
        findViewById(R.id.imgLanguage_persian).setOnClickListener(view -> {
            event_click_persian();
        });

        // Compares without regard to case. For example, if "fa" is saved and flag is 0, "en" is
        // stored, the listener gets "en" and the dialog closes. If "en" is already saved, the
        // dialog just closes with no write and no callback.
        layout_save.setOnClickListener(view -> {
            if (flag == 0) {
                if (!shared.getLanguage().equalsIgnoreCase("en")) {
                    // The show-dialog state is set to true only when the language actually
                    // changes, before the new language is stored.
                    shared.setStateShowDialogLang(true);
                    shared.setLanguage("en");
                    if (listener != null) {
                        listener.onClickLang("en");
                    }
                    dismiss();
                } else {
                    dismiss();
                }
            } else if (flag == 1) {
                if (!shared.getLanguage().equalsIgnoreCase("fa")) {
                    shared.setStateShowDialogLang(true);
                    shared.setLanguage("fa");
                    if (listener != null) {
                        listener.onClickLang("fa");
                    }
                    dismiss();
                } else {
                    dismiss();
                }
            } else {
                // Reached only when nothing has been chosen, which happens only in first-run mode.
                Toast.makeText(getContext(), "" + getContext().getResources().getString(R.string.toast_language), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Marks English as chosen and draws save in the enabled colors. The Persian handler mirrors
     * it.
     */
    private void event_click_english() {
        isFirst = true;
        flag = 0;
        layout_english.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary_transparent));
        layout_persian.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        layout_save.setBackgroundColor(getContext().getResources().getColor(R.color.colorAccent));
        txt_ok.setTextColor(getContext().getResources().getColor(R.color.white));
    }

    private void event_click_persian() {
        isFirst = true;
        flag = 1;
        layout_persian.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary_transparent));
        layout_english.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        layout_save.setBackgroundColor(getContext().getResources().getColor(R.color.colorAccent));
        txt_ok.setTextColor(getContext().getResources().getColor(R.color.white));
    }

}
