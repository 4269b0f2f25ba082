/*
 * Stand-in for the help-desk library's core. The help-desk service is not rebuilt: it keeps what
 * it is told in memory so a run can read it back: the install (API key, domain, app id and its
 * config), the device's push token, the logged-in user and the pushes handed to it. Each push
 * counts as an unread message until the conversation is opened (see support.n).
 */
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.helpshift.exceptions.InstallException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class b_2 {

    public static a_2 provider;
    public static String[] install;
    public static f_2 config;
    public static volatile String token;
    public static e_2 user;
    public static final List<Object> pushes = Collections.synchronizedList(new ArrayList<>());
    public static volatile int unread;

    /** init with the support API provider */
    public static void a(a_2 apiProvider) {
        provider = apiProvider;
    }

    /** install; credentials must all be given */
    public static void a(Application application, String apiKey, String domain, String appId, f_2 installConfig)
            throws InstallException {
        if (isBlank(apiKey) || isBlank(domain) || isBlank(appId)) {
            throw new InstallException("missing install credentials");
        }
        install = new String[] {apiKey, domain, appId};
        config = installConfig;
    }

    /** registerDeviceToken */
    public static void a(Context context, String deviceToken) {
        token = deviceToken;
    }

    /** login */
    public static void a(e_2 helpshiftUser) {
        user = helpshiftUser;
    }

    /** handlePush, old cloud messaging */
    public static void a(Context context, Bundle data) {
        pushes.add(data);
        unread++;
    }

    /** handlePush, cloud messaging */
    public static void a(Context context, Map<String, String> data) {
        pushes.add(data);
        unread++;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
