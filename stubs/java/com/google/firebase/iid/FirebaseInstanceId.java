/*
 * Stand-in for the cloud messaging instance id. A small working replacement: a() is the process's
 * instance, c() its registration token, made once and kept in memory.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = "fcm:" + UUID.randomUUID();

    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    public String c() {
        return token;
    }
}
