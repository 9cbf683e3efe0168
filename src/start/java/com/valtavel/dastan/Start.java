package com.valtavel.dastan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;
import com.valtavel.dastan.activity.SplashActivity;
import com.valtavel.dastan.connections.WebConstants;
import com.valtavel.dastan.services.NotificationServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app in its host, Robolectric, as Android would: Picasso's provider first, then the
 * launcher activity. After the start and after each step, time passes (6 s) and the screen is
 * printed. Steps (-Dtaps="id id:2 back ..."):
 * - id, or id:N for the N-th shown view with that id: a tap on it, in an open popup or dialog, else
 *   on the screen; or on the drawer item with that id (a tag's item by the tag's number);
 * - id=TEXT: TEXT typed into that view, in place of what it held (searchBox=moon);
 * - id@F: a finger's touch down then up on that view at fraction F of its width (ratingBar@0.9);
 * - back: closes an open popup, else goes to the open dialog or the screen;
 * - day: a day passes, the notification service's timer does its work once (against
 *   -Dsessions.url when given);
 * - notification: a tap on the posted notification.
 * The printout lists the shown texts and images by view id, and a toast shown during the step.
 * -Doffline=true switches the network off.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private NotificationServiceManager service;
    private int toasts;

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
            if (step.equals("day") && service != null) {
                if (System.getProperty("sessions.url") != null) {
                    WebConstants.URL_SESSIONS = System.getProperty("sessions.url");
                }
                service.checkForUpdates();
                pass(20, 100);
            } else if (step.equals("notification") && !notifications(app).isEmpty()) {
                try {
                    notifications(app).get(0).contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
            } else if (step.equals("back")) {
                if (popup() != null) popup().dismiss();
                else if (dialog != null) dialog.onBackPressed();
                else screens.peek().get().onBackPressed();
            } else {
                // "id" or "id:N", the N-th shown view with that id; a tap lands on it or on the
                // first clickable view that holds it. "id=TEXT" and "id@F" go to the first.
                String[] name = step.split("[:=@]", 2);
                char kind = name.length > 1 ? step.charAt(name[0].length()) : ':';
                int id = app.getResources().getIdentifier(name[0], "id", app.getPackageName());
                PopupWindow popup = popup();
                List<View> found = withId(popup != null ? popup.getContentView() : dialog != null ? dialog.getWindow().getDecorView()
                        : screens.peek().get().getWindow().getDecorView(), id, new ArrayList<>());
                int n = name.length > 1 && kind == ':' ? Integer.parseInt(name[1]) : 1;
                // Drawer items are menu items: named by id, a tag's by its number.
                NavigationView drawer = screens.peek().get().findViewById(R.id.nav_view);
                int item = step.matches("\\d+") ? Integer.parseInt(step) : id;
                if (id != 0 && found.size() >= n) {
                    View view = found.get(n - 1);
                    if (kind == '=') {
                        view.requestFocus();
                        Editable text = ((TextView) view).getEditableText();
                        text.replace(0, text.length(), name[1]);
                    } else if (kind == '@') {
                        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                                    Float.parseFloat(name[1]) * view.getWidth(), view.getHeight() / 2f, 0));
                        }
                    } else {
                        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                        view.performClick();
                    }
                } else if (drawer != null && drawer.getMenu().findItem(item) != null) {
                    drawer.getMenu().performIdentifierAction(item, 0);
                } else {
                    System.out.println("(nothing with id " + step + " on this screen)");
                }
            }
            show(step);
        }
    }

    /** Times 100 ms of real time, for the app's background threads, each with millis on the main looper. */
    private static void pass(int times, long millis) {
        for (int i = 0; i < times; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
    }

    private static List<Notification> notifications(Context app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Lets time pass, follows started and finished screens, then prints what shows. */
    private void show(String step) {
        pass(10, 600);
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
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null && service == null) {
            service = Robolectric.buildService(NotificationServiceManager.class, started).create().startCommand(0, 1).get();
        }
        screens.removeIf(screen -> screen != screens.peek() && screen.get().isFinishing());
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            if (!screens.isEmpty()) screens.peek().restart().resume();
        }
        if (!screens.isEmpty()) {
            // The host draws no frames: one draw lets animations that move on drawing (the drawer's
            // slide) reach their end, as the display's frames would.
            View decor = screens.peek().get().getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("\n== after " + step + ": "
                + (screens.isEmpty() ? "the app is closed" : screens.peek().get().getClass().getSimpleName()));
        for (Notification notification : notifications(RuntimeEnvironment.getApplication())) {
            System.out.println("   notification:");
            texts(notification.contentView.apply(RuntimeEnvironment.getApplication(), null));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (screens.isEmpty()) return;
        if (popup() != null) {
            System.out.println("   popup:");
            texts(popup().getContentView());
        }
        Dialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("   dialog " + dialog.getClass().getSimpleName() + ":");
            texts(dialog.getWindow().getDecorView());
        }
        System.out.println("   screen:");
        texts(screens.peek().get().getWindow().getDecorView());
    }

    private static List<View> withId(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) withId(((ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Resource ids only: views may also carry plain numbers as ids.
        String id = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : "-";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("     [" + id + "] " + ((TextView) view).getText());
        }
        if (view instanceof ImageView && !id.equals("-")) {
            System.out.println("     [" + id + "] (image)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
