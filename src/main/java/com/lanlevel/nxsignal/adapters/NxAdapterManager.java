/*
 * Keeps one shared registry of adapters keyed by identifier, starts the ones the configuration
 * enables, and passes events and a received install intent to each running adapter. Adapters must
 * be added with addAdapter before startAdapters runs, since starting only looks up adapters
 * already in the map. onReceive and the end of startAdapters share adaptersHaveStartedLock and the
 * static install context and intent. An intent that arrives before start is held and sent when
 * startAdapters finishes, and one that arrives later is sent at once.
 */
package com.lanlevel.nxsignal.adapters;

import android.content.Context;
import android.content.Intent;

import com.lanlevel.nxsignal.config.NxAdapterConfiguration;
import com.lanlevel.nxsignal.config.NxConfiguration;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.HashMap;
import java.util.Map;

public class NxAdapterManager {

    private static final String TAG = "NxAdapterManager";

    /**
     * Created on first use by getInstance and never replaced afterwards.
     */
    private static NxAdapterManager sharedInstance = null;

    // ================================ Install Intent Properties ===============================

    private static Context installContext = null;
    /**
     * Holds the latest install intent and is not cleared after delivery, so each completed
     * startAdapters call sends the stored intent to running adapters again.
     */
    private static Intent installIntent = null;
    /**
     * Guards adaptersHaveStarted and is also held while the install context and intent are stored,
     * so storing and checking the flag happen as one step.
     */
    private Object adaptersHaveStartedLock = new Object();
    private boolean adaptersHaveStarted = false;

    /**
     * Keyed by each adapter's identifier, so a second adapter with the same identifier replaces
     * the first.
     */
    private Map<String, NxAdapter> adapterMap;

    private NxAdapterManager() {
        adapterMap = new HashMap<>();
    }

    /**
     * This method stores the data from a received install intent and, if adapters have
     * already started, sends the broadcast to them immediately.
     * @param context Context of the receiver.
     * @param intent The receiver intent.
     */
    public static void onReceive(Context context, Intent intent){
        // Store the install data so it can be sent to the adapters when they start
        synchronized (NxAdapterManager.getInstance().adaptersHaveStartedLock) {
            NxAdapterManager.installContext = context;
            NxAdapterManager.installIntent = intent;

            // When adapters are already running, the intent is delivered at once. Otherwise
            // startAdapters delivers it after starting them. Both run under the lock, so the
            // intent is delivered once.
            if(NxAdapterManager.getInstance().getAdaptersHaveStarted()){
                NxAdapterManager.getInstance().sendInstallBroadcastToAdapters();
            }
        }
    }

    /**
     * Does nothing until both context and intent have been stored, and skips adapters whose
     * isRunning is false. Both callers hold adaptersHaveStartedLock around this call.
     */
    private void sendInstallBroadcastToAdapters(){
        if(installContext != null && installIntent != null){
            NxLogger.verbose(NxAdapterManager.TAG,
                    "[sendInstallBroadcastToAdapters] A broadcast install was received before SDK was started. Sending the install broadcast to all adapters.");
            // Keys are already Strings, so the toString lookup finds the same adapter.
            for(Object key : NxAdapterManager.getInstance().adapterMap.keySet()){
                NxAdapter adapter = NxAdapterManager.getInstance().adapterMap.get(key.toString());
                if(adapter!=null && adapter.isRunning()){
                    adapter.onReceive(installContext,installIntent);
                }
            }
        }
    }

    //region getInstance
    public static synchronized NxAdapterManager getInstance() {
        if (NxAdapterManager.sharedInstance == null) {
            NxAdapterManager.sharedInstance = new NxAdapterManager();
        }
        return NxAdapterManager.sharedInstance;
    }
    // endregion

