/*
 * Drives push handling through Robolectric-built services: the Firebase messaging service, the GCM
 * listener and its broadcast receiver, the instance-id services, the registration service and
 * GCBroadcastReceiver. A message whose origin is helpshift goes to b_2.pushes; one carrying
 * cru.message extras becomes a notification, delayed or shown at once depending on the service.
 * Before each test the notification dispatcher is reset and the recorded pushes are cleared, and
 * notifications are checked through GCNotificationServiceTest's helpers.
 */
package com.jalririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.helpshift.b_2;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GCPushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() throws Exception {
        GCNotificationServiceTest.freshDispatcher();
        b_2.pushes.clear();
    }

    private static <T extends Service> T deliver(Class<T> service, Intent message) {
        // create() then one startCommand delivers the message intent to the service exactly once.
        return Robolectric.buildService(service, message).create().startCommand(0, 1).get();
    }

    private static Intent message(String... keyValues) {
        Intent intent = new Intent();
        // Arguments are key-value pairs; an odd count throws ArrayIndexOutOfBoundsException when
        // the last key's value is read.
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        return intent;
    }

    @Test
    public void firebaseMessagesGoToTheHelpDeskOrAreScheduled() {
        deliver(GCFirebaseMessagingService.class, message("origin", "helpshift", "alert", "hi"));
        // The Firebase service forwards all extras of a help-desk message as a map.
        assertEquals(Map.of("origin", "helpshift", "alert", "hi"), b_2.pushes.get(0));

        deliver(GCFirebaseMessagingService.class, message("cru.message.id", "9",
                "cru.message.title", "Table", "cru.message.body", "open", "cru.message.delayms", "3000"));
        deliver(GCFirebaseMessagingService.class, message("cru.message.id", "8", "cru.message.title", "no body"));
        GCNotificationServiceTest.later(3);
        assertEquals(1, GCNotificationServiceTest.notifications().size());
        assertEquals("Table", GCNotificationServiceTest.notifications().getNotification(9)
                .extras.getString(Notification.EXTRA_TITLE));
        // Neither notification message reached the help desk: the only recorded push is still the
        // first.
        assertEquals(1, b_2.pushes.size());
    }

    @Test
    public void gcmMessagesGoToTheHelpDeskOrAreShownAtOnce() {
        deliver(GCGcmListenerService.class, message("from", "sender", "origin", "helpshift"));
        // The GCM listener forwards only origin: the "from" key is not in the forwarded bundle,
        // which holds one entry.
        assertEquals("helpshift", ((Bundle) b_2.pushes.get(0)).getString("origin"));
        assertEquals(1, ((Bundle) b_2.pushes.get(0)).size());

        deliver(GCGcmListenerService.class, message("cru.message.id", "5",
                "cru.message.title", "Chips", "cru.message.body", "back"));
        // A GCM notification shows without any looper time passing, on the "gcmpush" channel.
        assertEquals("gcmpush", GCNotificationServiceTest.notifications().getNotification(5).getChannelId());
    }

    @Test
    public void gcmBroadcastsStartTheGameListener() {
        Intent push = message("cru.message.id", "6", "cru.message.title", "Deal", "cru.message.body", "now")
                .setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((Application) app).getNextStartedService();
        assertEquals(GCGcmListenerService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        // The broadcast started exactly one service, which resolves to the GCM listener;
        // delivering that intent shows notification 6.
        assertNull(shadowOf((Application) app).getNextStartedService());
        deliver(GCGcmListenerService.class, started);
        assertEquals("Deal", GCNotificationServiceTest.notifications().getNotification(6)
                .extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void firebaseTokenIsRefreshedAndFetched() throws Exception {
        String token = FirebaseInstanceId.a().c();
        GCHelpshiftTest.awaitToken(token);
        b_2.token = null;
        // The token-refresh service stores the current token in b_2.token again after it was
        // cleared.
        deliver(GCFirebaseInstanceIdService.class, new Intent());
        assertEquals(token, b_2.token);

        BlockingQueue<String> got = new ArrayBlockingQueue<>(1);
        GCFirebaseInstanceIdService.getToken(got::add);
        // getToken answers asynchronously, so the queue is polled for up to 3 seconds.
        assertEquals(token, got.poll(3, TimeUnit.SECONDS));
    }

    @Test
    public void gcmTokenRefreshStartsTheRegistration() {
        deliver(GCInstanceIDListenerService.class, new Intent());
        // A GCM token refresh hands the work on by starting the registration service.
        assertEquals(GCRegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void registrationFetchesCachesAndHandsOnTheToken() throws Exception {
        GCHelpshiftTest.awaitToken(FirebaseInstanceId.a().c());
        // onHandleIntent is called directly, so registration runs on the test thread.
        Robolectric.buildService(GCRegistrationIntentService.class).create().get().onHandleIntent(new Intent());
        String token = com.google.android.gms.iid.a.c(app).a("battlejack-local", "GCM", null);
        // The expected token is read back from the instance-id API; waiting on the serial executor
        // then checks it was handed on to b_2.token and cached.
        GCHelpshiftTest.awaitToken(token);
        assertEquals(token, GCRegistrationIntentService.getCachedToken(app));

        UnityPlayer.currentActivity = Robolectric.buildActivity(GCActivity.class).get();
        BlockingQueue<String> got = new ArrayBlockingQueue<>(1);
        GCRegistrationIntentService.getCachedToken(got::add);
        // poll() does not wait, so the callback form must have answered before getCachedToken
        // returned.
        assertEquals(token, got.poll());
    }

    @Test
    public void broadcastReceiverIsDeclared() throws Exception {
        // The receiver is declared in the manifest, and onReceive with an arbitrary action must
        // not throw.
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, GCBroadcastReceiver.class), 0));
        new GCBroadcastReceiver().onReceive(app, new Intent("any"));
    }
}
