package com.google.android.gms.games.d;

import android.content.Intent;

import com.google.android.gms.common.PlayServicesData;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.games.d_2;
import com.google.android.gms.games.f_2;

/**
 * Stand-in for Play Games' leaderboard calls (the account SDK's generation): the signed-in
 * player's best score per leaderboard is kept in PlayServicesData; the player is the only one
 * ranked, so their rank is 1.
 */
public class m {

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    /** Load player score result. */
    public static class b {
        private final Status status;
        private final e score;

        b(Status status, e score) {
            this.status = status;
            this.score = score;
        }

        public Status b() { return status; }
        public e c() { return score; }
    }

    /** Submit score result. */
    public static class c {
        private final Status status;

        c(Status status) {
            this.status = status;
        }

        public Status b() { return status; }
    }

    /** Submits a score; a lower score than the best one kept changes nothing. */
    public void a(com.google.android.gms.common.api.c client, String leaderboardId, long score) {
        b(client, leaderboardId, score);
    }

    public PendingResult<c> b(com.google.android.gms.common.api.c client, String leaderboardId, long score) {
        d_2.check(client);
        e best = PlayServicesData.scores.get(leaderboardId);
        if (best == null || best.e() < score) {
            PlayServicesData.scores.put(leaderboardId,
                    new e(1, score, System.currentTimeMillis(), PlayServicesData.player(), null));
        }
        return new PendingResult<>(new c(new Status(0, f_2.b(0))));
    }

    /** The player's score on a leaderboard, null when they have none. */
    public PendingResult<b> b(com.google.android.gms.common.api.c client, String leaderboardId, int timeSpan, int collection) {
        d_2.check(client);
        return new PendingResult<>(new b(new Status(0, f_2.b(0)), PlayServicesData.scores.get(leaderboardId)));
    }

    /** A leaderboard's screen. */
    public Intent a(com.google.android.gms.common.api.c client, String leaderboardId) {
        return a(client).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    /** The screen of all leaderboards. */
    public Intent a(com.google.android.gms.common.api.c client) {
        d_2.check(client);
        return new Intent(ACTION_SHOW_LEADERBOARD);
    }
}
