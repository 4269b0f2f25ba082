/*
 * Connects a host app to a Google Play games client through the NPAuthPlugin contract, covering
 * login, logout, user info, achievements, leaderboards, screen capture and player stats. Each
 * operation reports back through an NPAuthListener callback as an integer code, a message and an
 * optional Bundle, with 0 used for success. The constructor reads the games app ID from manifest
 * meta-data and builds the client, and hasGplusAppID gates several operations on that ID. Screens
 * started for a result are tied to callbacks registered with the shared NPActivityResultManager
 * under the request codes declared here. login, onConnectionFailed and the sign-in result callback
 * share the client, the stored activity, the login listener and three sign-in flags, and
 * exceptions thrown by calls go to onExecutionError, which rebuilds the client.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.i;
import com.google.android.gms.games.a.a;
import com.google.android.gms.games.a.b;
import com.google.android.gms.games.a.f;
import com.google.android.gms.games.d.e;
import com.google.android.gms.games.d.m;
import com.google.android.gms.games.d_2;
import com.google.android.gms.games.f_2;
import com.google.android.gms.games.h_2;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;

/**
 * Implements c.b and c.c_2, which supply onConnected, onConnectionSuspended and
 * onConnectionFailed, and createApiClient passes this object to the client builder as both
 * interfaces.
 */
public class NPGoogleGame extends NPAuthPlugin implements c.b, c.c_2 {

    private static final String KEY_CONNECTION_RESULT = "connectionResult";
    public static final String SERVICE_NAME = "googlegame";
    public static final int SERVICE_MISSING = 1;
    /**
     * Returned when j() reports no connection, and also by onExecutionError for every thrown
     * exception, so callers cannot tell those two cases apart by code.
     */
    public static final int CODE_GOOGLEGAME_NOT_CONNECTED = 90611;
    public static final String STR_GOOGLEGAME_NOT_CONNECTED = "Not connected to google play game service.";
    public final static int CODE_GOOGLEGAME_GET_PERSON_FAILED=90601;
    public final static int CODE_GOOGLEGAME_GET_TOKEN_FAILED=90602;
    public final static int CODE_GOOGLEGAME_GET_USERINFO_CONNECT_FAILED=90603;
    public final static int CODE_GOOGLEGAME_GET_FRIENDS_CONNECT_FAILED=90604;
    public final static int CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL=90605;
    public final static int CODE_GOOGLEGAME_GET_FRIENDS_LOAD_DATA_FAILED=90606;
    public final static int CODE_GOOGLEGAME_EXPIRE_TOKEN=90607;
    public final static int CODE_GOOGLEGAME_LOGIN_GET_USERINFO_FAIL=90608;
    public final static int CODE_GOOGLEGAME_GET_USERINFO_FAIL=90609;
    public final static int CODE_GOOGLEGAME_LOGIN_FAIL=90610;
    public final static int CODE_GOOGLEGAME_RECOVERABLE_ERROR=90612;
    public final static int CODE_GOOGLEGAME_NOT_SUPPORT_DEVICE=90613;
    public final static int CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL=90614;
    public final static String STR_GOOGLEGAME_NOT_SUPPORTED = "Google play game service is not supported.";
    public final static String STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE = "Google screen capture function is already running.";
    
    public final static int CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START=90615;
    public final static int CODE_GOOGLEGAME_PLAYER_STATS_FAIL=90616;
    
    public final static int CODE_GOOGLEGAME_PLAYER_STATS_NULL=90617;
    public final static String STR_GOOGLEGAME_PLAYER_STATS_NULL = "There is no google player stats data.";
    
    public final static int CODE_GOOGLEGAME_LOGIN_USER_CANCEL=90618;
    
    
    /**
     * Codes from 10001 up are compared with activity result codes from the achievement and
     * leaderboard screens. Of these, only 10001 triggers any handling.
     */
    public final static int CODE_GOOGLEGAME_RECONNECT_REQUIRED=10001;
    public final static int CODE_GOOGLEGAME_SIGN_IN_FAILED=10002;
    public final static int CODE_GOOGLEGAME_LICENSE_FAILED=10003;
    public final static int CODE_GOOGLEGAME_APP_MISCONFIGURED=10004;
    public final static int CODE_GOOGLEGAME_LEFT_ROOM=10005;
    public final static int CODE_GOOGLEGAME_NETWORK_FAILURE=10006;
    public final static int CODE_GOOGLEGAME_SEND_REQUEST_FAILED=10007;
    public final static int CODE_GOOGLEGAME_INVALID_ROOM=10008;

    
    /**
     * getUserInfo uses this key for the last-played value, so bundle readers must use this exact
     * constant value as the key.
     */
    private static final String LAST_PLAYED_WITH_TIMESTAMP = "lastPlayedWithTimeStamp`";

