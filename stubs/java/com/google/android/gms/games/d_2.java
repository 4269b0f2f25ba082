package com.google.android.gms.games;

import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.common.PlayServicesData;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;

/**
 * Stand-in for Play Games (the account SDK's generation of Play services): the API and scope a
 * client is built with, and the achievements (h), leaderboards (k), players (p), stats (u) and
 * video capture (v) calls, answering from PlayServicesData. Calls on a client that is not
 * connected throw IllegalStateException, as the service does.
 */
public class d_2 {

    public static final Api d = new Api("Games.API", true);
    public static final Api b = new Api("Games.SCOPE_GAMES", true);

    public static final com.google.android.gms.games.a.f h = new com.google.android.gms.games.a.f();
    public static final com.google.android.gms.games.d.m k = new com.google.android.gms.games.d.m();
    public static final Players p = new Players();
    public static final com.google.android.gms.games.i.f u = new com.google.android.gms.games.i.f();
    public static final com.google.android.gms.games.j.f v = new com.google.android.gms.games.j.f();

    /** Throws unless the client is connected. */
    public static void check(c client) {
        if (!client.j()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    /** The view popups are shown over. */
    public static void a(c client, View view) {
        check(client);
        client.popupView = view;
    }

    /** The games app id from the manifest. */
    public static String b(c client) {
        try {
            return client.getContext().getPackageManager().getApplicationInfo(client.getContext().getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.google.android.gms.games.APP_ID");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return null;
        }
    }

    /** Sign-out. */
    public static PendingResult<Status> c(c client) {
        check(client);
        PlayServicesData.signedIn = false;
        return new PendingResult<>(new Status(0, f_2.b(0)));
    }

    public static class Players {
        /** Current player id. */
        public String a(c client) {
            check(client);
            return PlayServicesData.accountId;
        }

        /** Current player. */
        public h_2 b(c client) {
            check(client);
            return PlayServicesData.player();
        }
    }
}
