/*
 * Stand-in for the crash-reporting library's Unity Application base class. The crash-reporting
 * service is not rebuilt: the base only logs that it started.
 */
package io.fabric.unity.android;

import android.app.Application;
import android.util.Log;

public class b extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Fabric", "started");
    }
}
