package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google sign-in's result: the account on success, and the status.
 */
public class b {

    private final Status status;
    private final GoogleSignInAccount account;

    public b(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    /** Account. */
    public GoogleSignInAccount a() { return account; }
    /** Status. */
    public Status b() { return status; }
    /** Success. */
    public boolean c() { return status.d(); }
}
