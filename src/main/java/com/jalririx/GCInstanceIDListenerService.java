/*
 * Each onTokenRefresh call starts GCRegistrationIntentService through an explicit intent; that
 * service does the actual work.
 */
package com.jalririx;

import android.content.Intent;

import com.google.android.gms.iid.b;

@Deprecated
public class GCInstanceIDListenerService extends b {

    private static final String TAG = "GCInstanceIDListenerSvc";

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GCRegistrationIntentService.class);
        startService(intent);
    }
}
