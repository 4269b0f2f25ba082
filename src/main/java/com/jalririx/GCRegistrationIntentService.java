/*
 * Fetches an instance ID token for the app, caches it in shared preferences and hands it to a
 * callback. getToken reads the sender id from the manifest meta-data
 * "com.google.android.gms.games.APP_ID", requests the token on an AsyncTask background thread,
 * stores it under "Token" in the "GCM" preferences, then calls back, reporting an empty string on
 * errors. The intent service passes each result to b_2.a, and both getCachedToken overloads read
 * the stored value back.
 */
package com.jalririx;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.iid.a;
import com.helpshift.b_2;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

@Deprecated
public class GCRegistrationIntentService extends IntentService {

    private static final String TAG = "GCRegistrationIntentSvc";
    private static final String PREFS = "GCM";
    private static final String KEY = "Token";

    public GCRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        GetTokenCallback.Interface callback = new GetTokenCallback.Interface() {
            @Override
            public void result(String token) {
                b_2.a(context, token);
            }
        };
        getToken(this, callback);
    }

    protected static String getCachedToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS, 0);
        // Returns "" when no token has been stored yet.
        return settings.getString(KEY, "");
    }

    public static void getToken(final Context context, final GetTokenCallback.Interface callback) {
        String packageName = context.getPackageName();
        try {
            final a instanceID = a.c(context);
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            final String senderId = info.metaData.getString("com.google.android.gms.games.APP_ID");
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Locking on the TAG constant lets only one token request and write run at
                        // a time across all callers.
                        synchronized (TAG) {
                            String token = instanceID.a(senderId, "GCM", null);
                            SharedPreferences settings = context.getSharedPreferences(PREFS, 0);
                            // apply() writes asynchronously, so the callback may run before the
                            // value reaches disk.
                            settings.edit().putString(KEY, token).apply();

                            Log.d(TAG, "token: " + token);
                            // The callback runs on the background thread, not on the thread that
                            // called getToken.
                            callback.result(token);
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "IOException", e);
                        // On failure the previously cached token is left unchanged.
                        callback.result("");
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException", e);
            // Here the callback runs synchronously on the caller's thread, before getToken
            // returns.
            callback.result("");
        }
    }

    public static class GetTokenCallback {
        public interface Interface {
            void result(String token);
        }
    }

    public static void getCachedToken(final GetTokenCallback.Interface callback) {
        // Requires UnityPlayer.currentActivity to be a GCActivity; the cast throws otherwise.
        final Context context = ((GCActivity)UnityPlayer.currentActivity).getApplicationContext();
        SharedPreferences settings = context.getSharedPreferences(PREFS, 0);
        callback.result(settings.getString(KEY, ""));
    }
}
