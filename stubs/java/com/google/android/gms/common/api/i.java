package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' result callback (the account SDK's generation).
 */
public interface i<R> {

    void onResult(R result);
}
