/*
 * Runs a search over stored sessions as the user types and shows the matches in a two-column grid.
 * Each text change of two or more characters cancels the previous SearchTask and starts a new one.
 * The new task queries the database off the main thread, then copies its rows into searchResult,
 * the list the adapter already holds. Visibility moves between the searching, result and no-result
 * layouts. The stored language is applied before super.onCreate, and onResume recreates the screen
 * if it has since changed.
 */
package com.valtavel.dastan.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavel.dastan.R;
import com.valtavel.dastan.adapters.DBAdapter;
import com.valtavel.dastan.adapters.SessionsAdapter;
import com.valtavel.dastan.customviews.RtlGridLayoutManager;
import com.valtavel.dastan.entities.SessionEntity;
import com.valtavel.dastan.utils.LanguageUtil;
import com.valtavel.dastan.utils.PreferenceManager;
import com.valtavel.dastan.utils.Utils;

import java.util.ArrayList;

public class SearchActivity extends MyActivity {

    private PreferenceManager preferenceManager;
    private String lang;
    private boolean isEnglish;
    DBAdapter db;
    RecyclerView recyclerView;
    LinearLayout noResultLayout, searchLayout;
    SearchTask searchTask;
    /**
     * The last query started. It is set before each task is created, and the task reads it both
     * for the query and for highlighting.
     */
    String searchText = "";
    /**
     * Once a search has started this stays true, so each later edit calls cancel on the last task.
     * Cancelling a task that has already finished has no effect.
     */
    boolean isTaskRunning = false;
    SessionsAdapter sessionsAdapter;
    /**
     * The adapter is given this same instance, so results are copied into it in place rather than
     * replacing it.
     */
    ArrayList<SessionEntity> searchResult = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        preferenceManager = PreferenceManager.getInstance(this);
        // An empty stored language means no explicit choice, so the locale is left unchanged.
        if (!preferenceManager.getLanguage().equals("")) {
            LanguageUtil.changeLanguage(this, preferenceManager.getLanguage());
        }
        // Kept in lowercase so onResume can tell whether the language changed while this screen
        // was in the background.
        lang = preferenceManager.getLanguage().toLowerCase();
        isEnglish = lang.equalsIgnoreCase("en");
        activity = this;
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_search, null, false);
        contentFrame.addView(view, 0);
        onCreateView();
    }

    private void onCreateView() {
        db = new DBAdapter(activity);
        searchLayout = findViewById(R.id.searchingLayout);
        noResultLayout = findViewById(R.id.noResultLayout);
        recyclerView = findViewById(R.id.recycler_view);
        toolbarTitle.setText(getString(R.string.searchActivityTitle));
        toolbarLayout.setBackgroundResource(R.drawable.actionbar_bg);
        EditText searchBox = findViewById(R.id.searchBox);
        searchBox.setTypeface(Utils.getPathRegularFont(this));
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isTaskRunning) {
                    searchTask.cancel(true);
                }
                // Typing "ab" starts a search. Deleting back to "a" only cancels the running task,
                // and its onCancelled then shows the list again.
                if (s.length() > 1) {
                    isTaskRunning = true;
                    searchText = s.toString();
                    // An AsyncTask instance can run only once, so each query needs a new task.
                    searchTask = new SearchTask();
                    searchTask.execute();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBox.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            return false;
        });
        setupRecycler();
    }

    private void setupRecycler() {
        RtlGridLayoutManager rtlGridLayoutManager = new RtlGridLayoutManager(activity, 2);
        rtlGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(rtlGridLayoutManager);
        // The highlight starts empty and is updated in onPostExecute through setHighlightedText.
        sessionsAdapter = new SessionsAdapter(activity, searchResult, searchText);
        recyclerView.setAdapter(sessionsAdapter);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    public class SearchTask extends AsyncTask<String, Void, Boolean> {
        // Filled off the main thread, and handed to the list on it.
        ArrayList<SessionEntity> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noResultLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                db.open();
                found.addAll(db.searchInSessions(searchText, isEnglish));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                db.close();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // AsyncTask skips this step for a cancelled task, so only the latest uncancelled query
            // reaches the list.
            super.onPostExecute(result);
            // A failed query leaves an empty list and falls through to the no-result view.
            searchResult.clear();
            searchResult.addAll(found);
            sessionsAdapter.setHighlightedText(searchText);
            searchLayout.setVisibility(View.GONE);
            // For example, a query matching 0 rows shows noResultLayout, and 3 rows show the grid
            // and refresh the adapter.
            if (result && searchResult.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                sessionsAdapter.notifyDataSetChanged();
                noResultLayout.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Unless a newer search has started, the list shows again as it was.
            if (searchTask == this) {
                searchLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updateSessionsFavoriteState(SessionEntity session) {
        db.open();
        db.updateSessionFavoriteState(session.getId(), session.isFavorite(), isEnglish);
        db.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The comparison ignores case, so a stored "EN" still matches a remembered "en".
        if (!lang.equalsIgnoreCase(preferenceManager.getLanguage().toLowerCase())) {
            recreate();
        }
    }
}
