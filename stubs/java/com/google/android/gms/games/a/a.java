/*
 * Stand-in for the Play Games achievement type; here it holds only a_2, the result of an
 * achievement update, whose b() is its status.
 */
package com.google.android.gms.games.a;

import com.google.android.gms.games.c_2;

public interface a {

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
