/*
 * Deprecated GCM listener that routes each message bundle the same way as the Firebase service.
 * Bundles with Helpshift origin go to b_2.a. Bundles with a "cru.message." id, title and body are
 * shown at once on the "gcmpush" channel instead of being scheduled.
 */
package com.jalririx;

import android.app.NotificationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.a.a;
import com.helpshift.b_2;

@Deprecated
public class GCGcmListenerService extends a {

    private static final String TAG = "GCGcmListenerSvc";

    public GCGcmListenerService() {
        super();
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "onMessageReceived");

        // Helpshift messages go to Helpshift; own messages are shown as notifications.
        if (data.containsKey("origin") && data.get("origin").equals("helpshift")) {
            Log.d(TAG, "origin:helpshift");
            b_2.a(getApplicationContext(), data);

        } else if (data.containsKey("cru.message.id") &&
                data.containsKey("cru.message.title") &&
                data.containsKey("cru.message.body")) {

            // The id must be a numeric string; any other value throws NumberFormatException before
            // anything is shown.
            final int id = Integer.parseInt(data.getString("cru.message.id"));
            final String title = data.getString("cru.message.title");
            final String body = data.getString("cru.message.body");

            // The "gcmpush" channel is requested with low importance on every message, before the
            // display call, so it already exists the first time a notification names it.
            GCNotificationService.createChannel(getApplicationContext(), "gcmpush",
                    "Push Notification", "Battlejack", NotificationManager.IMPORTANCE_LOW);
            GCNotificationService.displayNotification(getApplicationContext(), "gcmpush",
                    id, title, body);
        }


    }

}
