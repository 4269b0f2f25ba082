/*
 * Forwards a stamp id and the vendor purchase data to the purchase API as a POST.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.f.a;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;

import java.util.Map;

public class PurchaseRequest {
    private static final String TAG = PurchaseRequest.class.getName();

    public static void request(String stampId, String purchaseData, StampApiRequest.Callback callback) {
        // Both values must be non-empty. Otherwise callback.onError gets a parameter-invalid error
        // on the calling thread and no request is sent, so callback must not be null here.
        if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(purchaseData)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            StampApiError error = new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
            callback.onError(error);
            Logger.d(TAG, "Parameter is invalid. stampId:" + stampId + "   purchaseData:" + purchaseData);
        } else {
            Map<String, String> params = new a<>();
            params.put("stamp_id", stampId);
            params.put("purchase_data", purchaseData);

            // method 1: POST
            StampApiRequest.request(1, "purchase", params, callback);
        }
    }
}
