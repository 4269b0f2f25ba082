/*
 * Routes Android activity results to callbacks registered by request code, through one lazily
 * created shared instance. A caller registers a callback for a request code before the result
 * arrives. onActivityResult then looks the callback up, invokes it once and removes it, so a later
 * result with the same code is only logged.
 */
package kr.co.callalin.mdev.android.activity;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;

public class NPActivityResultManager
{
    private static volatile NPActivityResultManager instance = null;
    private Map<Integer, ActivityResultCallback> activityResultCallbacks;

    /**
     * Double-checked locking on the volatile field creates the instance on first use only.
     */
    public static NPActivityResultManager getInstance() {
        if (instance == null) {
            synchronized (NPActivityResultManager.class) {
                if (instance == null)
                    instance = new NPActivityResultManager();
            }
        }
        return instance;
    }

    /**
     * Dropping the reference also drops every registered callback, and the next getInstance starts
     * with an empty map.
     */
    public static void disposeOfInstance() {
        if (instance != null) {
            instance = null;
        }
    }
    
    private NPActivityResultManager() {
        activityResultCallbacks = new HashMap<Integer, ActivityResultCallback>();
    }
    
    public void registerActivityResultCallback(int requestCode, ActivityResultCallback activityResultCallback)
    {
        // Registering the same request code again replaces the earlier callback.
        activityResultCallbacks.put(requestCode, activityResultCallback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ActivityResultCallback callback = activityResultCallbacks.get(requestCode);
        NXLog.debug("onActivityResult requestCode :" + requestCode + "  callback :" + callback);
        if (callback != null)
        {
            callback.onActivityResult(requestCode, resultCode, data);
            // Removal happens only after the callback returns; if the callback throws, it stays
            // registered.
            activityResultCallbacks.remove(requestCode);
        }
    }

    public interface ActivityResultCallback
    {
        void onActivityResult(int requestCode, int resultCode, Intent data); 
    }
}
