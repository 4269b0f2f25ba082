package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Play services' connection result: an error code, a message and, for sign-in
 * required, the sign-in screen as its resolution.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int code;
    private final String message;
    private final Intent resolution;

    public ConnectionResult(int code, String message, Intent resolution) {
        this.code = code;
        this.message = message;
        this.resolution = resolution;
    }

    /** Has a resolution. */
    public boolean a() {
        return resolution != null;
    }

    /** Starts the resolution; its answer comes back to the activity's onActivityResult. */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) throw new IntentSender.SendIntentException("no resolution");
        activity.startActivityForResult(resolution, requestCode);
    }

    /** Error code. */
    public int c() {
        return code;
    }

    /** Error message. */
    public String e() {
        return message;
    }
}
