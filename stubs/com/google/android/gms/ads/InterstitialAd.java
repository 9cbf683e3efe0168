// Stand-in for the Google Mobile Ads SDK (not served by a registry here): the ad network is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that is never loaded: each load reports a failure (no fill). */
public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(() -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
