/*
 * Runs the app's launch sequence on a splash screen. It applies the UI language before the layout
 * is inflated, prepares the files folder, seeds per-tag preferences on the first visit and records
 * the installed version code. It then either asks for a language once, after a 1.5 s delay, or
 * goes straight to fetching ad settings. With a network it posts the package name and signing
 * digest to a decrypted URL and stores the returned Ad; otherwise it uses the stored or bundled
 * ids. Five seconds after ads are set up an interstitial is requested, and the "splash" result
 * starts MainActivity.
 */
package com.valtavel.dastan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.valtavel.dastan.R;
import com.valtavel.dastan.adapters.DBAdapter;
import com.valtavel.dastan.connections.APIClient;
import com.valtavel.dastan.connections.APIInterface;
import com.valtavel.dastan.connections.NetworkUtil;
import com.valtavel.dastan.dialogs.LanguageDialog;
import com.valtavel.dastan.dialogs.WarningDialog;
import com.valtavel.dastan.entities.Ad;
import com.valtavel.dastan.entities.TagEntity;
import com.valtavel.dastan.utils.Constants;
import com.valtavel.dastan.utils.DataStore;
import com.valtavel.dastan.utils.LanguageUtil;
import com.valtavel.dastan.utils.PreferenceManager;
import com.valtavel.dastan.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Back is ignored, so the screen is left only through start_next_activity or the warning dialog's
 * callback.
 */
