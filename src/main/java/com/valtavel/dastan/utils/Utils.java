/*
 * Static helpers shared across screens: cached typefaces, the request token and the signing
 * digest, ad configuration parsing and banner setup, the tag drawer menu, and intents that leave
 * the app. The typefaces are loaded once and held in static fields for the life of the process.
 * The token's key and IV come from values stored in PreferenceManager, and the banner's unit id
 * comes from preferences, with a string resource as the fallback.
 */
package com.valtavel.dastan.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.appbrain.AppBrainBanner;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.valtavel.dastan.R;
import com.valtavel.dastan.entities.Ad;
import com.valtavel.dastan.entities.SessionEntity;
import com.valtavel.dastan.entities.TagEntity;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    /**
     * Created lazily, once per process, and shared by every text view; the first caller's context
     * supplies the assets.
     */
    private static Typeface regularFont;
    private static Typeface boldFont;

    /**
     * Colour resources of the tags; any tag id, 0 and unknown ones included, maps to one of them.
     */
    private static final int[] TAG_COLORS = {R.color.tag_color_0, R.color.tag_color_1,
            R.color.tag_color_2, R.color.tag_color_3};

    public static Typeface getPathRegularFont(Context context) {
        if (regularFont == null) {
            regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
        }
        return regularFont;
    }

    public static Typeface getPathBoldFont(Context context) {
        if (boldFont == null) {
            boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/bold.ttf");
        }
        return boldFont;
    }

    /**
     * The ad-configuration address stays hidden: this build holds no key for it, so nothing is
     * decoded and no URL is given back.
     */
    public static String decrypt(String text, Context context) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return "";
    }

    /**
     * The "tn" token: AES/CBC of the text, keyed by the request values and with the url values as
     * IV that SplashActivity stores, in Base64.
     */
    public static String encrypt(String text, Context context) throws Exception {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(context);
        // The key is the two request values joined; its UTF-8 length must be 16, 24 or 32 bytes,
        // or init throws. The IV, built the same way, must be exactly 16 bytes.
        String key = preferenceManager.get_string_value(Constants.reques_one) + preferenceManager.get_string_value(Constants.request_two);
        String iv = preferenceManager.get_string_value(Constants.url_one) + preferenceManager.get_string_value(Constants.url_two);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        // Base64.DEFAULT wraps lines and appends a newline, so the token carries line breaks.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);
    }

    /**
     * The app's signing certificate digest as colon-separated upper-case hex, or "" when unknown.
     */
    public static String get_sign_App(Context context, String algorithm) {
        try {
            // Only the first signing certificate is digested.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(info.signatures[0].toByteArray())) {
                // Each byte becomes two upper-case hex digits, with a colon before all but the
                // first; for example, bytes 0x0A and 0xFF give "0A:FF".
                hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // An unknown package, a bad algorithm name or a missing signature all end here as "".
            return "";
        }
    }

    /**
     * Null when the body is not an ad configuration.
     */
    public static Ad parse_ad_json(String json) {
        try {
            // Gson ignores unknown keys, so any JSON object yields an Ad with default fields for
            // the absent ones; only malformed JSON or a non-object value reaches the catch.
            return new Gson().fromJson(json, Ad.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void set_admob_banner(Context context, RelativeLayout adContainer, Ad ad, AdView adView) {
        // A stored banner id takes priority; a null or empty one falls back to the abn string
        // resource.
        String bannerId = PreferenceManager.getInstance(context).get_string_value(Constants.admob_banner_key_shared);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(TextUtils.isEmpty(bannerId) ? context.getString(R.string.abn) : bannerId);
        adContainer.addView(adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        // The AdMob network extras are added only for a non-empty content rating; otherwise the
        // request goes out without them.
        if (ad != null && !TextUtils.isEmpty(ad.getContent_rating())) {
            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", ad.getContent_rating());
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        adView.loadAd(builder.build());
    }

    public static void set_appBrain_banner(Context context, RelativeLayout adContainer) {
        adContainer.addView(new AppBrainBanner(context));
    }

    /**
     * One drawer item per tag in DataStore.tags, its id the tag id, titled in the current language.
     */
    public static void addMenuItems(Context context, NavigationView navigationView) {
        // Any language other than "en" (ignoring case) shows getTitle rather than the English
        // title.
        boolean isEnglish = PreferenceManager.getInstance(context).getLanguage().equalsIgnoreCase("en");
        Menu menu = navigationView.getMenu();
        for (TagEntity tag : DataStore.tags) {
            // The item id equals the tag id, so menu.findItem(tagId) locates a tag's entry.
            menu.add(Menu.NONE, tag.getId(), Menu.NONE, isEnglish ? tag.getEn_title() : tag.getTitle())
                    .setCheckable(true);
        }
    }

    public static void privacyPolicy(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.BASEURL + "privacy")));
    }

    /**
     * Opens this app's store page, in the store app or else in the browser.
     */
    public static void openAppRating(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static int getColor(int tagId) {
        // floorMod keeps negative ids in range: with four colours, id 5 gives index 1 and id -1
        // gives index 3, where % would give -1 and fail.
        return TAG_COLORS[Math.floorMod(tagId, TAG_COLORS.length)];
    }

    public static void shareSession(Context context, SessionEntity session) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, session.getTitle())
                .putExtra(Intent.EXTRA_TEXT, session.getTitle() + "\n\n" + Html.fromHtml(session.getDescription()));
        // The chooser asks every time instead of using a default app, with the share string as its
        // title.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }
}
