/*
 * Handles incoming Firebase messages according to their data payload. Messages whose "origin" is
 * "helpshift" are passed with the data map to b_2.a. Messages that carry an id, title and body
 * under the "cru.message." keys are scheduled as local notifications. Any other message is only
 * logged.
 */
package com.jalririx;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.a;
import com.helpshift.b_2;

import java.util.Map;

public class GCFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "GCFirebaseMessagingSvc";

    public GCFirebaseMessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(a remoteMessage) {

        Map<String, String> data = remoteMessage.a();

        Log.d(TAG, "onMessageReceived");

        // Helpshift messages go to Helpshift; own messages become local notifications.
        if (data.containsKey("origin") && data.get("origin").equals("helpshift")) {
            Log.d(TAG, "origin:helpshift");
            b_2.a(getApplicationContext(), data);

        } else if (data.containsKey("cru.message.id") &&
                data.containsKey("cru.message.title") &&
                data.containsKey("cru.message.body")) {

            // The id, and the delay below, are parsed as numbers, so a non-numeric value throws
            // NumberFormatException here and the message is not scheduled.
            int id = Integer.parseInt(data.get("cru.message.id"));
            String title = data.get("cru.message.title");
            String body = data.get("cru.message.body");

            // Without a "cru.message.delayms" key the delay stays 10; a value of "5000" schedules
            // the notification with 5000 instead.
            long delay = 10;
            if (data.containsKey("cru.message.delayms")) {
                delay = Long.parseLong(data.get("cru.message.delayms"));
            }

            GCNotificationService.scheduleNotification(getApplicationContext(),
                    delay, id, title, body);
        }

    }
}