public class SplashActivity extends MyActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Set first thing in onCreate, before any step below reads it.
     */
    private PreferenceManager preferenceManager;

    /**
     * The language is chosen and applied before super.onCreate and setContentView, so
     * activity_splash inflates with that locale's resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        preferenceManager = PreferenceManager.getInstance(this);
        String current_lang = preferenceManager.getLanguage();
        // Only runs while no language is stored. A device language of "fa" stores "fa"; any other,
        // e.g. "de", stores "en".
        if (current_lang == null || TextUtils.isEmpty(current_lang)) {
            String lang = Resources.getSystem().getConfiguration().locale.getLanguage();
            if (lang.toLowerCase().equalsIgnoreCase("fa")) {
                preferenceManager.setLanguage("fa");
            } else {
                preferenceManager.setLanguage("en");
            }
            Log.e("lang", lang);
        }
        LanguageUtil.changeLanguage(this, preferenceManager.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        launchApp();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The steps run in a fixed order. The folder path and first-run seeding come before any
     * network work. The language dialog appears only once, because its flag is set in the same
     * delayed runnable that shows it; later launches go straight to prepare_request.
     */
    private void launchApp() {
        // Four fixed preference values are written on every launch, overwriting earlier ones,
        // before any request is built.
        preferenceManager.set_string_value("requestOne","jU(6f/@#");
        preferenceManager.set_string_value("urlTwo","q5SSj!Q#");
        preferenceManager.set_string_value("urlOne","-(&*^LbJ");
        preferenceManager.set_string_value("requestTwo","z#(R&$g!");


        start_progress_animation();
        checkAppFolder();
        adjustPreference();
        // Empties the shared tag list so no tags from an earlier run in the same process remain.
        DataStore.tags.clear();
        runUpdates();
        if (preferenceManager.isShowDialogLang()) {
            prepare_request();
        } else {
            new Handler().postDelayed(() -> {
                preferenceManager.setStateShowDialogLang(true);
                showLanguageDialog();
            }, 1500);
        }
    }

    private void start_progress_animation() {
        ImageView animationTarget = findViewById(R.id.progressbar);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        animationTarget.startAnimation(animation);
    }

    private void checkAppFolder() {
        // The trailing slash lets callers append file names directly. mkdir creates only the last
        // path segment, and its result is not checked.
        Constants.ROOT_PATH = getFilesDir().getPath() + "/" + getString(R.string.app_sd_path) + "/";
        File docsFolder = new File(Constants.ROOT_PATH);
        if (!docsFolder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            docsFolder.mkdir();
        }
    }

    /**
     * The first-visit flag defaults to true, so a fresh install seeds. Failures are logged only,
     * and because initDataBase clears the flag as its last step, a failed seed is tried again on
     * the next launch.
     */
    private void adjustPreference() {
        SharedPreferences prefs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        boolean firstVisit = prefs.getBoolean(Constants.PREF_FIRST_VISIT, true);
        if (firstVisit) {
            try {
                initDataBase(prefs);
            } catch (Exception ex) {
                Log.e("FSD", "adjustPreference : " + ex.getMessage());
            }
        }
    }

    /**
     * For each tag, the last session id for the current language is stored under "tag" plus the
     * tag id. For example, tag 3 is stored under "tag3". The language flag is true only when the
     * stored language is "en".
     */
    private void initDataBase(SharedPreferences prefs) {
        DBAdapter db = new DBAdapter(this);
        db.createDataBase();
        db.open();
        for (TagEntity tag : db.getTags()) {
            int id = db.getLastSessionId(tag.getId(), preferenceManager.getLanguage().equalsIgnoreCase("en"));
            prefs.edit().putInt("tag" + tag.getId(), id).apply();
        }
        db.close();
        prefs.edit().putBoolean(Constants.PREF_FIRST_VISIT, false).apply();
    }

    /**
     * If the package lookup fails, version_code stays 0. For example, a stored 12 with 13
     * installed resets the rating-bar flag and stores 13. An equal or lower installed code changes
     * nothing, and a stored 0 is simply replaced.
     */
    private void runUpdates() {
        int version_code = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version_code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (preferenceManager.getVersionCode() == 0) {
            preferenceManager.setVersionCode(version_code);
        } else if (preferenceManager.getVersionCode() < version_code) {
            preferenceManager.setStatClickRatingBar(false);
            preferenceManager.setVersionCode(version_code);
        }
    }

    /**
     * Picking a language repaints the background and the waiting text, since those views were
     * inflated under the old locale. However the dialog closes, its dismiss listener continues
     * with prepare_request.
     */
    private void showLanguageDialog() {
        LanguageDialog languageDialog = new LanguageDialog(this,
                lang -> {
                    LanguageUtil.changeLanguage(this, lang);
                    findViewById(R.id.layout_splash).setBackgroundResource(R.drawable.splash);
                    ((TextView) findViewById(R.id.waitingTxt)).setText(getResources().getString(R.string.wait));
                },true);
        languageDialog.setOnDismissListener(dialogInterface -> prepare_request());
        Objects.requireNonNull(languageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        languageDialog.show();
    }

    /**
     * Without a connection the request is skipped, and ads are set up from stored or bundled ids.
     */
    private void prepare_request() {
        if (NetworkUtil.getInstance(this).haveNetworkConnection()) {
            request_get_remote_plus();
        } else {
            initial_ad();
        }
    }

    /**
     * Any crypto exception while decrypting the URL resource leaves decrypt_url empty. Both the
     * URL and the "SHA1" signing digest must be non-empty; otherwise the warning dialog is shown
     * and no navigation follows.
     */
    private void request_get_remote_plus() {
        String decrypt_url = "";
        try {
            String url = getResources().getString(R.string.my_url);
            decrypt_url = Utils.decrypt(url, SplashActivity.this);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String SHA1 = Utils.get_sign_App(SplashActivity.this, "SHA1");

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);

        if (!TextUtils.isEmpty(decrypt_url) && !TextUtils.isEmpty(SHA1)) {
            // The package name is sent twice: as a query parameter on the URL and as the separate
            // third argument of getAdInfo.
            decrypt_url = decrypt_url + "?package=" + getPackageName();
            try {
                // The token is the encryption of "<package>_<digest>" with line breaks removed, so
                // it forms a single value.
                String encrypt = Utils.encrypt(getPackageName() + "_" + SHA1, SplashActivity.this);
                HashMap<String, String> options = new HashMap<>();
                options.put("pc1", SHA1);
                options.put("tn", encrypt.replace("\n", ""));
                Call<ResponseBody> call = apiInterface.getAdInfo(decrypt_url, options, getPackageName());
                call.enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                        // On a 2xx response the Ad is stored only when it parses to non-null, so a
                        // bad body keeps the earlier stored Ad. Either way the flow goes on to
                        // initial_ad.
                        if (response.isSuccessful()) {
                            try {
                                Ad ad = Utils.parse_ad_json(response.body().string());
                                if (ad != null) {
                                    preferenceManager.set_ad_object(ad);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            initial_ad();
                        } else {
                            // A non-2xx answer does not reach initial_ad, so the splash never
                            // advances. Only the warning dialog remains.
                            Log.e(TAG, "onResponse: must stay at splash");
                            show_warning_ad_dialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "onFailure!");
                        initial_ad();
                    }
                });
            } catch (Exception e) {
                // Errors while encrypting or building the call also fall back to the stored ids.
                e.printStackTrace();
                initial_ad();
            }
        } else {
            if (TextUtils.isEmpty(decrypt_url)) {
                Log.e(TAG, "decrypt_url is empty...");
            } else {
                Log.e(TAG, "SHA1 is empty...");
            }
            show_warning_ad_dialog();
        }
    }

    /**
     * The dialog receives finish as its callback. Errors while building or showing it are only
     * logged.
     */
    private void show_warning_ad_dialog() {
        try {
            WarningDialog warningDialog = new WarningDialog(SplashActivity.this, this::finish);
            Objects.requireNonNull(warningDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            warningDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored Ad picks AdMob and/or AppBrain setup, and both may run. With no stored Ad, AdMob is
     * set up from the stored or bundled id. In every case the inherited ad object is set up, and 5
     * × 1000 = 5000 ms later an interstitial is requested; its result comes back through
     * onShowInterstitialResult.
     */
    private void initial_ad() {
        Ad ad = preferenceManager.get_ad_object();
        if (ad != null) {
            if (ad.isIs_google_admob()) {
                initial_admob_ads(ad);
            }
            if (ad.isIs_google_appbrain()) {
                check_appbrain_instance();
            }
        } else {
            try {
                manageAdmobIds();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        initial_ad_object();

        new Handler().postDelayed(this::showInterstitialAdSplash, 5 * 1000L);

    }

    /**
     * Only results tagged "splash" move on. The shown/not-shown flag is ignored, so MainActivity
     * opens either way.
     */
    @Override
    public void onShowInterstitialResult(String from, boolean result) {
        super.onShowInterstitialResult(from, result);

        if (from.equalsIgnoreCase("splash")) {
            start_next_activity();
        }
    }

    /**
     * Each id is Base64-decoded as UTF-8, and only non-empty ids overwrite their stored keys. A
     * decode error (e.g. malformed Base64) skips the remaining ids, which keep their earlier
     * stored values. manageAdmobIds still runs afterwards.
     */
    private void initial_admob_ads(Ad ad) {
        try {
            String admob_app_id = new String(Base64.decode(ad.getAdmob_app_id(), Base64.DEFAULT),"UTF-8");
            String banner_id = new String(Base64.decode(ad.getAdmob_banner_Id(), Base64.DEFAULT),"UTF-8");
            String admob_interstitial_id = new String(Base64.decode(ad.getAdmob_interstitial_Id(), Base64.DEFAULT),"UTF-8");
            String admob_rate_id = new String(Base64.decode(ad.getAdmob_rate_id(), Base64.DEFAULT),"UTF-8");
            String admob_native_id = new String(Base64.decode(ad.getAdmob_native_id(), Base64.DEFAULT),"UTF-8");
            String admob_reward_id = new String(Base64.decode(ad.getAdmob_reward_id(), Base64.DEFAULT),"UTF-8");

            if (!TextUtils.isEmpty(admob_app_id)) {
                preferenceManager.set_string_value(Constants.admob_appId_key_shared, admob_app_id);
            }

            if (!TextUtils.isEmpty(banner_id)) {
                preferenceManager.set_string_value(Constants.admob_banner_key_shared, banner_id);
            }

            if (!TextUtils.isEmpty(admob_interstitial_id)) {
                preferenceManager.set_string_value(Constants.admob_interstitial_id_key_shared, admob_interstitial_id);
            }

            if (!TextUtils.isEmpty(admob_rate_id)) {
                preferenceManager.set_string_value(Constants.admob_rate_id_key_shared, admob_rate_id);
            }

            if (!TextUtils.isEmpty(admob_native_id)) {
                preferenceManager.set_string_value(Constants.admob_native_id_key_shared, admob_native_id);
            }

            if (!TextUtils.isEmpty(admob_reward_id)) {
                preferenceManager.set_string_value(Constants.admob_reward_id_key_shared, admob_reward_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            manageAdmobIds();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored app id is preferred, else the bundled R.string.aapt. The id is put into the
     * metadata bundle returned for this package and passed to MobileAds.initialize before
     * check_admob_instance. A failed lookup of the own package is thrown to the callers, which log
     * it.
     */
    private void manageAdmobIds() throws PackageManager.NameNotFoundException {
        String admob_app_id = "";
        if (!TextUtils.isEmpty(preferenceManager.get_string_value(Constants.admob_appId_key_shared))) {
            admob_app_id = preferenceManager.get_string_value(Constants.admob_appId_key_shared);
        } else {
            admob_app_id = getResources().getString(R.string.aapt);
        }

        ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        bundle.putString("com.google.android.gms.ads.APPLICATION_ID",admob_app_id);
        MobileAds.initialize(this, admob_app_id);

        check_admob_instance();
    }

    /**
     * The "splash" extra is set to true, and finish removes this screen from the back stack.
     */
    private void start_next_activity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class).putExtra("splash", true));
        finish();
    }

    @Override
    public void onBackPressed() {
    }
}
