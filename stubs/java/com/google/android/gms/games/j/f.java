package com.google.android.gms.games.j;

import android.content.Intent;

import com.google.android.gms.common.PlayServicesData;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.games.d_2;
import com.google.android.gms.games.f_2;

/**
 * Stand-in for Play Games' video capture calls (the account SDK's generation): handing out the
 * capture overlay's intent starts a capture, and the capture state says whether one runs.
 */
public class f {

    public static final String ACTION_CAPTURE_OVERLAY = "com.google.android.gms.games.VIDEO_CAPTURE_OVERLAY";

    /** Capture state. */
    public static class State {
        private final boolean capturing;

        State(boolean capturing) {
            this.capturing = capturing;
        }

        /** Capturing. */
        public boolean a() { return capturing; }
    }

    /** Capture state result. */
    public static class b {
        private final Status status;
        private final State state;

        b(Status status, State state) {
            this.status = status;
            this.state = state;
        }

        public State a() { return state; }
        public Status b() { return status; }
    }

    /** The capture overlay. */
    public Intent a(c client) {
        d_2.check(client);
        PlayServicesData.capturing = true;
        return new Intent(ACTION_CAPTURE_OVERLAY);
    }

    public PendingResult<b> b(c client) {
        d_2.check(client);
        return new PendingResult<>(new b(new Status(0, f_2.b(0)), new State(PlayServicesData.capturing)));
    }
}
