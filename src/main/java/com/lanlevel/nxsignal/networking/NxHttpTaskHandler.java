package com.lanlevel.nxsignal.networking;

/**
 * Receives the outcome of an NxHttpService request, on the request's background thread: the
 * successful callback when the server answered (whatever the status), the failed one when no
 * answer came.
 */
public interface NxHttpTaskHandler {
    void handleSuccessfulHttpTaskCallback(NxHttpTask task);

    void handleFailedHttpTaskCallback(NxHttpTask task);
}
