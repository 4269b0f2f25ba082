/*
 * Shared event factory. createEvent layers the caller's maps into a new HashMap and then adds
 * whatever NxSDKGeneratedValues currently holds, so that singleton must be set up before any event
 * is made.
 */
package com.lanlevel.nxsignal.event;

import android.app.Activity;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds events: the global defaults first, then the event's own parameters, then the SDK's
 * generated values, the session id and the time, each overriding what came before.
 */
public class NxEventManager {
    private static final String TAG = "NxEventManager";

    private static NxEventManager sharedInstance = null;

    public static synchronized NxEventManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxEventManager();
        }
        return sharedInstance;
    }

    /**
     * Only logs, but activity must be non-null because its package name is read.
     */
    public void setup(Activity activity) {
        NxLogger.verbose(TAG, "[setup] Event manager ready for %s.", activity.getPackageName());
    }

    public NxEvent createEvent(String eventType, Map<String, Object> defaultParameters,
                               Map<String, Object> eventParameters, Map<String, Object> extras) {
        // Merging happens in a new map, so the caller's maps are left unchanged.
        Map<String, Object> body = new HashMap<>();
        if (defaultParameters != null) {
            body.putAll(defaultParameters);
        }
        if (eventParameters != null) {
            body.putAll(eventParameters);
        }
        NxSDKGeneratedValues generatedValues = NxSDKGeneratedValues.getInstance();
        // SDK values go in after the caller's. So a caller's npsn is replaced once storeNPSN has
        // given one. Values the SDK lacks are dropped by getParameters and leave the caller's in
        // place.
        body.putAll(generatedValues.getParameters());
        body.put("session_id", generatedValues.getSessionId());
        body.put("client_timestamp", System.currentTimeMillis());
        // NxEvent then puts event_type last, so an event_type key in any parameter map gives way
        // to eventType.
        return new NxEvent(eventType, body, extras);
    }
}
