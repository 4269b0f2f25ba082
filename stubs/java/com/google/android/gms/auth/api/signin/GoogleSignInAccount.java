/*
 * Holds only the id, email, display name and photo, with none of the real account's tokens or
 * granted scopes.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Stand-in for a signed-in Google account.
 */
public class GoogleSignInAccount {

    private final String id, email, displayName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    /** Id. */
    public String a() { return id; }
    /** Email. */
    public String c() { return email; }
    /** Display name. */
    public String d() { return displayName; }
    /** Photo. */
    public Uri g() { return photoUrl; }
}