    public void sendEvent(NxEvent event) {

        NxLogger.verbose(NxAdapterManager.TAG,"[sendEvent] (adapterArray.count=%d)", this.adapterMap.size());

        // Only running adapters get the event; registered adapters that were never started or are
        // disabled are skipped without a log line.
        for (Object key : this.adapterMap.keySet()) {
            NxAdapter adapter = this.adapterMap.get(key.toString());
            if(adapter!=null && adapter.isRunning()) {
                NxLogger.info(NxAdapterManager.TAG, "Event %s forwarded to adapter: %s", event.getEventType(), adapter.getAdapterIdentifier());
                adapter.sendEvent(event);
            }
        }
    }

    //region Adapter Management
    public void addAdapter(NxAdapter adapter) {
        String key = adapter.getAdapterIdentifier();

        NxLogger.info(NxAdapterManager.TAG,"[addAdapter] Adapter added: %s", key);

        // put returns the adapter it replaced, or null when the identifier was new.
        NxAdapter previousAdapter = this.adapterMap.put(key, adapter);

        if (previousAdapter != null) {
            NxLogger.warn(NxAdapterManager.TAG,"[addAdapter] Overwrote existing adapter: %s", key);
        }
    }

    public NxAdapter getAdapter( String identifier ) {
        return this.adapterMap.get( identifier );
    }

    /**
     * Returns before setting the started flag when the configuration or its adapter map is
     * missing. In that case install intents stay stored until a later successful call.
     */
    public void startAdapters() {

        // Read Configuration
        NxConfiguration configuration = NxConfigurationManager.getInstance().getConfiguration();
        if (configuration == null) {
            NxLogger.error(NxAdapterManager.TAG,"[%s] No configuration given.", "startAdapters");
            return;
        }

        // Read Adapter Configurations
        Map<String, NxAdapterConfiguration> adapterConfigurations = configuration.getAdapterConfigurations();
        if (adapterConfigurations == null) {
            NxLogger.error(NxAdapterManager.TAG,"[%s] No adapter configurations found.", "startAdapters");
            return;
        }

        // Start Adapters
        NxLogger.verbose(NxAdapterManager.TAG,"[%s] (adapter count:%d)", "startAdapters", this.adapterMap.size());

        // Loops over configured identifiers, not registered adapters. Example: config {a: enabled,
        // b: disabled}, registered {a, c}: a starts, b logs "never registered", and c is neither
        // started nor logged.
        for (String key : adapterConfigurations.keySet()) {

            NxAdapter adapter = this.adapterMap.get(key);
            NxAdapterConfiguration adapterConfig = adapterConfigurations.get(key);

            if (adapter == null) {
                NxLogger.warn(NxAdapterManager.TAG,"[%s] Adapter %s never registered with NxAdapterManager.", "startAdapters", key);
            }

            if (adapterConfig == null) {
                NxLogger.warn(NxAdapterManager.TAG,"[%s] Adapter %s does not have an adapter configuration.", "startAdapters", key);
            }

            if (adapter != null && adapterConfig != null && adapterConfig.isEnabled()) {
                adapter.start();
            }
            else if (adapter != null && adapterConfig != null) {
                NxLogger.info(NxAdapterManager.TAG,"[%s] Adapter %s is not enabled. Skipping...", "startAdapters", key);
            }
        }

        // Setting the flag and delivering under one lock means a concurrent onReceive either sees
        // false and stores the intent for delivery here, or waits and then sees true and delivers
        // it itself.
        synchronized (adaptersHaveStartedLock) {
            setAdaptersHaveStarted(true);
            sendInstallBroadcastToAdapters();
        }
    }

    /**
     * Called from onReceive while the same lock is already held; Java monitors are reentrant, so
     * this does not deadlock.
     */
    private boolean getAdaptersHaveStarted(){
        synchronized (adaptersHaveStartedLock) {
            return adaptersHaveStarted;
        }
    }

    private void setAdaptersHaveStarted(boolean started){
        synchronized (adaptersHaveStartedLock) {
            adaptersHaveStarted = started;
        }
    }

    //endregion
}
