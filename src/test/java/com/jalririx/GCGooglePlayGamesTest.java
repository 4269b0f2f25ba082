/*
 * Tests GCGooglePlayGames's static Play Games calls against a running GCActivity whose mGameHelper
 * holds the connection: sign-in through a screen answered by pressing its buttons, the autologin
 * flag kept in shared preferences, achievements, the achievement and leaderboard screens, and
 * scores. start() writes the flag before setup so the activity sees it when it starts; signedIn()
 * also sets c_2.player so that connecting on start succeeds. Every callback appends to got, and
 * each test compares the whole sequence, so both the order and the count of answers are checked.
 */
package com.jalririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.google.android.gms.common.PlayServicesData;
import com.google.android.gms.common.SignInActivity;
import com.google.android.gms.common.api.c;
import com.google.android.gms.games.c_2;
import com.google.android.gms.games.g_2;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCGooglePlayGamesTest {

    private final List<Object> got = new ArrayList<>();
    /**
     * A per-instance suffix keeps this test's achievement and leaderboard keys apart from those
     * written to the static maps by earlier tests, whose unlocks and steps would otherwise carry
     * over.
     */
    private final String id = "id" + System.nanoTime();

    @Before
    public void service() {
        // Clears any player left from an earlier test, then adds one achievement with value 0 and
        // one with value 10.
        c_2.player = null;
        c_2.achievements.put("one" + id, 0);
        c_2.achievements.put("steps" + id, 10);
    }

    @After
    public void endSplash() throws InterruptedException {
        // Same splash drain as in GCActivityTest: zero-length fade, looper time, a real sleep for
        // the waiting thread, then more looper time.
        GCSplashScreen.startFadeOut(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static GCActivity start(boolean autologin) {
        // apply() updates the in-memory preferences at once, so the activity set up on the next
        // line already reads the new flag.
        RuntimeEnvironment.getApplication().getSharedPreferences(GCGooglePlayGames.PREFS, 0)
                .edit().putBoolean(GCGooglePlayGames.AUTOLOGIN, autologin).apply();
        return Robolectric.buildActivity(GCActivity.class).setup().get();
    }

    /** A player who signed in before and is connected on start. */
    private static GCActivity signedIn() {
        c_2.player = new g_2("p1", "Ann");
        GCActivity game = start(true);
        assertTrue(game.mGameHelper.isSignedIn());
        return game;
    }

    /** Opens the screen that answers the started sign-in intent, presses a button, hands its answer back. */
    private static void answerSignInScreen(GCActivity game, int button) {
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        // Resolving the started intent proves the sign-in screen is the activity that answers it.
        ActivityInfo info = game.getPackageManager().resolveActivity(intent, 0).activityInfo;
        Activity screen = Robolectric.buildActivity(SignInActivity.class, new Intent(intent)).setup().get();
        assertEquals(SignInActivity.class.getName(), info.name);
        screen.findViewById(button).performClick();
        // The screen's result code and data go back to the game under the intent's request code.
        shadowOf(game).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private void signInResult(boolean success, String playerId, String playerName) {
        // Recorded as "success id name", so a failure with empty id and name gives "false"
        // followed by two spaces.
        got.add(success + " " + playerId + " " + playerName);
    }

    @Test
    public void explicitSignInGoesThroughTheSignInScreen() {
        GCActivity game = start(false);
        GCGooglePlayGames.setPersistentSignInCallback((s, i, n) -> got.add("persistent " + s));
        // An explicit sign-in opens the screen and switches autologin on before the screen is
        // answered.
        GCGooglePlayGames.signIn(false, this::signInResult);
        assertTrue(GCGooglePlayGames.isAutoLoginEnabled());

        // The account is set before the button press, so the accepted result carries player p1.
        PlayServicesData.setAccount("p1", "ann@example.com", "Ann", null);
        answerSignInScreen(game, android.R.id.button1);
        GCGooglePlayGames.isSignedIn(got::add);
        // The one-shot callback runs before the persistent one, and isSignedIn then answers true.
        assertEquals(List.of("true p1 Ann", "persistent true", true), got);
    }

    @Test
    public void cancelledSignInFailsAndTurnsAutoLoginOff() {
        GCActivity game = start(false);
        GCGooglePlayGames.signIn(false, this::signInResult);
        PlayServicesData.setAccount("p1", "ann@example.com", "Ann", null);
        // button2 cancels the screen: sign-in fails with empty id and name, and autologin is
        // switched off.
        answerSignInScreen(game, android.R.id.button2);
        assertEquals(List.of("false  "), got);
        assertFalse(GCGooglePlayGames.isAutoLoginEnabled());
        assertFalse(game.mGameHelper.isSignedIn());
    }

    @Test
    public void implicitSignInFollowsTheStoredFlag() {
        GCActivity game = start(false);
        GCGooglePlayGames.signIn(true, this::signInResult);
        // With the stored flag off, an implicit sign-in starts no screen and fails at once.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(List.of("false  "), got);

        game = start(true); // no player on the device: connecting on start fails
        assertFalse(game.mGameHelper.isSignedIn());
        // With the flag on but no connection, an implicit sign-in starts the sign-in screen.
        GCGooglePlayGames.signIn(true, this::signInResult);
        assertEquals(c.ACTION_SIGN_IN, shadowOf(game).getNextStartedActivityForResult().intent.getAction());

        signedIn();
        GCGooglePlayGames.signIn(true, this::signInResult);
        // Once connected, an implicit sign-in succeeds without a screen; index 1 is used because
        // index 0 holds the first failure and the unanswered screen added nothing.
        assertEquals("true p1 Ann", got.get(1));
    }

    @Test
    public void signOutStoresTheFlagAndNeedsTheScreenAgain() {
        GCActivity game = signedIn();
        // Signing out disconnects and stores the flag as off.
        GCGooglePlayGames.signOut(true, false);
        assertFalse(game.mGameHelper.isSignedIn());
        assertFalse(GCGooglePlayGames.isAutoLoginEnabled());
        game.mGameHelper.onStart(game);
        // After a restart of the helper, a user-initiated sign-in opens the screen again instead
        // of reusing the old connection.
        game.mGameHelper.beginUserInitiatedSignIn();
        assertEquals(c.ACTION_SIGN_IN, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void unlockNeedsSignInAndAKnownAchievement() {
        start(false);
        // Not signed in: false. Signed in, an unknown id gives false and the known one gives true.
        GCGooglePlayGames.unlock("one" + id, got::add);
        signedIn();
        GCGooglePlayGames.unlock("unknown", got::add);
        GCGooglePlayGames.unlock("one" + id, got::add);
        assertEquals(List.of(false, false, true), got);
    }

    @Test
    public void stepsSucceedOnlyWhenTheyUnlock() {
        signedIn();
        // Steps are set to 4, then 2 (ignored), then raised by 5 to 9 and by 1 to 10, the value
        // stored for this achievement; only the call that reaches 10 returns true.
        GCGooglePlayGames.setSteps("steps" + id, 4, got::add);
        GCGooglePlayGames.setSteps("steps" + id, 2, got::add); // steps never go down
        GCGooglePlayGames.increment("steps" + id, 5, got::add);
        GCGooglePlayGames.increment("steps" + id, 1, got::add);
        GCGooglePlayGames.increment("one" + id, 1, got::add); // not incremental
        assertEquals(List.of(false, false, false, true, false), got);
    }

    @Test
    public void achievementAndLeaderboardScreensReportTheirResult() {
        // The activity is built but never created, so the two calls below fail, and the idle runs
        // their posted answers.
        UnityPlayer.currentActivity = Robolectric.buildActivity(GCActivity.class).get();
        GCGooglePlayGames.showAchievements(got::add);
        GCGooglePlayGames.showLeaderboard("board", 2, got::add);
        shadowOf(Looper.getMainLooper()).idle();
        start(false);
        // Created but not signed in: false. Signed in, each screen's answer depends on its result
        // code, RESULT_OK giving true and RESULT_CANCELED false.
        GCGooglePlayGames.showAchievements(got::add);
        GCActivity game = signedIn();
        GCGooglePlayGames.showAchievements(got::add);
        Intent achievements = shadowOf(game).getNextStartedActivityForResult().intent;
        GCGooglePlayGames.showLeaderboard("board", 2, got::add);
        Intent board = shadowOf(game).getNextStartedActivityForResult().intent;
        // The leaderboard id travels to the screen as the "leaderboard" extra.
        assertEquals("board", board.getStringExtra("leaderboard"));
        shadowOf(game).receiveResult(achievements, Activity.RESULT_OK, null);
        shadowOf(game).receiveResult(board, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(false, false, false, true, false), got);
    }

    @Test
    public void scoresKeepTheBest() {
        start(false);
        // Not signed in, submitting fails and reading gives -1; signed in with no score yet also
        // gives -1; both submits succeed, yet the board keeps 120 rather than the later 80.
        GCGooglePlayGames.submitScore("board" + id, 5, got::add);
        GCGooglePlayGames.getScore("board" + id, 2, got::add);
        signedIn();
        GCGooglePlayGames.getScore("board" + id, 2, got::add);
        GCGooglePlayGames.submitScore("board" + id, 120, got::add);
        GCGooglePlayGames.submitScore("board" + id, 80, got::add);
        GCGooglePlayGames.getScore("board" + id, 2, got::add);
        assertEquals(List.of(false, -1L, -1L, true, true, 120L), got);
    }
}
