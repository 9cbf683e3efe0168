/*
 * Holds the remote ad configuration: flags choosing the ad network, the AdMob unit ids, the
 * maximum content rating and an optional update prompt. With getters only and no setters, every
 * value comes from deserialization.
 */
package com.valtavel.dastan.entities;

/**
 * The remote ad configuration, read and written by Gson under these field names. Ad ids arrive
 * Base64-encoded.
 */
public class Ad {

    private boolean is_google_admob;
    private boolean is_google_appbrain;
    private String admob_app_id;
    private String admob_banner_Id;
    private String admob_interstitial_Id;
    private String admob_rate_id;
    private String admob_native_id;
    private String admob_reward_id;
    /**
     * Utils.set_admob_banner sends this to AdMob as max_ad_content_rating; when it is null or
     * empty, no extras are added.
     */
    private String content_rating;
    /**
     * Null when the JSON has no autoUpdate object, in which case MainActivity shows no update
     * dialog.
     */
    private AutoUpdate autoUpdate;

    public boolean isIs_google_admob() {
        return is_google_admob;
    }

    public boolean isIs_google_appbrain() {
        return is_google_appbrain;
    }

    public String getAdmob_app_id() {
        return admob_app_id;
    }

    public String getAdmob_banner_Id() {
        return admob_banner_Id;
    }

    public String getAdmob_interstitial_Id() {
        return admob_interstitial_Id;
    }

    public String getAdmob_rate_id() {
        return admob_rate_id;
    }

    public String getAdmob_native_id() {
        return admob_native_id;
    }

    public String getAdmob_reward_id() {
        return admob_reward_id;
    }

    public String getContent_rating() {
        return content_rating;
    }

    public AutoUpdate getAutoUpdate() {
        return autoUpdate;
    }
}
