/*
 * Static queries for the app's storage locations, for free space and block size of internal
 * storage and app-specific external storage, and for the ANDROID_ID setting. Methods that need a
 * Context take it from UnityPlayer.currentActivity's application context. The external queries
 * first check that external storage is mounted and return 0 or an empty string when it is not.
 * Free space is the number of blocks available to the app multiplied by the block size reported by
 * StatFs.
 */
package com.jalririx;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class GCFileHelper {

    private static final String TAG = "GCFileHelper";

    private static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isExternalStorageEmulated() {
        // Unmounted storage yields false before any emulation check. From API 21 on, the check is
        // made for the getExternalFilesDir(null) path; earlier it is made for primary external
        // storage.
        if (!externalMemoryAvailable()) return false;
        if (Build.VERSION.SDK_INT < 21) {
            return Environment.isExternalStorageEmulated();
        }
        return Environment.isExternalStorageEmulated(UnityPlayer.currentActivity.getApplicationContext().getExternalFilesDir(null));
    }

    public static long getAvailableInternalStorageSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // For example, 1,000,000 available blocks of 4096 bytes give 4,096,000,000 bytes; both
        // factors are long, so the product does not overflow int.
        long availableStorage = availableBlocks * blockSize;
        Log.d(TAG, "Internal storage available: " + availableStorage);
        return availableStorage;
    }

    /**
     * Returns the block size, in bytes, of the filesystem that holds the data directory.
     */
    public static long getInternalStorageBlockSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        return stat.getBlockSizeLong();
    }

    /**
     * Returns the app's private files directory, taken from the application context.
     */
    public static String getInternalDataPath() {
        File path = UnityPlayer.currentActivity.getApplicationContext().getFilesDir();
        Log.d(TAG, "getInternalDataPath(): " + path.getPath());
        return path.getPath();
    }

    public static long getAvailableExternalStorageSize() {
        if (externalMemoryAvailable()) {
            File path = UnityPlayer.currentActivity.getApplicationContext().getExternalFilesDir(null);
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // This counts only the blocks available to the app on the volume that holds its
            // external files directory.
            return availableBlocks * blockSize;
        } else {
            Log.d(TAG, "getAvailableExternalMemorySize(): Not mounted");
        }
        // A result of 0 means either that external storage is not mounted or that no space is
        // free.
        return 0;
    }

    public static long getExternalStorageBlockSize() {
        if (externalMemoryAvailable()) {
            File path = UnityPlayer.currentActivity.getApplicationContext().getExternalFilesDir(null);
            StatFs stat = new StatFs(path.getPath());
            return stat.getBlockSizeLong();
        } else {
            Log.d(TAG, "getAvailableExternalMemorySize(): Not mounted");
        }
        return 0;
    }

    public static String getExternalDataPath() {
        if (externalMemoryAvailable()) {
            File path = UnityPlayer.currentActivity.getApplicationContext().getExternalFilesDir(null);
            Log.d(TAG, "getExternalDataPath(): " + path.getPath());
            return path.getPath();
        } else {
            Log.d(TAG, "getExternalDataPath(): Not mounted");
        }
        // An empty string tells callers that external storage was not mounted when checked.
        return "";
    }

    /**
     * Reads the ANDROID_ID secure setting through the application's content resolver.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(UnityPlayer.currentActivity.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
