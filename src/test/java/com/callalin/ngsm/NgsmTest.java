/*
 * Robolectric tests that pin down how the Ngsm singleton behaves. ngsmInit and ngsmRun report a
 * result code to the callback they are given: 0 when a call is accepted and 1 when it is rejected.
 * Secure values live behind long handles from ngsmNativeCreateSecuData, and the tests set them,
 * add to them, subtract from them and read them as long, float or double. onAbuseDetect reaches
 * the activity's OnHackDetected method or its OnAbuseListener, and otherwise shows an alert
 * dialog. initWith starts an activity, inits Ngsm with it in mode 1 and gathers the init codes in
 * codes.
 */
package com.callalin.ngsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NgsmTest {
	/**
	 * The test class uses one instance throughout; getInstGivesTheOneInstance checks that getInst
	 * returns this same object.
	 */
	private final Ngsm ngsm = Ngsm.getInst();
	/**
	 * Codes the initWith callback receives, in order; one accepted init adds a single 0.
	 */
	private final List<Integer> codes = new ArrayList<>();

	/**
	 * Has a public OnHackDetected(int, String) but implements no listener, so a report that
	 * reaches got shows Ngsm calls that method without any interface.
	 */
	public static class HackActivity extends Activity {
		String got;

		/**
		 * Records the report as "code:msg"; for example, 7 and "speed" give "7:speed".
		 */
		public void OnHackDetected(int code, String msg) {
			got = code + ":" + msg;
		}
	}

	/**
	 * Takes reports through Ngsm.OnAbuseListener instead.
	 */
	public static class ListenerActivity extends Activity implements Ngsm.OnAbuseListener {
		String got;

		@Override
		public void onAbuseDetected(int code, String msg) {
			got = code + ":" + msg;
		}
	}

	private <T extends Activity> T initWith(Class<T> cls) {
		// setup drives the activity through create, start and resume, so Ngsm is handed a running
		// activity.
		T activity = Robolectric.buildActivity(cls).setup().get();
		// Mode 1 with a non-null activity is accepted; mode 0 or a null activity gets code 1.
		ngsm.ngsmInit(activity, 1, r -> codes.add(r.getCode()));
		return activity;
	}

	@Test
	public void getInstGivesTheOneInstance() {
		assertSame(ngsm, Ngsm.getInst());
	}

	@Test
	public void getVersionGivesTheJavaVersion() {
		assertEquals("2.1.0", ngsm.getVersion());
	}

	@Test
	public void getNativeVersionComesFromTheLibrary() {
		String version = ngsm.getNativeVersion();
		assertFalse(version.isEmpty());
		assertFalse(version.contains("debug"));
	}

	@Test
	public void initAnswersThroughTheNativeSide() {
		initWith(Activity.class);
		// The callback ran once, with 0, by the time ngsmInit returned.
		assertEquals(List.of(0), codes);
	}

	@Test
	public void initRejectsNullActivityOrModeZeroWithoutNativeCall() {
		Activity activity = initWith(Activity.class);
		List<Integer> rejected = new ArrayList<>();
		ngsm.ngsmInit(null, 1, r -> rejected.add(r.getCode()));
		ngsm.ngsmInit(activity, 0, r -> rejected.add(r.getCode()));
		// Each rejected call answers its own callback with 1.
		assertEquals(List.of(1, 1), rejected);
		// the listener kept from the good init hears nothing more: no native init ran
		assertEquals(List.of(0), codes);
	}

	@Test
	public void runRejectsEmptyKeyOrData() {
		List<Integer> got = new ArrayList<>();
		// An empty key and a null data each give 1.
		ngsm.ngsmRun("", "data", r -> got.add(r.getCode()));
		ngsm.ngsmRun("key", null, r -> got.add(r.getCode()));
		assertEquals(List.of(1, 1), got);
	}

	@Test
	public void runReachesOnRunComplete() {
		initWith(Activity.class);
		List<Integer> got = new ArrayList<>();
		// After an init, a valid key and data give 0 by the time ngsmRun returns.
		ngsm.ngsmRun("key", "data", r -> got.add(r.getCode()));
		assertEquals(List.of(0), got);
	}

	@Test
	public void resumeAndPauseAreAccepted() {
		initWith(Activity.class);
		// Pausing and then resuming leaves ngsmRun working as before.
		ngsm.ngsmPause();
		ngsm.ngsmResume();
		List<Integer> got = new ArrayList<>();
		ngsm.ngsmRun("key", "data", r -> got.add(r.getCode()));
		assertEquals(List.of(0), got);
	}

	@Test
	public void secureLongValue() {
		// Worked: 5 plus 10 is 15, and minus 3 is 12; set then replaces the value with -7, so
		// negatives are kept.
		long h = ngsm.ngsmNativeCreateSecuData(5);
		assertEquals(5, ngsm.ngsmNativeGetSecuData(h));
		assertTrue(ngsm.ngsmNativeAddSecuData(h, 10));
		assertTrue(ngsm.ngsmNativeSubSecuData(h, 3));
		assertEquals(12, ngsm.ngsmNativeGetSecuData(h));
		assertTrue(ngsm.ngsmNativeSetSecuData(h, -7));
		assertEquals(-7, ngsm.ngsmNativeGetSecuData(h));
	}

	@Test
	public void secureFloatAndDoubleValues() {
		// One handle takes both float and double forms: 1.5 + 2 - 0.25 = 3.25 and 0.5 + 4 - 1.25 =
		// 3.25, both exact in binary, so a zero delta is used.
		long h = ngsm.ngsmNativeCreateSecuData(0);
		assertTrue(ngsm.ngsmNativeSetSecuDataFloat(h, 1.5f));
		assertTrue(ngsm.ngsmNativeAddSecuDataFloat(h, 2f));
		assertTrue(ngsm.ngsmNativeSubSecuDataFloat(h, 0.25f));
		assertEquals(3.25f, ngsm.ngsmNativeGetSecuDataFloat(h), 0f);
		assertTrue(ngsm.ngsmNativeSetSecuDataDouble(h, 0.5));
		assertTrue(ngsm.ngsmNativeAddSecuDataDouble(h, 4));
		assertTrue(ngsm.ngsmNativeSubSecuDataDouble(h, 1.25));
		assertEquals(3.25, ngsm.ngsmNativeGetSecuDataDouble(h), 0);
	}

	@Test
	public void releasedOrUnknownHandlesAnswerFalseOrZero() {
		long one = ngsm.ngsmNativeCreateSecuData(1);
		long two = ngsm.ngsmNativeCreateSecuData(2);
		long three = ngsm.ngsmNativeCreateSecuData(3);
		// Releasing one handle leaves the others intact: afterwards add on it answers false and
		// get answers 0, while two still reads 2.
		ngsm.ngsmNativeReleaseSecuData(one);
		assertFalse(ngsm.ngsmNativeAddSecuData(one, 1));
		assertEquals(0, ngsm.ngsmNativeGetSecuData(one));
		assertEquals(2, ngsm.ngsmNativeGetSecuData(two));
		// An unknown handle, three + 100 here, also answers false.
		assertFalse(ngsm.ngsmNativeSetSecuDataDouble(three + 100, 1));
		// After everything is released, each earlier handle answers false or zero.
		ngsm.ngsmNativeReleaseSecuDataAll();
		assertFalse(ngsm.ngsmNativeSetSecuDataFloat(two, 1f));
		assertEquals(0.0, ngsm.ngsmNativeGetSecuDataDouble(three), 0);
	}

	@Test
	public void abuseGoesToOnHackDetectedFirst() {
		HackActivity activity = initWith(HackActivity.class);
		// No dialog is shown when the activity takes the report.
		ngsm.onAbuseDetect(7, "speed", true);
		assertEquals("7:speed", activity.got);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void abuseGoesToOnAbuseListener() {
		ListenerActivity activity = initWith(ListenerActivity.class);
		ngsm.onAbuseDetect(3, "memory", true);
		assertEquals("3:memory", activity.got);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void abuseElseShowsDialogAndOkOnExitSendsHome() {
		Activity activity = initWith(Activity.class);
		// With an empty message the dialog shows "SecurityEvent", and with false as the third
		// argument OK starts nothing.
		ngsm.onAbuseDetect(2, "", false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SecurityEvent", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With true as the third argument, OK starts the home screen through an ACTION_MAIN intent
		// in CATEGORY_HOME.
		ngsm.onAbuseDetect(2, "tampered", true);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("tampered", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void abuseFromWorkerThreadShowsNextDialogAfterOk() throws Exception {
		initWith(Activity.class);
		for (String msg : new String[] {"first", "second"}) {
			// When the report comes from another thread, the dialog shows only after the main
			// looper runs, and a second report after OK shows its own message.
			Thread worker = new Thread(() -> ngsm.onAbuseDetect(2, msg, false));
			worker.start();
			worker.join();
			ShadowLooper.idleMainLooper();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(msg, shadowOf(dialog).getMessage());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
	}
}
