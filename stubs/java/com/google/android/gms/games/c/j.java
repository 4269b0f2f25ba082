/*
 * Stand-in for the Play Games leaderboard results (the game's generation): b, the player's loaded
 * score (c() is null when there is none), and c, the result of a submitted score.
 */
package com.google.android.gms.games.c;

import com.google.android.gms.games.c_2;

public interface j {

    final class b {
        private final c_2.GameStatus status;
        private final Score score;

        public b(c_2.GameStatus status, Score score) {
            this.status = status;
            this.score = score;
        }

        public c_2.GameStatus b() {
            return status;
        }

        public Score c() {
            return score;
        }
    }

    final class c {
        private final c_2.GameStatus status;

        public c(c_2.GameStatus status) {
            this.status = status;
        }

        public c_2.GameStatus b() {
            return status;
        }
    }

    /** A leaderboard entry; e() is the raw score. */
    final class Score {
        private final long raw;

        public Score(long raw) {
            this.raw = raw;
        }

        public long e() {
            return raw;
        }
    }
}
