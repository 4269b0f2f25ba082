/*
 * A shared store of values that describe the current session, player, app and device. Every
 * instance method is synchronized, so setters and getParameters do not interleave across threads.
 * setup must run after the configuration has loaded, since it reads the app id with no null check.
 * It also stores the activity that getOrCreatePlatformDeviceIdInfo needs. Device ids are kept in
 * NxPersistentStorage and outlive a session, while sessionId is replaced on each setup.
 */
package com.lanlevel.nxsignal.event;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.storage.NxPersistentStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The values the SDK adds to every event: ids of the device, the player and the session, and a
 * description of the app and the device. The nexon device id is made once and kept between runs.
 */
public class NxSDKGeneratedValues {
    private static final String TAG = "NxSDKGeneratedValues";
    private static final String KEY_NEXON_DEVICE_ID = "nexon_device_id";
    private static final String KEY_PLATFORM_DEVICE_ID = "platform_device_id";

    private static NxSDKGeneratedValues sharedInstance = null;

    private Activity activity;
    private String sessionId;
    private String npsn;
    private String developerPlayerId;
    private String serviceId;
    private String environment;
    private String appVersion;
    private NxPlatformDeviceIdInfo platformDeviceIdInfo;

    public static synchronized NxSDKGeneratedValues getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxSDKGeneratedValues();
        }
        return sharedInstance;
    }

    /**
     * Starts a new session. NxPersistentStorage and the configuration must be set up first.
     */
    public synchronized void setup(Activity activity, String apiKey, NxSignalOptions signalOptions) {
        this.activity = activity;
        // A new random id on every setup call. createEvent stamps it on each event as session_id.
        this.sessionId = UUID.randomUUID().toString();
        this.environment = signalOptions.getEnvironment();
        // Precondition: NxConfigurationManager must be ready, because getConfiguration returns
        // null otherwise and this chain throws NullPointerException.
        this.serviceId = NxConfigurationManager.getInstance().getConfiguration().getAnalyticsConfiguration().getAppId();
        // Reset so the next lookup queries the system again, through the new activity.
        this.platformDeviceIdInfo = null;
        try {
            // If the package lookup fails, appVersion keeps its previous value. When it had none,
            // it stays null and is left out of event parameters.
            this.appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            NxLogger.error(TAG, "[setup] Package %s not found.", activity.getPackageName());
        }
    }

    public synchronized void storeNPSN(String npsn) {
        // setup never clears this, so it carries over into later sessions until replaced.
        this.npsn = npsn;
    }

    public synchronized void storeDeveloperPlayerId(String developerPlayerId) {
        this.developerPlayerId = developerPlayerId;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized String getOrCreateNexonDeviceId() {
        NxPersistentStorage storage = NxPersistentStorage.getInstance();
        String id = storage.getString(KEY_NEXON_DEVICE_ID);
        // Null means nothing was ever stored, so only the first call creates and saves an id.
        // Later calls, and later runs, read the same one.
        if (id == null) {
            id = UUID.randomUUID().toString();
            storage.putString(KEY_NEXON_DEVICE_ID, id);
        }
        return id;
    }

    /**
     * The system's Android id; where the system has none, an id made once and kept.
     */
    public synchronized NxPlatformDeviceIdInfo getOrCreatePlatformDeviceIdInfo() {
        // Cached until the next setup, so only the first call per session asks the system.
        if (platformDeviceIdInfo == null) {
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // When the system gives no Android id, a random UUID is stored under its own key and
            // tagged "uuid" instead of "android_id".
            if (androidId != null) {
                platformDeviceIdInfo = new NxPlatformDeviceIdInfo(androidId, "android_id");
            } else {
                NxPersistentStorage storage = NxPersistentStorage.getInstance();
                String id = storage.getString(KEY_PLATFORM_DEVICE_ID);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    storage.putString(KEY_PLATFORM_DEVICE_ID, id);
                }
                platformDeviceIdInfo = new NxPlatformDeviceIdInfo(id, "uuid");
            }
        }
        return platformDeviceIdInfo;
    }

    /**
     * A new map on each call; values not known yet are left out.
     */
    public synchronized Map<String, Object> getParameters() {
        Map<String, Object> parameters = new HashMap<>();
        // If no id exists yet, the first event built creates and stores the nexon device id.
        parameters.put(KEY_NEXON_DEVICE_ID, getOrCreateNexonDeviceId());
        parameters.put("toy_service_id", serviceId);
        parameters.put("env", environment);
        // npsn and developer_player_id stay null until storeNPSN and storeDeveloperPlayerId are
        // called.
        parameters.put("npsn", npsn);
        parameters.put("developer_player_id", developerPlayerId);
        parameters.put("app_version", appVersion);
        parameters.put("platform", "android");
        parameters.put("os_version", Build.VERSION.RELEASE);
        parameters.put("device_model", Build.MODEL);
        // Dropping nulls keeps unknown values out of the event. For example, npsn before storeNPSN
        // neither appears nor replaces a caller's npsn in createEvent.
        parameters.values().removeIf(value -> value == null);
        return parameters;
    }
}
