/*
 * Deprecated broadcast receiver whose onReceive ignores every intent, so delivering a broadcast to
 * it has no effect.
 */
package com.jalririx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@Deprecated
public class GCBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GCBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
