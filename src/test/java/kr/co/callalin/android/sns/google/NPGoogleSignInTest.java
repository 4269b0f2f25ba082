/*
 * Tests NPGoogleSignIn under Robolectric against PlayServicesData, a static account store that
 * setUp resets and fills with one account that is not yet signed in. A login starts a sign-in
 * activity for result. answerSignIn plays that screen, then passes its result code and intent to
 * the NPActivityResultManager singleton, which calls the callback the plugin registered for the
 * request code. Every NPAuthListener answer is kept in order in Answers, and the assertions read
 * the newest one. The static store and the result manager outlive a single test, so setUp clears
 * both before each test runs.
 */
package kr.co.callalin.android.sns.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.PlayServicesData;
import com.google.android.gms.common.SignInActivity;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NPGoogleSignInTest {

	/** One listener answer. */
	static class Answer {
		int code;
		String text;
		Bundle data;
	}

	/**
	 * Keeps every onResult call in arrival order. last() gives the newest answer and throws
	 * IndexOutOfBoundsException if no answer came.
	 */
	static class Answers implements NPAuthListener {
		final List<Answer> list = new ArrayList<>();

		@Override
		public void onResult(int code, String text, Bundle data) {
			Answer a = new Answer();
			a.code = code;
			a.text = text;
			a.data = data;
			list.add(a);
		}

		Answer last() {
			return list.get(list.size() - 1);
		}
	}

	private Activity activity;
	private final Answers answers = new Answers();

	@Before
	public void setUp() {
		// The account is set but not signed in. Tests that need a signed-in account call
		// PlayServicesData.signIn() themselves.
		PlayServicesData.reset();
		PlayServicesData.setAccount("g-100", "ann@example.com", "Ann", Uri.parse("https://127.0.0.1/ann.png"));
		// Drops the result-manager singleton so a callback registered by an earlier test's login
		// cannot receive this test's results.
		NPActivityResultManager.disposeOfInstance();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Adds an enabled package entry under Play services' package name through the shadow package
	 * manager. isAvailable answers 0 only once this entry exists.
	 */
	static void installPlayServices(Activity activity) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.enabled = true;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** Opens the sign-in screen the activity started for requestCode, presses a button and hands its answer back. */
	static void answerSignIn(Activity activity, int requestCode, int button) {
		// Takes the next queued start-for-result. The request-code check proves the login started
		// it with the code the caller expects.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		// The screen is built from the very intent the plugin sent, so it sees whatever the login
		// put in it.
		SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
		// In these tests button1 accepts the sign-in and button2 cancels it.
		screen.findViewById(button).performClick();
		// Robolectric does not route the screen's result back to the starter here, so the result
		// code and intent are handed to the manager by hand.
		NPActivityResultManager.getInstance().onActivityResult(requestCode,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void availabilityFollowsPlayServicesAndShowsTheErrorDialog() {
		// No Play services package is installed yet, so the answer is 1. Because the flag is true,
		// an error dialog is also shown.
		assertEquals(1, NPGoogleSignIn.isAvailable(activity, true));
		assertNotNull(ShadowDialog.getLatestDialog());

		installPlayServices(activity);
		assertEquals(0, NPGoogleSignIn.isAvailable(activity, true));
	}

	@Test
	public void anAcceptedLoginAnswersTheAccount() {
		NPGoogleSignIn plugin = new NPGoogleSignIn(activity);
		plugin.login(activity, answers);
		answerSignIn(activity, NPGoogleSignIn.RC_SIGN_IN, android.R.id.button1);

		// An accepted login answers code 0. The bundle carries the account's id and email and the
		// fixed token string.
		assertEquals(0, answers.last().code);
		assertEquals("g-100", answers.last().data.getString("KEY_ID"));
		assertEquals("ann@example.com", answers.last().data.getString("KEY_EMAIL"));
		assertEquals("GoogleSignIn_Token", answers.last().data.getString("KEY_ACCESSTOKEN"));
	}

	@Test
	public void aCancelledOrFailedLoginAnswersItsCode() {
		NPGoogleSignIn plugin = new NPGoogleSignIn(activity);
		plugin.login(activity, answers);
		// button2 cancels, which gives the user-cancel code.
		answerSignIn(activity, NPGoogleSignIn.RC_SIGN_IN, android.R.id.button2);
		assertEquals(NPGoogleSignIn.CODE_GOOGLEGAME_LOGIN_USER_CANCEL, answers.last().code);

		// login is called again before each result, because the manager drops a callback once it
		// has run.
		plugin.login(activity, answers);
		// RESULT_FIRST_USER with null data is reported as CODE_GOOGLE_LOGIN_FAIL.
		NPActivityResultManager.getInstance().onActivityResult(NPGoogleSignIn.RC_SIGN_IN, Activity.RESULT_FIRST_USER, null);
		assertEquals(NPGoogleSignIn.CODE_GOOGLE_LOGIN_FAIL, answers.last().code);

		plugin.login(activity, answers);
		// RESULT_OK arrives, but nothing signed the account in, so the answer is 12500 and the
		// store stays signed out.
		NPActivityResultManager.getInstance().onActivityResult(NPGoogleSignIn.RC_SIGN_IN, Activity.RESULT_OK, new Intent());
		assertEquals(12500, answers.last().code);
		assertFalse(PlayServicesData.signedIn);
	}

	@Test
	public void userInfoAndIsConnectFollowTheSignedInAccount() {
		NPGoogleSignIn plugin = new NPGoogleSignIn(activity);
		// isConnected is already true before any sign-in, while isConnect answers
		// CODE_GOOGLE_NOT_CONNECTED until signIn runs.
		assertTrue(plugin.isConnected());
		plugin.getUserInfo(activity, answers);
		assertEquals(NPGoogleSignIn.CODE_GOOGLE_GET_PERSON_FAILED, answers.last().code);
		plugin.isConnect(activity, answers);
		assertEquals(NPGoogleSignIn.CODE_GOOGLE_NOT_CONNECTED, answers.last().code);

		PlayServicesData.signIn();
		plugin.getUserInfo(activity, answers);
		assertEquals(0, answers.last().code);
		assertEquals("Ann", answers.last().data.getString("KEY_PERSON_NAME"));
		assertEquals("https://127.0.0.1/ann.png", answers.last().data.getString("KEY_PICTURE_URL"));
		plugin.isConnect(activity, answers);
		assertEquals(0, answers.last().code);
	}

	@Test
	public void logoutSignsTheAccountOut() {
		PlayServicesData.signIn();
		NPGoogleSignIn plugin = new NPGoogleSignIn(activity);
		plugin.logout(activity, answers);
		assertEquals(0, answers.last().code);
		assertFalse(PlayServicesData.signedIn);
	}

	@Test
	public void tokenIsFixedAndFriendsAreNotSupported() {
		NPGoogleSignIn plugin = new NPGoogleSignIn(activity);
		plugin.getAccessToken(activity, answers);
		assertEquals("google", answers.last().data.getString("KEY_SNS_NAME"));
		assertEquals("GoogleSignIn_Token", answers.last().data.getString("KEY_ACCESSTOKEN"));

		// A one-element array lets the lambda write a result; the -1 start value shows whether the
		// callback ran at all.
		final int[] friendsCode = {-1};
		plugin.getFriends(activity, true, (code, text, hasNext, friends) -> {
			friendsCode[0] = code;
			assertNull(friends);
		});
		assertEquals(90200, friendsCode[0]);
	}
}
