/*
 * Reports a stamp as consumed by POSTing the stamp id and consume type to the consume API.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.f.a;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;

import java.util.Map;

public class ConsumeRequest {
    private static final String TAG = ConsumeRequest.class.getName();

    public static void request(String stampId, String consumeType, StampApiRequest.Callback callback) {
        // Both values are required. If either is null or empty, the callback gets a
        // parameter-invalid error on the calling thread and nothing is sent, so callback must not
        // be null on that path.
        if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(consumeType)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            StampApiError error = new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
            callback.onError(error);
            Logger.d(TAG, "Parameter is invalid. stampId:" + stampId + "  consumeType:" + consumeType);
        } else {
            Map<String, String> params = new a<>();
            params.put("stamp_id", stampId);
            params.put("consume_type", consumeType);

            // method 1: POST
            StampApiRequest.request(1, "consume", params, callback);
        }
    }
}
