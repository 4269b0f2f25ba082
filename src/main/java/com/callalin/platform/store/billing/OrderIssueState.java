/*
 * Server-side issue step. A store that is not initialized fails at once with a not-initialized
 * error. Otherwise the step sends user, product, client id, meta, service payload, stamp
 * parameters and the issue type. A reply with both stamp_id and payload stores them, sets the
 * completion state and moves on; a reply missing either, or a request error, leads to
 * OrderFailState. The protected hooks default to "normal", Issued and OrderVendorPurchaseState.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.api.IssueRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONObject;

class OrderIssueState extends OrderState {
	private static final String TAG = OrderIssueState.class.getName();

    private class IssueCallback implements StampApiRequest.Callback {
        private Order order;

        public IssueCallback(Order order) {
            this.order = order;
        }

        @Override
        public void onResponse(JSONObject response) {
            Transaction transaction = order.getTransaction();

            String stampId = response.optString("stamp_id");
            // optString returns "" for a missing key, so the emptiness check below catches both
            // missing and empty fields.
            String payload = response.optString("payload");

            if (!Utility.isNullOrEmpty(stampId) && !Utility.isNullOrEmpty(payload)) {
                transaction.setPayload(payload);
                transaction.setStampId(stampId);
                transaction.setState(getCompletionState());
                order.setOrderState(getNextOrderState());
            } else {
                Logger.e(TAG, "stampId or developerPayload shouldn't be null  stampId:" + stampId + ", developerPayload:" + payload);
                transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                order.setOrderState(new OrderFailState());
            }
        }

        @Override
        public void onError(StampApiError error) {
            Transaction transaction = order.getTransaction();

            transaction.setError(error);
            order.setOrderState(new OrderFailState());
        }
    }

    public static final String ISSUE_TYPE_NORMAL = "normal";
    public static final String ISSUE_TYPE_PROMOTION = "promotion";

    protected OrderState getNextOrderState() {
        return new OrderVendorPurchaseState();
    }

    protected Transaction.State getCompletionState() {
        return Transaction.State.Issued;
    }

    protected String getIssueType() {
        return ISSUE_TYPE_NORMAL;
    }

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to issue request");

        // Checked before any request, so no network call is made when the store is not ready.
        if (!NexonStore.isInitialized()) {
            Error error = Error.createError(Constants.ErrorCode.BillingIabNotInitializedError);
            transaction.setError(error);
            order.setOrderState(new OrderFailState());
        } else {
            String uid = transaction.getUserId();
            String productId = transaction.getProductId();
            String clientId = NexonStore.getClientId();
            String meta = transaction.getMeta();
            String servicePayload = transaction.getServicePayload();
            JSONObject stampParams = transaction.getStampParameters();

            IssueRequest.request(uid, productId, clientId, meta, servicePayload, stampParams, getIssueType(),
                    new IssueCallback(order));
        }

    }
}
