/*
 * Hands out request codes for permission and activity-result callbacks and maps each incoming code
 * back to its callback once. A slot index is the key in a SparseArray and is shifted by OFFSET
 * when handed out. getCallback removes the slot and puts its index in a pool, which getRequestCode
 * reuses before it grows the range. Both methods are synchronized on the class because they share
 * the two static collections.
 */
package com.jalririx;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class GCCallbackHandler {

    private static final String TAG = "GCCallbackHandler";

    static SparseArray<Callback> callbacks = new SparseArray<>(1);
    static List<Integer> requestCodePool = new ArrayList<>();

    /**
     * The base methods only log and return false, so a subclass must override the one it expects;
     * GCActivity ignores the returned boolean.
     */
    public static class Callback {

        boolean onRequestPermissionsResult(String[] permissions, int[] grantResult) {
            Log.d(TAG, "onRequestPermissionsResult: missing callback");
            return false;
        }

        boolean onActivityResult(int result, Intent data) {
            Log.d(TAG, "onActivityResult: missing callback");
            return false;
        }
    }

    /**
     * 3 << 12 is 12288, so slot 0 is handed out as 12288 and slot 2 as 12290.
     */
    public static final int OFFSET = 3 << 12;

    /**
     * Returns null for a code with no registration; only a registered slot is returned to the pool.
     */
    public synchronized static Callback getCallback(int requestCode) {
        requestCode -= OFFSET;
        Callback callback = callbacks.get(requestCode);
        if (callback != null) {
            callbacks.delete(requestCode);
            requestCodePool.add(requestCode);
        }
        return callback;
    }

    public synchronized static int getRequestCode(Callback callback) {
        // For example, with an empty pool and two live slots the next slot is 2; after
        // getCallback(12288) frees slot 0, the next call takes 0 from the pool. If the chosen slot
        // is still occupied, nothing is stored and -1 is returned.
        int requestCode = requestCodePool.isEmpty() ? callbacks.size() : requestCodePool.remove(0);
        if (callbacks.indexOfKey(requestCode) < 0) {
            callbacks.put(requestCode, callback);
            return requestCode + OFFSET;
        }
        return -1;
    }
}
