package com.valtavel.dastan.utils;

import android.content.Context;

import com.appbrain.AppBrain;
import com.appbrain.InterstitialBuilder;

/**
 * Process-wide holder of the AppBrain interstitial, in the manner of AdMobManager.
 */
public class AppBrainManager {
    private static AppBrainManager mInstance;
    private final Context context;
    private final InterstitialBuilder interstitialBuilder;

    public static AppBrainManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppBrainManager(context);
        }
        return mInstance;
    }

    private AppBrainManager(Context context) {
        this.context = context;
        AppBrain.init(context);
        interstitialBuilder = InterstitialBuilder.create();
        interstitialBuilder.preload(context);
    }

    /**
     * Reports onAdClosed when the interstitial was shown, onAdNotLoaded at once when none is ready.
     */
    public void showAd(IInterstitialListener listener) {
        interstitialBuilder.setOnDoneCallback(listener::onAdClosed);
        if (!interstitialBuilder.show(context)) {
            listener.onAdNotLoaded();
        }
    }

    public void empty_instance() {
        mInstance = null;
    }

    public interface IInterstitialListener {
        void onAdClosed();

        void onAdNotLoaded();
    }
}
