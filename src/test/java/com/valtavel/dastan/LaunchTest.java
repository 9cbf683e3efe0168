/*
 * Follows the splash screen through its first launches: offline with English picked from the
 * language dialog, online where a warning ends the app, with stored ad ids, and under a Persian
 * system locale. Tests that skip the dialog first set the language-dialog flag that the English
 * launch also ends with set to true. Every test starts from the static state the test base clears.
 */
package com.valtavel.dastan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.valtavel.dastan.activity.MainActivity;
import com.valtavel.dastan.activity.SplashActivity;
import com.valtavel.dastan.dialogs.WarningDialog;
import com.valtavel.dastan.utils.Constants;
import com.valtavel.dastan.utils.PreferenceManager;
import com.valtavel.dastan.utils.Utils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;

public class LaunchTest extends AppTest {

    @Test
    public void offlineFirstLaunchPicksEnglishAndReachesHome() throws Exception {
        MainActivity home = startToHome();

        // The language chosen in the dialog is stored, and the dialog flag is left true.
        assertEquals("en", PreferenceManager.getInstance(context).getLanguage());
        assertTrue(PreferenceManager.getInstance(context).isShowDialogLang());
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREF_NAME, 0);
        // After the splash, the preferences hold values under the tag keys, 3 for tag1 and 7 for
        // tag3 in the shipped English data.
        assertEquals(3, prefs.getInt("tag1", 0));
        assertEquals(7, prefs.getInt("tag3", 0));
        // The splash creates the app's root directory.
        assertTrue(new File(Constants.ROOT_PATH).isDirectory());
        assertEquals("Dastan", ((TextView) home.findViewById(R.id.toolbarTitle)).getText().toString());
    }

    @Test
    public void onlineTheHiddenAddressGivesNoUrlSoTheWarningClosesTheApp() {
        // Not calling offline() leaves Robolectric's default active network, so the splash takes
        // its online path.
        PreferenceManager.getInstance(context).setStateShowDialogLang(true);
        SplashActivity splash = launch(SplashActivity.class, new Intent(context, SplashActivity.class));

        assertTrue(dialog() instanceof WarningDialog);
        // Exit finishes the splash without starting any other screen.
        tap(dialog(), R.id.btn_exit);
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void eachStoredAdIdIsKeptUnderItsOwnKey() {
        PreferenceManager prefs = PreferenceManager.getInstance(context);
        prefs.setStateShowDialogLang(true);
        // The rate and reward ids carry distinct values, so a swap between their keys would fail.
        // The splash stores each one as the asserted text rather than the text given in the JSON.
        prefs.set_ad_object(Utils.parse_ad_json("{\"is_google_admob\":true,\"admob_app_id\":\"\",\"admob_banner_Id\":\"\","
                + "\"admob_interstitial_Id\":\"\",\"admob_rate_id\":\"cmF0ZQ==\",\"admob_native_id\":\"\",\"admob_reward_id\":\"cmV3YXJk\"}"));
        offline();
        launch(SplashActivity.class, new Intent(context, SplashActivity.class));

        assertEquals("rate", prefs.get_string_value(Constants.admob_rate_id_key_shared));
        assertEquals("reward", prefs.get_string_value(Constants.admob_reward_id_key_shared));
    }

    @Test
    @Config(qualifiers = "fa")
    public void aPersianSystemStartsTheAppInPersian() {
        // With no language stored, the system locale from the fa qualifier decides. The splash
        // stores fa and shows its waiting text in Persian.
        offline();
        SplashActivity splash = launch(SplashActivity.class, new Intent(context, SplashActivity.class));

        assertEquals("fa", PreferenceManager.getInstance(context).getLanguage());
        assertEquals("لطفا صبر کنید…", ((TextView) splash.findViewById(R.id.waitingTxt)).getText().toString());
    }
}
