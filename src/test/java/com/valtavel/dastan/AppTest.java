package com.valtavel.dastan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;



import com.squareup.picasso.PicassoProvider;
import com.valtavel.dastan.activity.MainActivity;
import com.valtavel.dastan.activity.MyActivity;
import com.valtavel.dastan.activity.SplashActivity;
import com.valtavel.dastan.adapters.DBAdapter;
import com.valtavel.dastan.connections.WebConstants;
import com.valtavel.dastan.services.NotificationServiceManager;
import com.valtavel.dastan.utils.AdMobManager;
import com.valtavel.dastan.utils.AppBrainManager;
import com.valtavel.dastan.utils.DataStore;
import com.valtavel.dastan.utils.PreferenceManager;
import com.valtavel.dastan.utils.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh process for each test (the app's static state cleared, Picasso's
 * provider set up as Android does at process start) and the steps a user takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context context;

    @Before
    public void freshProcess() throws Exception {
        context = RuntimeEnvironment.getApplication();
        setStatic(PreferenceManager.class, "ourInstance", null);
        setStatic(MyActivity.class, "preferenceManager", null);
        setStatic(AdMobManager.class, "mInstance", null);
        setStatic(AppBrainManager.class, "mInstance", null);
        setStatic(Utils.class, "regularFont", null);
        setStatic(Utils.class, "boldFont", null);
        setStatic(NotificationServiceManager.class, "timerIsRunning", false);
        MyActivity.ad = null;
        MyActivity.adMobManager = null;
        MyActivity.appBrainManager = null;
        DataStore.tags = new ArrayList<>();
        DataStore.pics = new ArrayList<>();
        DataStore.currentTag = null;
        DataStore.currentSession = null;
        WebConstants.URL_SESSIONS = "";
        // Background tasks run at once, their results on the main looper as usual.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valtavel.dastan.com.squareup.picasso");
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets time pass until the condition holds, for work on other threads such as Picasso's. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(100);
        }
    }

    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    /** Follows the activity's last startActivity into the started screen. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + next);
        }
        return launch(expected, next);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(100);
    }

    protected static void tap(View view) {
        view.performClick();
        idle(100);
    }

    /** Installs book.db as the splash does on a first launch, for screens opened directly. */
    protected void installDatabase(String language) {
        PreferenceManager.getInstance(context).setLanguage(language);
        new DBAdapter(context).createDataBase();
    }

    /** The installed book.db, opened beside the app's own connection. */
    protected SQLiteDatabase bookFile() {
        return SQLiteDatabase.openDatabase(context.getDatabasePath("book.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** The home screen in that language, as after the splash. */
    protected MainActivity home(String language) {
        installDatabase(language);
        return launch(MainActivity.class, new Intent(context, MainActivity.class));
    }

    /** A new user's start, offline: the splash, English in the language dialog, then home. */
    protected MainActivity startToHome() throws Exception {
        offline();
        SplashActivity splash = launch(SplashActivity.class, new Intent(context, SplashActivity.class));
        idle(1500);
        tap(dialog(), R.id.layout_english);
        tap(dialog(), R.id.layout_save_lang_dialog);
        idle(5000);
        return follow(splash, MainActivity.class);
    }
}
