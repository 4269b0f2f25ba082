package com.google.android.gms.a;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.b;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging's client (the account SDK's generation of Play services).
 * Registering gives a fresh registration id for the sender when Play services are on the device;
 * the message type is read from the intent as GCM delivers it.
 */
public class c {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Context context;

    private c(Context context) {
        this.context = context.getApplicationContext();
    }

    public static c a(Context context) {
        return new c(context);
    }

    /** Registers this app for the sender and gives the registration id. */
    public String a(String senderId) throws IOException {
        if (senderId == null || senderId.length() == 0) throw new IOException("INVALID_SENDER");
        if (b.a().a(context) != 0) throw new IOException("SERVICE_NOT_AVAILABLE");
        return senderId + ":" + context.getPackageName() + ":" + UUID.randomUUID();
    }

    /** "gcm" for a message, the message_type extra for other GCM intents, null for others. */
    public String a(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) return null;
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
