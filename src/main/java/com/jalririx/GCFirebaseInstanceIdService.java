/*
 * Passes each refreshed Firebase token to Helpshift, and exposes getToken, which fetches the
 * current token on a background thread and hands it to a callback. Both paths read the token
 * through FirebaseInstanceId.a().c().
 */
package com.jalririx;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class GCFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "GCFirebaseInstanceIdSvc";
    private static final String PREFS = "FCM";
    private static final String KEY = "Token";

    public GCFirebaseInstanceIdService() {
        super();
    }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.a().c();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        GCHelpshift.refreshToken(getApplicationContext(), refreshedToken);
    }

    public static class GetTokenCallback {
        public interface Interface {
            void result(String token);
        }
    }

    public static void getToken(final GetTokenCallback.Interface callback) {
        // AsyncTask.execute(Runnable) runs the task on AsyncTask's serial background executor, so
        // callback.result is called on that thread and not on the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String tk = FirebaseInstanceId.a().c();
                callback.result(tk);
            }
        });
    }

}
