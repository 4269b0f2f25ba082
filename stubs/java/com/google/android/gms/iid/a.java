/*
 * Stand-in for the old instance-id library. A small working replacement: the app's instance id is
 * made once and kept in the app's preferences, and a token is that id scoped to the sender and
 * scope it is asked for. Without a sender there is no token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class a {

    private final String id;

    private a(String id) {
        this.id = id;
    }

    public static a c(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("InstanceID", 0);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new a(id);
    }

    /** getToken */
    public String a(String sender, String scope, Bundle options) throws IOException {
        if (sender == null || sender.isEmpty()) {
            throw new IOException("MISSING_SENDER");
        }
        return sender + ":" + scope + ":" + id;
    }
}
