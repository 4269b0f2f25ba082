/*
 * Stand-in for the old cloud messaging library's receiver: a push message broadcast
 * (com.google.android.c2dm.intent.RECEIVE) starts the app's service that listens for that action,
 * the listener service (gms.a.a), with the message's extras.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction()).setPackage(context.getPackageName());
        if (intent.getExtras() != null) service.putExtras(intent.getExtras());
        context.startService(service);
    }
}
