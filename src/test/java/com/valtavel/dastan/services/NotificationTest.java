/*
 * Robolectric tests for the service that the home screen starts. Each test gets that service
 * through startedService, which also points the sessions URL at a local ContentServer. The test
 * then calls checkForUpdates directly and waits with idle before it checks the posted
 * notifications, the service's prefs or its tmpList. Tests that blank the URL look only at which
 * tag is picked, and stopServer shuts the server down after every test.
 */
package com.valtavel.dastan.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.valtavel.dastan.AppTest;
import com.valtavel.dastan.R;
import com.valtavel.dastan.activity.SessionActivity;
import com.valtavel.dastan.adapters.DBAdapter;
import com.valtavel.dastan.connections.WebConstants;
import com.valtavel.dastan.utils.Constants;
import com.valtavel.dastan.utils.DataStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import contentserver.ContentServer;

public class NotificationTest extends AppTest {

    /**
     * Set only once startedService reaches its construction, so a test that fails earlier leaves
     * it null, hence the check in stopServer.
     */
    private ContentServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** The service as the home screen starts it, pointed at the content-server stand-in. */
    private NotificationServiceManager startedService() throws Exception {
        home("en");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationServiceManager.class.getName(), started.getComponent().getClassName());
        // Throws if the started component is not declared in the manifest, so the service must be
        // registered as well as started.
        context.getPackageManager().getServiceInfo(started.getComponent(), 0);
        // The URL is a mutable static, so its default is checked here before it is overwritten.
        assertEquals(Constants.BASEURL + "sessions", WebConstants.URL_SESSIONS);
        // Port 0 lets the system choose a free port, and sessionsUrl reads the chosen one back.
        server = new ContentServer(0, Paths.get("stubs/contentserver/sessions.json"));
        WebConstants.URL_SESSIONS = server.sessionsUrl();
        // Built from the very intent the home screen sent, so the service receives the same
        // extras.
        return Robolectric.buildService(NotificationServiceManager.class, started).create().startCommand(0, 1).get();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void dailyWorkNotifiesTheNextSessionAndATapOpensIt() throws Exception {
        NotificationServiceManager service = startedService();
        service.checkForUpdates();
        idle(100);

        assertEquals(1, notifications().size());
        // The service chooses the tag itself, so the expected title is keyed on the current tag's
        // id.
        String expected = DataStore.currentTag.getId() == 1 ? "The Tortoise and the Hare" : "Spring Wind";
        // The notification uses custom RemoteViews, so its title is read by inflating contentView.
        TextView text = notifications().get(0).contentView.apply(context, null).findViewById(R.id.title);
        assertEquals("New in " + DataStore.currentTag.getTitle() + ": " + expected, text.getText().toString());

        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        SessionActivity session = launch(SessionActivity.class, tap);
        assertEquals(expected, ((TextView) session.findViewById(R.id.recipeName)).getText().toString());
    }

    @Test
    public void withNoNewerSessionEveryTagIsTriedAndNothingIsPosted() throws Exception {
        NotificationServiceManager service = startedService();
        // With lastId 100 for each tag, the server returns only sessions whose Id exceeds 100; an
        // empty answer for every tag should make the service try all three, which tmpList records.
        for (int tag = 1; tag <= 3; tag++) service.prefs.edit().putInt("tag" + tag, 100).commit();
        service.checkForUpdates();
        idle(100);

        assertEquals(3, service.tmpList.size());
        assertEquals(0, notifications().size());
    }

    @Test
    public void eachDayPicksAnotherTagThanTheLastUpdatedOne() throws Exception {
        NotificationServiceManager service = startedService();
        WebConstants.URL_SESSIONS = "";
        SharedPreferences prefs = service.prefs;
        int last = prefs.getInt(Constants.PREF_LAST_UPDATED_TAG_NOTIF, -1);
        // Eight rounds check that the stored tag differs from the previous round each time and
        // stays within 1 to 3.
        for (int day = 0; day < 8; day++) {
            service.checkForUpdates();
            idle(100);
            int picked = prefs.getInt(Constants.PREF_LAST_UPDATED_TAG_NOTIF, -1);
            assertNotEquals(last, picked);
            assertTrue(picked >= 1 && picked <= 3);
            last = picked;
        }
    }

    @Test
    public void aSingleTagIsPickedAgainOnTheNextDay() throws Exception {
        NotificationServiceManager service = startedService();
        WebConstants.URL_SESSIONS = "";
        // Only tag 1 remains, and it is also the last updated one, so the sole choice repeats the
        // previous day's tag.
        bookFile().delete("tags", "tid <> ?", new String[]{"1"});
        DataStore.tags = new DBAdapter(context).open().getTags();
        service.prefs.edit().putInt(Constants.PREF_LAST_UPDATED_TAG_NOTIF, 1).commit();
        Thread day = new Thread(service::checkForUpdates);
        // As a daemon thread, a run that never returns cannot keep the JVM alive; the join timeout
        // and the isAlive check then fail the test instead.
        day.setDaemon(true);
        day.start();
        day.join(5000);

        assertFalse(day.isAlive());
        assertEquals(List.of(0), service.tmpList);
    }

    @Test
    public void aDestroyedServiceStopsItsTimer() throws Exception {
        startedService().onDestroy();
        Field field = NotificationServiceManager.class.getDeclaredField("timer");
        field.setAccessible(true);
        // The timer field is static, so null is passed as the receiver.
        Timer timer = (Timer) field.get(null);

        // Timer.schedule throws IllegalStateException once the timer is cancelled, which shows
        // that onDestroy cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 60000));
    }
}
