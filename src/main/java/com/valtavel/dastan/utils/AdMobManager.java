/*
 * Keeps one process-wide interstitial ad, created lazily by getInstance. Its ad unit id comes from
 * the stored preference string or, when that is empty, from a string resource. The constructor
 * starts the first load and every close triggers a reload, so an ad is usually ready for the next
 * showInterstitialAd call. showInterstitialAd records the caller's listener, which is told either
 * that no ad was loaded or, later, that the shown ad closed. empty_instance drops the singleton,
 * so the next getInstance builds a fresh ad unit that rereads the id.
 */
package com.valtavel.dastan.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valtavel.dastan.R;

public class AdMobManager {
    private static AdMobManager mInstance;
    private static String TAG = AdMobManager.class.getSimpleName();
    private InterstitialAd mInterstitialAd;
    private PreferenceManager preferenceManager;
    private IInterstitialListener mInterstitialListener;

    /**
     * Not synchronized; only the first caller's context is used and later contexts are ignored.
     */
    public static AdMobManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdMobManager(context);
        }
        return mInstance;
    }

    private AdMobManager(Context context) {
        preferenceManager = PreferenceManager.getInstance(context);

        String admob_fullScreen_banner;
        // get_string_value returns an empty string for an unset key, so an empty result falls back
        // to the resource id.
        if (!TextUtils.isEmpty(preferenceManager.get_string_value(Constants.admob_interstitial_id_key_shared))) {
            admob_fullScreen_banner = preferenceManager.get_string_value(Constants.admob_interstitial_id_key_shared);
        } else {
            admob_fullScreen_banner = context.getResources().getString(R.string.ain);
        }

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(admob_fullScreen_banner);
        loadInterstitialAd();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloading first lets the next show find a fresh ad; the listener stored by the
                // last showInterstitialAd call is then notified.
                loadInterstitialAd();
                if (mInterstitialListener != null) {

                    mInterstitialListener.onAdClosed();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                Log.e(TAG, "onAdLoaded!");
            }
        });
    }

    private void loadInterstitialAd() {
        AdRequest adRequest;

        // When a stored Ad object has a rating, it goes to AdMob as the max_ad_content_rating
        // network extra; otherwise, or if building that request fails, a plain request is sent.
        if (preferenceManager.get_ad_object() != null && !TextUtils.isEmpty(preferenceManager.get_ad_object().getContent_rating())) {
            Bundle bundle = new Bundle();
            try {
                bundle.putString("max_ad_content_rating", preferenceManager.get_ad_object().getContent_rating());
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
            } catch (Exception e) {
                e.printStackTrace();
                adRequest = new AdRequest.Builder().build();
            }
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        mInterstitialAd.loadAd(adRequest);
    }

    public void showInterstitialAd(IInterstitialListener interstitialListener) {
        // The listener is kept after this call returns, so onAdClosed can still reach it once the
        // shown ad is dismissed.
        mInterstitialListener = interstitialListener;
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdNotLoaded();
            }
        }
    }

    public void empty_instance() {
        try {
            mInstance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface IInterstitialListener {
        void onAdClosed();

        void onAdNotLoaded();
    }
}
