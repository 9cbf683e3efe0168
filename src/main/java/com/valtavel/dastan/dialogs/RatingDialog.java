/*
 * Shows a rating dialog with a star bar and, when no ad object is stored or the stored one has its
 * AdMob flag set, a medium-rectangle AdMob banner added to a container. onCreate sets the layout,
 * looks up the views, reads the ad settings from preferences, builds the banner if needed and then
 * attaches the touch listener. A tap released on the rating bar becomes a whole-star count. Half a
 * second later, four stars or fewer call the listener and more stars open the app rating page.
 * Either way a preference flag is set and the dialog is dismissed.
 */
package com.valtavel.dastan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.valtavel.dastan.R;
import com.valtavel.dastan.entities.Ad;
import com.valtavel.dastan.interfaces.RatingApp;
import com.valtavel.dastan.utils.Constants;
import com.valtavel.dastan.utils.PreferenceManager;
import com.valtavel.dastan.utils.Utils;

public class RatingDialog extends Dialog implements View.OnTouchListener {

    /**
     * Log tag for the banner's ad events.
     */
    private static String TAG = RatingDialog.class.getSimpleName();
    /**
     * May be null; it is checked before OnClickRating is called.
     */
    private RatingApp listener;
    private PreferenceManager shared;
    private RatingBar ratingBar;
    private RelativeLayout adContainer;
    private ProgressBar exitDialogBannerProgress;
    /**
     * Ad settings read from preferences in onCreate; null still leads to the AdMob banner being
     * set up.
     */
    private Ad ad;


    public RatingDialog(Context context, RatingApp listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.layout_rating_dialog);

        // Runs before setupBannerAd, which needs adContainer and the progress bar.
        initialViews();
        // Must be set before setupBannerAd, which reads the ad unit id from it.
        shared = PreferenceManager.getInstance(getContext());
        ad = shared.get_ad_object();
        if (ad == null || ad.isIs_google_admob()) {
            setupBannerAd();

        }

        // Attached last, after the views and preferences the touch handler uses are ready.
        ratingBar.setOnTouchListener(this);

    }

    private void initialViews() {
        ratingBar = findViewById(R.id.ratingBar);
        adContainer = findViewById(R.id.adContainer);
        exitDialogBannerProgress = findViewById(R.id.exitDialogBannerProgress);

    }

    private void setupBannerAd() {
        String admob_banner;
        // Uses the ad unit id stored in preferences when it is non-empty, else the one in string
        // resources.
        if (!TextUtils.isEmpty(shared.get_string_value(Constants.admob_rate_id_key_shared))) {
            admob_banner = shared.get_string_value(Constants.admob_rate_id_key_shared);
        } else {
            admob_banner = getContext().getResources().getString(R.string.arbnt);
        }

        AdRequest adRequest;
        // The max content rating extra is added only when the ad object exists and has a non-empty
        // rating; otherwise a plain request is built.
        if (ad != null && !TextUtils.isEmpty(ad.getContent_rating())) {
            Bundle extras = new Bundle();
            try {
                extras.putString("max_ad_content_rating", ad.getContent_rating());
                adRequest = new AdRequest.Builder().
                        addNetworkExtrasBundle(AdMobAdapter.class, extras).
                        build();
            } catch (Exception e) {
                e.printStackTrace();
                // If building the request with extras throws, the banner still loads with a plain
                // request.
                adRequest = new AdRequest.Builder().build();
            }
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        final AdView mAdView = new AdView(getContext());
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(admob_banner);

        adContainer.addView(mAdView);
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e(TAG, "mAdView onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // On failure only the spinner is hidden; the ad view stays in the container.
                exitDialogBannerProgress.setVisibility(View.GONE);
                Log.e(TAG, "mAdView onAdFailedToLoad");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.e(TAG, "mAdView onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.e(TAG, "mAdView onAdOpened");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shows the banner and hides the spinner once an ad arrives.
                mAdView.setVisibility(View.VISIBLE);
                exitDialogBannerProgress.setVisibility(View.GONE);
                Log.e(TAG, "mAdView onAdLoaded");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.e(TAG, "mAdView onAdClicked");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.e(TAG, "mAdView onAdImpression");
            }
        });

    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the rating bar is handled here; other views get false, so their touches are not
        // consumed.
        if (view.getId() == R.id.ratingBar) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                float x = event.getX();
                float width = ratingBar.getWidth();

                // Maps the release point to stars. With a 500 px wide bar and x = 230, stars = 2.3
                // and intStars = 3; with x = 480, stars = 4.8 and intStars = 5.
                float stars = (x / width) * 5;
                int intStars = (int) stars + 1;

                ratingBar.setRating(intStars);
                Log.e("stars", intStars + " ");
                // The chosen rating is acted on 500 ms after it is set on the bar.
                new Handler().postDelayed(() -> {
                    // A second tap's action finds the dialog already dismissed by the first.
                    if (!isShowing()) return;
                    // Four or fewer go to the listener. Anything higher goes to the rating page,
                    // including 6 when x equals the full width.
                    if (intStars <= 4) {
                        if (listener != null) {
                            listener.OnClickRating();
                        }
                    } else {
                        Utils.openAppRating(getContext());
                    }
                    // Set for every branch, so the flag records any use of the bar.
                    shared.setStatClickRatingBar(true);
                    dismiss();
                }, 500);

                // Pressed state is set on down and cleared on up or cancel.
                view.setPressed(false);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setPressed(true);
            }

            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setPressed(false);
            }

            // Consuming every rating bar event stops RatingBar's own touch handling, so the rating
            // is only what this method sets.
            return true;
        }
        return false;
    }

}
