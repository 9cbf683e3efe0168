/*
 * Wraps one private SharedPreferences file behind a lazily created singleton, with typed getters
 * that have fixed defaults and setters that write through a single shared Editor. Every setter
 * calls apply, which commits asynchronously but updates memory at once, so a get right after a set
 * sees the new value. The retention and comment-count setters derive the stored value from the
 * current one instead of storing their argument as given. The generic string and int accessors
 * take keys from Constants, and the Ad object is stored as Gson JSON.
 */
package com.valtavel.dastan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valtavel.dastan.entities.Ad;

public class PreferenceManager {
    private static PreferenceManager ourInstance;
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private static final String AUTO_DOWNLOAD = "auto_download";
    private static final String SHOW_IN_GALLERY = "show_in_gallery";
    private static final String LANGUAGE = "language11";
    public static final int COMMENT_SHOW_COUNT_MAX = 5;

    private static String KEY_APP_RETENTION = "app_retention";
    private static String KEY_MAX_RETENTION = "max_retention";
    private static String KEY_COMMENT_SHOW_COUNT = "comment_show_count";
    private static String KEY_RATE_DIALOG = "rate_dialog";
    private static String KEY_VERSION_CODE = "version_code";
    private static String KEY_FIRST_INSTALL = "first_install";
    private static String KEY_RATE = "rate";

    /**
     * Not synchronized; the first caller's context opens the file and later contexts are ignored.
     */
    public static PreferenceManager getInstance(Context c) {
        if (ourInstance == null) {
            ourInstance = new PreferenceManager(c);
        }
        return ourInstance;
    }

    private PreferenceManager(Context c) {
        context = c;
        preferences = c.getSharedPreferences("jdoe", Context.MODE_PRIVATE);
        // One Editor is reused for every write, and each setter's apply commits whatever it has
        // put.
        editor = preferences.edit();
    }

    public void setShowInGallery(boolean showInGallery) {
        editor.putBoolean(SHOW_IN_GALLERY, showInGallery).apply();
    }

    public boolean getShowInGallery() {
        return preferences.getBoolean(SHOW_IN_GALLERY, true);
    }

    public void setAutoDownload(boolean autoDownload) {
        editor.putBoolean(AUTO_DOWNLOAD, autoDownload).apply();
    }

    public boolean getAutoDownload() {
        return preferences.getBoolean(AUTO_DOWNLOAD, true);
    }

    public int getAppRetention() {
        return preferences.getInt(KEY_APP_RETENTION, -1);
    }

    /**
     * Zero resets the counter; any other argument is ignored and the stored value goes up by one,
     * so from the default -1, setAppRetention(3) stores 0 and a second call stores 1.
     */
    public void setAppRetention(int retention) {
        if (retention == 0) {
            editor.putInt(KEY_APP_RETENTION, retention).apply();
        } else {
            editor.putInt(KEY_APP_RETENTION, getAppRetention() + 1).apply();
        }
    }

    public int getMaxRetention() {
        return preferences.getInt(KEY_MAX_RETENTION, 4);
    }

    public void setMaxRetention(int maxRetention) {
        editor.putInt(KEY_MAX_RETENTION, maxRetention).apply();
    }

    public int getCommentShowCount() {
        return preferences.getInt(KEY_COMMENT_SHOW_COUNT, 0);
    }

    /**
     * Adds count to the stored total instead of replacing it: from 0, two calls with 2 leave 4.
     */
    public void setCommentShowCount(int count) {
        editor.putInt(KEY_COMMENT_SHOW_COUNT, getCommentShowCount() + count).apply();
    }

    public int getRateDialogShowCounter() {
        return preferences.getInt(KEY_RATE_DIALOG, 0);
    }

    public void setRateDialogShowCounter(int rate) {
        editor.putInt(KEY_RATE_DIALOG, rate).apply();
    }

    public int getVersionCode() {
        return preferences.getInt(KEY_VERSION_CODE, 1);
    }

    public void setVersionCode(int versionCode) {
        editor.putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    public boolean getFirstInstall() {
        return preferences.getBoolean(KEY_FIRST_INSTALL, true);
    }

    public void setFirstInstall(boolean firstInstall) {
        editor.putBoolean(KEY_FIRST_INSTALL, firstInstall).apply();
    }

    public void setUserRate(int rate) {
        editor.putInt(KEY_RATE, rate).apply();
    }

    public int getUserRate() {
        return preferences.getInt(KEY_RATE, 0);
    }

    public void set_string_value(String key_name, String value) {
        editor.putString(key_name, value);
        editor.apply();
    }

    /**
     * Unset keys read as an empty string, which callers such as AdMobManager treat as missing.
     */
    public String get_string_value(String key_name) {
        return preferences.getString(key_name, "");
    }

    public void setStatClickRatingBar(boolean state)
    {
        editor.putBoolean(Constants.key_state_click_ratingBar,state);
        editor.apply();
    }
    public boolean isRatingBarClick()
    {
        return preferences.getBoolean(Constants.key_state_click_ratingBar,false);
    }

    public void setCounterShowRatingBar(int count)
    {
        editor.putInt(Constants.key_counter_show_ratingBar,count);
        editor.apply();
    }
    public int getCounterShowRatingBar()
    {
        // Defaults to 2 until setCounterShowRatingBar stores a value.
        return preferences.getInt(Constants.key_counter_show_ratingBar,2);
    }
    public void set_int_value(String key,int value)
    {
        editor.putInt(key,value);
        editor.apply();

    }
    /**
     * Unset int keys read as 0.
     */
    public int get_int_value(String key)
    {
        return preferences.getInt(key,0);
    }

    public void set_ad_object(Ad ad) {
        // Serializes the whole Ad with a new Gson on each call; get_ad_object reverses it.
        editor.putString(Constants.key_ad_object, new Gson().toJson(ad));
        editor.apply();
    }

    /**
     * With nothing stored, the empty default makes Gson return null, so callers check for null
     * before reading fields.
     */
    public Ad get_ad_object() {
        return new Gson().fromJson(preferences.getString(Constants.key_ad_object, ""), Ad.class);
    }
    public boolean isShowDialogLang(){
        return preferences.getBoolean(Constants.key_show_dialog_lang,false);
    }
    public void setStateShowDialogLang(boolean state){
        editor.putBoolean(Constants.key_show_dialog_lang,state);
        editor.apply();
    }
    /**
     * Reads Constants.key_language and defaults to an empty string when no language has been
     * chosen.
     */
    public String getLanguage(){
       return preferences.getString(Constants.key_language,"");
    }
    public void setLanguage(String language){
        editor.putString(Constants.key_language,language).apply();

    }
}
