/*
 * Shows one session: its title, tag title, image, and a description with the search term marked in
 * red. The favorite and share buttons are tinted with a color derived from the "tid" extra.
 * onCreate applies the stored language and inflates the layout into contentFrame. It then reloads
 * the session by the id of the passed entity and builds the views, in that order. A favorite
 * toggle writes through to the database, DataStore.currentSession and a preference flag. Share
 * only fires an interstitial event, and the actual share happens in onShowInterstitialResult. The
 * video dialog's WebView is tracked by isDialogShowing so that back press can destroy it.
 */
package com.valtavel.dastan.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.valtavel.dastan.BuildConfig;
import com.valtavel.dastan.R;
import com.valtavel.dastan.adapters.DBAdapter;
import com.valtavel.dastan.customviews.TextViewWithBoldFont;
import com.valtavel.dastan.customviews.TextViewWithRegularFont;
import com.valtavel.dastan.entities.SessionEntity;
import com.valtavel.dastan.noghteh.JustifiedTextView;
import com.valtavel.dastan.utils.Constants;
import com.valtavel.dastan.utils.DataStore;
import com.valtavel.dastan.utils.LanguageUtil;
import com.valtavel.dastan.utils.PreferenceManager;
import com.valtavel.dastan.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SessionActivity extends MyActivity {

    private PreferenceManager preferenceManager;
    private String lang;
    private boolean isEnglish;
    SessionEntity session;
    DBAdapter db;
    WebView webView;
    JustifiedTextView description;
    String highlightedText = "";
    ImageView image;
    SharedPreferences preferences;
    private Intent intent;
    /**
     * True from showVideoDialog until the dialog is cancelled or back is pressed, and checked
     * first in onBackPressed.
     */
    boolean isDialogShowing = false;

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
        View view = inflater.inflate(R.layout.activity_session, null, false);
        contentFrame.addView(view, 0);
        db = new DBAdapter(activity);
        preferences = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        Intent intent = getIntent();
        // The "session" extra is required. The row with its id is reloaded in the current
        // language so its fields and favorite state are current.
        SessionEntity entity = (SessionEntity) intent.getSerializableExtra("session");
        db.open();
        session = db.getSessionById(entity.getId(), isEnglish);
        db.close();
        // A session from the notification is not in the database yet: it is shown as it came.
        if (session == null) session = entity;
        // The search term that led here. A missing extra becomes "" so that setupDescription skips
        // highlighting.
        highlightedText = getIntent().getStringExtra("text");
        if (highlightedText != null) {
            highlightedText = highlightedText.trim();
        } else {
            highlightedText = "";
        }
        // This field must be set before onCreateView, which reads it through getColorID. The local
        // variable above shadows it.
        this.intent = getIntent();
        if (BuildConfig.FLAVOR.contains("ashpazbashi")) {
            // Only build flavors whose name contains this text color the toolbar and status bar
            // from "tid".
            toolbarLayout.setBackgroundColor(getResources().getColor(Utils.getColor(intent.getExtras().getInt("tid"))));
            changeStatusBarColor(intent);
        }
        onCreateView();
        event_click_ad(Constants.key_interstitial_event_start_session_activity);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void changeStatusBarColor(Intent intent) {
        // setStatusBarColor needs API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color:
            window.setStatusBarColor(ContextCompat.getColor(this, Utils.getColor(intent.getExtras().getInt("tid"))));
        }
    }

    private int getColorID(Intent intent) {
        // Turns the "tid" extra into a color resource through Utils.getColor, then resolves that
        // resource to an ARGB value.
        return ContextCompat.getColor(this, Utils.getColor(intent.getExtras().getInt("tid")));
    }


    private void onCreateView() {
        toolbarLayout.setBackgroundResource(R.drawable.actionbar_bg);
        TextViewWithRegularFont tagTitle = findViewById(R.id.categoryName);
        TextViewWithBoldFont sessionName = findViewById(R.id.recipeName);
        sessionName.setText(session.getTitle());
        String title;
        if (isEnglish) {
            // DataStore.currentTag must already be set by the calling screen, because it is
            // dereferenced without a check.
            title = DataStore.currentTag.getEn_title();
        } else {
            title = DataStore.currentTag.getTitle();
        }
        // A null title leaves the tag label's layout text unchanged.
        if (title != null) {
            tagTitle.setText("- " + title + " -");
        }
        tagTitle.setTextColor(getColorID(intent));
        image = findViewById(R.id.image);
        description = findViewById(R.id.content);
        setupImage();
        setupDescription(this);
        ImageView favBtn = findViewById(R.id.favBtn);
        ImageView shareBtn = findViewById(R.id.shareBtn);
        favBtn.setColorFilter(getColorID(intent), PorterDuff.Mode.SRC_ATOP);
        shareBtn.setColorFilter(getColorID(intent), PorterDuff.Mode.SRC_ATOP);
        // Image tint lists need API 21, and the color filter above covers older levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            favBtn.setImageTintList(ColorStateList.valueOf(getColorID(intent)));
            shareBtn.setImageTintList(ColorStateList.valueOf(getColorID(intent)));
        }
        if (session.isFavorite()) {
            favBtn.setBackgroundResource(R.drawable.btn_favorite02);
        } else {
            favBtn.setBackgroundResource(R.drawable.btn_favorite);
        }
        favBtn.setOnClickListener(view -> {
            // The drawable is chosen from the old state before the flag flips. A favorite session
            // gets btn_favorite, then becomes false and is written as false.
            if (session.isFavorite()) {
                favBtn.setBackgroundResource(R.drawable.btn_favorite);
            } else {
                favBtn.setBackgroundResource(R.drawable.btn_favorite02);
            }
            session.setFavorite(!session.isFavorite());
            updateSessionsFavoriteState();
            DataStore.currentSession = session;
            // The flag is set to true on every toggle and is never cleared in this class.
            preferences.edit().putBoolean(Constants.PREF_TAG_UPDATE, true).apply();
        });
        Button video = findViewById(R.id.videoBtn);
        video.setVisibility(View.GONE);
        shareBtn.setOnClickListener(view -> {
            event_click_ad(Constants.key_interstitial_event_click_share_btn);
        });
    }

    @Override
    public void onShowInterstitialResult(String eventName, boolean isOk) {
        super.onShowInterstitialResult(eventName, isOk);
        if (eventName.equalsIgnoreCase(Constants.key_interstitial_event_click_share_btn)) {
            Utils.shareSession(this, session);
        }
    }


    private void setupImage() {
        // An empty URL means imagePath names a drawable resource. getIdentifier returns 0 when no
        // such resource exists, and the image is then left empty.
        if (session.getImageUrl().equals("")) {
            int id = getResources().getIdentifier(session.getImagePath(), "drawable", getPackageName());
            if (id != 0)
                Picasso.get().load(id).into(image);
        } else {
            // A non-empty URL prefers a local file at imagePath and downloads from the URL only
            // when that file is missing.
            File imgFile = new File(session.getImagePath());
            if (imgFile.exists()) {
                Picasso.get().load(imgFile).into(image);
            } else {
                Picasso.get().load(session.getImageUrl()).into(image);
            }
        }
    }

    private void setupDescription(Context context) {
        String text = session.getDescription();
        if (!highlightedText.equals("")) {
            // String.replace is case-sensitive and wraps every exact match. With term "salt", the
            // text "salt or Salt" marks only the first word. The result is then parsed as HTML.
            text = text.replace(highlightedText, "<font color='red'>" + highlightedText + "</font>");
        }
        description.setText(Html.fromHtml(text));
        description.setTextColor(getResources().getColor(R.color.session_activity_text));
        description.setTypeFace(Utils.getPathRegularFont(context));
        description.setLineSpacing((int) getResources().getDimension(R.dimen.session_line_space));
        description.setTypeFace(Utils.getPathBoldFont(this));
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) getResources().getDimension(R.dimen.session_content_text_size));

    }

    public void updateSessionsFavoriteState() {
        db.open();
        db.updateSessionFavoriteState(session.getId(), session.isFavorite(), isEnglish);
        db.close();
    }

    private void showVideoDialog() {
        // Set first so that a back press during setup also destroys the WebView.
        isDialogShowing = true;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View dialog = getLayoutInflater().inflate(R.layout.video_layout, null);
        webView = dialog.findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.setBackgroundColor(Color.parseColor("#000000"));
        alert.setView(dialog);
        alert.setCancelable(true);
        // Cancelling destroys the WebView and clears the flag before the dialog is dismissed.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                webView.destroy();
                isDialogShowing = false;
                dialog.dismiss();
            }
        });
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // Back closes things in priority order: the video WebView, then an open end-side drawer,
        // and only then the default behaviour.
        if (isDialogShowing) {
            webView.destroy();
            isDialogShowing = false;
        } else if (mDrawer.isDrawerOpen(Gravity.END)) {
            mDrawer.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If another screen changed the language, recreate rebuilds the activity. onCreate then
        // reapplies the locale and reloads the session in that language.
        if (!lang.equalsIgnoreCase(preferenceManager.getLanguage().toLowerCase())) {
            recreate();
        }
    }

}
