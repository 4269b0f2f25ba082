/*
 * Application class that calls SavesRestoringPortable.DoSmth before the base class's onCreate,
 * initializes Helpshift afterwards, and logs when the process is created and terminated.
 */
package com.jalririx;

import android.util.Log;

import com.savegame.SavesRestoringPortable;

import io.fabric.unity.android.b;

public class GCApplication extends b {

    private static final String TAG = "GCApplication";

    @Override
    public void onCreate() {
        // This runs before super.onCreate, so it comes ahead of the base class's own startup work.
        SavesRestoringPortable.DoSmth(this);
        super.onCreate();
        // Init Helpshift SDK
        GCHelpshift.init(this);
        Log.d(TAG, "GCApplication.onCreate()");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "GCApplication.onTerminate()");
    }
}
