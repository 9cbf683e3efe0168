// Stand-in for the AppBrain SDK (not served by a registry here): the ad network is not rebuilt.
package com.appbrain;

import android.content.Context;

/** An interstitial that never has an ad ready: show() returns false. */
public class InterstitialBuilder {

    private Runnable onDoneCallback;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setOnDoneCallback(Runnable onDoneCallback) {
        this.onDoneCallback = onDoneCallback;
        return this;
    }

    public void preload(Context context) {
    }

    public boolean show(Context context) {
        return false;
    }
}
