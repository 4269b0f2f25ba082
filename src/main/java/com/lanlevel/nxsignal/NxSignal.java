/*
 * Exposes the SDK's public static API and also acts as a broadcast receiver. start checks its
 * arguments and then sets up logging, storage, configuration, generated values, event and error
 * handling, and finally the activity manager; the other calls rely on that state. Each report
 * method builds a parameter map with fixed keys and ends in reportCustomEvent, which hands the
 * event to the activity manager's queue. Revenue reporting reads the purchase JSON from the
 * receipt intent, finds the matching SKU JSON in the details bundle, and turns the micro-unit
 * price into a number. Broadcasts are forwarded to the adapter manager.
 */
package com.lanlevel.nxsignal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEventManager;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxErrorHandler;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.storage.NxDatabase;
import com.lanlevel.nxsignal.storage.NxPersistentStorage;
import com.lanlevel.nxsignal.storage.NxStorage;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NxSignal extends BroadcastReceiver {
    private static final String TAG = "NxSignal";

    /**
     * Starts up Nx Signal SDK for tracking events.
     *
     * @param mainActivity  main Activity or Service that should keep track of the lifecycle using
     *                      {@link android.app.Application.ActivityLifecycleCallbacks}. When in doubt,
     *                      use the main Activity of the game.
     * @param apiKey        API key for this application. Can be NULL, in this case an API key will
     *                      be built based on the game ID found in the options (if it was there) or
     *                      in the configuration file.
     * @param signalOptions signal options. Should not be NULL, or if it is, an exception is thrown.
     */
    public static void start(Activity mainActivity, String apiKey, NxSignalOptions signalOptions) {
        if (signalOptions == null) {
            NxLogger.fatal(TAG, "[start] Signal Options parameter cannot be null!");
            throw new IllegalArgumentException("Signal Options parameter cannot be null!");
        }

        // Logging is configured before the activity check, so that check's fatal message already
        // follows the chosen level and console setting.
        NxLogger.setCurrentLogLevelFromString(signalOptions.getLogLevel());
        NxLogger.setIsOutputLoggingToConsole(signalOptions.isOutputLoggingToConsole());

        NxLogger.setEnvironment(signalOptions.getEnvironment());

        if (mainActivity == null) {
            NxLogger.fatal(TAG, "[start] Activity mainActivity can not be null!");
            throw new NullPointerException("Activity mainActivity can not be null!");
        }

        // The three storage singletons are set up from the activity before the configuration
        // manager, which is set up next.
        NxDatabase.getInstance().setup(mainActivity.getApplicationContext());
        NxPersistentStorage.getInstance().setup(mainActivity);
        NxStorage.getInstance().setup(mainActivity);

        NxConfigurationManager.getInstance().setup(signalOptions);

        // A configuration that did not load stops start here, before any event or adapter setup.
        if (!NxConfigurationManager.getInstance().isReady()) {
            NxLogger.fatal(TAG, "[start] Configuration Manager is not ready, configuration was not loaded! " +
                    "This usually means that a valid gameId was not found neither in the config nor in the options.");
            throw new IllegalArgumentException("Configuration Manager is not ready, configuration was not loaded! " +
                    "This usually means that a valid gameId was not found neither in the config nor in the options.");
        }

        // Without a caller-supplied key, the key is the lowercase hex MD5 of the fixed prefix
        // joined to the configured app id; an app id of "123" hashes the string "toy.123".
        if (apiKey == null) {
            String appId = NxConfigurationManager.getInstance().getConfiguration().getAnalyticsConfiguration().getAppId();
            if (NxUtils.isNullOrEmptyString(appId)) {
                NxLogger.fatal(TAG, "[start] API Key is null and a default one could not be generated " +
                        "(gameId in option and config is null or empty)!");
                throw new IllegalArgumentException("API Key is null and a default one could not be generated " +
                        "(gameId in option and config is null or empty)!");
            }
            apiKey = NxUtils.md5("toy." + appId).toLowerCase();
        }

        NxSDKGeneratedValues.getInstance().setup(mainActivity, apiKey, signalOptions);
        NxEventManager.getInstance().setup(mainActivity);

        // getEnvironment reads the activity manager's current options, and its setup, which stores
        // signalOptions, runs only on the following line.
        NxErrorHandler.getInstance().setup(NxActivityManager.getInstance().getEnvironment(),
                NxConfigurationManager.getInstance().getConfiguration().getAnalyticsConfiguration());

        // Run last, so lifecycle callbacks and adapters are wired only after every other service
        // has been set up.
        NxActivityManager.getInstance().setup(mainActivity, apiKey, signalOptions);
    }

    public static void setOptions(NxSignalOptions signalOptions) {
        // A null argument throws; from a valid one, only the console-logging flag is applied by
        // the activity manager.
        if (signalOptions == null) {
            NxLogger.fatal(TAG, "[setOptions] NxSignalOptions option can not be null!!!");
            throw new NullPointerException("NxSignalOptions option can not be null!!!");
        }

        NxActivityManager.getInstance().setOptions(signalOptions);
    }

    public static void setGlobalDefaultValues(Map<String, Object> fieldDefaultValues) {
        // Null values are dropped with a warning and the map replaces all earlier defaults.
        NxActivityManager.getInstance().setFieldDefaultValues(fieldDefaultValues);
    }

    public static Map<String, Object> getGlobalDefaultValues() {
        return NxActivityManager.getInstance().getOverwriteParameters();
    }

    public static void setNPSN(String NPSN) {
        // A non-null NPSN is stored and then reported as an sdk_login_f event with no parameters;
        // null only logs a warning.
        if (NPSN != null) {
            NxActivityManager.getInstance().setNPSN(NPSN);
            reportCustomEvent("sdk_login_f", new HashMap<String, Object>(), null);
        } else {
            NxLogger.warn(TAG, "[setNPSN] Tried to set null npsn");
        }
    }

    public static void reportLaunchEvent(NxLaunchType launchType) {
        reportLaunchEvent(launchType, null);
    }

    public static void reportLaunchEvent(NxLaunchType launchType, Map<String, Object> customParameters) {
        NxLogger.verbose(TAG, "[reportLaunchEvent] Function called.");

        // Manual launch reports are ignored while auto-tracking is on, because onResumeUpdate
        // already sends launch_f events.
        if (NxActivityManager.getInstance().getOptions().isAutoTrackLaunchEvents()) {
            NxLogger.warn(TAG, "[reportLaunchEvent] Auto-tracking of launch events already occurring. Ignoring manual launch event calls.");
            return;
        }

        // The caller's map is copied so it is never modified; launch_type then overwrites any
        // custom key of the same name.
        Map<String, Object> eventParameters = (customParameters != null ? new HashMap<String, Object>(customParameters) : new HashMap<String, Object>());
        eventParameters.put("launch_type", launchType.toString());

        reportCustomEvent("launch_f", eventParameters, null);
    }

    public static void reportRevenue(Bundle skuDetails, Intent receipt) {
        reportRevenue(skuDetails, receipt, null);
    }

    public static void reportRevenue(Bundle skuDetails, Intent receipt, Map<String, Object> customParameters) {
        NxLogger.verbose(TAG, "[reportRevenue] Function called.");
        if (skuDetails == null) {
            NxLogger.error(TAG, "[reportRevenue] Bundle SKUs is null. Dropping revenue event.");
            return;
        }

        if (receipt == null) {
            NxLogger.error(TAG, "[reportRevenue] Intent receipt is null. Dropping revenue event.");
            return;
        }

        // The receipt's productId must have a matching SKU entry in the bundle, otherwise the
        // event is dropped.
        if (!receiptDataMatchesSkuDetails(receipt, skuDetails)) {
            NxLogger.error(TAG, "[reportRevenue] Provided Bundle of skuDetails did not match what was in the Intent receipt data. Dropping revenue event.");
            return;
        }

        // Tracks which key is being read, so the catch can name it; if the SKU JSON has no price,
        // the log names "price".
        String expectedJsonKey = "";

        try {
            // This and getSkuDetailsJson can return null, but receiptDataMatchesSkuDetails has
            // just succeeded on the same inputs, so both objects exist here.
            JSONObject inAppPurchaseDataJSON = getInAppPurchaseDataJson(receipt);

            expectedJsonKey = "productId";
            String productId = inAppPurchaseDataJSON.getString("productId");
            JSONObject skuDetailsJson = getSkuDetailsJson(productId, skuDetails);

            expectedJsonKey = "price";
            String price = skuDetailsJson.getString("price");
            expectedJsonKey = "price_currency_code";
            String priceLocale = skuDetailsJson.getString("price_currency_code");
            expectedJsonKey = "orderId";
            String orderId = inAppPurchaseDataJSON.getString("orderId");

            Map<String, Object> eventParameters = new HashMap<>();
            eventParameters.put("store_id", "Google Play");
            eventParameters.put("payment_type", "currency");
            eventParameters.put("displayed_price", price);
            eventParameters.put("price_locale", priceLocale);
            eventParameters.put("iap_sku", productId);
            eventParameters.put("receipt_id", orderId);

            // Custom parameters are applied after the fixed keys, so a custom store_id or iap_sku
            // replaces the value built above.
            if (customParameters != null) {
                eventParameters.putAll(customParameters);
            }

            Map<String, Object> extras = new HashMap<>();
            extras.put("nx_revenue_sku_details", skuDetails);
            extras.put("nx_revenue_receipt", receipt);

            // The amount of money spent is expressed in micro units
            double numericPrice = Double.parseDouble(skuDetailsJson.getString("price_amount_micros")) / 1000000;

            extras.put("numeric_price", numericPrice);

            reportCustomEvent("purchase_f", eventParameters, extras);
        } catch (JSONException ex) {
            NxLogger.error(TAG, "[reportRevenue] Error extracting value from JSONObject with key " +
                    expectedJsonKey + " Dropping revenue event.");
        }
    }

    /**
     * Starts from a copy of the generated parameters, removes the identifiers and the signature,
     * and adds the current session id.
     */
    public static Map<String, Object> getClientMetadata() {
        Map<String, Object> clientMetadata = new HashMap<>(NxSDKGeneratedValues.getInstance().getParameters());
        clientMetadata.remove("signature");
        clientMetadata.remove("nexon_device_id");
        clientMetadata.remove("toy_service_id");
        clientMetadata.remove("npsn");
        clientMetadata.remove("env");
        clientMetadata.put("session_id", NxSDKGeneratedValues.getInstance().getSessionId());
        return clientMetadata;
    }

    public static String getJsonClientMetadata() {
        Map<String, Object> clientMetadata = getClientMetadata();
        // JSONObject serialises the same map that getClientMetadata returns.
        return new JSONObject(clientMetadata).toString();
    }

    /**
     * Returns false when any step fails: no purchase data, no productId in it, or no SKU entry
     * with that id. Because getSkuDetailsJson already matches case-insensitively, the final
     * comparison holds whenever an entry was found.
     */
    private static boolean receiptDataMatchesSkuDetails(Intent receipt, Bundle skuDetails) {
        JSONObject inAppPurchaseDataJSON = getInAppPurchaseDataJson(receipt);

        String inAppPurchaseDataProductId = null;
        String skuDetailsProductId = null;

        if (inAppPurchaseDataJSON != null) {
            try {
                inAppPurchaseDataProductId = inAppPurchaseDataJSON.getString("productId");
            } catch (JSONException ex) {
                NxLogger.error(TAG, "[receiptDataMatchesSkuDetails] JSONObject of Intent receipt " +
                        "has no productId. " + ex.getLocalizedMessage());
            }
        }

        if (inAppPurchaseDataProductId != null) {
            JSONObject skuDetailsJson = getSkuDetailsJson(inAppPurchaseDataProductId, skuDetails);

            if (skuDetailsJson != null) {
                try {
                    skuDetailsProductId = skuDetailsJson.getString("productId");
                } catch (JSONException ex) {
                    NxLogger.error(TAG, "[receiptDataMatchesSkuDetails] JSONObject of retrieved " +
                            "sku from Bundle has no productId. " + ex.getLocalizedMessage());
                }
            }
        }

        return (inAppPurchaseDataProductId != null && skuDetailsProductId != null &&
                inAppPurchaseDataProductId.equalsIgnoreCase(skuDetailsProductId));
    }

    private static JSONObject getInAppPurchaseDataJson(Intent receipt) {
        // Returns null if the extra is missing; an unparsable string is logged and also yields
        // null.
        String inAppPurchaseDataString = receipt.getStringExtra("INAPP_PURCHASE_DATA");
        if (inAppPurchaseDataString == null) {
            NxLogger.error(TAG, "[getInAppPurchaseDataJson] Intent receipt has no INAPP_PURCHASE_DATA");
            return null;
        }

        JSONObject inAppPurchaseDataJSON = null;
        try {
            inAppPurchaseDataJSON = new JSONObject(inAppPurchaseDataString);
        } catch (JSONException ex) {
            NxLogger.error(TAG, "[getInAppPurchaseDataJson] Error converting receipt string to JSONObject.");
        }
        return inAppPurchaseDataJSON;
    }

    /**
     * Entries that do not parse or have no productId are logged and skipped, and the first
     * matching entry wins; for example, with entries "a" and "A", a search for "A" returns the
     * entry for "a".
     */
    private static JSONObject getSkuDetailsJson(String productId, Bundle skuDetails) {
        ArrayList<String> skuDetailsList = skuDetails.getStringArrayList("DETAILS_LIST");

        if (skuDetailsList == null) {
            NxLogger.error(TAG, "[getSkuDetailsJson] SKUs bundle has no DETAILS_LIST array list.");
            return null;
        }

        // Cycle through the SKU JSON strings to find the one for the purchased product.
        // The product id comparison is case insensitive.
        JSONObject result = null;
        for (String skuDetailsJsonString : skuDetailsList) {
            try {
                JSONObject candidate = new JSONObject(skuDetailsJsonString);
                if (candidate.getString("productId").equalsIgnoreCase(productId)) {
                    result = candidate;
                    break;
                }
            } catch (JSONException ex) {
                NxLogger.error(TAG, "[getSkuDetailsJson] Error converting SKU string to JSONObject.");
            }
        }

        if (result == null) {
            NxLogger.error(TAG, "[getSkuDetailsJson] SKUs bundle did not have any products that matched product ID " + productId);
        }
        return result;
    }

    public static void reportEconEvent(NxSignalEconType econType, String currencyName, Long quantity, Long totalAmount, String itemID, String action, String target, Map<String, Object> customParameters) {
        NxLogger.verbose(TAG, "[reportEconEvent] Function called.");

        // The caller's map is copied first; the fixed econ keys written below overwrite custom
        // keys with the same names.
        Map<String, Object> eventParameters = (customParameters != null ? new HashMap<String, Object>(customParameters) : new HashMap<String, Object>());

        // A null type drops the event, while quantity, totalAmount, currencyName and itemID are
        // stored even when null.
        if (econType == null) {
            NxLogger.error(TAG, "[reportEconEvent] Economy type given is not handled.");
            return;
        }

        eventParameters.put("econ_type", econType.toString());
        eventParameters.put("virtual_currency_type", currencyName);
        eventParameters.put("virtual_currency_amount", quantity);
        eventParameters.put("virtual_currency_balance", totalAmount);
        eventParameters.put("source", itemID);

        // action and target are added only when given, so a null value never replaces a custom key
        // of that name.
        if (action != null) {
            eventParameters.put("action", action);
        }

        if (target != null) {
            eventParameters.put("target", target);
        }

        reportCustomEvent("econ_f", eventParameters, null);
    }

    public static void reportCustomEvent(String eventName, Map<String, Object> eventParameters, Map<String, Object> extras)
    {
        // eventType cannot be null, meanwhile customParameters can, so put a reject gate here
        if (eventName == null || eventName.isEmpty()) {
            NxLogger.error(TAG, "[reportCustomEvent] Event type is null or an empty string. Dropping custom event.");
            return;
        }

        NxActivityManager.getInstance().sendEvent(eventName, eventParameters, extras);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Forwards every broadcast to the adapter manager through the activity manager's static
        // hook.
        NxActivityManager.onReceive(context, intent);
    }

    /**
     * This method allows to send a custom event with the custom callback parameters to Adjust.
     * @param eventToken
     *                  This parameter represents the token of the event that is going to be sent
     * @param callbackValues
     *                  This parameter represents the callback values of the event that is going to be sent
     * */
    public static void sendAdjustEventWithCallbackValues(String eventToken, Map callbackValues) {
        // Has no effect when start did not load an Adjust adapter.
        NxActivityManager.getInstance().sendAdjustEventWithCallbackValues(eventToken, callbackValues);
    }
}
