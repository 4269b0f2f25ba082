/*
 * Server-side consume step. Sends the stamp id with a consume type, and on a valid reply stores
 * the stamp token and product id, sets the completion state and moves on. Three protected hooks
 * supply the type, completion state and next state, by default "normal", Consumed and
 * OrderVendorPostConsumeState. A missing field or a request error ends in OrderFailState.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.ConsumeRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderConsumeState extends OrderState {
	private static final String TAG = OrderConsumeState.class.getName();

    public static final String CONSUME_TYPE_NORMAL = "normal";
    public static final String CONSUME_TYPE_RESTORE = "restore";

    protected class ConsumeCallback implements StampApiRequest.Callback {
        private Order order;

        public ConsumeCallback(Order order) {
            this.order = order;
        }

        @Override
        public void onResponse(JSONObject response) {
            final Transaction transaction = order.getTransaction();

            String stampToken = response.optString("stamp_token");
            // Only the first element is used, so {"stamp_token":"t","product_id":["p1","p2"]}
            // gives productId "p1". A missing key leaves productId null and an empty array gives
            // "", and both fail the check below.
            JSONArray productIdArr = response.optJSONArray("product_id");
            String productId = null;
            if(productIdArr != null){
                productId = productIdArr.optString(0);
            }

            if (!Utility.isNullOrEmpty(stampToken) && !Utility.isNullOrEmpty(productId)) {
                transaction.setStampToken(stampToken);
                transaction.setProductId(productId);
                // Set before setOrderState, because that call logs the transaction and runs the
                // next state immediately.
                transaction.setState(getCompletionState());
                order.setOrderState(getNextOrderState());
            } else {
                Logger.e(TAG, "token or productId shouldn't be null  token:" + stampToken + ", productId:" + productId);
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

    protected OrderState getNextOrderState() {
        return new OrderVendorPostConsumeState();
    }

    protected Transaction.State getCompletionState() {
        return Transaction.State.Consumed;
    }

    protected String getConsumeType() {
        return CONSUME_TYPE_NORMAL;
    }

	@Override
	void process(Order order) {
		Transaction transaction = order.getTransaction();
		Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server consume");
		ConsumeRequest.request(transaction.getStampId(), getConsumeType(), new ConsumeCallback(order));
	}
}
