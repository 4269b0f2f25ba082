package com.jalririx;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.c;
import com.google.android.gms.games.c_2;

/**
 * Signs the player in to Play Games through the API client it hands out. It connects on start when
 * told to, and reports each sign-in's success or failure to the listener and to the persistent
 * listener. A connection that fails after a user-initiated sign-in (or while automatic attempts
 * remain) starts the sign-in screen; its answer comes back through GCCallbackHandler and
 * GCActivity.onActivityResult, and a positive one connects again.
 */
public class GameHelper {

    private static final String TAG = "GameHelper";

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private Activity mActivity;
    private c mClient;
    private c_2.a mGamesApiOptions;
    private GameHelperListener mListener;
    private GameHelperListener mPersistentListener;
    private boolean mConnectOnStart = true;
    private int mMaxAutoSignInAttempts = 3;
    private int mAutoSignInAttempts = 0;
    private boolean mUserInitiatedSignIn = false;
    private boolean mDebugLog = false;

    /**
     * clientsToUse names the APIs the client connects to; only Play Games (1) is stood in.
     */
    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
    }

    public void setGamesApiOptions(c_2.a options) {
        mGamesApiOptions = options;
    }

    /**
     * Creates the API client; listener may be null.
     */
    public void setup(GameHelperListener listener) {
        mListener = listener;
        mClient = new c();
    }

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    public void setMaxAutoSignInAttempts(int max) {
        mMaxAutoSignInAttempts = max;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        if (mConnectOnStart && !mClient.j()) {
            debugLog("connecting on start");
            connect();
        }
    }

    public void onStop() {
        if (mClient.j()) {
            mClient.g();
        }
    }

    public c getApiClient() {
        return mClient;
    }

    public boolean isSignedIn() {
        return mClient != null && mClient.j();
    }

    public void signOut() {
        if (mClient.j()) {
            c_2.signOut(mClient);
        }
    }

    /**
     * Receives the next sign-in result only.
     */
    public void setListener(GameHelperListener listener) {
        mListener = listener;
    }

    /**
     * Receives every sign-in result.
     */
    public void setPersistentListener(GameHelperListener listener) {
        mPersistentListener = listener;
    }

    public void beginUserInitiatedSignIn() {
        if (mClient.j()) {
            notifyListeners(true);
            return;
        }
        mUserInitiatedSignIn = true;
        connect();
    }

    private void connect() {
        mClient.e();
        if (mClient.j()) {
            mUserInitiatedSignIn = false;
            notifyListeners(true);
        } else if (mUserInitiatedSignIn || mAutoSignInAttempts++ < mMaxAutoSignInAttempts) {
            resolveSignIn();
        } else {
            notifyListeners(false);
        }
    }

    private void resolveSignIn() {
        debugLog("starting the sign-in screen");
        int requestCode = GCCallbackHandler.getRequestCode(new GCCallbackHandler.Callback() {
            @Override
            boolean onActivityResult(int result, Intent data) {
                if (result == Activity.RESULT_OK) {
                    mClient.e();
                    if (mClient.j()) {
                        mUserInitiatedSignIn = false;
                        notifyListeners(true);
                        return true;
                    }
                }
                mUserInitiatedSignIn = false;
                notifyListeners(false);
                return true;
            }
        });
        mActivity.startActivityForResult(new Intent(c.ACTION_SIGN_IN), requestCode);
    }

    private void notifyListeners(boolean success) {
        debugLog("sign-in " + (success ? "succeeded" : "failed"));
        GameHelperListener listener = mListener;
        mListener = null;
        for (GameHelperListener l : new GameHelperListener[] {listener, mPersistentListener}) {
            if (l == null) {
                continue;
            }
            if (success) {
                l.onSignInSucceeded();
            } else {
                l.onSignInFailed();
            }
        }
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
