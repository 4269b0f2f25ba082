/*
 * Stand-in for the Play Games result callback (ResultCallback) of the game's generation: a pending
 * result hands its result to onResult.
 */
package com.google.android.gms.common.api;

public interface h<R> {
    void onResult(R result);
}
