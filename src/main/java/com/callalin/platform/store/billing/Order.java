/*
 * Drives one billing transaction through a chain of OrderState objects. process picks the first
 * state from the transaction's state, and each state's process calls setOrderState with the next
 * one. Every change passes through BreakPoint.checkContinue before the state runs. The
 * ProcessCallback fires once a completed state is reached.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import com.callalin.platform.store.internal.LogSender;

class Order {
	private static final String TAG = Order.class.getName();

	private Transaction transaction;
	private OrderState orderState;
	private ProcessCallback processCallback;

	/**
	 * Shared by all orders and starts at 1111, so the first Order logs as Billing#1111 and the
	 * next as #1112.
	 */
	private static Integer g_serialNumberCounter = 1111;
	private Integer loggerSerialNumber;
	private Activity activity;

	interface ProcessCallback {

		/**
		 * 해당 거래가 처리된 결과를 출력하는 함수
		 * @param transaction 서버로 전달한 거래의 상태를 관리하는 객체
		 */
		void onCompleted(Transaction transaction);
	}

	Order(Transaction transaction) {
		this.transaction = transaction;
		this.loggerSerialNumber = generateSerialNumber();
	}

	/**
	 * Only Initialized, PromotionInitialized, VendorPurchased and Consumed have a starting state.
	 * Any other state stores an invalid-state error and goes to OrderFailState.
	 */
	void process(ProcessCallback callback) {
		Logger.d(TAG, "==================================");

		processCallback = callback;

		// Start Order Workflow, Set order state by Current Transaction State
		switch (transaction.getState()) {
			case Initialized:
				setOrderState(new OrderVendorCheckState());
				break;
			case PromotionInitialized:
				setOrderState(new OrderPromotionVendorCheckState());
				break;
			case VendorPurchased:
				setOrderState(new OrderPurchaseState());
				break;
			case Consumed:
				setOrderState(new OrderRefreshTokenState());
				break;
			default:
				Logger.e(TAG, "In process, transaction state not matched. state:" + transaction.getState());
				Error error = Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError);
				transaction.setError(error);
				setOrderState(new OrderFailState());
				break;
		}
	}

	void setOrderState(OrderState newOrderState) {
		final Order order = this;
		orderState = newOrderState;

		BreakPoint.checkContinue(orderState.getClass().getSimpleName(), isCompletedOrderState(orderState),
				new BreakPoint.ActionCallback() {
					@Override
					public void onContinued(Error error) {
						// A break-point error replaces the requested state with
						// OrderCompleteState, so the requested state never runs and the order ends
						// with that error.
						if (error != null) {
							transaction.setError(error);
							orderState = new OrderCompleteState();
						}

						processOrderState();

						// state.process may call setOrderState again before it returns, so the
						// field can already hold a later state here. Clearing the callback after
						// use stops it from firing twice across those nested calls.
						if (isCompletedOrderState(orderState) && order.processCallback != null) {
							order.processCallback.onCompleted(transaction);
							order.processCallback = null;
						}
					}
				});
	}

	void processOrderState() {
		// Runs on every call, even when no state is set.
		Processor.willProcess(transaction);
		if (orderState != null) {
			Logger.d(TAG, "--------------------------------");
			Logger.d(TAG, "[Billing#" + getLoggerSerialNumber() + "] " + orderState.getClass().getSimpleName() + " will process.");
			Logger.d(TAG, "[" + transaction + "]");

			LogSender.sendBillingLog(transaction);

			orderState.process(this);
		}
	}

	/**
	 * True only for OrderCompletePaymentState, or for an OrderCompleteState that is not also an
	 * OrderCancelState or OrderFailState. Null and each listed in-progress state give false, so
	 * reaching cancel or fail does not by itself fire the callback.
	 */
	boolean isCompletedOrderState(OrderState state) {
		return state != null &&
				!(state instanceof OrderPromotionVendorCheckState) &&
				!(state instanceof OrderVendorCheckState) &&
				!(state instanceof OrderPromotionIssueState) &&
				!(state instanceof OrderIssueState) &&
				!(state instanceof OrderVendorPurchaseState) &&
				!(state instanceof OrderPurchaseState) &&
				!(state instanceof OrderVendorPreConsumeState) &&
				!(state instanceof OrderRefreshTokenState) &&
				!(state instanceof OrderConsumeState) &&
				!(state instanceof OrderVendorPostConsumeState) &&
				(state instanceof OrderCompletePaymentState ||
						(!(state instanceof OrderCancelState) &&
								!(state instanceof OrderFailState) && state instanceof OrderCompleteState));
	}

	Transaction getTransaction() {
		return transaction;
	}

	Integer getLoggerSerialNumber() {
		return loggerSerialNumber;
	}

	private Integer generateSerialNumber() {
		return g_serialNumberCounter++;
	}

	/**
	 * Null until setActivity is called.
	 */
	Activity getActivity() {
		return activity;
	}

	void setActivity(Activity activity) {
		this.activity = activity;
	}

}
