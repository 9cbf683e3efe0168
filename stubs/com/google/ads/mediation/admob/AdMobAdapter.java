// Stand-in for the Google Mobile Ads SDK (not served by a registry here): the ad network is not rebuilt.
package com.google.ads.mediation.admob;

/** Only its class is used: it keys the network extras of an AdRequest. */
public final class AdMobAdapter {
}
