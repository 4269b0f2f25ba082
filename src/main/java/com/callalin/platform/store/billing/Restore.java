/*
 * Restores a user's purchases in two passes, started on the main thread. First the billing
 * vendor's inventory is turned into transactions and settled. Then the stamp server's restore list
 * is turned into consumed transactions, settled, and handed to the caller. Both passes run their
 * lists through resolve, which pops one transaction, runs it through an Order and recurses from
 * the completion callback, so transactions are processed one after another in list order. The
 * delivery pass starts only after the payment pass reports done, and the caller gets the
 * server-derived list, or an empty list when the server call fails or yields nothing usable.
 */
package com.callalin.platform.store.billing;

import android.os.Handler;
import android.os.Looper;

import com.callalin.platform.store.billing.api.RestoreRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.VendorPurchase;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Restore {
    /**
     * Sentinel default for optInt, so a restore item with no readable tx_status can be told apart
     * from a real status and skipped.
     */
    private static final int EMPTY_INT = -18937;
    /**
     * Only restore items carrying this tx_status become transactions; makeTransactions drops every
     * other status.
     */
    private static final int TX_CONSUMED_STATUS = 30;
    private static final String TAG = Restore.class.getName();

    /**
     * Entry point; callback receives the transactions rebuilt from the server's restore list once
     * both passes have finished.
     */
    static void restore(final String userId, final RestoreCallback callback) {
        // The sequence is posted to the main looper, so the inventory query is started from the
        // main thread whatever thread called restore.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "==================================================");
                Logger.d(TAG, "*** Start to Restore ***");

                // Delivery restore waits for the payment pass, so vendor purchases are settled
                // before the server is asked for its restore list.
                restorePayment(userId, new RestorePaymentCallback() {
                    @Override
                    public void onRestored() {
                        restoreDelivery(userId, callback);
                    }
                });
            }
        });
    }

    /**
     * Converts each owned vendor purchase into a transaction and settles them in order; the
     * callback fires at once when the inventory is empty.
     */
    private static void restorePayment(final String userId, final RestorePaymentCallback callback) {
        BillingVendorManager.getInstance().queryInventory(new BillingVendorManager.IABQueryInventoryCallback() {
            @Override
            public void onResult(List<VendorPurchase> purchases) {
                Logger.d(TAG, "In restorePayment, Restore purchases size:" + purchases.size());
                if (purchases.size() == 0) {
                    callback.onRestored();
                } else {
                    Transaction transaction;
                    LinkedList<Transaction> transactions = new LinkedList<>();
                    for (int i = 0; i < purchases.size(); i++) {
                        VendorPurchase purchase = purchases.get(i);
                        String developerPayload = purchase.getDeveloperPayload();
                        // A purchase whose developer payload yields no stamp id, including a null
                        // or undecodable payload, is treated as a promotion purchase and gets no
                        // stamp id or service payload.
                        String stampId = getStampIdFromPayload(developerPayload);
                        if (Utility.isNullOrEmpty(stampId)) {
                            Logger.e(TAG, "In restorePayment, stampId is null. promotion purchase type!!!");
                            transaction = new Transaction(Transaction.State.PromotionInitialized)
                                    .setProductId(purchase.getSku())
                                    .setUserId(userId)
                                    .setPurchaseData(purchase.getPurchaseData());
                        } else {
                            JSONObject servicePayload = getServicePayloadFromPayload(developerPayload);
                            transaction = new Transaction(Transaction.State.VendorPurchased)
                                    .setProductId(purchase.getSku())
                                    .setStampId(stampId)
                                    .setUserId(userId)
                                    .setServicePayload(servicePayload)
                                    .setPurchaseData(purchase.getPurchaseData());
                        }

                        // Transactions keep inventory order; for example, purchases A (stamped), B
                        // (no stamp) and C (stamped) yield VendorPurchased, PromotionInitialized
                        // and VendorPurchased, processed in that order.
                        transactions.add(transaction);
                    }

                    resolve(transactions, new ResolveCallback() {
                        @Override
                        public void onResolved() {
                            callback.onRestored();
                        }
                    });
                }
            }
        });
    }

    /**
     * Consumes the list destructively: each call pops the head, processes it through an Order and
     * calls itself from onCompleted, so the next transaction starts only after the previous one
     * completes. With three entries this makes four calls, and the last finds the list empty and
     * fires resolveCallback. If an Order never completes, the chain stops there and
     * resolveCallback is never called.
     */
    private static void resolve(final LinkedList<Transaction> transactions, final ResolveCallback resolveCallback) {
        if (transactions == null || transactions.isEmpty()) {
            resolveCallback.onResolved();
        } else {
            Transaction transaction = transactions.pop();
            Order order = new Order(transaction);
            order.process(new Order.ProcessCallback() {
                @Override
                public void onCompleted(Transaction transaction) {
                    Logger.d(TAG, "*** Restored - " + transaction);
                    resolve(transactions, resolveCallback);
                }
            });
        }
    }

    /**
     * Asks the stamp server for the user's restore list; an empty userId comes back through
     * onError, which gives the callback an empty list.
     */
    private static void restoreDelivery(String userId, final RestoreCallback callback) {
        RestoreRequest.request(userId, new StampRestoreCallback(callback));
    }

    /**
     * Base64-decodes the payload, parses it as JSON and reads stamp_id; a missing key, bad
     * encoding or bad JSON is caught and yields null.
     */
    private static String getStampIdFromPayload(String payload) {
        String stampId = null;
        if (payload != null) {
            try {
                String jsonString = Utility.base64DecodeStr(payload);
                JSONObject jsonObject = new JSONObject(jsonString);
                stampId = jsonObject.getString("stamp_id");
            } catch (Exception e) {
                Logger.e(TAG, "In getStampIdFromPayload, exception:" + e.toString());
            }
        }

        return stampId;
    }

    /**
     * Reads service_payload from the decoded payload as a nested JSON string; optString gives an
     * empty string when the key is absent, which fails to parse and yields null.
     */
    private static JSONObject getServicePayloadFromPayload(String payload) {
        JSONObject servicePayload = null;
        if (payload != null) {
            try {
                String jsonString = Utility.base64DecodeStr(payload);
                JSONObject payloadJson = new JSONObject(jsonString);
                Logger.d(TAG, "payloadJson:" + payloadJson);
                String servicePayloadString = payloadJson.optString("service_payload");
                servicePayload = new JSONObject(servicePayloadString);
            } catch (Exception e) {
                Logger.e(TAG, "In getServicePayloadFromPayload, exception:" + e.toString());
            }
        }

        return servicePayload;
    }

    interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }

    private interface RestorePaymentCallback {
        void onRestored();
    }

    private interface ResolveCallback {
        void onResolved();
    }

    /**
     * Bridges the server response to RestoreCallback by turning restore_stamps entries into
     * Consumed transactions.
     */
    private static class StampRestoreCallback implements StampApiRequest.Callback {
        private RestoreCallback callback;

        public StampRestoreCallback(RestoreCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(JSONObject response) {
            final LinkedList<Transaction> transactions = makeTransactions(response);
            if (transactions == null || transactions.size() == 0) {
                callback.onRestored(new LinkedList<Transaction>());
            } else {
                // resolve pops entries as it goes, so it works on a clone and the caller receives
                // the untouched original list.
                Restore.resolve((LinkedList<Transaction>) transactions.clone(), new ResolveCallback() {
                    @Override
                    public void onResolved() {
                        Logger.d(TAG, "==================================================");
                        callback.onRestored(transactions);
                    }
                });
            }
        }

        @Override
        public void onError(StampApiError error) {
            // The error is not passed on; the caller just sees no restored transactions.
            callback.onRestored(new LinkedList<Transaction>());
        }

        /**
         * Skips entries that are not objects or lack an integer tx_status, and keeps only
         * consumed-status entries that produce a transaction; a response without restore_stamps
         * yields an empty list.
         */
        private LinkedList<Transaction> makeTransactions(JSONObject response) {
            LinkedList<Transaction> transactions = new LinkedList<>();

            JSONArray resultInfos = response.optJSONArray("restore_stamps");
            if (resultInfos == null || resultInfos.length() == 0) {
                return transactions;
            }

            for (int i = 0; i < resultInfos.length(); ++i) {
                JSONObject restoreItem = resultInfos.optJSONObject(i);
                if (restoreItem == null) {
                    continue;
                }

                int txStatus = restoreItem.optInt("tx_status", EMPTY_INT);
                if (txStatus == EMPTY_INT) {
                    continue;
                }

                Transaction transaction = null;
                switch (txStatus) {
                    case TX_CONSUMED_STATUS:
                        transaction = makeConsumedStateTransaction(restoreItem);
                        break;
                    default:
                        break;
                }

                if (transaction != null) {
                    transactions.add(transaction);
                }
            }

            return transactions;
        }

        /**
         * Returns null when stamp_id is absent or empty, and makeTransactions then drops the item.
         * product_ids contributes only its first entry, or null if the array is empty.
         * service_payload and stamp_payload are Base64 strings that are decoded and parsed into
         * JSON, and are left null when absent. No user id or purchase data is set here.
         */
        private Transaction makeConsumedStateTransaction(JSONObject restoreItem) {
            Transaction transaction = null;

            Logger.d(TAG, "restoreItem:" + restoreItem);

            String stampId = restoreItem.optString("stamp_id");
            if (Utility.isNullOrEmpty(stampId)) {
                Logger.e(TAG, "In makeConsumedStateTransaction, Purchased Info invalid. info:" + restoreItem);
            } else {
                JSONArray convertedProductIds = restoreItem.optJSONArray("product_ids");

                String productId = null;
                if (convertedProductIds != null && convertedProductIds.length() > 0) {
                    productId = convertedProductIds.optString(0, null);
                }

                JSONObject servicePayload = null;
                String servicePayloadString = restoreItem.optString("service_payload");
                if (Utility.isNotEmpty(servicePayloadString)) {
                    String decodedServicePayloadString = Utility.base64DecodeStr(servicePayloadString);
                    servicePayload = Utility.toJSONObject(decodedServicePayloadString);
                }

                JSONObject stampParameters = null;
                String stampPayloadString = restoreItem.optString("stamp_payload");
                if (Utility.isNotEmpty(stampPayloadString)) {
                    String decodedStampPayloadString = Utility.base64DecodeStr(stampPayloadString);
                    stampParameters = Utility.toJSONObject(decodedStampPayloadString);
                }

                transaction = new Transaction(Transaction.State.Consumed)
                        .setProductId(productId)
                        .setStampId(stampId)
                        .setServicePayload(servicePayload)
                        .setStampParameters(stampParameters);

                Logger.d(TAG, "restore Transaction info:" + transaction);
            }

            return transaction;
        }
    }
}
