/*
 * Keeps one shared manager whose setup reads the JSON asset and turns it into an NxConfiguration.
 * setup clears any earlier configuration first, so a failed reload leaves isReady false instead of
 * keeping old values. Other classes read getConfiguration without checking it;
 * NxSDKGeneratedValues.setup is one. So setup must succeed before they run.
 */
package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.storage.NxStorage;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the SDK's configuration file from the app's assets (NxStorage must be set up first). The
 * game id of the options, when given, takes the place of the file's app_id. The configuration is
 * ready only when the file was read and an app id was found.
 */
public class NxConfigurationManager {
    private static final String TAG = "NxConfigurationManager";
    private static final String CONFIGURATION_FILE = "NxSignalConfig.json";

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still share one
     * manager.
     */
    private static NxConfigurationManager sharedInstance = null;

    private NxConfiguration configuration;

    public static synchronized NxConfigurationManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxConfigurationManager();
        }
        return sharedInstance;
    }

    public void setup(NxSignalOptions signalOptions) {
        // Cleared first, so each early return below leaves the manager not ready.
        configuration = null;
        // A null body is taken to mean the asset is missing.
        String fileBody = NxStorage.getInstance().loadStringFromAsset(CONFIGURATION_FILE);
        if (fileBody == null) {
            NxLogger.error(TAG, "[setup] Configuration file %s not found.", CONFIGURATION_FILE);
            return;
        }
        try {
            JSONObject json = new JSONObject(fileBody);

            // getJSONObject throws JSONException when analytics is absent or not an object. The
            // catch below handles it and the configuration stays null.
            JSONObject analytics = json.getJSONObject("analytics");
            String appId = signalOptions.getGameId();
            if (NxUtils.isNullOrEmptyString(appId)) {
                // With a null fallback, a missing app_id yields null, so the check below covers
                // both absent and empty ids.
                appId = analytics.optString("app_id", null);
            }
            if (NxUtils.isNullOrEmptyString(appId)) {
                NxLogger.error(TAG, "[setup] No game id in the options nor app_id in %s.", CONFIGURATION_FILE);
                return;
            }
            Map<String, String> urls = new HashMap<>();
            // Each key becomes an environment name that NxAnalyticsConfiguration.getApiServerUrl
            // can later look up.
            JSONObject urlsJson = analytics.getJSONObject("api_server_urls");
            for (Iterator<String> keys = urlsJson.keys(); keys.hasNext(); ) {
                String environment = keys.next();
                urls.put(environment, urlsJson.getString(environment));
            }

            Map<String, NxAdapterConfiguration> adapters = new HashMap<>();
            JSONObject adaptersJson = json.getJSONObject("adapters");
            // Each adapter entry needs all six keys below plus flush_trigger_events. One missing
            // or mistyped key throws and discards the whole configuration, not just that adapter.
            for (Iterator<String> keys = adaptersJson.keys(); keys.hasNext(); ) {
                String identifier = keys.next();
                JSONObject adapter = adaptersJson.getJSONObject(identifier);
                // A fresh set per adapter, so a trigger name repeated in the array counts once.
                Set<String> triggers = new HashSet<>();
                JSONArray triggersJson = adapter.getJSONArray("flush_trigger_events");
                for (int i = 0; i < triggersJson.length(); i++) {
                    triggers.add(triggersJson.getString(i));
                }
                adapters.put(identifier, new NxAdapterConfiguration(
                        adapter.getBoolean("enabled"),
                        adapter.getInt("max_events_per_batch_send"),
                        adapter.getInt("event_storage_limit"),
                        adapter.getInt("number_of_events_in_queue_flush_threshold"),
                        adapter.getInt("send_cooldown"),
                        adapter.getLong("time_till_batch_sending_to_server"),
                        triggers));
            }

            // Built only after every section parsed, so an error anywhere leaves isReady false.
            configuration = new NxConfiguration(new NxAnalyticsConfiguration(appId, urls), adapters);
            NxLogger.verbose(TAG, "[setup] Configuration loaded for app %s.", appId);
        } catch (JSONException ex) {
            NxLogger.error(TAG, "[setup] Error reading %s: %s", CONFIGURATION_FILE, ex.getMessage());
        }
    }

    public boolean isReady() {
        return configuration != null;
    }

    /**
     * Null until a setup succeeds; check isReady before chaining calls on it.
     */
    public NxConfiguration getConfiguration() {
        return configuration;
    }
}
