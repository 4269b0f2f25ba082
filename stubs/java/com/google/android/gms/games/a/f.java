package com.google.android.gms.games.a;

import android.content.Intent;

import com.google.android.gms.common.PlayServicesData;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.games.d_2;
import com.google.android.gms.games.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games' achievements calls (the account SDK's generation), on the
 * achievements kept in PlayServicesData: unlock, increment and set steps, load, and the
 * achievements screen's intent.
 */
public class f {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    /** Load result. */
    public static class a {
        private final Status status;
        private final com.google.android.gms.games.a.b buffer;

        a(Status status, com.google.android.gms.games.a.b buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        public Status b() { return status; }
        public com.google.android.gms.games.a.b c() { return buffer; }
    }

    /** Update result. */
    public static class b {
        private final Status status;

        b(Status status) {
            this.status = status;
        }

        public Status b() { return status; }
    }

    /** Unlock. */
    public void a(c client, String id) {
        b(client, id);
    }

    public PendingResult<b> b(c client, String id) {
        d_2.check(client);
        com.google.android.gms.games.a.a.Entry ach = PlayServicesData.achievements.get(id);
        int code = f_2.STATUS_ACHIEVEMENT_UNKNOWN;
        if (ach != null) {
            ach.state = 0;
            ach.currentSteps = ach.h();
            code = f_2.STATUS_OK;
        }
        return result(code);
    }

    /** Increment. */
    public void a(c client, String id, int amount) {
        b(client, id, amount);
    }

    public PendingResult<b> b(c client, String id, int amount) {
        return steps(client, id, amount, true);
    }

    /** Set steps (never lowers them). */
    public void c(c client, String id, int steps) {
        d(client, id, steps);
    }

    public PendingResult<b> d(c client, String id, int steps) {
        return steps(client, id, steps, false);
    }

    private PendingResult<b> steps(c client, String id, int n, boolean add) {
        d_2.check(client);
        com.google.android.gms.games.a.a.Entry ach = PlayServicesData.achievements.get(id);
        if (ach == null) return result(f_2.STATUS_ACHIEVEMENT_UNKNOWN);
        if (ach.c() != 1) return result(f_2.STATUS_ACHIEVEMENT_NOT_INCREMENTAL);
        ach.currentSteps = Math.min(ach.h(), Math.max(ach.currentSteps, add ? ach.currentSteps + n : n));
        if (ach.currentSteps < ach.h()) return result(f_2.STATUS_OK);
        ach.state = 0;
        return result(f_2.STATUS_ACHIEVEMENT_UNLOCKED);
    }

    /** Loads the achievements. */
    public PendingResult<a> a(c client, boolean forceReload) {
        d_2.check(client);
        // forceReload is ignored in this stub, unlike Play Games, where true skips cached data and
        // loads from the server; here the list is always a copy of the achievements in
        // PlayServicesData at the moment of the call.
        List<com.google.android.gms.games.a.a> list = new ArrayList<>(PlayServicesData.achievements.values());
        return new PendingResult<>(new a(new Status(0, f_2.b(0)), new com.google.android.gms.games.a.b(list)));
    }

    /** The achievements screen. */
    public Intent a(c client) {
        d_2.check(client);
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    private static PendingResult<b> result(int code) {
        return new PendingResult<>(new b(new Status(code, f_2.b(code))));
    }
}
