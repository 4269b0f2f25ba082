/*
 * Connects Unity callers to Google Play Games sign-in, achievements and leaderboards through the
 * GameHelper held in the current GCActivity's mGameHelper field. Most entry points post their work
 * to the UI thread with runOnUiThread, read mGameHelper there, and answer through a small
 * single-method callback interface. When the helper is missing or not signed in, they answer at
 * once with a failure value: false, empty strings or -1. signIn, signOut and
 * setPersistentSignInCallback are different: with no helper they return without any callback.
 * Whether to sign in automatically is stored in the "GPGS" shared preferences under "autologin".
 * An explicit sign-in sets it, a failed sign-in clears it, and signOut can rewrite it.
 */
package com.jalririx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.h;
import com.google.android.gms.games.a.a;
import com.google.android.gms.games.c.j;
import com.google.android.gms.games.c_2;
import com.google.android.gms.games.g_2;
import com.unity3d.player.UnityPlayer;

public class GCGooglePlayGames {

    /**
     * Name of the shared-preferences file; this class reads and writes only the AUTOLOGIN boolean
     * in it.
     */
    public static final String PREFS = "GPGS";
    /**
     * Key of the boolean that decides whether setup enables connect-on-start and whether an
     * implicit signIn starts an interactive sign-in; it reads as false when absent.
     */
    public static final String AUTOLOGIN = "autologin";

    private static final String TAG = "GCGooglePlayGames";

    /**
     * Builds a GameHelper for the given activity, applies the games API options built by the c_2.a
     * chain, and enables connect-on-start only when the stored autologin flag is true.
     * isAutoLoginEnabled reads preferences through UnityPlayer.currentActivity, so that must
     * already be set when this runs. The helper is only returned; the other methods here use
     * whatever is stored in act.mGameHelper.
     */
    public static GameHelper setup(GCActivity context)
    {
        GameHelper gameHelper = new GameHelper(context, 1);
        gameHelper.setGamesApiOptions(c_2.a.b()
                .a(false)
                .a()
        );
        // A null listener is passed here; listeners are attached later by setListener in signIn
        // and by setPersistentListener in setPersistentSignInCallback.
        gameHelper.setup(null);
        gameHelper.setConnectOnStart(isAutoLoginEnabled());
        gameHelper.setMaxAutoSignInAttempts(0);
        gameHelper.enableDebugLog(false);

        return gameHelper;
    }

    public static class IsSignedInCallback
    {
        public interface Interface
        {
            void result(boolean sign_in);
        }
    }

    /**
     * The answer is computed and delivered on the UI thread, so the callback runs after this
     * method has returned; a missing helper counts as signed out.
     */
    public static void isSignedIn(final IsSignedInCallback.Interface callback)
    {
        final GCActivity act = (GCActivity) UnityPlayer.currentActivity;
        act.runOnUiThread(new Runnable() {
            public void run() {
                boolean isSignedIn = (act.mGameHelper != null)
                        ? act.mGameHelper.isSignedIn()
                        : false;

                callback.result(isSignedIn);
            }
        });
    }

    /**
     * Unlike most methods here, it runs on the caller's thread. A fresh install or cleared
     * preferences gives false, because false is the default passed to getBoolean.
     */
    public static boolean isAutoLoginEnabled()
    {
        boolean autologin = false;

        SharedPreferences settings =
                UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences(PREFS, 0);

        autologin = settings.getBoolean(AUTOLOGIN, false);

        Log.d(TAG, "isAutoLoginEnabled: " + autologin);

        return autologin;
    }

