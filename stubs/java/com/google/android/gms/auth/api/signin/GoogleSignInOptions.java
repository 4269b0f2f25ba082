package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's options: which of the account's id, email and profile the
 * sign-in hands back.
 */
public class GoogleSignInOptions {

    /** The default sign-in: the account id. */
    public static final GoogleSignInOptions e = new GoogleSignInOptions(true, false, false);

    public final boolean id;
    public final boolean email;
    public final boolean profile;

    public GoogleSignInOptions(boolean id, boolean email, boolean profile) {
        this.id = id;
        this.email = email;
        this.profile = profile;
    }

    /** Builder. */
    public static class a {
        private boolean id, email, profile;

        public a(GoogleSignInOptions base) {
            id = base.id;
            email = base.email;
            profile = base.profile;
        }

        /** Requests the email. */
        public a b() { email = true; return this; }
        /** Requests the id. */
        public a a() { id = true; return this; }
        /** Requests the profile. */
        public a c() { profile = true; return this; }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(id, email, profile);
        }
    }
}
