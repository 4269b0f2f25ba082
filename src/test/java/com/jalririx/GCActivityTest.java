/*
 * Exercises GCActivity under Robolectric: the splash screen's life, forwarding of deep links to
 * Unity, back handling and the static isRunning flag, routing of activity results and permission
 * answers through GCCallbackHandler's request codes, the language getter and the alert-dialog
 * callback. UnityPlayer.messages, GCCallbackHandler's callbacks and its request-code pool are
 * static and outlive a test, so they are emptied before each test, and the splash is faded after
 * each one. Main-looper work runs only when a test advances the looper with idle or idleFor, so
 * every timing step below is driven by hand.
 */
package com.jalririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.PlayServicesData;
import com.google.android.gms.common.SignInActivity;
import com.unity3d.player.UnityPlayer;

import kr.co.callalin.npaccount.AccountTestRule;
import kr.co.callalin.npaccount.NPAccountForUnity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GCActivityTest {

    @Rule
    public AccountTestRule account = new AccountTestRule();

    @Before
    public void clear() {
        // All three are emptied before every test; if the pool kept codes from an earlier test,
        // the first code handed out would no longer be OFFSET and the request-code assertions
        // would fail.
        UnityPlayer.messages.clear();
        GCCallbackHandler.callbacks.clear();
        GCCallbackHandler.requestCodePool.clear();
    }

    /** The splash's waiting thread would otherwise outlive the test and fade a later test's splash. */
    @After
    public void endSplash() throws InterruptedException {
        // A zero-length fade, then four seconds of looper time, so any zoom or fade-in still
        // pending finishes first.
        GCSplashScreen.startFadeOut(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // idleFor only moves the looper's clock, so this real sleep gives the splash's waiting
        // thread time to post its fade, which the next idle then runs.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void splashIsShownAndFadedByStartFadeOut() throws Exception {
        // setup() drives the activity through create, start and resume, so the splash is already
        // showing when it is read.
        GCActivity game = Robolectric.buildActivity(GCActivity.class).setup().get();
        GCSplashScreen splash = game.mSplashScreen;
        assertNotNull(splash);
        assertTrue(splash.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // zoom and fade-in
        // Four seconds of looper time are not enough to end the splash: it stays until
        // startFadeOut is called.
        assertSame(splash, game.mSplashScreen); // waits for the game
        GCSplashScreen.startFadeOut(200);
        Thread.sleep(100);
        // A 200 ms fade after a 100 ms real sleep: idling 300 ms of looper time covers the whole
        // fade, after which the activity drops its splash reference.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(game.mSplashScreen);
        assertFalse(splash.isShowing());
    }

    @Test
    public void deepLinksGoToUnityClientHandler() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("battlejack://table/7"));
        // The launch intent carries a VIEW action with a URI and is forwarded during setup.
        ActivityController<GCActivity> controller = Robolectric.buildActivity(GCActivity.class, link).setup();
        // Of the three later intents only the last has both a VIEW action and a URI; a VIEW
        // without data and a MAIN with data are dropped.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        controller.newIntent(new Intent(Intent.ACTION_MAIN, Uri.parse("battlejack://ignored")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("battlejack://table/8")));

        assertEquals(2, UnityPlayer.messages.size());
        // Each Unity message is an array of object, method and argument: here ClientHandler,
        // onDeepLink and the full URI.
        assertEquals("ClientHandler onDeepLink battlejack://table/7", String.join(" ", UnityPlayer.messages.get(0)));
        assertEquals("battlejack://table/8", UnityPlayer.messages.get(1)[2]);
    }

    @Test
    public void backIsIgnoredAndIsRunningFollowsStartAndStop() {
        // Only create() runs here, so the static flag can be cleared before start() sets it.
        ActivityController<GCActivity> controller = Robolectric.buildActivity(GCActivity.class).create();
        // isRunning is static and may still be true from an earlier test's activity.
        GCActivity.isRunning = false;
        controller.start();
        assertTrue(GCActivity.isRunning);
        controller.get().onBackPressed();
        // The back press is swallowed: the activity does not start finishing.
        assertFalse(controller.get().isFinishing());
        controller.resume().pause().stop();
        assertFalse(GCActivity.isRunning);
    }

    @Test
    public void resultsAreRoutedOnceThroughTheCallbackHandler() {
        GCActivity game = Robolectric.buildActivity(GCActivity.class).setup().get();
        final List<String> got = new ArrayList<>();
        int code = GCCallbackHandler.getRequestCode(new GCCallbackHandler.Callback() {
            @Override
            boolean onActivityResult(int result, Intent data) {
                got.add("result " + result);
                return true;
            }
        });
        Intent screen = new Intent("screen");
        // The code from getRequestCode goes in as the request code, so the activity can find the
        // registered callback when the result comes back.
        game.startActivityForResult(screen, code);
        shadowOf(game).receiveResult(screen, 5, null);
        // A second result with the same code never reaches the callback: only "result 5" is
        // recorded, so the first delivery uses up the registration.
        shadowOf(game).receiveResult(screen, 6, null);
        assertEquals(List.of("result 5"), got);
    }

    @Test
    public void otherResultsAndPermissionAnswersReachTheAccountSdk() throws Exception {
        // Clears the account SDK's singleton and the Play services account data an earlier test
        // may have left.
        NPAccountForUnity.instance = null;
        PlayServicesData.reset();
        PlayServicesData.setAccount("gc-9", "p@example.com", "Player", null);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installs a package under the Play services name so the device appears to have them.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        GCActivity game = Robolectric.buildActivity(GCActivity.class).setup().get();
        NPAccountForUnity unity = NPAccountForUnity.getInstance(game, "client1");

        unity.ExecuteMethod(game, "login", "[2]", "7");
        // The login call starts a sign-in screen for result from the game activity.
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, new Intent(signIn.intent)).setup().get();
        // Pressing button1 accepts the sign-in and sets the screen's result.
        screen.findViewById(android.R.id.button1).performClick();
        // The result's request code was never registered with GCCallbackHandler, so the activity
        // hands it on to the account SDK.
        shadowOf(game).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The login result reaches Unity asynchronously, so the test polls until a message is
        // recorded.
        AccountTestRule.await(() -> !UnityPlayer.messages.isEmpty());
        assertEquals("OnResult", UnityPlayer.messages.get(0)[1]);
        assertTrue(UnityPlayer.messages.get(0)[2], UnityPlayer.messages.get(0)[2].contains("\"npsn\":200001"));

        unity.ExecuteMethod(game, "requestPermissions", "[[\"" + Manifest.permission.CAMERA + "\"],7,\"\"]", "8");
        for (int i = 0; i < 2; i++) {
            // The same permission answer arrives twice for request code 7, which is not one of
            // GCCallbackHandler's codes.
            game.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        }
        assertEquals("OnRequestPermissionsResult", UnityPlayer.messages.get(1)[1]);
        // answers to codes that were never registered free no slot of the game's own
        assertEquals(GCCallbackHandler.OFFSET, GCCallbackHandler.getRequestCode(new GCCallbackHandler.Callback()));
    }

    @Test
    public void languageIsTheLocaleLanguageOnly() {
        // CANADA_FRENCH has language "fr" and country "CA"; getLanguage returns only the language
        // part.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals("fr", GCActivity.getLanguage());
    }

    @Test
    public void alertDialogReportsButtonOrCancel() {
        // showAlertDialog is static and takes no activity, so a running game activity is set up
        // first.
        Robolectric.buildActivity(GCActivity.class).setup();
        final List<Integer> buttons = new ArrayList<>();
        GCActivity.AlertDialogCallback.Interface cb = new GCActivity.AlertDialogCallback.Interface() {
            @Override
            public void result(int button) {
                buttons.add(button);
            }
        };
        GCActivity.showAlertDialog("Title", "Message", "OK", cb);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        // The positive button is reported as -1, the value of DialogInterface.BUTTON_POSITIVE.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GCActivity.showAlertDialog("Title", "Message", "OK", cb);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Cancelling is reported as 0, and the idle lets the cancel reach the callback before the
        // list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(-1, 0), buttons);
    }

    @Test
    public void permissionRequestsComeBackThroughTheCallbackHandler() {
        GCActivity game = Robolectric.buildActivity(GCActivity.class).setup().get();
        final List<String> got = new ArrayList<>();
        GCPermissionQuery.requestPermissions(new String[] {Manifest.permission.CAMERA},
                p -> got.add(p.permissions[0] + " " + p.grantResults[0]));
        // The code is read from what the activity actually requested rather than assumed.
        int code = shadowOf(game).getLastRequestedPermission().requestCode;
        game.onRequestPermissionsResult(code, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        // A duplicate answer with the same code is dropped, so the callback runs once.
        game.onRequestPermissionsResult(code, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        assertEquals(List.of(Manifest.permission.CAMERA + " 0"), got);

        // The 0 grant handed to the callback above grants nothing: checkPermission reads the
        // application's grant state, which stays false until the shadow grants CAMERA.
        assertFalse(GCPermissionQuery.checkPermission(Manifest.permission.CAMERA));
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(GCPermissionQuery.checkPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void requestCodesAreReusedOldestFirst() {
        GCCallbackHandler.Callback a = new GCCallbackHandler.Callback();
        GCCallbackHandler.Callback b = new GCCallbackHandler.Callback();
        // After clear() the pool is empty, so the first two codes are OFFSET and OFFSET+1.
        assertEquals(GCCallbackHandler.OFFSET, GCCallbackHandler.getRequestCode(a));
        assertEquals(GCCallbackHandler.OFFSET + 1, GCCallbackHandler.getRequestCode(b));
        // Lookups return the registered callback and free its code: OFFSET+1 is freed here, OFFSET
        // on the next line.
        assertSame(b, GCCallbackHandler.getCallback(GCCallbackHandler.OFFSET + 1));
        assertSame(a, GCCallbackHandler.getCallback(GCCallbackHandler.OFFSET));
        // OFFSET+9 was never handed out, so there is no callback for it.
        assertNull(GCCallbackHandler.getCallback(GCCallbackHandler.OFFSET + 9));
        // Freed codes are reused in the order they were freed: OFFSET+1 first, then OFFSET.
        assertEquals(GCCallbackHandler.OFFSET + 1, GCCallbackHandler.getRequestCode(a));
        assertEquals(GCCallbackHandler.OFFSET, GCCallbackHandler.getRequestCode(b));
    }
}
