/*
 * Stand-in for the Play Games API client (GoogleApiClient), which GameHelper creates and hands out.
 * Here it connects to the in-memory sign-in service of games.c_2: a connection succeeds at once
 * when a player has signed in on this device, and fails while none has; the sign-in screen that
 * resolves such a failure is started with ACTION_SIGN_IN.
 * The account SDK's generation builds its clients with the builder a, naming the APIs it uses and
 * its callbacks b (connected) and c_2 (failed); such a client connects to the device's account in
 * PlayServicesData: it fails with SIGN_IN_REQUIRED, resolved by the stand-in sign-in screen, while
 * an API that needs sign-in is used and the account is not signed in.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.PlayServicesData;
import com.google.android.gms.common.SignInActivity;
import java.util.ArrayList;
import java.util.List;

public class c {

    /** Action of the sign-in screen that resolves a failed connection. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

    private boolean connected;

    /** Connection callbacks. */
    public interface b {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Connection failure listener. */
    public interface c_2 {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Builder. */
    public static class a {
        private final c client = new c();

        public a(Context context) {
            client.context = context;
        }

        public a a(b callbacks) { client.callbacks = callbacks; return this; }
        public a a(c_2 failure) { client.failure = failure; return this; }
        public a a(Api api) { client.apis.add(api); return this; }
        public a a(Api api, GoogleSignInOptions options) { client.signInOptions = options; return a(api); }
        /** The view popups are shown over. */
        public a a(View view) { client.popupView = view; return this; }

        public c b() { return client; }
    }

    private Context context;
    private final List<Api> apis = new ArrayList<>();
    private b callbacks;
    private c_2 failure;
    public GoogleSignInOptions signInOptions;
    public View popupView;

    public Context getContext() {
        return context;
    }

    /** connect */
    public void e() {
        if (context == null) {
            connected = com.google.android.gms.games.c_2.player != null;
            return;
        }
        for (Api api : apis) {
            if (api.needsSignIn && !PlayServicesData.signedIn) {
                connected = false;
                if (failure != null) failure.onConnectionFailed(new ConnectionResult(
                        ConnectionResult.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED", SignInActivity.intent(context)));
                return;
            }
        }
        connected = true;
        if (callbacks != null) callbacks.onConnected(null);
    }

    /** disconnect */
    public void g() {
        connected = false;
    }

    /** isConnected */
    public boolean j() {
        return connected;
    }

    /** Whether the API is connected. */
    public boolean b(Api api) {
        return connected && apis.contains(api);
    }
}
