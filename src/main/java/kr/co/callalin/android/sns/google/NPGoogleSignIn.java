/*
 * Google sign-in behind the NPAuthPlugin contract, with every result passed to a listener as a
 * code, a text and an optional bundle. The constructor builds one client with sign-in options,
 * keeps it for the plugin's lifetime and calls its e method. login registers a callback for
 * RC_SIGN_IN with NPActivityResultManager before starting the sign-in activity, and
 * handleSignInResult turns the returned result into a bundle or an error. logout, getUserInfo and
 * isConnect use the client only when its j method returns true; otherwise they answer at once, as
 * getFriends and getAccessToken always do.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.a_2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.i;
import com.google.android.gms.common.b;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.log.NXLog;

public class NPGoogleSignIn extends NPAuthPlugin implements c.b {

    public static final String SERVICE_NAME = "google";
    /**
     * Used both as the activity request code and as the key for the NPActivityResultManager
     * callback, so it must not clash with other request codes the host activity uses.
     */
    public static final int RC_SIGN_IN = 9010;

    /**
     * The request code passed with the availability error dialog in showGoogleErrorDialog.
     */
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9001;

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    /**
     * Plugin error codes from 90601 to 90618 are sent as the listener's first argument; this class
     * itself uses GET_PERSON_FAILED, LOGIN_FAIL, NOT_CONNECTED and GOOGLEGAME_LOGIN_USER_CANCEL.
     */
    public static final int CODE_GOOGLE_GET_PERSON_FAILED = 90601;
    public static final int CODE_GOOGLE_GET_TOKEN_FAILED = 90602;
    public static final int CODE_GOOGLE_GET_USERINFO_CONNECT_FAILED = 90603;
    public static final int CODE_GOOGLE_GET_FRIENDS_CONNECT_FAILED = 90604;
    public static final int CODE_GOOGLE_GAME_LOAD_ACHEIVE_FAIL = 90605;
    public static final int CODE_GOOGLE_GET_FRIENDS_LOAD_DATA_FAILED = 90606;
    public static final int CODE_GOOGLE_EXPIRE_TOKEN = 90607;
    public static final int CODE_GOOGLE_LOGIN_GET_USERINFO_FAIL = 90608;
    public static final int CODE_GOOGLE_GET_USERINFO_FAIL = 90609;
    public static final int CODE_GOOGLE_LOGIN_FAIL = 90610;
    public static final int CODE_GOOGLE_NOT_CONNECTED = 90611;
    public static final int CODE_GOOGLE_RECOVERABLE_ERROR = 90612;
    public static final int CODE_GOOGLE_NOT_SUPPORT_DEVICE = 90613;
    public static final int CODE_GOOGLE_LOAD_CURRENT_PLAYER_SCORE_FAIL = 90614;

    public static final int CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START = 90615;
    public static final int CODE_GOOGLEGAME_PLAYER_STATS_FAIL = 90616;
    public static final int CODE_GOOGLEGAME_PLAYER_STATS_NULL = 90617;

    public static final int CODE_GOOGLEGAME_LOGIN_USER_CANCEL = 90618;


    /**
     * Built once in the constructor and shared by login, logout, getUserInfo, isConnect and
     * isConnected.
     */
    private final c mGoogleApiClient;

    public NPGoogleSignIn(Context context) {
        super(context);

        GoogleSignInOptions gso = new GoogleSignInOptions.a(GoogleSignInOptions.e)
                .b()
                .a()
                .c()
                .d();

        // This object is registered with the builder, which is why the class implements c.b.
        mGoogleApiClient = new c.a(context)
                .a(this)
                .a(a_2.f, gso)
                .b();

        mGoogleApiClient.e();
    }

    /**
     * Returns the code from the availability check unchanged; the error dialog is shown only when
     * showError is true and a(resultCode) returns true.
     */
    public static int isAvailable(Activity activity, boolean showError) {

        b googleApiAvailability = b.a();

        int resultCode = googleApiAvailability.a(activity.getApplicationContext());
        if (googleApiAvailability.a(resultCode) && showError) {

            showGoogleErrorDialog(activity, resultCode);
        }

        return resultCode;
    }

    public static void showGoogleErrorDialog(final Activity activity, final int resultCode) {

        // Runs on the UI thread, so this can be called from any thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                b googleApiAvailability = b.a();
                googleApiAvailability.a(activity, resultCode, REQUEST_PLAY_SERVICES_RESOLUTION).show();
            }
        });
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        // The callback is registered before the sign-in activity starts, so it is in place when
        // the result comes back. RESULT_OK results go to handleSignInResult, RESULT_CANCELED
        // becomes 90618, and any other code becomes LOGIN_FAIL with the code in the text, for
        // example "google error code:1".
        NPActivityResultManager.getInstance().registerActivityResultCallback(RC_SIGN_IN, new NPActivityResultManager.ActivityResultCallback() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                if (requestCode == RC_SIGN_IN) {

                    if (resultCode == Activity.RESULT_OK) {

                        com.google.android.gms.auth.api.signin.b result = a_2.k.a(data);
                        handleSignInResult(result, listener);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        listener.onResult(CODE_GOOGLEGAME_LOGIN_USER_CANCEL, "user cancel", null);
                    } else {

                        listener.onResult(CODE_GOOGLE_LOGIN_FAIL, "google error code:" + resultCode, null);
                    }
                }
            }
        });

        Intent signInIntent = a_2.k.a(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout(Context context, final NPAuthListener listener) {

        // When j() is false, SUCCESS is reported without calling the API. In both branches a null
        // listener is skipped.
        if (mGoogleApiClient.j()) {

            a_2.k.c(mGoogleApiClient)
                    .a(new i<Status>() {
                        @Override
                        public void onResult(Status status) {

                            if (listener != null) {

                                listener.onResult(SUCCESS, "", null);
                            }
                        }
                    });
        } else {

            if (listener != null) {

                listener.onResult(SUCCESS, "", null);
            }
        }
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {

        // Unlike logout, this method calls the listener without a null check, so a listener is
        // required.
        if (mGoogleApiClient.j()) {

            a_2.k.b(mGoogleApiClient).a(new i<com.google.android.gms.auth.api.signin.b>() {
                @Override
                public void onResult(com.google.android.gms.auth.api.signin.b result) {

                    if (result.c()) {

                        NXLog.debug("isSuccess");

                        GoogleSignInAccount acct = result.a();
                        NXLog.debug("ppp " + acct.a());

                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_ID", acct.a());
                        // KEY_ACCOUNTNAME and KEY_PERSON_NAME both come from acct.d(), and the
                        // picture URL becomes an empty string when g() returns null.
                        bundle.putString("KEY_ACCOUNTNAME", acct.d());
                        bundle.putString("KEY_EMAIL", acct.c());
                        bundle.putString("KEY_PERSON_NAME", acct.d());
                        bundle.putString("KEY_PICTURE_URL", acct.g() != null  ? acct.g().toString() : "");
                        listener.onResult(SUCCESS, "", bundle);
                    } else {

                        NXLog.debug("isFailed");
                        listener.onResult(CODE_GOOGLE_GET_PERSON_FAILED, "silent login failed", null);
                    }
                }
            });
        } else {

            listener.onResult(CODE_GOOGLE_NOT_CONNECTED, "api client not connected", null);
        }
    }

    @Override
    public void getFriends(Context context, boolean isAll, NPAuthFriendsListener listener) {

        // Always answers 90200 "not support" with no data.
        listener.onResult(90200, "not support", false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {

        // Does not touch the client: it answers SUCCESS at once with the service name and the same
        // fixed KEY_ACCESSTOKEN value that handleSignInResult puts in its bundle.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
        bundle.putString("KEY_ACCESSTOKEN", "GoogleSignIn_Token");
        listener.onResult(SUCCESS, "", bundle);
    }

    @Override
    public void isConnect(Context context, final NPAuthListener listener) {

        // SUCCESS is reported only when j() is true and the result's c() is also true; both
        // failures use CODE_GOOGLE_NOT_CONNECTED, with different texts.
        if (mGoogleApiClient.j()) {

            a_2.k.b(mGoogleApiClient).a(new i<com.google.android.gms.auth.api.signin.b>() {
                @Override
                public void onResult(com.google.android.gms.auth.api.signin.b result) {

                    if (result.c()) {

                        NXLog.debug("isSuccess");
                        listener.onResult(SUCCESS, "", null);
                    } else {

                        NXLog.debug("isFailed");
                        listener.onResult(CODE_GOOGLE_NOT_CONNECTED, "silent login failed", null);
                    }
                }
            });
        } else {

            listener.onResult(CODE_GOOGLE_NOT_CONNECTED, "api client not connected", null);
        }
    }

    @Override
    public boolean isConnected() {

        // Answers directly from j(), with no callback and no server call.
        return mGoogleApiClient.j();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * onConnected and onConnectionSuspended are left empty; none of the flows here wait on them.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * When c() is true, the bundle carries KEY_ID, KEY_SNS_NAME, KEY_ACCESSTOKEN and KEY_EMAIL but
     * no name or picture, unlike getUserInfo. On failure, the code and text come from result.b()'s
     * e() and c(). A null listener is skipped in both cases.
     */
    public void handleSignInResult(com.google.android.gms.auth.api.signin.b result, NPAuthListener listener) {
        NXLog.debug("handleSignInResult:" + result.toString());
        if (result.c()) {
            GoogleSignInAccount acct = result.a();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_ID", acct.a());

            bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
            bundle.putString("KEY_ACCESSTOKEN", "GoogleSignIn_Token");

            bundle.putString("KEY_EMAIL", acct.c());

            if (listener != null)
                listener.onResult(SUCCESS, "", bundle);
        } else {
            if (listener != null)
                listener.onResult(result.b().e(), result.b().c(), null);
        }
    }


}
