/*
 * Base activity for the app's screens: it inflates my_activity with a navigation drawer, toolbar,
 * ad container and a content frame into which subclasses add their own layout after
 * super.onCreate. Toolbar, checked drawer item and backgrounds are chosen by comparing the runtime
 * class with the known screen classes. Ad state lives in static fields shared by every screen: the
 * Ad configuration loaded by initial_ad_object and lazily created AdMob and AppBrain managers.
 * event_click_ad and showInterstitialAdSplash try to show an interstitial and report through
 * onShowInterstitialResult, an empty hook for subclasses.
 */
package com.valtavel.dastan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.valtavel.dastan.BuildConfig;
import com.valtavel.dastan.R;
import com.valtavel.dastan.dialogs.LanguageDialog;
import com.valtavel.dastan.entities.Ad;
import com.valtavel.dastan.entities.SessionEntity;
import com.valtavel.dastan.entities.TagEntity;
import com.valtavel.dastan.utils.AdMobManager;
import com.valtavel.dastan.utils.AppBrainManager;
import com.valtavel.dastan.utils.Constants;
import com.valtavel.dastan.utils.DataStore;
import com.valtavel.dastan.utils.PreferenceManager;
import com.valtavel.dastan.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

public class MyActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout mDrawer;
    NavigationView mNavigation;
    Button mNavigationBtn;
    ImageButton backBtn;
    ImageView toolbarIcon;
    /**
     * Shared ad configuration; null means none has been loaded, which the banner and button logic
     * treat like AdMob enabled.
     */
    public static Ad ad;
    MyActivity activity;
    TextView toolbarTitle;
    RelativeLayout toolbarLayout;
    FrameLayout contentFrame;
    int requestCode;
    HashMap<String, String> parameters;
    private Button btnAds;
    RelativeLayout adContainer;
    public static AdMobManager adMobManager;
    public static AppBrainManager appBrainManager;
    private AdView adView;
    /**
     * Static and created on the first onCreate of any screen; initial_ad_object reads through it,
     * so it must be called after that.
     */
    private static PreferenceManager preferenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_activity);

        if (preferenceManager == null) {
            preferenceManager = PreferenceManager.getInstance(MyActivity.this);
        }

        activity = this;
        parameters = new HashMap<>();
        onCreateView();
        // Runs after onCreateView, so clearing the current tag here affects later readers of
        // DataStore.currentTag, not this screen's toolbar.
        if (activity.getClass() == SearchActivity.class || activity.getClass() == FavoriteActivity.class)
            DataStore.currentTag = new TagEntity();
    }

    private void onCreateView() {
        mDrawer = findViewById(R.id.drawer_layout);
        mNavigation = findViewById(R.id.nav_view);
        mNavigationBtn = findViewById(R.id.btn_navigation);
        backBtn = findViewById(R.id.backBtn);
        toolbarIcon = findViewById(R.id.toolbarIcon);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setTypeface(Utils.getPathBoldFont(this), Typeface.BOLD);
        toolbarLayout = findViewById(R.id.toolbarLayout);
        contentFrame = findViewById(R.id.content_frame);
        btnAds = findViewById(R.id.btn_ads);
        adContainer = findViewById(R.id.adContainer);
        setupNavigationView();
        setupActionBar();

        // Runs after setupActionBar and overrides its visibility: the button is hidden only when a
        // configuration exists with both AdMob and AppBrain off; with ad null it stays visible.
        btnAds.setVisibility((ad != null && (!ad.isIs_google_admob()) && (!ad.isIs_google_appbrain())) ? View.INVISIBLE : View.VISIBLE);

        // without an ad configuration the AdMob banner is used
        if (ad == null || ad.isIs_google_admob()) {
            // An AdView exists only on this path, which is why the lifecycle methods check it for
            // null.
            adView = new AdView(this);
            Utils.set_admob_banner(MyActivity.this, adContainer, ad, adView);
        } else if (ad != null && ad.isIs_google_appbrain()) {
            Utils.set_appBrain_banner(MyActivity.this, adContainer);
        }
    }

    public void setupNavigationView() {
        // A null tint list lets the menu icons keep their own colors instead of a uniform tint.
        mNavigation.setItemIconTintList(null);
        mNavigation.setNavigationItemSelectedListener(this);
        // Items added here that match none of the fixed ids fall to the last branch of
        // onNavigationItemSelected and are treated as tag ids.
        Utils.addMenuItems(activity, mNavigation);
        if (activity.getClass() == MainActivity.class) {
            mNavigation.setCheckedItem(R.id.home);
            toolbarLayout.setBackgroundColor(Color.TRANSPARENT);
        } else if (activity.getClass() == TagActivity.class || activity.getClass() == SessionActivity.class) {
            // findItem returns null when the current tag id is not in the menu, and currentTag may
            // be null; the resulting exception is only logged so the screen still opens.
            try {
                showSecondToolbar();
                mNavigation.getMenu().findItem(DataStore.currentTag.getId()).setChecked(true);
            } catch (Exception e) {
                Log.e("MyActivity", "" + e.getMessage());
            }
        } else if (activity.getClass() == SearchActivity.class) {
            mNavigation.setCheckedItem(R.id.search);
            mDrawer.setBackgroundResource(R.drawable.background);
        } else if (activity.getClass() == FavoriteActivity.class) {
            mNavigation.setCheckedItem(R.id.favorite);
            mDrawer.setBackgroundResource(R.drawable.background);
            toolbarLayout.setBackgroundResource(R.drawable.actionbar_bg);
        }

        mNavigationBtn.setOnClickListener(view -> {
            if (mDrawer.isDrawerOpen(mNavigation))
                mDrawer.closeDrawer(mNavigation);
            else
                mDrawer.openDrawer(mNavigation);
        });

        backBtn.setOnClickListener(view -> activity.finish());

        // The ads button reports under the click-button key, so subclasses can tell its result
        // apart from splash or other keys.
        btnAds.setOnClickListener(view -> event_click_ad(Constants.key_interstitial_event_click_btn));
    }

    private void setupActionBar() {
        if (activity.getClass() == MainActivity.class) {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarIcon.setVisibility(View.GONE);
            backBtn.setVisibility(View.GONE);
            btnAds.setVisibility(View.VISIBLE);
        } else if (activity.getClass() == TagActivity.class || activity.getClass() == SessionActivity.class) {
            toolbarTitle.setVisibility(View.GONE);
            toolbarIcon.setVisibility(View.VISIBLE);
            // Tinted white only for flavors whose name contains ashpazbashi, which includes the
            // FLAVOR in BuildConfig.
            if (BuildConfig.FLAVOR.contains("ashpazbashi"))
                toolbarIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            backBtn.setVisibility(View.VISIBLE);
            btnAds.setVisibility(View.VISIBLE);
            btnAds.setBackgroundResource(R.drawable.btn_ad2);

            setupToolbarIconImage();

        } else if (activity.getClass() == SearchActivity.class || activity.getClass() == FavoriteActivity.class) {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarIcon.setVisibility(View.GONE);
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    private void setupToolbarIconImage() {

        // Nothing is loaded when there is no tag or its iconUrl is null. An empty iconUrl means
        // iconPath is the name of a bundled drawable; getIdentifier returns 0 when it is missing
        // and the icon is left unset. Otherwise iconPath is tried as a local file first and the
        // URL is used only when that file does not exist.
        if (DataStore.currentTag != null && DataStore.currentTag.getIconUrl() != null) {
            if (DataStore.currentTag.getIconUrl().equals("")) {
                int id = getResources().getIdentifier(DataStore.currentTag.getIconPath(), "drawable", getPackageName());
                if (id != 0)
                    Picasso.get().load(id).into(toolbarIcon);
            } else {
                String url = DataStore.currentTag.getIconPath();
                File file = new File(url);
                if (file.exists())
                    Picasso.get().load(file).into(toolbarIcon);
                else
                    Picasso.get().load(DataStore.currentTag.getIconUrl()).into(toolbarIcon);
            }
        }
    }

    /**
     * Empty in the base class; FavoriteActivity overrides it to write the new state to the
     * database.
     */
    public void updateSessionsFavoriteState(SessionEntity session) {

    }

    private void changeStatusBarColor(int color) {
        // setStatusBarColor exists from API 21, but the strict comparison applies it only from API
        // 22 on.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(color);
        }
    }

    private void showSecondToolbar() {
        // second toolbar color
        backBtn.setBackgroundResource(R.drawable.btn_back02);
        mNavigationBtn.setBackgroundResource(R.drawable.btn_menu02);

        // Only the tabibkocholo flavor recolors toolbar and status bar; with the FLAVOR in
        // BuildConfig this branch is not taken.
        if (BuildConfig.FLAVOR.equals("tabibkocholo")) {
            toolbarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            changeStatusBarColor(getResources().getColor(R.color.colorPrimaryDark2));
        }
    }

    /**
     * Empty in the base class; subclasses may override it.
     */
    public void onActivityRequestResult(boolean success, int requestCode, String result) {

    }

    protected void sendRequest() {

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Fixed items are matched first; any other id is treated as a tag id in the final branch.
        if (id == R.id.language) {
            showLanguageDialog();
        } else if (id == R.id.home) {
            // Nothing starts when this screen is already the target. CLEAR_TOP finishes the
            // activities above an existing instance of the target in the task, so repeated
            // navigation does not keep growing the back stack.
            if (activity.getClass() != MainActivity.class)
                startActivity(new Intent(activity, MainActivity.class).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (id == R.id.search) {
            if (activity.getClass() != SearchActivity.class)
                startActivity(new Intent(activity, SearchActivity.class).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (id == R.id.favorite) {
            if (activity.getClass() != FavoriteActivity.class)
                startActivity(new Intent(activity, FavoriteActivity.class).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (id == R.id.privacy) {
            Utils.privacyPolicy(MyActivity.this);
        } else if (id == R.id.rate_us) {
            Utils.openAppRating(MyActivity.this);
        } else {
            // The tag is stored in DataStore.currentTag before the start because TagActivity's
            // checked menu item and toolbar icon are read from there in setupNavigationView and
            // setupToolbarIconImage. There is no class check, so picking a tag from a TagActivity
            // starts another one with the new tag.
            DataStore.currentTag = DataStore.getTagById(id);
            startActivity(new Intent(activity, TagActivity.class)
                    .putExtra("tag", DataStore.currentTag)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("tid", DataStore.currentTag.getId()));
        }

        // Returning true marks the chosen item as selected in the drawer.
        mDrawer.closeDrawer(mNavigation);
        return true;
    }


    private void showLanguageDialog() {
        // Choosing a language recreates only this activity; other screens such as FavoriteActivity
        // detect the change in their own onResume.
        LanguageDialog languageDialog = new LanguageDialog(MyActivity.this,
                lang -> recreate(), false);
        languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        languageDialog.show();
    }

    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(mNavigation))
            mDrawer.closeDrawer(mNavigation);
        else super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner, which exists only when onCreateView took the
        // AdMob path.
        if (adView != null) adView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) adView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    /**
     * Both managers are created if missing before any branch runs. With a configuration, AdMob is
     * tried first and, when its ad is not loaded, AppBrain is tried if enabled; a configuration
     * with AppBrain only goes straight to AppBrain, and one with neither reports false at once.
     * Without any configuration only AdMob is tried.
     */
    public void event_click_ad(final String key) {
        try {
            check_admob_instance();
            check_appbrain_instance();

            if (ad != null) {
                if (ad.isIs_google_admob()) {
                    adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener() {
                        @Override
                        public void onAdClosed() {
                            onShowInterstitialResult(key, true);
                        }

                        @Override
                        public void onAdNotLoaded() {
                            if (ad.isIs_google_appbrain()) {
                                appBrainManager.showAd(new AppBrainManager.IInterstitialListener() {
                                    @Override
                                    public void onAdClosed() {
                                        onShowInterstitialResult(key, true);
                                    }

                                    @Override
                                    public void onAdNotLoaded() {
                                        onShowInterstitialResult(key, false);
                                    }
                                });
                            } else {
                                onShowInterstitialResult(key, true);
                            }
                        }
                    });
                } else if (ad.isIs_google_appbrain()) {
                    appBrainManager.showAd(new AppBrainManager.IInterstitialListener() {
                        @Override
                        public void onAdClosed() {
                            onShowInterstitialResult(key, true);
                        }

                        @Override
                        public void onAdNotLoaded() {
                            onShowInterstitialResult(key, false);
                        }
                    });
                } else
                    onShowInterstitialResult(key, false);
            } else if (adMobManager != null) {
                adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener() {
                    @Override
                    public void onAdClosed() {
                        onShowInterstitialResult(key, true);
                    }

                    @Override
                    public void onAdNotLoaded() {
                        onShowInterstitialResult(key, false);
                    }
                });
            } else
                onShowInterstitialResult(key, false);
        } catch (Exception ex) {
            // An exception still reaches onShowInterstitialResult, reported as false, so the
            // caller gets a result for the key.
            ex.printStackTrace();
            onShowInterstitialResult(key, false);
        }
    }

    /**
     * Empty in the base class; subclasses override it to continue after an ad, receiving the key
     * passed in and the flag chosen by the calling path.
     */
    public void onShowInterstitialResult(String key, boolean showResult) {

    }

    /**
     * Only AdMob is used here, under the key splash, and a configuration with AdMob off reports
     * false at once. This method does not create adMobManager, so it reports false unless an
     * earlier call such as check_admob_instance created it.
     */
    public void showInterstitialAdSplash() {
        try {
            if (ad != null && !ad.isIs_google_admob()) {
                onShowInterstitialResult("splash", false);
            } else if (adMobManager != null) {
                adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener() {
                    @Override
                    public void onAdClosed() {
                        onShowInterstitialResult("splash", true);
                    }

                    @Override
                    public void onAdNotLoaded() {
                        onShowInterstitialResult("splash", false);
                    }
                });
            } else
                onShowInterstitialResult("splash", false);
        } catch (Exception ex) {
            ex.printStackTrace();
            onShowInterstitialResult("splash", false);
        }
    }

    /**
     * Created once and kept in the static field until empty_objects clears it; the first calling
     * activity is passed to getInstance.
     */
    public void check_admob_instance() {
        if (adMobManager == null) {
            adMobManager = AdMobManager.getInstance(MyActivity.this);
        }
    }

    public void check_appbrain_instance() {
        if (appBrainManager == null) {
            appBrainManager = AppBrainManager.getInstance(MyActivity.this);
        }
    }

    /**
     * Loads from preferences only while ad is null, so after the first load, changes are seen only
     * once empty_objects resets it.
     */
    public void initial_ad_object() {
        if (ad == null)
            ad = preferenceManager.get_ad_object();
    }

    /**
     * Resets all shared ad state: the next initial_ad_object reloads the configuration and the
     * managers are recreated by the next check call. A failure in either manager's empty_instance
     * is printed and the remaining steps are skipped.
     */
    public void empty_objects() {
        try {
            ad = null;
            if (adMobManager != null) {
                adMobManager.empty_instance();
                adMobManager = null;
            }
            if (appBrainManager != null) {
                appBrainManager.empty_instance();
                appBrainManager = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
