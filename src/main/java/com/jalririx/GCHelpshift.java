/*
 * Sets up the Helpshift support SDK from the app's manifest metadata and gives Unity callers
 * helpers for metadata, login, FAQs and conversations. init reads helpshift.apiKey,
 * helpshift.domainName and helpshift.androidAppId. Only when all three keys are present does it
 * install the SDK and create customMetaData, which then collects device Build fields, a push token
 * and values set from Unity. Most entry points check customMetaData for null, so they do nothing
 * until init has found the keys; hsLogin calls the SDK without that check.
 */
package com.jalririx;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.helpshift.a_2;
import com.helpshift.b_2;
import com.helpshift.e_2;
import com.helpshift.exceptions.InstallException;
import com.helpshift.f_2;
import com.helpshift.support.k;
import com.helpshift.support.n;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class GCHelpshift {

    private static final String TAG = "GCHelpshift";

    /**
     * Stays null until init finds all three manifest keys, and the other methods use its non-null
     * value as their readiness test. It is wrapped in a new k(customMetaData) each time a support
     * screen opens.
     */
    private static HashMap<String, Object> customMetaData;

    protected static void init(Application mApplication)
    {
        try
        {
            Log.d(TAG, "Initializing");
            final Context applicationContext = mApplication.getApplicationContext();
            final String package_name = applicationContext.getPackageName();

            ApplicationInfo applicationInfo =
                applicationContext.getPackageManager().getApplicationInfo(
                        package_name, PackageManager.GET_META_DATA);

            Bundle metaData = applicationInfo.metaData;

            // All three keys are required; if any one is missing, the SDK is not installed and
            // customMetaData stays null.
            if(metaData != null && metaData.containsKey("helpshift.apiKey") &&
               metaData.containsKey("helpshift.domainName") &&
               metaData.containsKey("helpshift.androidAppId"))
            {
                // Looks up a drawable named notification_icon; getIdentifier returns 0 when no
                // such resource exists.
                int drawableId = applicationContext.getResources().getIdentifier(
                        "notification_icon", "drawable", package_name);

                f_2 config = new f_2.a()
                        .a(drawableId)
                        .a(true)
                        .b(true)
                        .a();

                b_2.a(a_2.a());

                // An InstallException is only logged, and execution still goes on to create
                // customMetaData, so the other methods then act as if setup had succeeded.
                try
                {
                    b_2.a(mApplication,
                            metaData.getString("helpshift.apiKey"),
                            metaData.getString("helpshift.domainName"),
                            metaData.getString("helpshift.androidAppId"),
                            config);
                }
                catch (final InstallException e)
                {
                    Log.e(TAG, "invalid install credentials : ", e);
                }

                customMetaData = new HashMap<String, Object>();
                customMetaData.put("Build.BOARD", Build.BOARD);
                customMetaData.put("Build.BRAND", Build.BRAND);
                customMetaData.put("Build.DEVICE", Build.DEVICE);
                customMetaData.put("Build.MANUFACTURER", Build.MANUFACTURER);
                customMetaData.put("Build.MODEL", Build.MODEL);
                customMetaData.put("Build.PRODUCT", Build.PRODUCT);

                class TokenCallback implements GCFirebaseInstanceIdService.GetTokenCallback.Interface
                {
                    @Override
                    public void result(String token)
                    {
                        if(token != null && token.length() > 0)
                        {
                            refreshToken(applicationContext, token);
                        }
                    }
                }
                // The token arrives asynchronously; a null or empty token is ignored, and any
                // other token is passed to refreshToken.
                GCFirebaseInstanceIdService.getToken(new TokenCallback());
            }
            else
            {
                Log.d(TAG, "failed to find keys from manifest");
            }

            Log.d(TAG, "Initialized");
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "metadata not found", e);
        }
    }

    /**
     * Does nothing until customMetaData exists, so a token delivered before init succeeds is
     * dropped. Otherwise the token is passed to b_2.a and stored under "GCM Token", so support
     * screens opened later receive it with the metadata.
     */
    protected static void refreshToken(Context context, String token)
    {
        if(customMetaData != null) {
            Log.d(TAG, "Token refreshed");
            b_2.a(context, token);
            customMetaData.put("GCM Token", token);
        }
    }

    // unity interface

    public static void hsSetMetadata(String key, int value)
    {
        // Values set before init succeeds are discarded. A repeated key overwrites the earlier
        // value, including the Build entries and the token.
        if(customMetaData != null)
        {
            customMetaData.put(key, value);
        }
    }

    public static void hsSetMetadata(String key, String value)
    {
        if(customMetaData != null)
        {
            customMetaData.put(key, value);
        }
    }

    public static void hsSetMetadata(String key, String[] values)
    {
        if(customMetaData != null)
        {
            customMetaData.put(key, values);
        }
    }

    /**
     * The name goes to e_2.a with null as its second argument, and the email is set through the
     * builder.
     */
    public static void hsLogin(String name, String email)
    {
         b_2.a
                (new e_2.a(name, null)
                .a(email)
                .a()
                );
    }

    public static void hsShowFAQs()
    {
        if(customMetaData != null) {
            // When the count from n.d() is above zero, the conversation opens instead of the FAQ
            // screen, with an empty message.
            int unreadMessages = n.d();
            if (unreadMessages > 0) {
                hsShowConversation("");
            } else {
                GCActivity act = (GCActivity) UnityPlayer.currentActivity;
                n.b(act, new com.helpshift.support.b_2.a()
                        .a(n.a.c)
                        .a(new k(customMetaData))
                        .a()
                );
            }
        }
    }

    /**
     * The message argument is not read; the screen opens with option n.a.c and the current
     * metadata.
     */
    public static void hsShowConversation(String message)
    {
        if(customMetaData != null) {
            GCActivity act = (GCActivity) UnityPlayer.currentActivity;
            n.a(act, new com.helpshift.support.b_2.a()
                    .a(n.a.c)
                    .a(new k(customMetaData))
                    .a()
            );
        }
    }
}
