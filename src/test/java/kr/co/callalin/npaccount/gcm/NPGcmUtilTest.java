/*
 * Checks NPGcmUtil's registration flow. gcmInit returns at once whether it could start, and its
 * listener later gets a result code. The registration id is stored in the "NPAccountGCMPref"
 * shared preferences together with the app version it was saved under, so the tests steer which
 * path runs by seeding that store and by installing a package named like Play services. Results
 * arrive asynchronously, so awaitResult pumps the main looper.
 */
package kr.co.callalin.npaccount.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NPGcmUtilTest {

	private Activity activity;
	private final List<Integer> results = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Registers an enabled package with the shadow package manager so lookups by that name
	 * succeed; it is package-private so other tests in this package can use it.
	 */
	static void installPackage(Context context, String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.enabled = true;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	private SharedPreferences prefs() {
		// The same preferences name that the code under test reads, opened with mode 0
		// (MODE_PRIVATE).
		return activity.getSharedPreferences("NPAccountGCMPref", 0);
	}

	private int version() throws Exception {
		// The app's current version code; storing version() + 1 marks a saved id as belonging to
		// another version.
		return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
	}

	private void awaitResult() throws InterruptedException {
		// Runs at most 500 rounds of idling and 10 ms sleeps, about five seconds, and stops as
		// soon as a result arrives; on timeout it returns quietly and leaves the assertions to
		// fail.
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void withoutPlayServicesOrStoreTheListenerGetsServiceMissing() {
		// With no such package installed, gcmInit returns false and reports 1 synchronously, with
		// no looper pumping.
		assertFalse(NPGcmUtil.gcmInit(activity, "sender", results::add));
		assertEquals(List.of(1), results);
	}

	@Test
	public void aStaleStoredIdIsRegisteredAgain() throws Exception {
		installPackage(activity, "com.google.android.gms");
		// The version mismatch forces a new registration. The new id begins with the sender id and
		// a colon, and getPushToken then returns the same id.
		prefs().edit().putString(NPGcmUtil.PROPERTY_REG_ID, "old").putInt("appVersion", version() + 1).commit();

		assertTrue(NPGcmUtil.gcmInit(activity, "sender", results::add));
		awaitResult();

		assertEquals(List.of(0), results);
		String id = NPGcmUtil.getRegistrationId(activity);
		assertTrue(id.startsWith("sender:"));
		assertEquals(id, NPGcmUtil.getPushToken(activity));

		// Without a sender id the registration fails, and the listener hears it.
		results.clear();
		// Clearing the store removes the saved id. gcmInit still returns true for the empty sender
		// id, but the listener receives 90005.
		prefs().edit().clear().commit();
		assertTrue(NPGcmUtil.gcmInit(activity, "", results::add));
		awaitResult();
		assertEquals(List.of(90005), results);
	}

	@Test
	public void aCurrentStoredIdAnswersAtOnce() throws Exception {
		installPackage(activity, "com.google.android.gms");
		// Because the saved version matches, the listener gets 0 and the saved id is kept
		// unchanged.
		prefs().edit().putString(NPGcmUtil.PROPERTY_REG_ID, "current").putInt("appVersion", version()).commit();

		assertTrue(NPGcmUtil.gcmInit(activity, "sender", results::add));
		awaitResult();

		assertEquals(List.of(0), results);
		assertEquals("current", NPGcmUtil.getRegistrationId(activity));
	}

	@Test
	public void anIdStoredUnderAnotherVersionIsDroppedButStaysThePushToken() throws Exception {
		// getRegistrationId returns "" when the saved version differs, while getPushToken still
		// returns the raw saved value.
		prefs().edit().putString(NPGcmUtil.PROPERTY_REG_ID, "old").putInt("appVersion", version() + 1).commit();

		assertEquals("", NPGcmUtil.getRegistrationId(activity));
		assertEquals("old", NPGcmUtil.getPushToken(activity));
	}
}
