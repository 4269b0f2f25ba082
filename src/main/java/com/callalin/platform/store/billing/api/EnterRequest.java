/*
 * Opens the store session by sending a GET to the enter API with the client id and a fixed market
 * type.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.f.a;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;

import java.util.Map;

public class EnterRequest {
    private static final String TAG = EnterRequest.class.getName();

    public static void request(String clientId, StampApiRequest.Callback callback) {
        if (Utility.isNullOrEmpty(clientId)) {
            // Unlike the other request classes, this one tolerates a null callback, and an empty
            // client id is then dropped silently. With a callback, it is reported as a
            // store-initialization failure rather than a parameter error.
            if (callback != null) {
                Constants.ErrorCode errorCode = Constants.ErrorCode.StoreInitializeFailError;
                StampApiError error = new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
                callback.onError(error);
                Logger.d(TAG, "Parameter is invalid. clientId:" + clientId);
            }
        } else {
            Map<String, String> params = new a<>();
            params.put("market_type", "gps");
            params.put("client_id", clientId);

            // method 0: GET
            StampApiRequest.request(0, "enter", params, callback);
        }
    }
}