    /**
     * Turns GameHelper's listener events into one result(success, playerId, playerName) call;
     * whenever success is false, both strings are empty.
     */
    public static class SignInCallback
            implements GameHelper.GameHelperListener
    {
        public interface Interface
        {
            void result(boolean success, String playerId, String playerName);
        }

        private Interface mInterface;

        /**
         * Within this class, instances are created by signIn for a single request and by
         * setPersistentSignInCallback for the helper's persistent listener.
         */
        SignInCallback(Interface callback)
        {
            mInterface = callback;
        }

        /**
         * A failure clears the autologin flag, so the next setup will not connect on start and an
         * implicit signIn will not begin an interactive sign-in. With no interface given, both the
         * preference reset and the callback are skipped.
         */
        @Override
        public void onSignInFailed()
        {
            Log.d(TAG, "onSignInFailed");

            if (mInterface != null)
            {
                SharedPreferences settings =
                    UnityPlayer.currentActivity
                            .getApplicationContext()
                            .getSharedPreferences(PREFS, 0);

                settings.edit().putBoolean(AUTOLOGIN, false).apply();

                mInterface.result(false, "", "");
            }
        }

        /**
         * A success event is checked again before it is reported. If the helper is gone, reports
         * not signed in, or c_2.l.a returns null, the helper is signed out when present and
         * result(false, "", "") is sent. A success is therefore never reported with empty strings
         * standing in for a missing player. player.b() fills playerId and player.c() fills
         * playerName.
         */
        @Override
        public void onSignInSucceeded()
        {
            Log.d(TAG, "onSignInSucceeded");

            GCActivity act = (GCActivity) UnityPlayer.currentActivity;
            GameHelper gameHelper = act.mGameHelper;

            if (mInterface != null)
            {
                if (gameHelper != null && gameHelper.isSignedIn())
                {
                    g_2 player = c_2.l.a(gameHelper.getApiClient());

                    if (player != null) {
                        mInterface.result(
                                true,
                                player.b(),
                                player.c()
                        );
                        return;
                    }
                }

                if (gameHelper != null) {
                    gameHelper.signOut();
                }

                mInterface.result(false, "", "");
            }
        }
    }

    /**
     * Runs on the caller's thread rather than through runOnUiThread. If the helper does not exist
     * yet, it does nothing and gives no error or callback.
     */
    public static void setPersistentSignInCallback(SignInCallback.Interface intf)
    {
        GCActivity act = (GCActivity) UnityPlayer.currentActivity;
        GameHelper gameHelper = act.mGameHelper;

        if (gameHelper != null)
        {
            gameHelper.setPersistentListener(new SignInCallback(intf));
        }
    }

    /**
     * The stored flag is read before this call may update it, so an implicit login decides using
     * the value saved by earlier sessions. An explicit login (implicitLogin false) stores true and
     * always calls beginUserInitiatedSignIn; its outcome reaches intf through the SignInCallback
     * set as listener. Two implicit cases: with the stored flag true and not signed in, an
     * interactive sign-in starts; with the flag false, intf gets the current state at once without
     * any UI.
     */
    public static void signIn(final boolean implicitLogin, final SignInCallback.Interface intf)
    {
        final GCActivity act = (GCActivity) UnityPlayer.currentActivity;

        SharedPreferences settings =
                UnityPlayer.currentActivity
                        .getApplicationContext()
                        .getSharedPreferences(PREFS, 0);

        // Captured before the write below; for an explicit login this value is not used.
        final boolean autologin = settings.getBoolean(AUTOLOGIN, false);

        if (!implicitLogin)
        {
            // Written before the sign-in finishes; if the attempt fails, onSignInFailed sets it
            // back to false.
            settings.edit().putBoolean(AUTOLOGIN, true).apply();
        }

        act.runOnUiThread(new Runnable() {
            public void run() {
                GameHelper gameHelper = act.mGameHelper;

                // Returns without calling intf when the helper is missing.
                if (gameHelper == null)
                    return;

                boolean isSignedIn = gameHelper.isSignedIn();

                // A new SignInCallback is attached on each call, so events from a sign-in begun
                // below reach this caller's intf.
                gameHelper.setListener(new SignInCallback(intf));

                if (implicitLogin)
                {
                    // An interactive sign-in starts only when the user opted in earlier and is not
                    // yet connected. Otherwise the current state is reported immediately.
                    if (autologin && !isSignedIn)
                    {
                        gameHelper.beginUserInitiatedSignIn();
                    }
                    else
                    {
                        // Try to pass the player id and display name to callback

                        String playerId = "";
                        String playerName = "";

                        if (isSignedIn)
                        {
                            g_2 player = c_2.l.a(gameHelper.getApiClient());
                            if (player != null)
                            {
                                playerId = player.b();
                                playerName = player.c();
                            }
                            else
                            {
                                // A signed-in helper with no player object is handled as signed
                                // out, the same way onSignInFailed-free checks work in
                                // onSignInSucceeded.
                                gameHelper.signOut();
                                isSignedIn = false;
                            }
                        }

                        intf.result(isSignedIn, playerId, playerName);
                    }
                }
                else
                {
                    gameHelper.beginUserInitiatedSignIn();
                }
            }
        });
    }

