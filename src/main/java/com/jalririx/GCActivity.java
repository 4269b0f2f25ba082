/*
 * Hosts the Unity game on Android and bridges platform events to it. onCreate optionally shows a
 * splash dialog built from the "dualsplash" layout, then sets up the Google Play Games helper and
 * forwards any VIEW deep-link URI to the Unity object "ClientHandler". The lifecycle callbacks
 * keep the helper, its API client and the static isRunning flag in step with whether the activity
 * is started. Permission and activity results go first to a one-shot callback registered in
 * GCCallbackHandler, and otherwise to the account SDK instance. Static helpers let callers read
 * the locale language, set immersive mode on a window, and show a one-button alert on the current
 * Unity activity.
 */
package com.jalririx;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.a;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import kr.co.callalin.npaccount.NPAccountForUnity;

import java.util.Locale;

public class GCActivity extends UnityPlayerActivity implements a.a_2 {

    private static final String TAG = "GCActivity";
    /**
     * This is true between onStart and onStop and false otherwise; because it is static, it can be
     * read without a reference to the activity.
     */
    public static boolean isRunning = false;

    protected GCSplashScreen mSplashScreen = null;
    protected GameHelper mGameHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIdentifier returns 0 for an absent resource, so the splash is shown only when both
        // the layout and the "gcsplash" view id exist in the package.
        final int layoutResId =
                getResources().getIdentifier("dualsplash", "layout", getPackageName());
        if (layoutResId != 0) {
            final int gcViewId =
                    getResources().getIdentifier("gcsplash", "id", getPackageName());
            if (gcViewId != 0) {
                final GCActivity context = this;
                // onCreate already runs on the UI thread, so runOnUiThread executes this Runnable
                // at once, before super.onCreate.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSplashScreen = new GCSplashScreen(context, layoutResId, gcViewId, 750);
                        // setFlags(flags, mask) sets NOT_FOCUSABLE and clears ALT_FOCUSABLE_IM, so
                        // the splash window does not take key input focus.
                        mSplashScreen.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        mSplashScreen.show();
                    }
                });
            }
        }

        super.onCreate(savedInstanceState);

        // mGameHelper is dereferenced with no null check in onStart, onStop, onPause and onResume,
        // so those methods depend on this assignment having produced an object.
        mGameHelper = GCGooglePlayGames.setup(this);

        // This handles the launch intent; an intent sent to an already running instance arrives
        // through onNewIntent instead.
        onDeepLink(getIntent());
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        mGameHelper.onStart(this);
        isRunning = true;
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        mGameHelper.onStop();
        isRunning = false;
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if (mGameHelper.getApiClient() != null) {
            // onPause calls super first and then g(), while onResume calls e() before super; both
            // skip the call when there is no API client.
            mGameHelper.getApiClient().g();
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        if (mGameHelper.getApiClient() != null) {
            mGameHelper.getApiClient().e();
        }
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        // setIntent is not called here, so getIntent() still returns the launch intent after this.
        onDeepLink(intent);
    }

    protected void onDeepLink(Intent intent) {
        // Only ACTION_VIEW intents with a non-null data string reach Unity, and the whole URI
        // string is passed as the message argument.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String data = intent.getDataString();
            Log.d(TAG, "onDeepLink " + data);
            if (data != null) {
                UnityPlayer.UnitySendMessage("ClientHandler", "onDeepLink", data);
            }
        }
    }

    /**
     * The override is empty and does not call super, so the back key neither finishes nor leaves
     * the activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, "onWindowFocusChanged(" + hasFocus + ")");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // getCallback removes the registration, so each request code is answered at most once;
        // other codes go to the account SDK.
        GCCallbackHandler.Callback callback = GCCallbackHandler.getCallback(requestCode);
        if (callback != null) {
            callback.onRequestPermissionsResult(permissions, grantResults);
        } else if (NPAccountForUnity.instance != null) {
            NPAccountForUnity.instance.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * Below API 19 the window is left unchanged; from 19 on, the navigation bar is hidden, content
     * is laid out full-screen behind the system bars, and IMMERSIVE_STICKY shows the bars only
     * briefly after a swipe.
     */
    @TargetApi(19)
    public static void setImmersiveMode(Window window) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }

        View decorView = window.getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // super runs first; the registered callback then gets the result, else the account SDK.
        GCCallbackHandler.Callback callback = GCCallbackHandler.getCallback(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        } else if (NPAccountForUnity.instance != null) {
            NPAccountForUnity.instance.onActivityResult(this, requestCode, resultCode, data);
        }

    }

    /**
     * Returns the language code of the default locale, for example "en" for en_US.
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Wraps the caller's interface so that the dialog listeners report through a single
     * result(int) call.
     */
    public static class AlertDialogCallback {

        public interface Interface {
            void result(int button);
        }

        private Interface mInterface;

        public AlertDialogCallback(Interface intface) {
            this.mInterface = intface;
        }

        void result(int button) {
            mInterface.result(button);
        }

    }

    public static void showAlertDialog(final String title,
                                       final String message,
                                       final String button,
                                       final AlertDialogCallback.Interface cbinterface) {

        // The dialog is attached to UnityPlayer.currentActivity rather than to a GCActivity
        // instance, so it can be called statically from any thread; it is built on that activity's
        // UI thread.
        final Activity act = UnityPlayer.currentActivity;
        final AlertDialogCallback cb = new AlertDialogCallback(cbinterface);

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dlg = new AlertDialog.Builder(act);
                dlg.setMessage(message);
                dlg.setTitle(title);
                dlg.setCancelable(true);
                dlg.setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is DialogInterface.BUTTON_POSITIVE, that is -1, for this single
                        // button.
                        cb.result(which);
                    }
                });

                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Because setCancelable(true) is set, back or an outside tap cancels the
                        // dialog and reports 0, which the receiver can tell apart from the
                        // positive button's -1.
                        cb.result(0);
                    }
                });

                dlg.create().show();
            }
        });
    }
}
