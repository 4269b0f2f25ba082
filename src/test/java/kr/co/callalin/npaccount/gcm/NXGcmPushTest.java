/*
 * Tests the push path. NXBaseGcmBroadcastReceiver filters incoming intents and starts
 * NXBaseGcmIntentService, which uses the message type, the meta JSON and whether the app is in the
 * foreground to decide whether to post a notification. NXGcmIntentService sends foreground
 * messages to UnityPlayer instead and posts background ones. The foreground state comes from
 * PowerManager's interactive flag together with the top running task. Posted notifications are
 * read back from the shadow NotificationManager.
 */
package kr.co.callalin.npaccount.gcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class NXGcmPushTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// UnityPlayer.messages is static, so it is cleared to keep one test's messages out of the
		// next.
		UnityPlayer.messages.clear();
	}

	/**
	 * A receive intent with a bold HTML message, a meta JSON string, a message type and senderNPSN
	 * "77"; the tests vary the type and the meta.
	 */
	private static Intent gcmMessage(String type, String meta) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "<b>Hello</b>").putExtra("meta", meta)
				.putExtra("msgType", type).putExtra("senderNPSN", "77");
	}

	private void foreground(boolean on) {
		// Screen interactive plus this top task counts as foreground. foreground(false) switches
		// off only the screen, and that alone makes the app count as background.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, "com.jalririx.GCActivity");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	private List<Notification> posted() {
		// Every notification currently posted, including a group summary.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void theReceiverForwardsOnlyIntentsCarryingTheSender() {
		NXBaseGcmBroadcastReceiver receiver = new NXBaseGcmBroadcastReceiver();
		// Without senderNPSN the intent starts no service.
		receiver.onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "x"));
		assertNull(shadowOf(app).getNextStartedService());

		receiver.onReceive(app, gcmMessage("2", "{}"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NXBaseGcmIntentService.class.getName(), started.getComponent().getClassName());
		// completeWakefulIntent returns true here, showing the service was started with a wake
		// lock held for this intent.
		assertTrue(NXBaseGcmBroadcastReceiver.completeWakefulIntent(started));
	}

	@Test
	public void aBackgroundMessageIsPostedWithTheManifestsSubjectColourAndIcon() {
		foreground(false);
		NXBaseGcmIntentService service = Robolectric.buildService(NXBaseGcmIntentService.class).create().get();
		// The meta "subject" becomes the title, the HTML tags are dropped from the text, and the
		// colour and small icon must equal these fixed values.
		service.onHandleIntent(gcmMessage("2", "{\"subject\":\"Event\"}"));

		Notification n = posted().get(0);
		assertEquals("Event", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(0xff2b7bb9, n.color);
		assertEquals(android.R.drawable.stat_notify_chat, n.getSmallIcon().getResId());

		// With the screen on and no task the app is in the background; a long sender id is read.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
		// An 11-digit senderNPSN must still be accepted. With no running task the app counts as
		// background even though the screen is on, so a second message is posted and the group
		// summary brings the total to 3.
		service.onHandleIntent(gcmMessage("2", "{}").putExtra("senderNPSN", "10000000077"));
		assertEquals(3, posted().size()); // with the group summary
	}

	@Test
	public void anotherGroupsTypeIsDroppedAndReleasesTheWakeLock() {
		foreground(false);
		// Type "3" passes the receiver, but the service posts nothing and still releases the wake
		// lock the receiver took.
		new NXBaseGcmBroadcastReceiver().onReceive(app, gcmMessage("3", "{}"));
		Intent started = shadowOf(app).getNextStartedService();
		NXBaseGcmIntentService service = Robolectric.buildService(NXBaseGcmIntentService.class).create().get();
		service.onHandleIntent(started);
		assertTrue(posted().isEmpty());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void inTheForegroundOnlyForceMessagesArePosted() {
		foreground(true);
		NXBaseGcmIntentService service = Robolectric.buildService(NXBaseGcmIntentService.class).create().get();
		// In the foreground a type "2" message is dropped, while a type "0" message whose meta has
		// force true is posted.
		service.onHandleIntent(gcmMessage("2", "{}"));
		assertTrue(posted().isEmpty());

		service.onHandleIntent(gcmMessage("0", "{\"force\":true}"));
		assertEquals(1, posted().size());
	}

	@Test
	public void aSecondMessagePostsTheGroupSummary() {
		foreground(false);
		NXBaseGcmIntentService service = Robolectric.buildService(NXBaseGcmIntentService.class).create().get();
		service.onHandleIntent(gcmMessage("2", "{}"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No summary exists after a single message; the second message adds one flagged
		// FLAG_GROUP_SUMMARY.
		assertNull(shadowOf(nm).getNotification(NXBaseGcmIntentService.NOTIFICATION_GROUP_SUMMARY_ID));

		service.onHandleIntent(gcmMessage("2", "{}"));
		Notification summary = shadowOf(nm).getNotification(NXBaseGcmIntentService.NOTIFICATION_GROUP_SUMMARY_ID);
		assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
		assertEquals("New messages", summary.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
	}

	@Test
	public void unitysServiceHandsForegroundMessagesToUnityAndPostsBackgroundOnes() {
		foreground(true);
		NXGcmIntentService service = Robolectric.buildService(NXGcmIntentService.class).create().get();
		service.onHandleIntent(gcmMessage("2", "{\"k\":1}"));
		// In the foreground the meta is sent to the "NPAccount" object's "OnReceiveNotification"
		// and nothing is posted. In the background it is posted and no further Unity message is
		// sent.
		assertArrayEquals(new String[] {"NPAccount", "OnReceiveNotification", "{\"k\":1}"}, UnityPlayer.messages.get(0));
		assertTrue(posted().isEmpty());

		foreground(false);
		service.onHandleIntent(gcmMessage("2", "{\"k\":2}"));
		assertEquals(1, UnityPlayer.messages.size());
		assertEquals(1, posted().size());
	}

	@Test
	public void theAccountSdksPushBroadcastReachesUnitysServiceAlone() {
		foreground(true);
		// An ordered broadcast tagged with the app's package as category starts exactly one
		// service, NXGcmIntentService, after the looper runs.
		app.sendOrderedBroadcast(gcmMessage("2", "{\"k\":3}").addCategory(app.getPackageName()), null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NXGcmIntentService.class.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
		// The service is built with the started intent and handles it directly, so the meta
		// reaches Unity unchanged.
		Robolectric.buildService(NXGcmIntentService.class, started).create().get().onHandleIntent(started);
		assertArrayEquals(new String[] {"NPAccount", "OnReceiveNotification", "{\"k\":3}"}, UnityPlayer.messages.get(0));
	}

	@Test
	public void aLocalPushGoesToUnityInTheForegroundAndIsPostedInTheBackground() {
		// A local push carries only a message and meta, and the same rule applies: sent to Unity
		// in the foreground, posted in the background.
		Bundle push = new Bundle();
		push.putString("message", "Local");
		push.putString("meta", "{\"id\":5}");

		foreground(true);
		NXGcmIntentService.onLocalPush(app, push);
		assertArrayEquals(new String[] {"NPAccount", "OnReceiveNotification", "{\"id\":5}"}, UnityPlayer.messages.get(0));
		assertTrue(posted().isEmpty());

		foreground(false);
		NXGcmIntentService.onLocalPush(app, push);
		assertEquals(1, posted().size());
	}
}
