/*
 * Asks the server to cancel the transaction's stamp with reason "user_cancel". A response marks
 * the transaction Canceled and moves to OrderCompleteState, and an error is stored on the
 * transaction and leads to OrderFailState.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.CancelRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;

import org.json.JSONObject;

class OrderCancelState extends OrderState {
	private static final String TAG = OrderCancelState.class.getName();

	@Override
	void process(final Order order) {
		final Transaction transaction = order.getTransaction();
		Logger.d(TAG,"[Billing#" + order.getLoggerSerialNumber() + "]");

		CancelRequest.request(transaction.getStampId(), "user_cancel", "canceled by user",
		new StampApiRequest.Callback() {
			@Override
			public void onResponse(JSONObject response) {
				// The response body is not read; any successful reply counts as cancelled.
				transaction.setState(Transaction.State.Canceled);
				order.setOrderState(new OrderCompleteState());
			}

			@Override
			public void onError(StampApiError error) {
				transaction.setError(error);
				order.setOrderState(new OrderFailState());
			}
		});
	}
}
