/*
 * Asks the stamp API to issue a stamp for a product by POSTing user, product, client and issue
 * type. Three JSON objects travel with it as Base64-encoded strings.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.f.a;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;

import java.util.Map;

import org.json.JSONObject;

public class IssueRequest {
    private static final String TAG = IssueRequest.class.getName();

    public static void request(String userId, String productId, String clientId, JSONObject meta, JSONObject servicePayload, JSONObject stampParameters, String issueType, StampApiRequest.Callback callback) {
        // Only userId and productId are validated; clientId and issueType may be null and go into
        // the map as given.
        if (Utility.isNullOrEmpty(userId) || Utility.isNullOrEmpty(productId)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            StampApiError error = new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
            callback.onError(error);
            Logger.d(TAG, "Parameter is invalid. userId:" + userId + "productId:" + productId);
        } else {
            Logger.d(TAG, "meta:" + meta + ", servicePayload:" + servicePayload + ", stampParameters:" + stampParameters);
            // meta, servicePayload and stampParameters are dereferenced here, so all three must be
            // non-null. Each is serialized to JSON text and Base64-encoded, so it travels as a
            // single form field.
            String gameMeta = Utility.base64EncodeStr(meta.toString());
            String encodedServicePayload = Utility.base64EncodeStr(servicePayload.toString());
            String encodedStampParameters = Utility.base64EncodeStr(stampParameters.toString());
            Map<String, String> params = new a<>();
            params.put("user_id", userId);
            params.put("user_type", "toy");
            params.put("market_type", "gps");
            params.put("product_id", productId);
            params.put("client_id", clientId);
            params.put("issue_type", issueType);
            params.put("game_meta", gameMeta);
            // The server's restore list returns service_payload and stamp_payload in this Base64
            // form, and Restore decodes them back into JSON.
            params.put("service_payload", encodedServicePayload);
            params.put("stamp_payload", encodedStampParameters);

            // method 1: POST
            StampApiRequest.request(1, "issue", params, callback);
        }
    }
}
