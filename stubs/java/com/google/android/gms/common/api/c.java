/*
 * Stand-in for the Play Games API client (GoogleApiClient), which GameHelper creates and hands out.
 * Here it connects to the in-memory sign-in service of games.c_2: a connection succeeds at once
 * when a player has signed in on this device, and fails while none has; the sign-in screen that
 * resolves such a failure is started with ACTION_SIGN_IN.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.games.c_2;

public class c {

    /** Action of the sign-in screen that resolves a failed connection. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

    private boolean connected;

    /** connect */
    public void e() {
        connected = c_2.player != null;
    }

    /** disconnect */
    public void g() {
        connected = false;
    }

    /** isConnected */
    public boolean j() {
        return connected;
    }
}
