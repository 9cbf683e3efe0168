/*
 * Sets up the home screen in a fixed order: it applies the stored language, loads the tags into
 * the shared DataStore, lets MyActivity build the shell, and then inflates the grid into its
 * content frame. The language read at creation is kept in lang and compared on every resume, so a
 * change made on another screen rebuilds this one. Back is routed through the rating dialog, whose
 * callback finishes the activity.
 */
package com.valtavel.dastan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavel.dastan.R;
import com.valtavel.dastan.adapters.DBAdapter;
import com.valtavel.dastan.adapters.TagsAdapter;
import com.valtavel.dastan.connections.WebConstants;
import com.valtavel.dastan.customviews.RtlGridLayoutManager;
import com.valtavel.dastan.dialogs.AutoUpdateDialog;
import com.valtavel.dastan.dialogs.RatingDialog;
import com.valtavel.dastan.entities.Ad;
import com.valtavel.dastan.services.NotificationServiceManager;
import com.valtavel.dastan.utils.Constants;
import com.valtavel.dastan.utils.DataStore;
import com.valtavel.dastan.utils.LanguageUtil;
import com.valtavel.dastan.utils.PreferenceManager;

/**
 * Home screen: the tags from the database in a two-column grid. It starts the daily notification
 * service, offers the rating dialog on Back until the user has rated, and shows the auto-update
 * dialog that the stored ad configuration carries.
 */
public class MainActivity extends MyActivity {

    private PreferenceManager preferenceManager;
    private String lang;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        preferenceManager = PreferenceManager.getInstance(this);
        // An empty stored language keeps the device locale; applying it before any layout is
        // inflated makes every view created afterwards follow it.
        if (!preferenceManager.getLanguage().equals("")) {
            LanguageUtil.changeLanguage(this, preferenceManager.getLanguage());
        }
        // Kept lower-cased as the baseline that onResume compares against.
        lang = preferenceManager.getLanguage().toLowerCase();

        // The drawer lists DataStore.tags, so they are loaded before MyActivity builds it.
        DBAdapter db = new DBAdapter(this);
        db.open();
        DataStore.tags = db.getTags();
        db.close();

        activity = this;
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_main, null, false);
        // Index 0 makes the home layout the first child, so it sits beneath anything contentFrame
        // already holds.
        contentFrame.addView(view, 0);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new RtlGridLayoutManager(this, 2));
        recyclerView.setAdapter(new TagsAdapter(this, DataStore.tags));

        // "sessions" is appended with no separator, so it only forms a separate path segment when
        // BASEURL ends in a slash.
        WebConstants.URL_SESSIONS = Constants.BASEURL + "sessions";
        startService(new Intent(this, NotificationServiceManager.class));

        // A missing configuration (null) or one without an autoUpdate section shows no dialog.
        Ad ad = preferenceManager.get_ad_object();
        if (ad != null && ad.getAutoUpdate() != null) {
            new AutoUpdateDialog(this, ad).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The rating dialog appears only while the drawer is closed and the rating bar has never
        // been clicked, and its callback finishes the activity in place of the default Back;
        // otherwise the inherited handling runs.
        if (!mDrawer.isDrawerOpen(mNavigation) && !preferenceManager.isRatingBarClick()) {
            new RatingDialog(this, this::finish).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // recreate() runs onCreate again, which applies the new language and stores it in lang.
        if (!lang.equalsIgnoreCase(preferenceManager.getLanguage().toLowerCase())) {
            recreate();
        }
    }
}