    public final static int SUCCESS=0;

    /**
     * Set once in the constructor. When it is null or empty, login reports 90200, and the other
     * gated methods return without calling their listener.
     */
    private String gplusAppID=null;

    // Request code used to invoke sign in user interactions.
    public static final int RC_SIGN_IN = 9011;

    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9012;
    public static final int REQUEST_ACHIEVEMENTS = 9013;
    public static final int REQUEST_LEADERBOARD = 9014;
    public static final int REQUEST_SCREEN_CAPTURE = 9015;
    
    // Client used to interact with Google APIs.
    private c mGoogleApiClient;

    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;

    // Should the sign-in flow start automatically on the first connection failure?
    private boolean mAutoStartSignInflow = true;
    // Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;

    /**
     * Set by login when a connection must be made. It is notified with 0 by each onConnected call
     * and with the result's own code when onConnectionFailed meets a failure it cannot resolve.
     */
    private NPAuthListener loginListener;

    /**
     * Replaced by each login that needs a connection. It is used to launch the sign-in resolution
     * and to rebuild the client in the logout error path and in onExecutionError.
     */
    private Activity activity;

    /**
     * Callbacks are registered here under a request code before the matching intent is launched,
     * so the result for that code reaches the callback.
     */
    private NPActivityResultManager onActivityResultManager;

    /**
     * Passes the application context to the superclass, then looks up the app ID, then builds the
     * client. The activity must already have a window, because createApiClient looks up its
     * content view.
     */
    public NPGoogleGame(Activity activity) {
        super(activity.getApplicationContext());
        this.activity=activity;
        onActivityResultManager=NPActivityResultManager.getInstance();

        if (gplusAppID == null) {
            try {
                // Reads the games app ID from the application's manifest meta-data; if the package
                // lookup fails or there is no meta-data the ID stays null.
                Bundle metaData=applicationContext.getPackageManager()
                                .getApplicationInfo(applicationContext.getPackageName(),
                                        PackageManager.GET_META_DATA).metaData;
                // getString gives null when the key is absent. An empty value also passes through
                // here and is then rejected by hasGplusAppID.
                gplusAppID=metaData==null?null:metaData.getString("com.google.android.gms.games.APP_ID");

            } catch (PackageManager.NameNotFoundException e) {
                gplusAppID=null;
            }
        }

        createApiClient(activity);

    }

    /**
     * Each call replaces mGoogleApiClient with a newly built client. The builder gets this object
     * twice, d_2.d and d_2.b, and the activity's content view, and b() produces the client.
     */
    private void createApiClient(Activity activity) {
        mGoogleApiClient = new c.a(activity.getApplicationContext())
                .a((c.b) this)
                .a((c.c_2) this)
                .a(d_2.d)
                .a(d_2.b)
                .a((android.view.View) activity.getWindow().getDecorView().findViewById(android.R.id.content))
                .b();
    }


    /**
     * Both null and "" count as no app ID, for example when the manifest entry exists but is
     * blank.
     */
    private boolean hasGplusAppID() {
        return (gplusAppID != null && !"".equals(gplusAppID));
    }


    /**
     * Handles three cases in order. With no app ID it reports 90200. When j() is already true it
     * reports 0 immediately. Otherwise it stores the activity and listener, arms the sign-in flag,
     * registers the RC_SIGN_IN callback and calls e(). In that last case the listener hears back
     * from onConnected, from the sign-in callback on cancel, or from onConnectionFailed.
     */
    @Override
    public void login(final Activity activity, final NPAuthListener listener) {
        if (!hasGplusAppID()) {
            if(listener!=null){
                listener.onResult(90200,STR_GOOGLEGAME_NOT_SUPPORTED,null);    
            }
            
        } else if(isConnected())
        {
            // The listener is only logged and called when it is non-null, and no call is made on
            // the client in this branch.
            if(listener!=null){
                NXLog.debug("googleGame isConnected :"+isConnected());
                listener.onResult(0, "success", null);                
            }
        }
        else{
            // onConnectionFailed launches the sign-in resolution from this stored activity, so it
            // must be the caller's current activity.
            this.activity=activity;    
            loginListener=listener;
            // This flag lets onConnectionFailed start a resolution even after an earlier failure
            // has cleared mAutoStartSignInflow.
            mSignInClicked = true;
            // Registered before e() is called, so a resolution that onConnectionFailed starts with
            // RC_SIGN_IN has its result delivered here.
            onActivityResultManager.registerActivityResultCallback(RC_SIGN_IN, new NPActivityResultManager.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if(requestCode==RC_SIGN_IN)
                    {
                        // Clearing both flags lets a later failure in onConnectionFailed be
                        // handled, instead of being skipped as already resolving.
                        mSignInClicked=false;
                        mResolvingConnectionFailure=false;
                        // On RESULT_OK the listener is not called here. The callback re-registers
                        // itself for RC_SIGN_IN and calls e() again, and success comes through
                        // onConnected and loginListener.
                        if(resultCode==Activity.RESULT_OK)
                        {
                            mGoogleApiClient.e();
                            onActivityResultManager.registerActivityResultCallback(RC_SIGN_IN,this);
                        }else if(listener!=null){
                            // Any result other than RESULT_OK, such as RESULT_CANCELED, is
                            // reported as 90201 with "user cancel".
                            listener.onResult(90201,"user cancel",null);
                        }
                        

                    }

                }
            });

