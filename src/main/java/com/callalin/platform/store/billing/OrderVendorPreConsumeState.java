/*
 * Consumes the product at the billing vendor before the server consume. On success the transaction
 * becomes VendorPreConsumed and the order moves to OrderConsumeState; on failure the vendor error
 * code is wrapped in an Error and the order goes to OrderFailState. OrderPurchaseState leads here
 * once the server accepts the purchase.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;

class OrderVendorPreConsumeState extends OrderState {
	private static final String TAG = OrderVendorPreConsumeState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor-consume in Android In-App Billing");

        BillingVendorManager.getInstance().consumeProduct(transaction.getProductId(), new BillingVendorManager.IABConsumeCallback() {
            @Override
            public void onSuccess() {
                transaction.setState(Transaction.State.VendorPreConsumed);
                order.setOrderState(new OrderConsumeState());
            }

            @Override
            public void onFailed(Constants.ErrorCode errorCode) {
                Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Vendor consume failure - errorCode:" + errorCode.getValue() + ", errorMsg:" + errorCode.getMessage());
                transaction.setError(Error.createError(errorCode));
                order.setOrderState(new OrderFailState());
            }
        });
    }
}
