// Stand-in for the Google Mobile Ads SDK (not served by a registry here): the ad network is not rebuilt.
package com.google.android.gms.ads;

/** Ad events; the stand-in only ever reports onAdFailedToLoad. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
