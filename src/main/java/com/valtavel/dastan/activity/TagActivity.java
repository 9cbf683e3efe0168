/*
 * Shows the sessions of one tag in a two-column RtlGridLayoutManager list, read from DBAdapter for
 * the current language. onCreate and onNewIntent both go through processIntent, which rebuilds
 * database access, reads the "tid" extra and reloads the list. In "ashpazbashi" flavours the
 * toolbar and status bar take the tag's colour. On each resume the screen recreates itself if the
 * stored language changed, and a TagTask applies a pending favourite change from
 * DataStore.currentSession.
 */
package com.valtavel.dastan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavel.dastan.BuildConfig;
import com.valtavel.dastan.R;
import com.valtavel.dastan.adapters.DBAdapter;
import com.valtavel.dastan.adapters.SessionsAdapter;
import com.valtavel.dastan.customviews.RtlGridLayoutManager;
import com.valtavel.dastan.entities.SessionEntity;
import com.valtavel.dastan.utils.Constants;
import com.valtavel.dastan.utils.DataStore;
import com.valtavel.dastan.utils.LanguageUtil;
import com.valtavel.dastan.utils.PreferenceManager;
import com.valtavel.dastan.utils.Utils;

import java.util.ArrayList;

public class TagActivity extends MyActivity {

    String TAG = "TagsActivity";
    SessionsAdapter sessionsAdapter;
    ArrayList<SessionEntity> sessions;
    SharedPreferences preferences;
    RecyclerView recyclerView;
    TagActivity activity;
    DBAdapter db;
    private PreferenceManager preferenceManager;

    /**
     * Stays 0 when the intent has no "tid" extra. A later intent without the extra keeps the
     * previous tag.
     */
    private int tagID = 0;

    /**
     * Captured at creation and compared in onResume to detect a language change made elsewhere.
     */
    private String lang;
    private boolean isEnglish;

    /**
     * The language is applied before super.onCreate. activity_tag replaces whatever MyActivity's
     * contentFrame held.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        preferenceManager = PreferenceManager.getInstance(this);
        if (!preferenceManager.getLanguage().equals("")) {
            LanguageUtil.changeLanguage(this, preferenceManager.getLanguage());
        }

        lang = preferenceManager.getLanguage().toLowerCase();
        isEnglish = lang.equalsIgnoreCase("en");

        activity = this;
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View activityView = inflater.inflate(R.layout.activity_tag, null, false);

        contentFrame.removeAllViews();
        contentFrame.addView(activityView, 0);

        processIntent();

        Intent intent = getIntent();

        // This must follow processIntent, whose onCreateView resets the toolbar to actionbar_bg; a
        // colour set earlier would be overwritten.
        if (BuildConfig.FLAVOR.contains("ashpazbashi")) {
            toolbarLayout.setBackgroundColor(getResources().
                    getColor(Utils.getColor(intent.getExtras().getInt("tid"))));
            changeStatusBarColor(intent);
        }
    }

    /**
     * Only on API 21+, where clearing the translucent flag and enabling system bar backgrounds
     * lets setStatusBarColor take effect. Older devices keep their bar.
     */
    private void changeStatusBarColor(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, Utils.getColor(intent.getExtras().getInt("tid"))));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // processIntent reads getIntent(), so the new intent must be set first, or the old tag
        // would reload.
        setIntent(intent);
        processIntent();
        // The tag's colour goes back on the toolbar and status bar, as in onCreate.
        if (BuildConfig.FLAVOR.contains("ashpazbashi")) {
            toolbarLayout.setBackgroundColor(getResources().getColor(Utils.getColor(tagID)));
            changeStatusBarColor(intent);
        }
    }

    /**
     * Each call uses a new DBAdapter and a fresh session list, so a new intent never mixes in the
     * previous tag's sessions.
     */
    private void processIntent() {
        activity = this;
        db = new DBAdapter(this);
        preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        sessions = new ArrayList<>();
        if (getIntent().getExtras().containsKey("tid")) {
            tagID = getIntent().getExtras().getInt("tid");
        }

        if (BuildConfig.FLAVOR.contains("ashpazbashi")) {
            toolbarLayout.setBackgroundColor(getResources().
                    getColor(Utils.getColor(tagID)));
        }

        // onCreateView sets the toolbar back to actionbar_bg, which is why callers reapply the tag
        // colour afterwards.
        onCreateView();
        getSessions();
    }

    private void onCreateView() {
        recyclerView = findViewById(R.id.recycler_view);
        toolbarLayout.setBackgroundResource(R.drawable.actionbar_bg);
    }

    /**
     * The database is opened only for this single query, and the query runs on the main thread
     * before the list is bound.
     */
    private void getSessions() {
        db.open();
        sessions = db.getSessions(tagID, isEnglish);
        db.close();
        setupRecycler();
    }

    /**
     * A new adapter is built on each load, and the list keeps up to 20 item views cached
     * off-screen.
     */
    private void setupRecycler() {
        RtlGridLayoutManager rtlGridLayoutManager = new RtlGridLayoutManager(activity, 2);
        rtlGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(rtlGridLayoutManager);
        sessionsAdapter = new SessionsAdapter(activity, sessions,"");
        recyclerView.setAdapter(sessionsAdapter);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * updateFaves runs off the main thread. Any exception makes the result false, and the list is
     * then hidden; an empty session list hides it too.
     */
    public class TagTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                updateFaves();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result && sessions.size() > 0) {
                sessionsAdapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes one session's favourite flag for the current language, opening and closing the
     * database around the single update.
     */
    @Override
    public void updateSessionsFavoriteState(SessionEntity session) {
        db.open();
        db.updateSessionFavoriteState(session.getId(), session.isFavorite(), isEnglish);
        db.close();
    }

    /**
     * Acts only when PREF_TAG_UPDATE is set. The flag is cleared even if the update threw, so a
     * pending change is applied at most once.
     */
    private void updateFaves() {
        if (preferences.getBoolean(Constants.PREF_TAG_UPDATE, false)) {
            try {
                updateSessionsArray();
                // The list's views are touched on the main thread only.
                runOnUiThread(() -> {
                    // The layout state is saved and restored around the refresh to keep the scroll
                    // position.
                    Parcelable state = recyclerView.getLayoutManager().onSaveInstanceState();
                    recyclerView.getLayoutManager().onRestoreInstanceState(state);
                    sessionsAdapter.notifyDataSetChanged();
                });
            } catch (Exception ex) {
                Log.e(TAG, "" + ex.getMessage());
                ex.printStackTrace();
            }
            preferences.edit().putBoolean(Constants.PREF_TAG_UPDATE, false).apply();
        }
    }

    /**
     * Only entries whose id matches DataStore.currentSession change. A null currentSession throws
     * here, and updateFaves logs it.
     */
    private void updateSessionsArray() {
        for (SessionEntity session : sessions) {
            if (session.getId() == DataStore.currentSession.getId()) {
                session.setFavorite(DataStore.currentSession.isFavorite());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A language changed on another screen, e.g. "en" to "fa", recreates the activity so the
        // list reloads in that language.
        if (!lang.equalsIgnoreCase(preferenceManager.getLanguage().toLowerCase())) {
            recreate();
        }
        // Shows a favourite changed on the session screen (PREF_TAG_UPDATE) on coming back.
        new TagTask().execute();
    }
}
