package com.google.android.gms.common.api;

/**
 * Stand-in for a pending Play services answer (the account SDK's generation): the answer is ready
 * at once and handed to the callback when it is set.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Sets the callback. */
    public void a(i<R> callback) {
        callback.onResult(result);
    }
}
