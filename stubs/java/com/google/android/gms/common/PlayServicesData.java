package com.google.android.gms.common;

import android.net.Uri;

import com.google.android.gms.games.a.a;
import com.google.android.gms.games.d.e;
import com.google.android.gms.games.h_2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for what Google Play services keeps on the device for the account SDK's generation
 * (Google sign-in and Play Games): the device's Google account, whether it is signed in, the
 * achievements, the player's leaderboard scores, the player's stats and the capture state. All in
 * memory; a run sets the account, achievements and stats, the SDK's calls change the rest.
 */
public final class PlayServicesData {

    public static String accountId;
    public static String email;
    public static String displayName;
    public static Uri photoUrl;
    public static boolean signedIn;

    public static final Map<String, a.Entry> achievements = new LinkedHashMap<>();
    public static final Map<String, e> scores = new LinkedHashMap<>();
    public static com.google.android.gms.games.i.a playerStats;
    public static boolean capturing;

    private PlayServicesData() {
    }

    /** The account that the sign-in screen offers. */
    public static void setAccount(String id, String mail, String name, Uri photo) {
        accountId = id;
        email = mail;
        displayName = name;
        photoUrl = photo;
    }

    /** Forgets everything. */
    public static void reset() {
        setAccount(null, null, null, null);
        signedIn = false;
        achievements.clear();
        scores.clear();
        playerStats = null;
        capturing = false;
    }

    /** The signed-in player, or null. */
    public static h_2 player() {
        if (!signedIn || accountId == null) return null;
        return new h_2(accountId, displayName, photoUrl);
    }

    /** Marks the device's account signed in. */
    public static void signIn() {
        signedIn = accountId != null;
    }
}
