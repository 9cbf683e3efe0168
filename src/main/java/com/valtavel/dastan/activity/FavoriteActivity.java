/*
 * Shows the saved favorite sessions in a two-column grid inside the frame built by MyActivity.
 * onCreate applies the stored language, lets the base class build the drawer and toolbar, inflates
 * activity_favorite into contentFrame, reads the favorites from DBAdapter and binds them to a
 * SessionsAdapter. Favorite changes go back to the database through updateSessionsFavoriteState,
 * and onResume rebuilds the screen when the saved language changed in the meantime.
 */
package com.valtavel.dastan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavel.dastan.R;
import com.valtavel.dastan.adapters.DBAdapter;
import com.valtavel.dastan.adapters.SessionsAdapter;
import com.valtavel.dastan.customviews.RtlGridLayoutManager;
import com.valtavel.dastan.entities.SessionEntity;
import com.valtavel.dastan.utils.LanguageUtil;
import com.valtavel.dastan.utils.PreferenceManager;

import java.util.ArrayList;

public class FavoriteActivity extends MyActivity {

    ArrayList<SessionEntity> favoriteList;

    RecyclerView recyclerView;
    TextView noDataTxt;
    LinearLayout contentLayout;
    DBAdapter db;
    private PreferenceManager preferenceManager;
    private String lang;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        preferenceManager = PreferenceManager.getInstance(FavoriteActivity.this);
        // An empty saved language leaves the locale as it is; this runs before super.onCreate so
        // the base layout is inflated afterwards.
        if (!preferenceManager.getLanguage().equals("")) {
            LanguageUtil.changeLanguage(FavoriteActivity.this, preferenceManager.getLanguage());
        }
        // Kept lowercase and fixed for this instance so onResume can tell whether the preference
        // changed while the screen was away.
        lang = preferenceManager.getLanguage().toLowerCase();

        activity = this;
        // Must come before the inflation below, because contentFrame and toolbarTitle are only
        // assigned in MyActivity.onCreateView.
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.activity_favorite, null, false);
        contentFrame.addView(v, 0);

        db = new DBAdapter(activity);
        db.open();
        // The flag is true only when the language is English, and the same flag is passed when
        // writing favorite changes.
        favoriteList = db.getFavoriteSessions(lang.equalsIgnoreCase("en"));
        db.close();

        onCreateView();

    }

    private void onCreateView() {
        recyclerView = findViewById(R.id.recycler_view);
        noDataTxt = findViewById(R.id.txt_empty_list);
        contentLayout = findViewById(R.id.content_layout);

        toolbarTitle.setText(getString(R.string.favoriteActivityTitle));

        setupRecycler();
    }

    private void setupRecycler() {
        RtlGridLayoutManager mLayoutManager = new RtlGridLayoutManager(activity, 2);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        SessionsAdapter adapter = new SessionsAdapter(activity, favoriteList, "");
        recyclerView.setAdapter(adapter);

        // An empty list hides the content layout and shows the empty-list text instead.
        if (favoriteList.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            noDataTxt.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            noDataTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateSessionsFavoriteState(SessionEntity session) {
        db.open();
        db.updateSessionFavoriteState(session.getId(), session.isFavorite(), lang.equalsIgnoreCase("en"));
        db.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A language picked on another screen makes this differ, and recreate reruns onCreate with
        // the new setting.
        if (!lang.equalsIgnoreCase(preferenceManager.getLanguage().toLowerCase()))
            recreate();
    }
}
