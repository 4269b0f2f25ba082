/*
 * Requests the user's restorable stamps with a POST to the restore API, adding fixed market and
 * user type fields.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.f.a;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;

import java.util.Map;

public class RestoreRequest {
    private static final String TAG = RestoreRequest.class.getName();

    public static void request(String userId, StampApiRequest.Callback callback) {
        if (Utility.isNullOrEmpty(userId)) {
            // An empty user id is reported as a user-setting error rather than a parameter error,
            // and Restore turns it into an empty restore result.
            Constants.ErrorCode errorCode = Constants.ErrorCode.StoreUserSettingError;
            StampApiError error = new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
            callback.onError(error);
            Logger.d(TAG, "Parameter is invalid. userId:" + userId);
        } else {
            Map<String, String> params = new a<>();
            params.put("user_id", userId);
            params.put("market_type", "gps");
            params.put("user_type", "toy");

            // method 1: POST
            StampApiRequest.request(1, "restore", params, callback);
        }
    }
}
