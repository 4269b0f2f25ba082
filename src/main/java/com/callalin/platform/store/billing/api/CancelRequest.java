/*
 * Sends a cancel call for a stamp to the stamp API as a POST with the stamp id, cancel type and
 * description.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.f.a;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;

import java.util.Map;

public class CancelRequest {
    private static final String TAG = CancelRequest.class.getName();

    public static void request(String stampId, String cancelIssueType, String description, StampApiRequest.Callback callback) {
        // Only the stamp id is checked; an empty one is reported synchronously through
        // callback.onError and no request is made, so callback must be non-null on this path.
        if (Utility.isNullOrEmpty(stampId)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            StampApiError error = new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
            callback.onError(error);
            Logger.d(TAG, "parameter is invalid.  stampId:" + stampId);
        } else {
            Map<String, String> params = new a<>();
            params.put("stamp_id", stampId);
            // cancelIssueType and description are not validated and are sent as given.
            params.put("cancel_type", cancelIssueType);
            params.put("description", description);

            // method 1: POST
            StampApiRequest.request(1, "cancel", params, callback);
        }
    }

}
