/*
 * Requests Android runtime permissions for Unity callers and routes the answer back through
 * GCCallbackHandler. requestPermissions registers a RequestPermissionsResultCallback to get a
 * request code, then asks the current activity using that code. When the result is delivered to
 * that callback, it wraps the permission and grant arrays in RequestPermissionsResultParams for
 * the caller's interface. checkPermission answers synchronously.
 */
package com.jalririx;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class GCPermissionQuery {

    private static final String TAG = "GCPermissionQuery";

    public static class RequestPermissionsResultCallback extends GCCallbackHandler.Callback
    {
        public static class RequestPermissionsResultParams
        {
            public String[] permissions;
            public int[]    grantResults;

            public RequestPermissionsResultParams(
                    String[] p_permissions,
                    int[] p_grantResults)
            {
                permissions = p_permissions;
                grantResults = p_grantResults;
            }
        }

        public interface Interface
        {
            void onRequestPermissionsResultCallback(RequestPermissionsResultParams p_params);
        }

        private Interface mInterface;

        public RequestPermissionsResultCallback(Interface intf)
        {
            mInterface = intf;
        }

        /**
         * The arrays are passed on unchanged, so grantResults[i] answers permissions[i].
         */
        @Override
        public boolean onRequestPermissionsResult(String[] permissions, int[] grantResults)
        {
            mInterface.onRequestPermissionsResultCallback(
                    new RequestPermissionsResultParams(permissions, grantResults));

            return true;
        }
    }

    /**
     * Below Android M it returns without a request and without calling intf. A negative request
     * code from GCCallbackHandler also means no request is made.
     */
    public static void requestPermissions(
            String[] permissions,
            RequestPermissionsResultCallback.Interface intf)
    {
        // Check API version
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        for (String p : permissions) {
            Log.d(TAG, "request permission:  " + p);
        }

        Log.d(TAG, "request callback:  " + (intf != null));

        int requestCode =
            GCCallbackHandler.getRequestCode(
                new RequestPermissionsResultCallback(intf));

        if(requestCode >= 0)
        {
            UnityPlayer.currentActivity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Checks on the application context, so it returns true for a permission the app already holds
     * and does not prompt the user.
     */
    public static boolean checkPermission(String permission) {
        return (UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }
}
