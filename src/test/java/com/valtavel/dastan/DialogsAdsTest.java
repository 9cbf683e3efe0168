/*
 * Exercises the exit rating dialog, the auto-update dialog and the ad placements of the shared
 * base screen. The rating tests open the home screen and press back to raise the RatingDialog.
 * They then touch its star bar at a fraction of its width: five stars open the store page and keep
 * the app running, while four stars close it. The update test stores an ad configuration before
 * home opens, and the dialog reads its texts from that configuration. Placements subclasses
 * MyActivity to collect each interstitial result while the static MyActivity.ad is swapped between
 * configurations.
 */
package com.valtavel.dastan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.valtavel.dastan.activity.MainActivity;
import com.valtavel.dastan.activity.MyActivity;
import com.valtavel.dastan.dialogs.AutoUpdateDialog;
import com.valtavel.dastan.dialogs.RatingDialog;
import com.valtavel.dastan.utils.PreferenceManager;
import com.valtavel.dastan.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class DialogsAdsTest extends AppTest {

    /** A screen that records what its ad placements report back. */
    public static class Placements extends MyActivity {
        /**
         * Results are kept in call order, so the final assertion checks both which placements
         * reported and in what order.
         */
        final List<String> results = new ArrayList<>();

        @Override
        public void onShowInterstitialResult(String key, boolean showResult) {
            // Each report is stored as key=result, for example "admob=true" when only the admob
            // flag is set.
            results.add(key + "=" + showResult);
        }
    }

    /**
     * Sends a single ACTION_UP at fraction × bar width and y 1, then idles 500 ms so the listener
     * and the dismissal run. By the tests' assertions, 0.99 of the width gives five stars and 0.7
     * gives four.
     */
    private static void touchRatingBar(Dialog dialog, float fraction) {
        View bar = dialog.findViewById(R.id.ratingBar);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, fraction * bar.getWidth(), 1, 0));
        idle(500);
    }

    /**
     * On home, back raises the rating dialog instead of finishing. The dialog's banner progress
     * view starts hidden.
     */
    private MainActivity homeWithRatingDialog() {
        MainActivity home = home("en");
        home.onBackPressed();
        idle(100);
        assertTrue(dialog() instanceof RatingDialog);
        assertEquals(View.GONE, dialog().findViewById(R.id.exitDialogBannerProgress).getVisibility());
        return home;
    }

    @Test
    public void backShowsTheRatingDialogWhoseFiveStarsOpenTheStore() {
        // Five stars start the store intent, dismiss the dialog and set the rating-bar-clicked
        // preference. Home keeps running until a later back press finishes it.
        MainActivity home = homeWithRatingDialog();
        Dialog rating = dialog();
        touchRatingBar(rating, 0.99f);

        assertEquals("market://details?id=com.valtavel.dastan", shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(rating.isShowing());
        assertTrue(PreferenceManager.getInstance(context).isRatingBarClick());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void fourStarsOrFewerGoToTheListenerThatClosesTheApp() {
        // Four stars leave a rating of 4, finish home at once and start nothing. They still record
        // the rating-bar click.
        MainActivity home = homeWithRatingDialog();
        touchRatingBar(dialog(), 0.7f);

        assertEquals(4, (int) ((android.widget.RatingBar) dialog().findViewById(R.id.ratingBar)).getRating());
        assertTrue(home.isFinishing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertTrue(PreferenceManager.getInstance(context).isRatingBarClick());
    }

    @Test
    public void autoUpdateDialogShowsTheStoredTextsOverTheLayouts() {
        // Title and OK text come from the stored autoUpdate object. The empty stored description
        // and the absent cancel text leave the layout's own English strings.
        PreferenceManager.getInstance(context).set_ad_object(Utils.parse_ad_json("{\"is_google_admob\":true,"
                + "\"autoUpdate\":{\"dialog_title\":\"Version 10\",\"dialog_description\":\"\",\"botton_ok\":\"Get it\"}}"));
        MainActivity home = home("en");
        Dialog update = dialog();

        assertTrue(update instanceof AutoUpdateDialog);
        assertEquals("Version 10", ((TextView) update.findViewById(R.id.title_auto_update)).getText().toString());
        assertEquals("Update the app to get the newest sessions.", ((TextView) update.findViewById(R.id.desc_auto_update)).getText().toString());
        assertEquals("Get it", ((TextView) update.findViewById(R.id.title_btn_ok_auto_update)).getText().toString());
        assertEquals("Cancel", ((TextView) update.findViewById(R.id.title_btn_cancel_auto_update)).getText().toString());
        // The force-update button opens the store page and dismisses the dialog.
        tap(update, R.id.lUpdate_force);
        assertEquals("market://details?id=com.valtavel.dastan", shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(update.isShowing());
    }

    @Test
    public void everyPlacementReportsBackByConfiguration() {
        // Built with no intent. Its layout holds an AdView as the first child of adContainer.
        Placements screen = Robolectric.buildActivity(Placements.class).setup().get();
        ViewGroup adContainer = screen.findViewById(R.id.adContainer);
        assertTrue(adContainer.getChildAt(0) instanceof AdView);

        // MyActivity.ad is still null from the base's reset, and the button reports
        // interstitialEventClickBtn=false.
        tap(screen.findViewById(R.id.btn_ads));
        // The placements read the static field at call time, so each reassignment changes the next
        // result. Only the admob-only configuration reports true; admob together with appbrain
        // reports false.
        MyActivity.ad = Utils.parse_ad_json("{\"is_google_admob\":true}");
        screen.event_click_ad("admob");
        MyActivity.ad = Utils.parse_ad_json("{\"is_google_admob\":true,\"is_google_appbrain\":true}");
        screen.event_click_ad("both");
        MyActivity.ad = Utils.parse_ad_json("{\"is_google_appbrain\":true}");
        screen.event_click_ad("appbrain");
        // Reports under the key "splash" while the appbrain-only configuration is still set.
        screen.showInterstitialAdSplash();
        MyActivity.ad = Utils.parse_ad_json("{}");
        screen.event_click_ad("none");

        assertEquals(List.of("interstitialEventClickBtn=false", "admob=true", "both=false", "appbrain=false",
                "splash=false", "none=false"), screen.results);
    }
}
