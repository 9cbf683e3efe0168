/*
 * Sticky service that checks for new sessions on a Timer and posts a notification for one. Each
 * tick loads all tags from the database and picks a random tag not yet tried in that round. It
 * saves that tag as the last updated one and requests its sessions through the inherited
 * sendRequest with request code 1. A reply with sessions stores the tag in DataStore.currentTag
 * and posts notification 0, whose tap opens SessionActivity with the first session. An empty reply
 * requests another untried tag while any remain. tmpList holds the indexes tried in the current
 * round and is cleared at every tick.
 */
package com.valtavel.dastan.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valtavel.dastan.R;
import com.valtavel.dastan.activity.SessionActivity;
import com.valtavel.dastan.adapters.DBAdapter;
import com.valtavel.dastan.connections.WebConstants;
import com.valtavel.dastan.entities.SessionEntity;
import com.valtavel.dastan.entities.TagEntity;
import com.valtavel.dastan.utils.Constants;
import com.valtavel.dastan.utils.DataStore;
import com.valtavel.dastan.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationServiceManager extends MyService {


    /**
     * Application context set in onCreate; used for resources, the database and intents.
     */
    Context context;
    /**
     * Indexes into tags already requested in the current round.
     */
    List<Integer> tmpList;
    /**
     * Static and replaced on each start command, so one schedule is shared across instances.
     */
    private static Timer timer;
    /**
     * Static, so it is shared by every instance. onDestroy cancels the timer and resets it.
     */
    public static boolean timerIsRunning = false;
    ArrayList<TagEntity> tags;
    /**
     * Set by getNextTagId and read by getSessions and onRequestResult for the same request.
     */
    TagEntity currentRequestedTag;
    /**
     * Session put into the notification's tap intent.
     */
    SessionEntity newSession;
    SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        prefs = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        tags = new ArrayList<>();
        tmpList = new ArrayList<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService();
        // START_STICKY lets the system recreate the service after killing it. The intent may then
        // be null, which startService does not use.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The timer stops with the service; the next start command schedules a new one.
        if (timerIsRunning) timer.cancel();
        timerIsRunning = false;
        super.onDestroy();
    }


    private void startService() {

        // Cancels any earlier schedule so repeated start commands do not stack timers.
        if (timerIsRunning) {
            timer.cancel();
        }

        timer = new Timer();
        // The first check runs one interval after start, not at once, then repeats at that fixed
        // rate.
        timer.scheduleAtFixedRate(new mainTask(), Constants.NOTIFICATION_SERVICE_INTERVAL_TIME,
                Constants.NOTIFICATION_SERVICE_INTERVAL_TIME);
        timerIsRunning = true;
    }


    /**
     * Runs on the Timer's own background thread.
     */
    private class mainTask extends TimerTask {
        public void run() {
            checkForUpdates();
        }
    }

    public void sendNotification(TagEntity tag, SessionEntity session) {
        String text = context.getResources().getString(R.string.notification_txt);
        // String.replace swaps every "$" for the tag title and every "@" for the session title.
        text = text.replace("$", tag.getTitle());
        text = text.replace("@", session.getTitle());
        sendNotification(text);
    }

    private void sendNotification(String text) {
        // Clears the previous notification 0 before posting a new one under the same id.
        cancelNotification();
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);

        Intent notificationIntent = new Intent(context, SessionActivity.class);
        // Takes the session from the newSession field, not from a parameter, so the field must be
        // set first, as onRequestResult does.
        notificationIntent.putExtra("session", newSession);
        notificationIntent.putExtra("from_notif", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest session.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setTicker(context.getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setContent(remoteViews)
                .setSound(alarmSound);

        mBuilder.setContentIntent(pIntent);
        remoteViews.setTextViewText(R.id.title, text);

        final NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationmanager.notify(0, mBuilder.build());
    }


    public void cancelNotification() {
        try {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) getSystemService(ns);
            nMgr.cancel(0);
        } catch (Exception e) {
            Log.e("FSD", "cancelNotification : " + e.getMessage());
        }
    }


    public void checkForUpdates() {
        DBAdapter adapter = new DBAdapter(context);
        adapter.open();
        tags = adapter.getTags();
        adapter.close();
        // Starts a new round in which every tag may be tried again.
        tmpList.clear();
        // With no tags stored, no request is sent this tick.
        if (tags.size() > 0) {
            getSessions();
        }
    }

    private void getSessions() {
        int selectedTagId = getNextTagId();
        // Saved before the request, so the next pick treats this tag as the last updated one.
        prefs.edit().putInt(Constants.PREF_LAST_UPDATED_TAG_NOTIF, selectedTagId).commit();
        requestCode = 1;
        parameters.clear();
        parameters.put(WebConstants.KEY_URL, WebConstants.URL_SESSIONS);
        parameters.put(WebConstants.KEY_PACKAGE_NAME, getPackageName());
        parameters.put(WebConstants.KEY_TAG_ID, "" + currentRequestedTag.getId());
        // Last known session id for this tag, read under "tag" plus the id and 0 when none is
        // stored.
        parameters.put(WebConstants.KEY_LAST_ID, String.valueOf(prefs.getInt("tag" + selectedTagId, 0)));
        parameters.put(WebConstants.KEY_COUNT, "" + Constants.GET_DATA_COUNT_DEFAULT);
        parameters.put(WebConstants.KEY_SELF, "" + WebConstants.SELF_DEFAULT);
        super.sendRequest();
    }

    // Picks random tags until one not tried yet is found, skipping the last updated tag
    // unless every tag has already been tried.
    private int getNextTagId() {
        int selectedTagId = -1;
        try {
            while (true) {
                // E.g. with 4 tags, a random 0.6 gives 2.4 and index 2.
                int index = (int) Math.floor(Math.random() * tags.size());
                selectedTagId = tags.get(index).getId();
                currentRequestedTag = tags.get(index);
                boolean haveOldId = false;
                // With tags A, B, C and B as last updated, drawing B is retried while tmpList is
                // empty. Drawing A adds index 0 and returns A.
                if (prefs.getInt(Constants.PREF_LAST_UPDATED_TAG_NOTIF, -1) == selectedTagId) {
                    haveOldId = true;
                }
                if (!tmpList.contains(index)) {
                    if (haveOldId) {
                        // The last updated tag is accepted only once every other tag is in
                        // tmpList.
                        if (tmpList.size() == tags.size() - 1) {
                            tmpList.add(index);
                            return selectedTagId;
                        }
                    } else {
                        tmpList.add(index);
                        return selectedTagId;
                    }
                } else if (tmpList.size() == tags.size()) {
                    return selectedTagId;
                }
            }
        } catch (Exception ex) {
            // After an exception the last drawn id, or -1 if none was drawn, is returned.
            Log.e("FSD", "getNextTagId : " + ex.getMessage());
            ex.printStackTrace();
        }

        return selectedTagId;
    }

    @Override
    public void onRequestResult(boolean success, int requestCode, String result) {
        super.onRequestResult(success, requestCode, result);
        if (success) {
            // Only successful replies to request code 1 are handled; others are ignored.
            if (requestCode == 1) {
                try {
                    ArrayList<SessionEntity> sessions = JsonParser.jsonToSessionArray(
                            result, currentRequestedTag.getId(), false);
                    if (sessions.size() > 0) {
                        DataStore.currentTag = currentRequestedTag;
                        // Only the first parsed session is notified.
                        newSession = sessions.get(0);
                        sendNotification(currentRequestedTag, newSession);
                    } else {
                        if (tmpList.size() < tags.size()) {
                            // Retries with another tag only while untried tags remain, so at most
                            // one request per tag happens in a round.
                            getSessions();
                        }
                    }
                } catch (Exception ex) {
                    // A parse failure is logged and ends this round without a retry.
                    Log.e("FSD", "onRequestResult : " + ex.getMessage());
                }
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

    }
}