            // Called only after the callback above is in place.
            mGoogleApiClient.e();

        }


    }

    /**
     * Clears mSignInClicked first, so a failure after logout does not start a sign-in resolution
     * on that flag. When connected, it calls c() on d_2 for the client, and its result callback
     * runs g() and reports 0. When not connected, it reports CODE_GOOGLEGAME_NOT_CONNECTED.
     */
    @Override
    public void logout(Context context, final NPAuthListener listener) {
        mSignInClicked = false;

        if (isConnected()) {

            NXLog.debug("hasConnectd Games.API " + mGoogleApiClient.b(d_2.d));
            NXLog.debug("getAppid " + d_2.b(mGoogleApiClient));

            try {
                d_2.c(mGoogleApiClient).a(new i<Status>() {
                    @Override
                    public void onResult(Status status) {
                        mGoogleApiClient.g();
                        if (listener != null) {
                            listener.onResult(0, "", null);
                        }
                    }
                });
            } catch (Exception e) {
                // If the call throws, the client is disconnected and rebuilt, and logout is still
                // reported as success.
                NXLog.debug(e.toString());
                // The old client gets g() before createApiClient replaces it, using the activity
                // stored last.
                mGoogleApiClient.g();
                createApiClient(activity);
                if (listener != null) {
                    listener.onResult(0, "", null);
                }
            }
        } else {
            NXLog.debug("not connected listener:" + listener);
            if (listener != null) {
                listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
        }
    }


    /**
     * Checks mGoogleApiClient for null before j() and reports 0 after g(), or
     * CODE_GOOGLEGAME_NOT_CONNECTED otherwise. Nothing is reported when there is no app ID.
     */
    public void disconnect(final NPAuthListener listener){
    	
        if (!hasGplusAppID()) {

        } else {
            if ((mGoogleApiClient != null && mGoogleApiClient.j())) {
            	mGoogleApiClient.g();
                if (listener != null) {
                    listener.onResult(0, "", null);
                }
            } else {
                NXLog.debug("mGoogleApiClient null");
                 if (listener != null) {
                    listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
                }
            }
        }
    }

    /*
        GC id
     */
    public String getGcId() {
        // Returns "" when not connected, otherwise whatever d_2.p.a gives for the client.
        String id="";
        if(isConnected())
        {
            id=d_2.p.a(mGoogleApiClient);
        }
        return id;
    }

    public String getName() {
        // Not connected gives "", and a name that NXStringUtil.isNull flags is also turned into
        // "", so callers get a non-null value whenever that check catches null.
        String name="";
        if(isConnected())
        {
            name=d_2.p.b(mGoogleApiClient).c();
            if(NXStringUtil.isNull(name))
            {
                name="";
            }
        }
        return name;
    }

    /**
     * The listener is dereferenced in both branches, so it must be non-null. When connected it
     * gets a Bundle with KEY_ID, KEY_PERSON_NAME, KEY_PICTURE_URL and the last-played entry.
     * Otherwise it gets CODE_GOOGLEGAME_NOT_CONNECTED.
     */
    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        if(isConnected())
        {
            final h_2 person=d_2.p.b(mGoogleApiClient);
            Bundle bundle=new Bundle();
            bundle.putString("KEY_ID",d_2.p.a(mGoogleApiClient));
            // The name comes through getName, so a name flagged by NXStringUtil.isNull arrives as
            // "" rather than null.
            bundle.putString("KEY_PERSON_NAME", getName());
            // A null g() is stored as "", otherwise its toString text.
            bundle.putString("KEY_PICTURE_URL",person.g()==null?"":person.g().toString());
            // String concatenation turns the value from j() into text, so the bundle holds a
            // string rather than a number.
            bundle.putString(LAST_PLAYED_WITH_TIMESTAMP,""+person.j());

            listener.onResult(0, "", bundle);
            NXLog.debug("getUserInfo " + d_2.p.a(mGoogleApiClient));
        }else{
            listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, "api client not connected", null);
        }

    }

    /**
     * Reports 90200 "not supported" with false and a null list on every call, whatever isAll is.
     */
    @Override
    public void getFriends(Context context, boolean isAll, final NPAuthFriendsListener listener) {
        listener.onResult(90200, "not supported", false, null);
    }

    /**
     * Reports a fixed token string under KEY_ACCESSTOKEN, without checking the connection or
     * calling the client. The listener must be non-null.
     */
    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
        bundle.putString("KEY_ACCESSTOKEN", "GoogleGame_Token");
        listener.onResult(0, "", bundle);

    }

    /**
     * The listener must be non-null. The result follows isConnected.
     */
    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if (isConnected()) {
            listener.onResult(0, "", null);
        } else {
            listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, "not connected", null);
        }
    }

    @Override
    public boolean isConnected() {
        // The constructor builds mGoogleApiClient, so it is non-null here, and the result is
        // whatever j() returns.
        return mGoogleApiClient.j();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /* Unlock a particular achievement (good for non-incremental achievements) */
    public void unlockAchievement(final Activity activity, String achievementID) {
        // Nothing is reported to any caller. A thrown exception goes to onExecutionError with a
        // null listener, which still rebuilds the client.
        NXLog.debug("achievementID " + achievementID);

        try {

            // Hands the content view of the given activity to d_2.a before the unlock call, the
            // same lookup createApiClient uses. The increment and step variants do not make this
            // call.
            d_2.a	(mGoogleApiClient,activity.getWindow().getDecorView().findViewById(android.R.id.content));
            d_2.h.a(mGoogleApiClient, achievementID);
        } catch (Exception e) {
            onExecutionError(e, null);
        }

    }

    /**
     * Reports through the listener when the result arrives. The code is the result status e(), and
     * the message is the text f_2.b returns for that code. A thrown exception reports
     * CODE_GOOGLEGAME_NOT_CONNECTED instead.
     */
    public void unlockAchievementImmediate(final Activity activity, String achievementID,
            final NPAuthListener listener) {
        NXLog.debug("achievementID " + achievementID);

        try {

            d_2.a(mGoogleApiClient, activity.getWindow().getDecorView().findViewById(android.R.id.content));
            d_2.h.b(mGoogleApiClient, achievementID).a(new i<f.b>() {
                @Override
                public void onResult(f.b result) {
                    if (listener != null) {
                        listener.onResult(result.b().e(), f_2
                                .b(result.b().e()), null);
                    }
                }
            });


        } catch (Exception e) {
            onExecutionError(e, listener);
        }
    }


    /* Increment an incremental achievement by the set amount */
    public void incrementAchievement(Activity activity, String achievementID, int amount) {
        // amount is passed through unchanged, with no range check here. Nothing is reported unless
        // a call throws, and then only to the log and through the client rebuild.
        NXLog.debug("achievementID " + achievementID);


         try {
             d_2.h.a(mGoogleApiClient,achievementID,amount);

         } catch (Exception e) {
            onExecutionError(e,null);
        }


    }

    /**
     * Same reporting as unlockAchievementImmediate: the status code from e() and the message text
     * from f_2.b for that code.
     */
    public void incrementAchievementImmediate(Activity activity, String achievementID, int amount,  final NPAuthListener listener) {
        NXLog.debug("achieveMentID " + achievementID);
        try {

            d_2.h.b(mGoogleApiClient, achievementID, amount).a(new i<f.b>() {
                @Override
                public void onResult(f.b result) {
                    if (listener != null) {
                        listener.onResult(result.b().e(), f_2
                                .b(result.b().e()), null);
                    }
                }
            });


        } catch (Exception e) {
            onExecutionError(e, listener);
        }


    }


    /* Set the state of a step-based achievement */
    public void setStepsAchievement(Activity activity, String achievementID, int steps) {
        // steps is forwarded unchanged, and there is no listener, so errors only surface through
        // the log and the client rebuild.
        NXLog.debug("achievementID " + achievementID);

        try {
            d_2.h.c(mGoogleApiClient, achievementID, steps);
        } catch (Exception e) {
            onExecutionError(e, null);
        }

    }


    /**
     * The listener gets the status code from e() with the text from f_2.b for it, or
     * CODE_GOOGLEGAME_NOT_CONNECTED when the call throws.
     */
    public void setStepsAchievementImmediate(Activity activity, String achievementID, int steps, final NPAuthListener listener) {
        NXLog.debug("achievementID " + achievementID);

        try {

            d_2.h.d(mGoogleApiClient, achievementID, steps).a(new i<f.b>() {
                @Override
                public void onResult(f.b result) {
                    if (listener != null) {
                        listener.onResult(result.b().e(), f_2
                                .b(result.b().e()), null);
                    }
                }
            });

        } catch (Exception e) {
            onExecutionError(e, listener);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Each call reports 0 to the stored login listener, when there is one.
        NXLog.debug("NPGoogleGame, onConnected");
        if (loginListener != null) {
            loginListener.onResult(0, "", null);
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The cause is only logged, and e() is called again right away.
        NXLog.debug("NPGoogleGame, onConnectionSuspended");
        mGoogleApiClient.e();
    }

    /**
     * Example: the first failure, before any login, finds mAutoStartSignInflow true. Both flags
     * are cleared and mResolvingConnectionFailure is set. If a() is true, a(activity, RC_SIGN_IN)
     * launches the resolution, and its result goes to the callback login registered.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        NXLog.debug("NPGoogleGame, onConnectionFailed, mResolvingConnetionFailure:"
                + mResolvingConnectionFailure);
        // While a resolution is pending, further failures are dropped without notifying anyone.
        // The sign-in callback clears this flag.
        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }
        NXLog.debug("signinClicked :" + mSignInClicked + "  autoStartSigninFlow:"
                + mAutoStartSignInflow);

        // After the first automatic attempt, only a new login call, which sets mSignInClicked, can
        // start another resolution. Failures in between are only logged.
        if (mSignInClicked || mAutoStartSignInflow) {
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            if (connectionResult.a()) {

              try{
                  NXLog.debug("connectionResult.startResolutionForResult");
                  connectionResult.a(activity,RC_SIGN_IN);

              }catch(IntentSender.SendIntentException e){
                  // Calls e() again and clears the resolving flag. Both start flags are already
                  // false, so the next failure is ignored unless login is called again.
                  NXLog.debug("IntentSender.SendIntentException e:"+e.toString());
                  mGoogleApiClient.e();
                  mResolvingConnectionFailure=false;

              }

            }else{
                NXLog.debug("not resolvable... so show an error message loginListener:"+loginListener);
                if(loginListener!=null){
                    // The code c() and message e() from the failed result go to the login listener
                    // unchanged.
                    loginListener.onResult(connectionResult.c(),connectionResult.e(),null);
                }
                // Cleared so a later failure, once login re-arms mSignInClicked, can be handled.
                mResolvingConnectionFailure=false;
            }

        }

    }




    /*
        get achievement data (delivered to the listener as JSON)
    * */
    public void loadAchievementData(Activity activity, boolean forceReload, final NPAuthListener listener) {


        // Not gated on the app ID, and the listener is dereferenced without a null check.
        // forceReload is passed straight to d_2.h.a. On success, each entry is copied into an
        // NPGoogleGameAchievement and the list goes out as JSON under KEY_ACH_LIST.
        try {
            d_2.h.a(mGoogleApiClient,forceReload).a(new i<f.a>() {
                @Override
                public void onResult(f.a loadAchievementResult) {
                    if (loadAchievementResult.b().d()) {
                        b achievements = loadAchievementResult.c();
                        NPGPlusAcheivementResult arrayAcheivement = new NPGPlusAcheivementResult();
                        List<NPGoogleGameAchievement> acheivements=new ArrayList<NPGoogleGameAchievement>();
                        for (a achievement : achievements) {
                            NPGoogleGameAchievement acheivement = new NPGoogleGameAchievement();
                            NXLog.debug(achievement.toString());
                            // Copies ID, name, type and state for every entry. The step fields
                            // below are filled only for type 1 and keep their defaults otherwise.
                            acheivement.achievementID = achievement.b();
                            acheivement.name = achievement.d();
                            acheivement.type = achievement.c();
                            acheivement.state = achievement.k();

                            // incremental achievement
                            if (achievement.c() == 1) {
                                acheivement.currentSteps = achievement.l();
                                acheivement.totalSteps = achievement.h();
                            }

                            acheivements.add(acheivement);
                        }

                        // Called once, after every entry has been copied and before the JSON is
                        // built, and nothing reads achievements after this.
                        achievements.c();
                        arrayAcheivement.acheivements=acheivements;
                        // The listener receives JSON text built by NXJsonUtil from the wrapper,
                        // not the objects themselves.
                        String json = NXJsonUtil.toJsonString(arrayAcheivement);
                        NXLog.debug(json);
                        Bundle bundle=new Bundle();
                        bundle.putString("KEY_ACH_LIST",json);
                        listener.onResult(0,"",bundle);


                    } else {
                        NXLog.debug("loadAchievementData error message:"
                                + loadAchievementResult.b()
                                .c());
                        // On failure the code is CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL, and the
                        // message is the status text c().
                        listener.onResult(CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL,loadAchievementResult.b()
                                .c(),null);
                    }
                }
            });

        } catch (Exception e) {
            onExecutionError(e, listener);
        }
    }


    /**
     * Does nothing without an app ID. The result callback is registered before the screen is
     * launched. Example: a result of 10001 runs logout with a null listener and then reports
     * 10001. Results from 10002 up report nothing. Any lower code, including RESULT_CANCELED,
     * reports 0.
     */
    public void showAchievement(final Activity activity,final  NPAuthListener listener) {
        //show the UI


        if (hasGplusAppID()) {
            try {

                onActivityResultManager.registerActivityResultCallback(REQUEST_ACHIEVEMENTS, new NPActivityResultManager.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        if(resultCode>=CODE_GOOGLEGAME_RECONNECT_REQUIRED){
                            if(resultCode==CODE_GOOGLEGAME_RECONNECT_REQUIRED)
                            {
                                 //reconnect required
                                logout(activity,null);
                                if(listener!=null){
                                    listener.onResult(resultCode,"You have been logged out of Google.",null);
                                }

                            }
                        }else {
                            if (listener != null) {
                                listener.onResult(0, "", null);
                            }
                        }
                    }
                });
                // If getting the intent or starting the activity throws, onExecutionError reports
                // CODE_GOOGLEGAME_NOT_CONNECTED and rebuilds the client. The callback registered
                // above stays in place.
                activity.startActivityForResult(d_2.h.a(mGoogleApiClient),REQUEST_ACHIEVEMENTS);

            } catch (Exception e) {
                onExecutionError(e, listener);
            }
        }

    }



    /**
     * The score is forwarded as given, and no result is reported. It does nothing without an app
     * ID.
     */
    public void submitScore(Activity activity,String leaderBoardID, long score) {

        NXLog.debug("leaderBoardID " + leaderBoardID + " " + score);

        if (hasGplusAppID()) {
            try {
                d_2.k.a(mGoogleApiClient, leaderBoardID, score);
            } catch (Exception e) {
                onExecutionError(e, null);
            }
        }

    }

    /**
     * The listener gets the submit status code from e() and the text from f_2.b for it. Nothing
     * happens without an app ID.
     */
    public void submitScoreImmediate(Activity activity,String leaderBoardID, long score, final NPAuthListener listener) {


        NXLog.debug("leaderBoardID " + leaderBoardID + " " + score);

        if (hasGplusAppID()) {

            try {

                d_2.k.b(mGoogleApiClient, leaderBoardID, score).a(new i<m.c>() {
                    @Override
                    public void onResult(m.c submitScoreResult) {
                        if (listener != null) {
                            listener.onResult(submitScoreResult.b().e(), f_2
                                    .b(submitScoreResult.b().e()), null);
                        }
                    }
                });

            } catch (Exception e) {
                onExecutionError(e, listener);
            }
        }

    }

    /*
        show the leaderboard
     */

    public void showLeaderBoard(final Activity activity,String leaderBoardID, final NPAuthListener listener) {
        // Result codes are handled the same way as in showAchievement. When NXStringUtil.isNotNull
        // rejects leaderBoardID, the one-argument d_2.k.a intent is launched instead of the intent
        // for one board.
        NXLog.debug("leaderBoardID " + leaderBoardID);
        if (hasGplusAppID()) {
            try {


                onActivityResultManager.registerActivityResultCallback(REQUEST_LEADERBOARD, new NPActivityResultManager.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        if(resultCode>=CODE_GOOGLEGAME_RECONNECT_REQUIRED){
                            if(resultCode==CODE_GOOGLEGAME_RECONNECT_REQUIRED)
                            {
                                //reconnect required
                                logout(activity,null);
                                if(listener!=null){
                                    listener.onResult(resultCode,"You have been logged out of Google.",null);
                                }
                            }
                        }else {
                            if (listener != null) {
                                listener.onResult(0, "", null);
                            }
                        }
                    }
                });

                if(NXStringUtil.isNotNull(leaderBoardID)){
                    activity.startActivityForResult(d_2.k.a(mGoogleApiClient,leaderBoardID), REQUEST_LEADERBOARD);
                }else{
                    activity.startActivityForResult(d_2.k.a(mGoogleApiClient), REQUEST_LEADERBOARD);

                }

            } catch (Exception e) {
                onExecutionError(e, listener);
            }
        }

    }

    /**
     * Passes an empty ID to showLeaderBoard, which then picks its intent through the
     * NXStringUtil.isNotNull check.
     */
    public void showAllLeaderBoard(final Activity activity,final NPAuthListener listener){
        showLeaderBoard(activity,"",listener);
    }

    //get current user's score
    public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderBoardID, int timeSpan, int leaderboardCollection,
                                                  final NPAuthListener listener) {

        // timeSpan and leaderboardCollection are forwarded unchanged to d_2.k.b. The listener is
        // dereferenced without a null check in every result branch, so it must be non-null.
        if (hasGplusAppID()) {
            try {
                d_2.k.b(mGoogleApiClient,leaderBoardID,timeSpan,leaderboardCollection).a(new i<m.b>() {
                    @Override
                    public void onResult(m.b loadPlayerScoreResult) {
                        if (loadPlayerScoreResult.b().d()) {
                            NPGPlusLeaderboardScoreResult leaderboardScoreResult = new NPGPlusLeaderboardScoreResult();
                            e score = loadPlayerScoreResult.c();
                            if (score != null) {
                                NXLog.debug("current score:" + score.toString());
                                NPGoogleGameLeaderboardScore scoreHolder = new NPGoogleGameLeaderboardScore();
                                // Copies the rank and score in both display and raw form, plus the
                                // holder's name, image URLs, tag and timestamp, into a holder that
                                // is serialized to JSON.
                                scoreHolder.displayRank = score.c();
                                scoreHolder.displayScore = score.d();
                                scoreHolder.rank = score.b();
                                scoreHolder.rawScore = score.e();
                                scoreHolder.scoreHolderDisplayName = score.g();
                                // A null image URL is stored as "", so the JSON never carries null
                                // for either picture field.
                                scoreHolder.scoreHolderHiResImageUrl = score.j().h()==null?"":score.j().h().toString();
                                scoreHolder.scoreHolderIconImageUrl = score.j().g()==null?"":score.j().g().toString();
                                scoreHolder.scoreTag = score.k();
                                scoreHolder.timestampMillis = score.f();
                                leaderboardScoreResult.score=scoreHolder;
                                String json = NXJsonUtil.toJsonString(leaderboardScoreResult);
                                NXLog.debug(""+json);
                                Bundle bundle=new Bundle();
                                bundle.putString("KEY_PLAYER_SCORE",json);
                                listener.onResult(0,"",bundle);



                            }else{
                                NXLog.debug("current score null");
                                // A successful load with no score still reports 0, with
                                // KEY_PLAYER_SCORE set to "", so callers must treat an empty
                                // string as no score.
                                Bundle bundle=new Bundle();
                                bundle.putString("KEY_PLAYER_SCORE","");
                                listener.onResult(0,"",bundle);
                            }

                        } else {
                            NXLog.debug("loadCurrentPlayerLeaderboardScore error message:"
                                    + loadPlayerScoreResult.b()
                                    .c());
                            // A failed status reports
                            // CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL with the status text
                            // c() as the message.
                            listener.onResult(CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL,
                                    loadPlayerScoreResult.b()
                                            .c(),null);
                        }

                    }
                });

            } catch (Exception e) {
                onExecutionError(e, listener);
            }
        }
    }

    public void screenCapture(final Activity activity, final NPAuthListener listener) {
    	
    	// Does nothing without an app ID. It first queries the capture state, and launches the
    	// capture screen only from inside that result callback.
    	if(hasGplusAppID()){
    		 try{
    			 d_2.v.b(mGoogleApiClient).a(new i<com.google.android.gms.games.j.f.b>() {
                     @Override
                     public void onResult(com.google.android.gms.games.j.f.b captureStateResult) {
                         int status = captureStateResult.b().e();

                         // Example: a status code of 7 is reported as code 7, with the status text
                         // c() as the message, and no capture is launched.
                         if (status != 0) {
                             if (listener != null) {
                                 listener.onResult(captureStateResult.b().e(), "" + captureStateResult.b().c(), null);
                             }
                         } else {
                             // Launches capture only when d() is true and a().a() is false. Any
                             // other combination reports
                             // CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START.
                             if (captureStateResult.b().d() && !captureStateResult.a().a()) {
                                 Intent captureIntent = d_2.v.a(mGoogleApiClient);
                                 onActivityResultManager.registerActivityResultCallback(REQUEST_SCREEN_CAPTURE, new NPActivityResultManager.ActivityResultCallback() {
                                     @Override
                                     public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                                         // Reports 0 for every result code, including a cancel,
                                         // and calls the listener without a null check.
                                         listener.onResult(0, "", null);
                                     }
                                 });
                                 activity.startActivityForResult(captureIntent, REQUEST_SCREEN_CAPTURE);

                             } else {
                                 if (listener != null) {
                                     listener.onResult(CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START, STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE, null);
                                 }

                             }
                         }
                     }
                 });
    			
                  
    		 }catch(Exception e){
    			 onExecutionError(e,listener);
    		 }
    	}
    }
    
    public void getPlayerStats(boolean forceReload,final NPAuthListener listener) {
    	
    	// Does nothing without an app ID. Every listener call below is null-checked.
    	if(hasGplusAppID()){
    		
    		try{
    			
    			d_2.u.a(mGoogleApiClient, forceReload)
                .a(new i<com.google.android.gms.games.i.f.a>() {
                    @Override
                    public void onResult(com.google.android.gms.games.i.f.a loadPlayerStatsResult) {
                        // Three outcomes: stats present report 0 with JSON under KEY_PLAYER_STATS,
                        // null stats report CODE_GOOGLEGAME_PLAYER_STATS_NULL, and a failed status
                        // reports CODE_GOOGLEGAME_PLAYER_STATS_FAIL with the status text.
                        if(loadPlayerStatsResult.b().d()){
                            com.google.android.gms.games.i.a pStats = loadPlayerStatsResult.c();
                            if (pStats != null) {
                                NXLog.debug("player stats is not null");
                                NPGooglePlayerStats nPlayerStats=new NPGooglePlayerStats();
                                // The accessor letters do not follow the field order, for example
                                // j() feeds highSpenderProbability and k() feeds
                                // totalSpendNext28Days. Check each pairing when editing this
                                // mapping.
                                nPlayerStats.averageSessionLength=pStats.b();
                                nPlayerStats.churnProbability=pStats.c();
                                nPlayerStats.daysSinceLastPlayed=pStats.d();
                                nPlayerStats.highSpenderProbability=pStats.j();
                                nPlayerStats.numberOfPurchases=pStats.e();
                                nPlayerStats.numberOfSessions=pStats.f();
                                nPlayerStats.sessionPercentile=pStats.g();
                                nPlayerStats.spendPercentile=pStats.h();
                                nPlayerStats.spendProbability=pStats.i();
                                nPlayerStats.totalSpendNext28Days=pStats.k();
                                String json = NXJsonUtil.toJsonString(nPlayerStats);
                                NXLog.debug(""+json);
                                Bundle bundle=new Bundle();
                                bundle.putString("KEY_PLAYER_STATS",json);
                                if(listener!=null){
                                    listener.onResult(0,"",bundle);
                                }


                            } else {
                            	NXLog.debug("player stats is null");
                               if(listener!=null){
                                   listener.onResult(CODE_GOOGLEGAME_PLAYER_STATS_NULL,STR_GOOGLEGAME_PLAYER_STATS_NULL,null);
                               }
                            }
                        }else{
                        	NXLog.debug("get player stats error message:"+loadPlayerStatsResult.b().c());
                            if(listener!=null){
                                listener.onResult(CODE_GOOGLEGAME_PLAYER_STATS_FAIL,loadPlayerStatsResult.b().c(),null);
                            }
                        }
                    }
                });
    			
    		}catch(Exception e){
    			onExecutionError(e,listener);
    		}
    	}
    }

    /**
     * Inner wrapper serialized by NXJsonUtil in loadCurrentPlayerLeaderboardScore. Instances are
     * created from callbacks of the enclosing plugin.
     */
    public class NPGPlusLeaderboardScoreResult{
        public NPGoogleGameLeaderboardScore score;

    }
    /**
     * Inner wrapper that loadAchievementData fills with the copied list before serializing it to
     * JSON.
     */
    public class NPGPlusAcheivementResult{
        public List<NPGoogleGameAchievement> acheivements;
    }

    
    /**
     * Any failure, whatever its cause, is reported as CODE_GOOGLEGAME_NOT_CONNECTED, and the
     * client is disconnected and replaced by a new one built from the last stored activity.
     */
    private void onExecutionError(Exception e, NPAuthListener listener) {
        NXLog.debug(e.toString());

        // g() is called on the failed client before createApiClient replaces it. The rebuild uses
        // the stored activity, which may be the constructor's or the last login's rather than the
        // one passed to the failing method.
        mGoogleApiClient.g();
        createApiClient(activity);

        if (listener != null) {
            // The exception itself is only logged, and the listener receives the fixed
            // not-connected code and text.
            listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);

        }
    }

}