    /**
     * The success flag controls only the preference write. When true, autologin is stored as
     * given, which lets the caller keep or drop auto-login for the next launch; when false, the
     * preference is left unchanged. In both cases the helper is signed out on the UI thread, and
     * only if it reports being signed in.
     */
    public static void signOut(final boolean success, final boolean autologin)
    {
        final GCActivity act = (GCActivity) UnityPlayer.currentActivity;

        if (success)
        {
            SharedPreferences settings =
                    UnityPlayer.currentActivity
                            .getApplicationContext()
                            .getSharedPreferences(PREFS, 0);

            settings.edit().putBoolean(AUTOLOGIN, autologin).apply();
        }

        act.runOnUiThread(new Runnable() {
            public void run() {
                GameHelper gameHelper = act.mGameHelper;

                if(gameHelper == null)
                    return;

                if (gameHelper.isSignedIn())
                {
                    gameHelper.signOut();
                }
            }
        });
    }

    // Achievements

    public static class UnlockAchievementCallback
    {
        public interface Interface
        {
            void result(boolean success);
        }
    }

    /**
     * The callback fires later, from the onResult listener on the pending result, not from this
     * method. A status code of 0 or 3003 reports true; any other code, a missing helper or a
     * signed-out state reports false.
     */
    public static void unlock(final String id, final UnlockAchievementCallback.Interface callback)
    {
        final GCActivity act = (GCActivity) UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                GameHelper gameHelper = act.mGameHelper;

                if(gameHelper != null && gameHelper.isSignedIn())
                {
                    c_2.f
                            .a(gameHelper.getApiClient(), id)
                            .a(new h<a.a_2>() {
                                @Override
                                public void onResult(a.a_2 result) {
                                    int statusCode = result.b().d();
                                    boolean success = (statusCode == 3003 || statusCode == 0);

                                    callback.result(success);
                                }
                            });
                }
                else
                {
                    callback.result(false);
                }
            }
        });
    }

    /**
     * Same flow as unlock, with the step count passed to c_2.f.b; here only status 3003 counts as
     * success.
     */
    public static void setSteps(final String id, final int steps, final UnlockAchievementCallback.Interface callback)
    {
        final GCActivity act = (GCActivity) UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                GameHelper gameHelper = act.mGameHelper;

                if(gameHelper != null && gameHelper.isSignedIn())
                {
                    c_2.f
                            .b(gameHelper.getApiClient(), id, steps)
                            .a(new h<a.a_2>() {
                                @Override
                                public void onResult(final a.a_2 result) {
                                    int statusCode = result.b().d();
                                    boolean success = (statusCode == 3003);

                                    callback.result(success);
                                }
                            });
                }
                else
                {
                    callback.result(false);
                }
            }
        });
    }

    /**
     * Same flow as setSteps, with value passed to c_2.f.a(client, id, value); success again
     * requires status 3003 exactly.
     */
    public static void increment(final String id, final int value, final UnlockAchievementCallback.Interface callback)
    {
        final GCActivity act = (GCActivity) UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                GameHelper gameHelper = act.mGameHelper;

                if(gameHelper != null && gameHelper.isSignedIn())
                {
                    c_2.f
                            .a(gameHelper.getApiClient(), id, value)
                            .a(new h<a.a_2>() {
                                @Override
                                public void onResult(final a.a_2 result) {
                                    int statusCode = result.b().d();
                                    boolean success = (statusCode == 3003);

                                    callback.result(success);
                                }
                            });
                }
                else
                {
                    callback.result(false);
                }
            }
        });
    }

    /**
     * Registered with GCCallbackHandler to receive the result of the activity started by
     * showAchievements. Only RESULT_OK reports true; any other result code, including
     * RESULT_CANCELED, reports false.
     */
    public static class ShowAchievementsCallback
            extends GCCallbackHandler.Callback
    {
        public interface Interface
        {
            void result(boolean success);
        }

        private Interface mInterface;

        ShowAchievementsCallback(Interface callback)
        {
            mInterface = callback;
        }

        @Override
        boolean onActivityResult(int resultCode, Intent data)
        {
            mInterface.result(resultCode == Activity.RESULT_OK);
            return true;
        }
    }

    /**
     * The callback fires later, when GCCallbackHandler delivers the activity result matching the
     * request code. It fires at once with false if the player is not signed in or the activity has
     * no game helper yet.
     */
    public static void showAchievements(final ShowAchievementsCallback.Interface intf)
    {
        final GCActivity act = (GCActivity) UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                GameHelper gameHelper = act.mGameHelper;

                if (gameHelper != null && gameHelper.isSignedIn())
                {
                    Intent intent = c_2.f.a(gameHelper.getApiClient());
                    // The request code GCCallbackHandler gives for this callback is what links the
                    // later activity result back to intf.
                    int requestCode = GCCallbackHandler.getRequestCode(
                            new ShowAchievementsCallback(intf));

                    UnityPlayer.currentActivity.startActivityForResult(intent, requestCode);
                }
                else
                {
                    intf.result(false);
                }
            }
        });
    }

    /**
     * Follows the same RESULT_OK rule as ShowAchievementsCallback, for the activity started by
     * showLeaderboard.
     */
    public static class ShowLeaderboardCallback
            extends GCCallbackHandler.Callback
    {
        public interface Interface
        {
            void result(boolean success);
        }

        private Interface mInterface;

        ShowLeaderboardCallback(Interface callback)
        {
            mInterface = callback;
        }

        @Override
        boolean onActivityResult(int resultCode, Intent data)
        {
            mInterface.result(resultCode == Activity.RESULT_OK);
            return true;
        }
    }

    /**
     * Builds the intent from c_2.h.a with leaderboard, span and a fixed 0, then starts it with a
     * request code tied to a new ShowLeaderboardCallback. Without a signed-in helper, intf gets
     * false at once.
     */
    public static void showLeaderboard(final String leaderboard, final int span, final ShowLeaderboardCallback.Interface intf)
    {
        final GCActivity act = (GCActivity) UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                GameHelper gameHelper = act.mGameHelper;

                if (gameHelper != null && gameHelper.isSignedIn())
                {
                    Intent intent = c_2.h.a(gameHelper.getApiClient(), leaderboard, span, 0);
                    int requestCode = GCCallbackHandler.getRequestCode(
                            new ShowLeaderboardCallback(intf));

                    UnityPlayer.currentActivity.startActivityForResult(intent, requestCode);
                }
                else
                {
                    intf.result(false);
                }
            }
        });
    }

    public static class GetScoreCallback
    {
        public interface Interface
        {
            void result(long value);
        }
    }

    /**
     * Sends -1 for every failure: no helper, not signed in, a nonzero status, or a null
     * result.c(). Otherwise the value passed on is result.c().e().
     */
    public static void getScore(final String leaderboard, final int span, final GetScoreCallback.Interface callback)
    {
        final GCActivity act = (GCActivity) UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                GameHelper gameHelper = act.mGameHelper;

                if(gameHelper != null && gameHelper.isSignedIn())
                {
                    c_2.h
                            .b(gameHelper.getApiClient(), leaderboard, span, 0)
                            .a(new h<j.b>() {
                                @Override
                                public void onResult(final j.b result) {
                                    int statusCode = result.b().d();

                                    if (statusCode == 0 && result.c() != null)
                                        callback.result(result.c().e());
                                    else
                                        callback.result(-1);
                                }
                            });
                }
                else
                {
                    callback.result(-1);
                }
            }
        });
    }

    public static class SubmitScoreCallback
    {
        public interface Interface
        {
            void result(boolean success);
        }
    }

    /**
     * Unlike the achievement calls, success here means status 0 only; the callback fires from
     * onResult.
     */
    public static void submitScore(final String leaderboard, final long score, final SubmitScoreCallback.Interface callback)
    {
        final GCActivity act = (GCActivity) UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                GameHelper gameHelper = act.mGameHelper;

                if(gameHelper != null && gameHelper.isSignedIn())
                {
                    c_2.h
                            .a(gameHelper.getApiClient(), leaderboard, score)
                            .a(new h<j.c>()
                            {
                                @Override
                                public void onResult(final j.c result) {
                                    boolean success = (result.b().d() == 0);

                                    callback.result(success);
                                }
                            });
                }
                else
                {
                    callback.result(false);
                }
            }
        });
    }

}
