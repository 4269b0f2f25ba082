package com.lanlevel.nxsignal.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.logging.NxLogger;

/**
 * Base of the adapters that NxAdapterManager forwards events to, keyed by their identifier.
 */
public abstract class NxAdapter {
    private static final String TAG = "NxAdapter";

    protected boolean started = false;
    private String adapterIdentifier;

    public String getAdapterIdentifier() {
        return adapterIdentifier;
    }

    protected void setAdapterIdentifier(String adapterIdentifier) {
        this.adapterIdentifier = adapterIdentifier;
    }

    /**
     * Called before the adapter is registered; adapters that need the activity override it.
     */
    public void setup(Activity activity) {
        NxLogger.verbose(TAG, "[setup] Adapter %s set up.", adapterIdentifier);
    }

    public abstract void start();

    public abstract boolean isRunning();

    public abstract void sendEvent(NxEvent event);

    /**
     * An install broadcast handed on by NxAdapterManager; adapters that use it override this.
     */
    public void onReceive(Context context, Intent intent) {
        NxLogger.verbose(TAG, "[onReceive] Adapter %s got %s.", adapterIdentifier, intent.getAction());
    }
}
