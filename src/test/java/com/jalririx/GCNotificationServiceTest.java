/*
 * Tests GCNotificationService: scheduling after a delay, cancelling one or all, holding back
 * notifications while the game runs, and keeping existing channels, observed through Robolectric's
 * notification manager. Time passes only when later() idles the main looper, so delays are tested
 * in looper time. The static helpers notifications(), later() and freshDispatcher() are also used
 * by GCPushTest, and freshDispatcher() runs before each test.
 */
package com.jalririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GCNotificationServiceTest {

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static void later(int seconds) {
        // Advances only the main looper's clock, running whatever became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The dispatcher is made once per process, with the context of the test that made it. */
    static void freshDispatcher() throws Exception {
        // The private static field is reached by reflection and set to null so the next use
        // creates a dispatcher with this test's context.
        Field dispatcher = GCNotificationService.class.getDeclaredField("dispatcher");
        dispatcher.setAccessible(true);
        dispatcher.set(null, null);
        // While isRunning is true no notification is shown, so it is cleared for the tests that
        // expect one.
        GCActivity.isRunning = false;
    }

    @Before
    public void game() throws Exception {
        freshDispatcher();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @Test
    public void scheduledNotificationIsShownWhenItsWindowOpens() {
        GCNotificationService.scheduleNotification(5500, 7, "Chips", "Your chips are back");
        // With a 5500 ms delay, nothing shows after 4 s, and notification 7 shows once 5 s have
        // passed.
        later(4);
        assertEquals(0, notifications().size());
        later(1);
        Notification shown = notifications().getNotification(7);
        assertEquals("Chips", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chips are back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("battlejack", shown.getChannelId());
    }

    @Test
    public void cancelledNotificationsNeverShow() {
        GCNotificationService.scheduleNotification(1000, 1, "a", "b");
        GCNotificationService.scheduleNotification(1000, 2, "a", "b");
        // Only notification 1 is cancelled before its delay runs out, so after 2 s just
        // notification 2 shows.
        GCNotificationService.cancelNotification(1);
        later(2);
        assertNull(notifications().getNotification(1));
        assertEquals(1, notifications().size());

        GCNotificationService.scheduleNotification(1000, 3, "a", "b");
        // cancelAllNotifications drops the pending notification 3 and also removes the shown
        // notification 2, leaving none.
        GCNotificationService.cancelAllNotifications();
        later(2);
        assertEquals(0, notifications().size());
    }

    @Test
    public void nothingIsShownWhileTheGameRuns() {
        GCActivity.isRunning = true;
        // Displayed straight away, without scheduling, yet nothing shows while the game runs.
        GCNotificationService.displayNotification(RuntimeEnvironment.getApplication(), "battlejack", 4, "a", "b");
        assertEquals(0, notifications().size());
    }

    @Test
    public void anExistingChannelIsKept() {
        Context app = RuntimeEnvironment.getApplication();
        GCNotificationService.createChannel(app, "news", "News", "d", NotificationManager.IMPORTANCE_LOW);
        // A second call with the same channel id changes neither the name nor the importance.
        GCNotificationService.createChannel(app, "news", "Other", "d", NotificationManager.IMPORTANCE_HIGH);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("News", manager.getNotificationChannel("news").getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("news").getImportance());
    }
}
