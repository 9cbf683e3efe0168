/*
 * Shared string keys for SharedPreferences values, language codes, and timing and request-size
 * numbers used across the app.
 */
package com.valtavel.dastan.utils;

public class Constants {
    /**
     * Key for the user's language, read and written by PreferenceManager.getLanguage and
     * setLanguage; FA and EN are the language code strings.
     */
    public static final String key_language = "language";
    public static final String FA = "fa";
    public static final String EN = "en";
    /**
     * Key under which PreferenceManager stores the Gson-serialized Ad object.
     */
    public static final String key_ad_object = "adObject";

    /**
     * 1000 ms times 60 times 60 times 24 is 86,400,000 ms, one day; the product fits in an int
     * before it is widened to long.
     */
    public static long NOTIFICATION_SERVICE_INTERVAL_TIME = 1000 * 60 * 60 * 24;
    public static int DATA_UPDATE_INTERVAL_TIME = 24;
    public static int GET_DATA_COUNT_DEFAULT = 1;
    public static int GET_DATA_COUNT_FIRST_REQUEST_WITHOUT_DEFAULT_DB = 200;
    public static final String BASEURL = "http://service.example/";
    /**
     * Left null here and stays null until something assigns it at runtime.
     */
    public static String ROOT_PATH;
    public static String PREF_NAME = "prefs";
    public static String PREF_TAG_UPDATE = "tagUpdate";
    public static String PREF_FIRST_VISIT = "firstVisit";
    public static String PREF_LAST_UPDATE = "last_update";
    public static String PREF_LAST_UPDATED_TAG = "last_updated_tag";
    public static String PREF_LAST_UPDATED_TAG_NOTIF = "last_updated_tag";

    public static final String key_tn = "tn";
    public static final String key_pc1 = "pc1";

    public static final String key_show_dialog_lang = "showDialogLang";

    /**
     * This key and the next back PreferenceManager's rating-bar state and counter, whose defaults
     * when unset are false and 2.
     */
    public static final String key_state_click_ratingBar = "StatClickRatingBar";
    public static final String key_counter_show_ratingBar = "counterShowRatingBar";
    public static final String key_counter_login_user = "counterLoginUser";
    public static final String key_interstitial_event_start_session_activity = "interstitialEventStartSessionActivity";
    public static final String key_interstitial_event_click_btn = "interstitialEventClickBtn";
    public static final String key_interstitial_event_click_share_btn = "interstitialEventClickShareBtn";
    /**
     * These keys are read through PreferenceManager.get_string_value; AdMobManager reads
     * admob_interstitial_id_key_shared and falls back to a resource when its value is empty.
     */
    public static final String admob_appId_key_shared = "admobAppId";
    public static final String admob_banner_key_shared = "admobBanner";
    public static final String admob_interstitial_id_key_shared = "admobInterstitialId";
    public static final String admob_rate_id_key_shared = "admobRateId";
    public static final String reques_one = "requestOne";
    public static final String request_two = "requestTwo";
    public static final String url_one = "urlOne";
    public static final String url_two = "urlTwo";
    public static final String admob_reward_id_key_shared = "admobRewardId";
    public static final String admob_native_id_key_shared = "admobNativeId";

}
