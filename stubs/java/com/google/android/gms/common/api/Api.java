package com.google.android.gms.common.api;

/**
 * Stand-in for a Play services API that a client is built with; an API that needs the signed-in
 * account makes the client's connection fail with sign-in required until the account is signed in.
 */
public class Api {

    public final String name;
    public final boolean needsSignIn;

    public Api(String name, boolean needsSignIn) {
        this.name = name;
        this.needsSignIn = needsSignIn;
    }
}
