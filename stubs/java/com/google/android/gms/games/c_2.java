/*
 * Stand-in for the Play Games entry point of the game's generation (Games) and, behind it, a plain
 * in-memory sign-in and games service. It keeps the player signed in on this device, the game's
 * achievements with their steps, and the best score per leaderboard, and answers from them:
 * a: options, l: players, f: achievements, h: leaderboards. Every call on a client that is not
 * connected answers SIGN_IN_REQUIRED. Results are ready at once; their status is a GameStatus.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.c;
import com.google.android.gms.games.c.j;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class c_2 {

    public static final int STATUS_OK = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int ACHIEVEMENT_UNKNOWN = 3001;
    public static final int ACHIEVEMENT_NOT_INCREMENTAL = 3002;
    public static final int ACHIEVEMENT_UNLOCKED = 3003;

    /**
     * The player signed in on this device through the sign-in screen (common.SignInActivity), null
     * while nobody is; signing out clears it.
     */
    public static g_2 player;

    /** The game's achievements as its console defines them: id to total steps, 0 if not incremental. */
    public static final Map<String, Integer> achievements = new HashMap<>();

    static final Map<String, Integer> steps = new HashMap<>();
    static final Set<String> unlocked = new HashSet<>();
    static final Map<String, Long> scores = new HashMap<>();

    /** Signs the device's player out, so the next connection needs the sign-in screen again. */
    public static void signOut(c client) {
        player = null;
        client.g();
    }

    /** Status of a result: d() is its code, 0 for success. */
    public static final class GameStatus {
        private final int code;

        GameStatus(int code) {
            this.code = code;
        }

        public int d() {
            return code;
        }
    }

    /** A result that is ready at once; a(callback) hands it over. */
    public static final class Pending<R> {
        private final R result;

        Pending(R result) {
            this.result = result;
        }

        public void a(com.google.android.gms.common.api.h<R> callback) {
            callback.onResult(result);
        }
    }

    /** Games options. */
    public static final class a {
        final boolean showConnectingPopup;

        a(boolean showConnectingPopup) {
            this.showConnectingPopup = showConnectingPopup;
        }

        public static a_2 b() {
            return new a_2();
        }

        public static final class a_2 {
            private boolean showConnectingPopup = true;

            public a_2 a(boolean showConnectingPopup) {
                this.showConnectingPopup = showConnectingPopup;
                return this;
            }

            public a a() {
                return new a(showConnectingPopup);
            }
        }
    }

    /** Players. */
    public static final class l {
        /** The current player, null when the client is not connected. */
        public static g_2 a(c client) {
            return client.j() ? player : null;
        }
    }

    /** Achievements. */
    public static final class f {
        /** unlock */
        public static Pending<com.google.android.gms.games.a.a.a_2> a(c client, String id) {
            int code = check(client, id);
            if (code == STATUS_OK) {
                unlocked.add(id);
            }
            return result(code);
        }

        /** setSteps: steps never go down. */
        public static Pending<com.google.android.gms.games.a.a.a_2> b(c client, String id, int count) {
            return progress(client, id, count, false);
        }

        /** increment */
        public static Pending<com.google.android.gms.games.a.a.a_2> a(c client, String id, int count) {
            return progress(client, id, count, true);
        }

        /** The achievements screen. */
        public static Intent a(c client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        private static int check(c client, String id) {
            if (!client.j()) {
                return SIGN_IN_REQUIRED;
            }
            return achievements.containsKey(id) ? STATUS_OK : ACHIEVEMENT_UNKNOWN;
        }

        private static Pending<com.google.android.gms.games.a.a.a_2> progress(c client, String id, int count,
                                                                        boolean add) {
            int code = check(client, id);
            if (code != STATUS_OK) {
                return result(code);
            }
            int total = achievements.get(id);
            if (total == 0) {
                return result(ACHIEVEMENT_NOT_INCREMENTAL);
            }
            int current = steps.containsKey(id) ? steps.get(id) : 0;
            int next = Math.min(total, add ? current + count : Math.max(current, count));
            steps.put(id, next);
            if (next < total) {
                return result(STATUS_OK);
            }
            unlocked.add(id);
            return result(ACHIEVEMENT_UNLOCKED);
        }

        private static Pending<com.google.android.gms.games.a.a.a_2> result(int code) {
            return new Pending<>(new com.google.android.gms.games.a.a.a_2(new GameStatus(code)));
        }
    }

    /** Leaderboards; the best score submitted to a leaderboard is its player's score. */
    public static final class h {
        /** The leaderboard screen. */
        public static Intent a(c client, String leaderboard, int span, int collection) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                    .putExtra("leaderboard", leaderboard)
                    .putExtra("span", span)
                    .putExtra("collection", collection);
        }

        /** Loads the player's score; c() of the result is null when none was submitted. */
        public static Pending<j.b> b(c client, String leaderboard, int span, int collection) {
            if (!client.j()) {
                return new Pending<>(new j.b(new GameStatus(SIGN_IN_REQUIRED), null));
            }
            Long best = scores.get(leaderboard);
            return new Pending<>(new j.b(new GameStatus(STATUS_OK), best == null ? null : new j.Score(best)));
        }

        /** submitScore */
        public static Pending<j.c> a(c client, String leaderboard, long score) {
            if (!client.j()) {
                return new Pending<>(new j.c(new GameStatus(SIGN_IN_REQUIRED)));
            }
            Long best = scores.get(leaderboard);
            if (best == null || score > best) {
                scores.put(leaderboard, score);
            }
            return new Pending<>(new j.c(new GameStatus(STATUS_OK)));
        }
    }
}
