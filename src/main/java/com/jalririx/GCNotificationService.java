/*
 * Schedules local notifications as delayed jobs and shows them when a job runs.
 * scheduleNotification packs id, due time, title and body into a JSON string. scheduleJob gives
 * that string to a lazily created FirebaseJobDispatcher under the tag "id:" plus the id.
 * onStartJob later parses the JSON, makes sure the channel exists and calls displayNotification.
 * The static dispatcher is shared by scheduling and cancelling, and the tag is what ties a cancel
 * to its schedule.
 */
package com.jalririx;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.aa;
import android.support.v4.app.x;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.f;
import com.firebase.jobdispatcher.m;
import com.firebase.jobdispatcher.q;
import com.firebase.jobdispatcher.r;
import com.firebase.jobdispatcher.w;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GCNotificationService extends r {

    private static final String TAG = "GCNotificationSvc";

    public static final String PREFS = "notifications";
    public static final String ID = "id";
    public static final String TIME = "time";
    public static final String TITLE = "title";
    public static final String BODY = "body";

    /**
     * Created on first use by scheduleJob, cancelNotification or cancelAllNotifications, then
     * reused by all of them.
     */
    private static FirebaseJobDispatcher dispatcher;

    @Override
    public boolean onStartJob(q jobParameters) {

        final Context ctx = getApplicationContext();

        // The "json" extra is the payload bundle built in scheduleJob. If it cannot be parsed, the
        // error is only logged and no notification appears.
        Bundle extras = jobParameters.b();
        String json = extras.getString("json");

        try {
            JSONObject notification = new JSONObject(json);
            int id = notification.getInt(ID);
            // The channel id "battlejack" must match the one passed to displayNotification.
            // createChannel does nothing below Android O or when the channel already exists.
            createChannel(ctx, "battlejack", "Battlejack Notification Channel", "Battlejack", NotificationManager.IMPORTANCE_DEFAULT);
            displayNotification(ctx,
                "battlejack",
                id,
                notification.getString(TITLE),
                notification.getString(BODY)
            );
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }

        return false;
    }

    public static void createChannel(Context ctx, String channelId, String name, String descr, int importance) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            // Check for existing channel
            if (notificationManager.getNotificationChannel(channelId) != null)
                return;

            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(descr);
            channel.canShowBadge();
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The notification id is the caller's id. Posting again with the same id replaces the earlier
     * notification, and cancelNotification(id) can remove it.
     */
    public static void displayNotification(Context ctx, String channelId, int id, String title, String body) {
        aa notificationManagerCompat = aa.a(ctx);
        boolean enabled = notificationManagerCompat.a();

        // Do not send notifications if notifications disabled for app,
        // or if the app is in the foreground
        if (!enabled || GCActivity.isRunning)
            return;

        // Tapping the notification reopens GCActivity; FLAG_ACTIVITY_CLEAR_TOP brings an existing
        // instance forward. FLAG_ONE_SHOT with request code 0 lets the PendingIntent be used only
        // once.
        Intent intent = new Intent(ctx, GCActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Require we correctly name our icon
        int notification_icon = ctx.getResources().getIdentifier("notification_icon", "drawable", ctx.getPackageName());

        x.c notificationBuilder = new x.c(ctx, channelId)
                .a(title)
                .b(body)
                .a(notification_icon)
                .a(true)
                .a(defaultSoundUri)
                .a(pendingIntent)
                .d(1);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notificationBuilder.b());
    }

    private static void scheduleJob(
        Context ctx,
        long delay,
        int id,
        String json
    ) {
        if(dispatcher == null)
        {
            dispatcher = new FirebaseJobDispatcher(new f(ctx));
        }

        Bundle payload = new Bundle();
        payload.putString("json", json);

        // The job window runs from the delay in whole seconds to 60 seconds after that; sub-second
        // remainders are dropped. Example: delay 90500 ms gives waitSecs 90 and maxSecs 150.
        long _waitSecs = (delay / 1000);
        int waitSecs = (int) _waitSecs;
        int maxSecs = (int) (_waitSecs + 60);

        // The tag built from ID and the id, such as "id:7", is what cancelNotification uses to
        // cancel this job.
        m job = dispatcher.b()
            .a(GCNotificationService.class)
            .a(ID + ":" + id)
            .b(false)
            .a(2)
            .a(com.firebase.jobdispatcher.x.a(waitSecs, maxSecs))
            .a(true)
            .a(w.b)
            .a(new int[0])
            .a(payload)
            .j();

        dispatcher.b(job);
    }

    /**
     * Records the absolute due time (now plus delay in milliseconds) in the JSON, while the job
     * itself is scheduled relative to now.
     */
    protected static void scheduleNotification(
            Context ctx,
            long delay,
            int id,
            String title,
            String body
    ) {
        try {
            JSONObject notification = new JSONObject();

            long future = System.currentTimeMillis() + delay;
            notification.put(ID, id);
            notification.put(TIME, future);
            notification.put(TITLE, title);
            notification.put(BODY, body);

            scheduleJob(ctx, delay, id, notification.toString());
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
    }

    /**
     * Entry point for Unity; it takes the application context from UnityPlayer.currentActivity.
     */
    public static void scheduleNotification(
            long delay,
            int id,
            String title,
            String body
    ) {
        Context ctx = UnityPlayer.currentActivity.getApplicationContext();
        scheduleNotification(ctx, delay, id, title, body);
    }

    /**
     * Cancels both the pending job by its "id:" tag and any notification already shown with that
     * id. This covers a notification both before and after its job has run.
     */
    public static void cancelNotification(
        int id
    ) {
        Context ctx = UnityPlayer.currentActivity.getApplicationContext();
        if(dispatcher == null)
        {
            dispatcher = new FirebaseJobDispatcher(new f(ctx));
        }

        dispatcher.a(ID + ":" + id);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * NotificationManager.cancelAll removes every notification this app has posted, not only those
     * scheduled through this class.
     */
    public static void cancelAllNotifications()
    {
        Context ctx = UnityPlayer.currentActivity.getApplicationContext();
        if(dispatcher == null)
        {
            dispatcher = new FirebaseJobDispatcher(new f(ctx));
        }

        dispatcher.a();
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public boolean onStopJob(q jobParameters) {
        return false; // We're easy to kill
    }
}
