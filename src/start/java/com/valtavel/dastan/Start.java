package com.valtavel.dastan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.valtavel.dastan.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app in its host, Robolectric, as Android would: Picasso's provider first, then the
 * launcher activity. After the start and after each step, time passes (6 s) and the screen is
 * printed. Steps (-Dtaps="id id back ..."): a tap on the view with that id, in the open dialog or
 * else on the screen, or "back". -Doffline=true switches the network off.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void run() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valtavel.dastan.com.squareup.picasso");
        if (Boolean.getBoolean("offline")) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        screens.push(Robolectric.buildActivity(SplashActivity.class).setup());
        show("start");
        for (String step : System.getProperty("taps", "").trim().split("\\s+")) {
            if (step.isEmpty() || screens.isEmpty()) continue;
            Dialog dialog = openDialog();
            if (step.equals("back")) {
                if (dialog != null) dialog.onBackPressed();
                else screens.peek().get().onBackPressed();
            } else {
                int id = app.getResources().getIdentifier(step, "id", app.getPackageName());
                View view = dialog != null && id != 0 ? dialog.findViewById(id) : null;
                if (view == null && id != 0) view = screens.peek().get().findViewById(id);
                if (view == null) System.out.println("(no view with id " + step + " on this screen)");
                else view.performClick();
            }
            show(step);
        }
    }

    private static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Lets time pass, follows started and finished screens, then prints what shows. */
    private void show(String step) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next;
        while (!screens.isEmpty() && (next = shadowOf(screens.peek().get()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals("com.valtavel.dastan")) {
                System.out.println("-> started outside the app: " + next);
                continue;
            }
            screens.peek().pause().stop();
            try {
                screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        screens.removeIf(screen -> screen != screens.peek() && screen.get().isFinishing());
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            if (!screens.isEmpty()) screens.peek().restart().resume();
        }
        System.out.println("\n== after " + step + ": "
                + (screens.isEmpty() ? "the app is closed" : screens.peek().get().getClass().getSimpleName()));
        if (screens.isEmpty()) return;
        Dialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("   dialog " + dialog.getClass().getSimpleName() + ":");
            texts(dialog.getWindow().getDecorView());
        }
        System.out.println("   screen:");
        texts(screens.peek().get().getWindow().getDecorView());
    }

    private static void texts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
            System.out.println("     [" + id + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
