/*
 * Server-side purchase check. Sends the stamp id and the vendor purchase data, and a reply
 * carrying stamp_id marks the transaction Purchased and moves to OrderVendorPreConsumeState. Any
 * error ends in OrderFailState. For three error codes the product is first consumed at the vendor,
 * and the step does not wait for that result.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.PurchaseRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONException;
import org.json.JSONObject;

class OrderPurchaseState extends OrderState {
	private static final String TAG = OrderPurchaseState.class.getName();

    private class PurchaseCallback implements StampApiRequest.Callback {
        private Order order;

        public PurchaseCallback(Order order) {
            this.order = order;
        }

        @Override
        public void onResponse(JSONObject response) {
            Transaction transaction = order.getTransaction();

            String stampId = response.optString("stamp_id");
            // A missing stamp_id comes back as "" from optString and fails here like an empty one.
            if (Utility.isNullOrEmpty(stampId)) {
                Logger.e(TAG, "stampId shouldn't be null  stampId:" + stampId);
                transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                order.setOrderState(new OrderFailState());
            } else {
                transaction.setStampId(stampId);
                transaction.setState(Transaction.State.Purchased);
                order.setOrderState(new OrderVendorPreConsumeState());
            }
        }

        @Override
        public void onError(StampApiError error) {
            Transaction transaction = order.getTransaction();

            // Covers AlreadyConsumedReceipt, PurchaseCanceled and InvalidTransactionFlow. The null
            // callback means the consume result is neither awaited nor checked, and the error and
            // fail state follow in every case.
            if (shouldForceConsume(error.getCode())) {
                String productId = getProductIdFromPurchaseData(transaction.getPurchaseData());
                BillingVendorManager.getInstance().consumeProduct(productId, null);
                Logger.d(TAG, "receipt is invalid. force consume completed. productId:" + productId);
            }

            transaction.setError(error);
            order.setOrderState(new OrderFailState());
        }

        /**
         * Treats the purchase data as Base64-encoded JSON and reads "product_id" from it. Returns
         * null when the decoded text is not valid JSON and "" when the key is missing.
         */
        private String getProductIdFromPurchaseData(String base64PurchaseData) {
            String productId = null;
            String purchaseData = Utility.base64DecodeStr(base64PurchaseData);
            JSONObject responseObject = null;

            try {
                responseObject = new JSONObject(purchaseData);
                productId = responseObject.optString("product_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return productId;
        }

        private boolean shouldForceConsume(int errorCode) {
            return (errorCode == Constants.ErrorCode.AlreadyConsumedReceipt.getValue()) ||
                    (errorCode == Constants.ErrorCode.PurchaseCanceled.getValue()) ||
                    (errorCode == Constants.ErrorCode.InvalidTransactionFlow.getValue());
        }
    }

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server purchase");

        PurchaseRequest.request(transaction.getStampId(), transaction.getPurchaseData(), new PurchaseCallback(order));
    }
}
