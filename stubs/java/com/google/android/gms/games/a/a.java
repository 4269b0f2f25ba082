/*
 * Stand-in for the Play Games achievement type; here it holds only a_2, the result of an
 * achievement update, whose b() is its status. The account SDK's generation reads an achievement
 * through it (see Entry).
 */
package com.google.android.gms.games.a;

import com.google.android.gms.games.c_2;

public interface a {

    /** Id. */
    String b();

    /** Type: 0 standard, 1 incremental. */
    int c();

    /** Name. */
    String d();

    /** Total steps. */
    int h();

    /** State: 0 unlocked, 1 revealed. */
    int k();

    /** Current steps. */
    int l();

    /** An achievement as the game's console defines it; totalSteps 0 makes it standard. */
    class Entry implements a {
        private final String id;
        private final String name;
        private final int totalSteps;
        int state = 1;
        int currentSteps;

        public Entry(String id, String name, int totalSteps) {
            this.id = id;
            this.name = name;
            this.totalSteps = totalSteps;
        }

        public String b() { return id; }
        public int c() { return totalSteps > 0 ? 1 : 0; }
        public String d() { return name; }
        public int h() { return totalSteps; }
        public int k() { return state; }
        public int l() { return currentSteps; }
    }

    final class a_2 {
        private final c_2.GameStatus status;

        public a_2(c_2.GameStatus status) {
            this.status = status;
        }

        public c_2.GameStatus b() {
            return status;
        }
    }
}
