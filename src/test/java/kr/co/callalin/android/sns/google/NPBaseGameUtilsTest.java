/*
 * Robolectric tests call NPBaseGameUtils helpers on a plain activity and read back what they show,
 * through the latest AlertDialog's message, or what they start, through the activity's
 * started-for-result queue. setUp builds a fresh activity and client for each test.
 */
package kr.co.callalin.android.sns.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInActivity;
import com.google.android.gms.common.api.c;
import com.jalririx.battlejack.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NPBaseGameUtilsTest {

	private Activity activity;
	private c client;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		client = new c.a(activity).b();
	}

	private static String latestMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no AlertDialog was shown, so tests can assert that none appeared.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void aResolvableFailureStartsItsResolution() {
		// A failure carrying an intent is expected to return true and start that intent for result
		// with request code 77, showing no dialog.
		ConnectionResult failure = new ConnectionResult(4, "SIGN_IN_REQUIRED", SignInActivity.intent(activity));
		assertTrue(NPBaseGameUtils.resolveConnectionFailure(activity, client, failure, 77, "fallback"));
		assertEquals(77, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertNull(latestMessage());
	}

	@Test
	public void anUnresolvableFailureShowsTheStandardDialogOrTheFallback() {
		// Without an intent the call returns false: code 1 shows a message containing "missing",
		// while code 8 shows the given fallback text.
		assertFalse(NPBaseGameUtils.resolveConnectionFailure(activity, client, new ConnectionResult(1, "missing", null), 77, "fallback"));
		assertTrue(latestMessage().contains("missing"));

		assertFalse(NPBaseGameUtils.resolveConnectionFailure(activity, client, new ConnectionResult(8, "internal", null), 77, "fallback"));
		assertEquals("fallback", latestMessage());
	}

	@Test
	public void theSampleSetupPassesWithoutPlaceholders() {
		assertTrue(NPBaseGameUtils.verifySampleSetup(activity, R.string.app_name));
		assertNull(latestMessage());
	}

	@Test
	public void activityResultErrorsShowTheirDialogs() {
		NPBaseGameUtils.showActivityResultError(activity, 5, 10003, R.string.app_name);
		assertEquals("[TOY] RESULT_LICENSE_FAILED", latestMessage());

		NPBaseGameUtils.showActivityResultError(activity, 5, 10007, R.string.app_name);
		assertTrue(latestMessage().contains("missing"));

		// After installPlayServices the same 10007 result shows the given resource text instead of
		// the "missing" message, so these steps must run in this order.
		NPGoogleSignInTest.installPlayServices(activity);
		NPBaseGameUtils.showActivityResultError(activity, 5, 10007, R.string.app_name);
		assertEquals(activity.getString(R.string.app_name), latestMessage());
		// The String overload shows its text as given.
		NPBaseGameUtils.showActivityResultError(activity, 5, 10007, "no dialog");
		assertEquals("no dialog", latestMessage());
	}

	@Test
	public void aSimpleDialogCarriesTitleAndText() {
		AlertDialog d = (AlertDialog) NPBaseGameUtils.makeSimpleDialog(activity, "Title", "Text");
		assertEquals("Title", shadowOf(d).getTitle().toString());
		assertEquals("Text", shadowOf(d).getMessage().toString());
	}
}
