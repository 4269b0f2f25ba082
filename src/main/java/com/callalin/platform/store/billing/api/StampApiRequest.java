/*
 * Sends one form-encoded request to the stamp server and routes the result to a Callback. The
 * static request helpers build an instance inside a try block, so any exception or Error thrown
 * while building or queuing the request becomes an unknown-error callback. The constructor checks
 * that the store is initialized, builds the URL and headers, and queues a JsonRequest with itself
 * as both success and error listener. Volley later calls onResponse or onErrorResponse, which pass
 * the JSON or a StampApiError on to the stored callback.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.f.a;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.JsonRequest;
import com.callalin.platform.volley.Response;
import com.callalin.platform.volley.VolleyError;
import com.callalin.platform.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StampApiRequest implements Response.ErrorListener, Response.Listener<JSONObject> {
    private static final String TAG = "StampApiRequest";
    /**
     * Set only when the request is actually queued; on the not-initialized path it stays null, and
     * no listener call can follow.
     */
    private Callback callback;

    public StampApiRequest(int method, String api, Map<String, String> params, String basePath, Map<String, String> headers, Callback callback) {
        // When the store is not initialized, the callback gets a not-initialized error
        // synchronously and nothing is sent.
        if (!NexonStore.isInitialized()) {
            if (callback != null) {
                Constants.ErrorCode errorCode = Constants.ErrorCode.BillingIabNotInitializedError;
                StampApiError error = new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
                callback.onError(error);
            }
        } else {
            this.callback = callback;

            String url = NexonStore.getServerScheme()
                    + "://"
                    + NexonStore.getServerDomain()
                    + "/"
                    + basePath
                    + "/"
                    + api;

            Map<String, String> mHeaders;
            // Caller headers replace the defaults entirely, so a caller passing headers must
            // supply its own content type and ticket.
            if (headers == null) {
                mHeaders = new a<>();
                mHeaders.put("Content-Type", "application/x-www-form-urlencoded");
                mHeaders.put("X-Toy-Ticket", NexonStore.getTicket());
            } else {
                mHeaders = headers;
            }

            JsonRequest request = new JsonRequest(method, url, mHeaders, params, this, this);
            // A new request queue is created for every call rather than shared.
            Volley.newRequestQueue(NexonStore.getApplicationContext()).add(request);
        }
    }

    /**
     * Create StampApiRequest with sdk/v1.
     *
     * @param method   HttpMethod. GET, POST
     * @param api      api url.
     * @param params   request parameters.
     * @param callback callback instance.
     */
    static void request(int method, String api, Map<String, String> params, Callback callback) {
        // This is the path every request class here uses: version sdk/v1 with the default headers.
        request(method, api, params, "sdk/v1", null, callback);
    }

    /**
     * Create StampApiRequest with specific version and header.
     *
     * @param method   HttpMethod. GET, POST
     * @param api      api url.
     * @param params   request parameters.
     * @param version  Specific version. /{version}/{api}
     * @param headers  request specific headers, can be NULL (default)
     * @param callback callback instance.
     */
    static void request(int method, String api, Map<String, String> params, String version, Map<String, String> headers, Callback callback) {
        try {
            // The instance is not kept; the queued request holds it as listener until a response
            // arrives.
            new StampApiRequest(method, api, params, version, headers, callback);
        } catch (Exception e) {
            Logger.d(TAG, "StampApi exception:" + e.toString());
            StampApiError error = new StampApiError(Constants.ErrorCode.UnknownError.getValue(), e.getMessage(), e.toString());
            if (callback != null) {
                callback.onError(error);
            }
        } catch (java.lang.Error ie) {
            Logger.d(TAG, "StampApi error:" + ie.toString());
            StampApiError error = new StampApiError(Constants.ErrorCode.UnknownError.getValue(), ie.getMessage(), ie.toString());
            if (callback != null) {
                callback.onError(error);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        StampApiError error;
        String responseString = null;

        try {
            // A missing response, or an error delivered with status 200, counts as a network
            // failure. Any other status must carry a JSON body with error_code, error and
            // error_description.
            if (volleyError.networkResponse == null || volleyError.networkResponse.statusCode == 200) {
                error = new StampApiError(Constants.ErrorCode.NetworkError.getValue(), volleyError.getMessage(), volleyError.toString());
            } else {
                responseString = new String(volleyError.networkResponse.data, "utf-8");
                JSONObject jsonObject = new JSONObject(responseString);
                error = new StampApiError(
                        jsonObject.getInt("error_code"),
                        jsonObject.getString("error"),
                        jsonObject.getString("error_description")
                );
            }
        } catch (JSONException je) {
            // A body that is not JSON or lacks one of the three fields ends here as an internal
            // parse error, logged with the raw body.
            Logger.d(TAG, "server response string:" + responseString + "  exception:" + je.toString());
            error = new StampApiError(Constants.ErrorCode.InternalParseError.getValue(), je.getMessage(), je.toString());
        } catch (UnsupportedEncodingException ue) {
            Logger.d(TAG, "server response string:" + responseString + "  exception:" + ue.toString());
            error = new StampApiError(Constants.ErrorCode.InternalParseError.getValue(), ue.getMessage(), ue.toString());
        }

        Logger.d(TAG, "*** [ error response ]:" + error.toString());
        if (callback != null) {
            callback.onError(error);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        Logger.d(TAG, "*** [ response ]:" + response.toString());
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    public interface Callback {
        void onResponse(JSONObject responseJson);

        void onError(StampApiError error);
    }
}
