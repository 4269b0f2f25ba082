/*
 * Keeps the SDK's runtime state in one lazily created instance and routes tracked events to the
 * adapters. setup stores the activity, key and options and registers lifecycle callbacks on the
 * application. It then adds the signal adapter and, when the manifest asks for it, an Adjust
 * adapter loaded by class name, and starts every adapter it added. sendEvent captures the current
 * default-value map and queues a task that builds the event through the event manager and hands it
 * to the adapter manager. Resumes of the main activity can emit launch events, and the Adjust
 * adapter is reached only through reflection.
 */
package com.lanlevel.nxsignal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanlevel.nxsignal.adapters.NxAdapter;
import com.lanlevel.nxsignal.adapters.NxAdapterManager;
import com.lanlevel.nxsignal.adapters.NxAdapterSignal;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.event.NxEventManager;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NxActivityManager {
    private static final String TAG = "NxActivityManager";

    private Activity mainActivity;
    private String apiKey;
    private NxAdapter adjustAdapter = null;

    private static NxActivityManager sharedInstance = null;

    /**
     * Synchronized so that two threads making the first call cannot each create and keep a
     * separate instance.
     */
    public static synchronized NxActivityManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxActivityManager();
        }
        return sharedInstance;
    }

    private NxAdapterManager adapterManager;
    private NxAdapterSignal adapterSignal;

    private DispatchQueue internalQueue;
    private static final String DISPATCH_QUEUE_NAME = "io.Nexon.ActivityManager.ActivityQueue";

    private NxSignalOptions signalOptions;

    private boolean isFirstResume;

    /**
     * Default field values merged into every event; setFieldDefaultValues replaces the whole map
     * instead of editing it, which lets sendEvent snapshot the reference.
     */
    private Map<String, Object> overwriteParamaters;

    private NxActivityManager() {
        apiKey = null;
        // The queue is requested with the serial drain strategy and unpaused here, so tasks added
        // by sendEvent can run as soon as they are queued.
        internalQueue = DispatchQueue.getQueueWithKey(DISPATCH_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
        internalQueue.setPauseState(false);
        signalOptions = new NxSignalOptions();
        isFirstResume = true;
        // Synchronized wrapper so that reads from the caller's thread and from the queue's thread
        // go through one lock.
        overwriteParamaters = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    public static void onReceive(Context context, Intent intent) {
        NxAdapterManager.onReceive(context, intent);
    }

    /**
     * Returns a copy, so a caller changing the result does not change the defaults that later
     * events will use.
     */
    Map<String, Object> getOverwriteParameters() {
        return new HashMap<String, Object>(overwriteParamaters);
    }

    void setNPSN(String npsn) {
        NxSDKGeneratedValues.getInstance().storeNPSN(npsn);
    }

    /**
     * NxUtils.clearNulls fills keysWithNullValues with the keys it dropped, and each one gets a
     * warning; for example {"a":1,"b":null} keeps {"a":1} and warns about "b".
     */
    void setFieldDefaultValues(Map<String, Object> fieldDefaultValues) {
        List<String> keysWithNullValues = new ArrayList<>();
        Map<String, Object> withNullsRemoved = NxUtils.clearNulls(fieldDefaultValues, keysWithNullValues);
        if (!keysWithNullValues.isEmpty()) {
            for (int i = 0; i < keysWithNullValues.size(); ++i) {
                NxLogger.warn(TAG, "[setFieldDefaultValues] the value for key %s is null and will be ignored",
                        keysWithNullValues.get(i).toString());
            }
        }

        // Swapping the reference rather than mutating the map leaves already-queued events on the
        // map they captured; a developer_player_id default is also stored with the generated
        // values.
        overwriteParamaters = Collections.synchronizedMap(withNullsRemoved);
        if (overwriteParamaters.containsKey("developer_player_id")) {
            NxSDKGeneratedValues.getInstance().storeDeveloperPlayerId((String) overwriteParamaters.get("developer_player_id"));
        }
    }

    public void setup(Activity activity, String apiKey, NxSignalOptions signalOptions) {
        this.mainActivity = activity;
        this.apiKey = apiKey;
        this.signalOptions = signalOptions;

        // Registered on the application, so the callback sees resumes of every activity;
        // onResumeUpdate filters for the main one.
        activity.getApplication().registerActivityLifecycleCallbacks(new NxActivityManangerLifecycleCallbacks());

        adapterManager = NxAdapterManager.getInstance();
        adapterSignal = new NxAdapterSignal();
        adapterSignal.setup(activity);
        adapterManager.addAdapter(adapterSignal);

        // If enabled, will load the Adjust Adapter into the adapter pool
        boolean is_adjust_enabled = NxUtils.getMetadata(activity).getBoolean("NxAdjustEnabled");
        // if manifest says adjust is enabled, need to make sure that the adjust key was set
        if (is_adjust_enabled) {
            // If there is no key in the manifest, we can't setup the adjust adapter cause Adjust can't
            // bet setup
            if (NxUtils.getMetadata(activity).getString("NxAdjustKey") != null) {
                try {
                    // Loading by name lets the core run without the Adjust library present; any
                    // failure in lookup, instantiation or setup lands in the catch and the adapter
                    // is not added.
                    NxAdapter adapter_adjust = (NxAdapter) Class.forName("com.lanlevel.nxsignal.adapters.adjust.NxAdapterAdjust").newInstance();
                    adapter_adjust.setup(activity);
                    adapterManager.addAdapter(adapter_adjust);
                    adjustAdapter = adapter_adjust;
                    NxLogger.verbose(TAG, "[setup] Adjust adapter is enabled, has been setup (with key %s) and is running...", NxUtils.getMetadata(activity).getString("NxAdjustKey"));
                } catch (Exception e) {
                    NxLogger.error(TAG, "[setup] Adjust library not found!");
                }
            } else {
                NxLogger.error(TAG, "[setup] Adjust key not found in manifest! Adapter won't be added...");
            }
        } else {
            NxLogger.info(TAG, "[setup] Adjust not enabled in manifest. Adapter won't be added...");
        }

        // Called after every adapter has been added, so each adapter in the pool is started
        // together.
        startAdapters();
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Only the console-logging flag is copied into the stored options and the logger; other values
     * in the argument are ignored.
     */
    public void setOptions(NxSignalOptions signalOptions) {
        this.signalOptions.setOutputLoggingToConsole(signalOptions.isOutputLoggingToConsole());

        NxLogger.setIsOutputLoggingToConsole(signalOptions.isOutputLoggingToConsole());
    }

    public NxSignalOptions getOptions() {
        return signalOptions;
    }

    public String getEnvironment() {
        return signalOptions.getEnvironment();
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    private void startAdapters() {
        adapterManager.startAdapters();
    }

    /**
     * The defaults reference is read on the calling thread, so an event keeps the defaults that
     * were current when it was sent, even if setFieldDefaultValues runs before the queue reaches
     * it.
     */
    public void sendEvent(final String eventType, final Map<String, Object> eventSpecificParameters, final Map<String, Object> extras) {
        final Map<String, Object> overwriteParamaters = this.overwriteParamaters;
        internalQueue.add(new Runnable() {
            @Override
            public void run() {
                NxEvent event = NxEventManager.getInstance().createEvent(
                        eventType,
                        overwriteParamaters,
                        eventSpecificParameters,
                        extras);
                NxLogger.verbose(TAG, "[sendEvent:run] Event of type %s was created. Forwarding to adapters...", event.getEventType());
                adapterManager.sendEvent(event);
            }
        });
    }

    /**
     * True once setup has stored a non-null key; NxSignal.start always derives a key before
     * calling setup.
     */
    public boolean isSetup() {
        return apiKey != null;
    }

    /**
     * Only resumes are acted on; every other lifecycle callback is empty.
     */
    private final class NxActivityManangerLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
            onResumeUpdate(activity);
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * The first call reports APP_OPEN and later ones report RESUME. isFirstResume is cleared on
     * every call, even when auto-tracking is off or another activity resumed, so if a secondary
     * activity resumes first, the main activity's first resume is reported as RESUME.
     */
    public void onResumeUpdate(Activity activity) {
        if (signalOptions.isAutoTrackLaunchEvents() && activity == mainActivity) {
            Map<String, Object> eventParameters = new HashMap<>();
            if (!isFirstResume) {
                eventParameters.put("launch_type", NxLaunchType.RESUME.toString());
            } else {
                eventParameters.put("launch_type", NxLaunchType.APP_OPEN.toString());
            }

            sendEvent("launch_f", eventParameters, null);
        }
        isFirstResume = false;
    }

    /**
     * Returns the Adjust adapter if enabled
     * */
    public NxAdapter getAdjustAdapter() {
        return this.adjustAdapter;
    }

    public void sendAdjustEventWithCallbackValues(String eventToken, Map callbackValues) {
        // The Adjust adapter is loaded by name, so its method is called through reflection
        try {
            // With no Adjust adapter loaded the call does nothing; a missing method or an
            // exception thrown inside it is only logged.
            if (adjustAdapter != null) {
                Method sendAdjustEventWithCallbackValuesMethod = adjustAdapter.getClass().getMethod("sendAdjustEventWithCallbackValues", String.class, Map.class);
                sendAdjustEventWithCallbackValuesMethod.invoke(adjustAdapter, eventToken, callbackValues);
            }
        } catch (Exception e) {
            NxLogger.error(TAG, "[sendAdjustEventWithCallbackValues] Failed to send Adjust event");
        }
    }
}
