package com.google.android.gms.games.i;

import com.google.android.gms.common.PlayServicesData;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.games.d_2;
import com.google.android.gms.games.f_2;

/**
 * Stand-in for Play Games' stats calls (the account SDK's generation): the player's stats kept in
 * PlayServicesData, null when there are none.
 */
public class f {

    /** Load result. */
    public static class a {
        private final Status status;
        private final com.google.android.gms.games.i.a stats;

        a(Status status, com.google.android.gms.games.i.a stats) {
            this.status = status;
            this.stats = stats;
        }

        public Status b() { return status; }
        public com.google.android.gms.games.i.a c() { return stats; }
    }

    public PendingResult<a> a(c client, boolean forceReload) {
        d_2.check(client);
        return new PendingResult<>(new a(new Status(0, f_2.b(0)), PlayServicesData.playerStats));
    }
}
