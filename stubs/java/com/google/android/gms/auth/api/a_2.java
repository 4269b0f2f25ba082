package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.b;
import com.google.android.gms.common.PlayServicesData;
import com.google.android.gms.common.SignInActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;

/**
 * Stand-in for Google sign-in (the account SDK's generation of Play services): the sign-in intent
 * opens the stand-in sign-in screen, and results are read from the device's account in
 * PlayServicesData.
 */
public class a_2 {

    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SIGN_IN_FAILED = 12500;

    /** The sign-in API. */
    public static final Api f = new Api("Auth.GOOGLE_SIGN_IN_API", false);

    /** The sign-in calls. */
    public static final SignIn k = new SignIn();

    public static class SignIn {

        /** The sign-in intent. */
        public Intent a(c client) {
            GoogleSignInOptions o = client.signInOptions != null ? client.signInOptions : GoogleSignInOptions.e;
            return SignInActivity.intent(client.getContext()).putExtra("email", o.email).putExtra("profile", o.profile);
        }

        /** The result carried by the sign-in screen's answer. */
        public b a(Intent data) {
            String id = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_ID);
            if (id == null || !id.equals(PlayServicesData.accountId) || !PlayServicesData.signedIn) {
                return new b(new Status(SIGN_IN_FAILED, "SIGN_IN_FAILED"), null);
            }
            return result(new GoogleSignInOptions(true, data.getBooleanExtra("email", false),
                    data.getBooleanExtra("profile", false)));
        }

        /** Silent sign-in: the account when it is signed in. */
        public PendingResult<b> b(c client) {
            GoogleSignInOptions o = client.signInOptions != null ? client.signInOptions : GoogleSignInOptions.e;
            return new PendingResult<>(PlayServicesData.signedIn ? result(o)
                    : new b(new Status(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"), null));
        }

        /** Sign-out. */
        public PendingResult<Status> c(c client) {
            PlayServicesData.signedIn = false;
            return new PendingResult<>(new Status(0, "OK"));
        }

        private b result(GoogleSignInOptions o) {
            return new b(new Status(0, "OK"), new GoogleSignInAccount(PlayServicesData.accountId,
                    o.email ? PlayServicesData.email : null, o.profile ? PlayServicesData.displayName : null,
                    o.profile ? PlayServicesData.photoUrl : null));
        }
    }
}
