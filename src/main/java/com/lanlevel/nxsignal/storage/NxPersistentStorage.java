/*
 * Process-wide wrapper over one private SharedPreferences file. setup must run first, since both
 * accessors use the preferences it opens.
 */
package com.lanlevel.nxsignal.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept between runs (the generated device ids), in the SDK's shared preferences.
 */
public class NxPersistentStorage {
    private static final String PREFERENCES_NAME = "NxSignal";

    private static NxPersistentStorage sharedInstance = null;

    private SharedPreferences preferences;

    public static synchronized NxPersistentStorage getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxPersistentStorage();
        }
        return sharedInstance;
    }

    public void setup(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives null for a key that was never stored.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getString already sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
