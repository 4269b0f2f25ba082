/*
 * Robolectric tests run NPGoogleGame against the static PlayServicesData state, which setUp resets
 * and fills with one account and two achievements. Every callback is collected in an Answers
 * instance whose last() is checked after each call. Screens the plugin starts for result are
 * finished by hand in finishScreen. It takes the started intent off the activity's queue, checks
 * its request code and passes the result code to the NPActivityResultManager singleton. setUp
 * disposes that singleton so a listener from another test cannot receive the result. loggedIn
 * gives a connected plugin by answering the sign-in screen.
 */
package kr.co.callalin.android.sns.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.common.PlayServicesData;
import com.google.android.gms.games.a.a;
import com.google.android.gms.games.d.m;

import kr.co.callalin.android.sns.google.NPGoogleSignInTest.Answers;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NPGoogleGameTest {

	private Activity activity;
	private final Answers answers = new Answers();

	@Before
	public void setUp() {
		// PlayServicesData is static and outlives a test, so it is reset before the fixture
		// account is set.
		PlayServicesData.reset();
		PlayServicesData.setAccount("g-7", "bo@example.com", "Bo", Uri.parse("https://127.0.0.1/bo.png"));
		PlayServicesData.achievements.put("ach.win", new a.Entry("ach.win", "Win", 0));
		PlayServicesData.achievements.put("ach.play", new a.Entry("ach.play", "Play five", 5));
		NPActivityResultManager.disposeOfInstance();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A plugin logged in through the sign-in screen. */
	private NPGoogleGame loggedIn() {
		NPGoogleGame game = new NPGoogleGame(activity);
		game.login(activity, answers);
		// button1 completes sign-in here; the cancel test answers with button2 instead.
		NPGoogleSignInTest.answerSignIn(activity, NPGoogleGame.RC_SIGN_IN, android.R.id.button1);
		return game;
	}

	/** Hands the result code back for the screen the plugin started with requestCode. */
	private void finishScreen(int requestCode, int resultCode) {
		// getNext removes the intent from the queue, so a later peek sees only the next screen the
		// plugin starts.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, null);
	}

	@Test
	public void loginWithoutAnAppIdIsNotSupported() {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.remove("com.google.android.gms.games.APP_ID");
		new NPGoogleGame(activity).login(activity, answers);
		assertEquals(90200, answers.last().code);
	}

	@Test
	public void loginGoesThroughTheSignInResolution() {
		NPGoogleGame game = loggedIn();
		assertEquals(0, answers.last().code);
		assertTrue(game.isConnected());
		assertEquals("g-7", game.getGcId());
		assertEquals("Bo", game.getName());
	}

	@Test
	public void aCancelledSignInAnswers90201() {
		NPGoogleGame game = new NPGoogleGame(activity);
		game.login(activity, answers);
		NPGoogleSignInTest.answerSignIn(activity, NPGoogleGame.RC_SIGN_IN, android.R.id.button2);
		assertEquals(90201, answers.last().code);
		assertFalse(game.isConnected());
		assertEquals("", game.getGcId());
	}

	@Test
	public void logoutSignsOutAndDisconnectOnlyDisconnects() {
		NPGoogleGame game = loggedIn();
		// disconnect keeps the account signed in, and a second disconnect is expected to answer
		// NOT_CONNECTED.
		game.disconnect(answers);
		assertEquals(0, answers.last().code);
		assertTrue(PlayServicesData.signedIn);
		game.disconnect(answers);
		assertEquals(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, answers.last().code);

		game = new NPGoogleGame(activity);
		// With the account still signed in, the new plugin is expected to connect at login without
		// the sign-in screen; logout then clears signedIn.
		game.login(activity, answers);
		assertTrue(game.isConnected());
		game.logout(activity, answers);
		assertEquals(0, answers.last().code);
		assertFalse(PlayServicesData.signedIn);
		assertFalse(game.isConnected());
		game.logout(activity, answers);
		assertEquals(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, answers.last().code);
	}

	@Test
	public void userInfoCarriesThePlayer() {
		NPGoogleGame game = loggedIn();
		game.getUserInfo(activity, answers);
		assertEquals("g-7", answers.last().data.getString("KEY_ID"));
		assertEquals("Bo", answers.last().data.getString("KEY_PERSON_NAME"));
		assertEquals("https://127.0.0.1/bo.png", answers.last().data.getString("KEY_PICTURE_URL"));
	}

	@Test
	public void achievementsAreUnlockedStepwiseAndLoadedAsJson() throws Exception {
		NPGoogleGame game = loggedIn();
		game.unlockAchievementImmediate(activity, "ach.win", answers);
		assertEquals(0, answers.last().code);
		game.incrementAchievementImmediate(activity, "ach.play", 3, answers);
		assertEquals(0, answers.last().code);
		// Incrementing ach.win is expected to answer 3002, and setting ach.play to 5 steps 3003;
		// an unknown id gives the text STATUS_ACHIEVEMENT_UNKNOWN.
		game.incrementAchievementImmediate(activity, "ach.win", 1, answers);
		assertEquals(3002, answers.last().code);
		game.setStepsAchievementImmediate(activity, "ach.play", 5, answers);
		assertEquals(3003, answers.last().code);
		game.unlockAchievementImmediate(activity, "ach.none", answers);
		assertEquals("STATUS_ACHIEVEMENT_UNKNOWN", answers.last().text);

		game.loadAchievementData(activity, true, answers);
		// The test expects ach.play at index 1, with 5 current steps after the increment by 3 and
		// the set to 5.
		JSONObject play = new JSONObject(answers.last().data.getString("KEY_ACH_LIST"))
				.getJSONArray("acheivements").getJSONObject(1);
		assertEquals("ach.play", play.getString("achievementID"));
		assertEquals(5, play.getInt("currentSteps"));
		assertEquals(0, play.getInt("state"));
	}

	@Test
	public void theAchievementsScreenReportsReconnectRequired() {
		NPGoogleGame game = loggedIn();
		game.showAchievement(activity, answers);
		// A cancelled screen is expected to answer 0. A RECONNECT_REQUIRED result code is passed
		// through and leaves the plugin disconnected.
		finishScreen(NPGoogleGame.REQUEST_ACHIEVEMENTS, Activity.RESULT_CANCELED);
		assertEquals(0, answers.last().code);

		game.showAchievement(activity, answers);
		finishScreen(NPGoogleGame.REQUEST_ACHIEVEMENTS, NPGoogleGame.CODE_GOOGLEGAME_RECONNECT_REQUIRED);
		assertEquals(NPGoogleGame.CODE_GOOGLEGAME_RECONNECT_REQUIRED, answers.last().code);
		assertFalse(game.isConnected());
	}

	@Test
	public void scoresAreSubmittedLoadedAndShown() throws Exception {
		// A player without an image, so the score's icon URL is expected to be "".
		PlayServicesData.setAccount("g-7", "bo@example.com", "Bo", null); // a player with no image
		NPGoogleGame game = loggedIn();
		game.loadCurrentPlayerLeaderboardScore(activity, "lb", 2, 0, answers);
		// No score has been submitted yet, so the score field is empty.
		assertEquals("", answers.last().data.getString("KEY_PLAYER_SCORE"));

		game.submitScoreImmediate(activity, "lb", 1200, answers);
		assertEquals(0, answers.last().code);
		// The later 900 is expected not to replace 1200 in the loaded score.
		game.submitScore(activity, "lb", 900);
		game.loadCurrentPlayerLeaderboardScore(activity, "lb", 2, 0, answers);
		JSONObject score = new JSONObject(answers.last().data.getString("KEY_PLAYER_SCORE")).getJSONObject("score");
		assertEquals(1200, score.getLong("rawScore"));
		assertEquals("Bo", score.getString("scoreHolderDisplayName"));
		assertEquals("", score.getString("scoreHolderIconImageUrl"));

		game.showLeaderBoard(activity, "lb", answers);
		assertEquals("lb", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra(m.EXTRA_LEADERBOARD_ID));
		// finishScreen consumes the leaderboard intent, so the next peek sees the screen from
		// showAllLeaderBoard, which carries no leaderboard id.
		finishScreen(NPGoogleGame.REQUEST_LEADERBOARD, Activity.RESULT_OK);
		game.showAllLeaderBoard(activity, answers);
		assertNull(shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra(m.EXTRA_LEADERBOARD_ID));
	}

	@Test
	public void playerStatsAnswerNullOrTheirJson() throws Exception {
		NPGoogleGame game = loggedIn();
		game.getPlayerStats(true, answers);
		// With no stats set, the call is expected to answer PLAYER_STATS_NULL.
		assertEquals(NPGoogleGame.CODE_GOOGLEGAME_PLAYER_STATS_NULL, answers.last().code);

		// Only numberOfSessions and daysSinceLastPlayed are checked from this object's JSON.
		PlayServicesData.playerStats = new com.google.android.gms.games.i.a(120f, 0.25f, 3, 1, 40, 0.5f, 0.1f, 0.2f, 0.05f, 4.5f);
		game.getPlayerStats(true, answers);
		JSONObject stats = new JSONObject(answers.last().data.getString("KEY_PLAYER_STATS"));
		assertEquals(40, stats.getInt("numberOfSessions"));
		assertEquals(3, stats.getInt("daysSinceLastPlayed"));
	}

	@Test
	public void aCaptureCannotStartTwice() {
		NPGoogleGame game = loggedIn();
		game.screenCapture(activity, answers);
		finishScreen(NPGoogleGame.REQUEST_SCREEN_CAPTURE, Activity.RESULT_OK);
		assertEquals(0, answers.last().code);

		// A second capture, even after the first screen finished, is expected to answer
		// ALREADY_START.
		game.screenCapture(activity, answers);
		assertEquals(NPGoogleGame.CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START, answers.last().code);
	}

	@Test
	public void aFailingCallRebuildsTheClientAndAnswersNotConnected() {
		NPGoogleGame game = loggedIn();
		// A null callback is accepted here; the unlock that follows is expected to answer
		// NOT_CONNECTED, and a new login to connect the same player again.
		game.disconnect(null);
		game.unlockAchievementImmediate(activity, "ach.win", answers);
		assertEquals(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, answers.last().code);

		game.login(activity, answers);
		assertEquals(0, answers.last().code);
		assertEquals("g-7", game.getGcId());
	}
}
