/*
 * Stateless helpers used across the SDK for string checks, hashing, reading the app's manifest
 * meta-data and dropping null map values.
 */
package com.lanlevel.nxsignal.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NxUtils {
    private static final String TAG = "NxUtils";

    public static boolean isNullOrEmptyString(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Hex digest in upper case.
     */
    public static String md5(String value) {
        try {
            // Hashes the UTF-8 bytes, so the same text gives the same digest whatever the device's
            // default charset is.
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a Byte, %02X prints the unsigned value as two digits: -1 gives "FF" and 10
                // gives "0A", so the 16-byte digest becomes 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide MD5, so this isn't expected to happen; it is
            // rethrown unchecked so that callers need no catch.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The application's meta-data from the manifest; an empty Bundle when there is none.
     */
    public static Bundle getMetadata(Activity activity) {
        try {
            // Without GET_META_DATA the returned ApplicationInfo carries no metaData.
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            // The app looks up its own package here; a failure is only logged, and the empty
            // Bundle below is returned.
            NxLogger.error(TAG, "[getMetadata] Package %s not found.", activity.getPackageName());
        }
        // A fresh, non-null Bundle, so callers can read keys without checking for null.
        return new Bundle();
    }

    /**
     * Returns a copy without the entries whose value is null, and adds their keys to
     * keysWithNulls.
     */
    public static Map<String, Object> clearNulls(Map<String, Object> map, List<String> keysWithNulls) {
        // A new HashMap, so the input map is left unchanged and the result doesn't keep the
        // input's order.
        Map<String, Object> result = new HashMap<>();
        if (map == null) {
            // keysWithNulls is left alone for a null map, but otherwise it must be non-null
            // whenever some value is null; for example, {a:1, b:null} gives {a:1} and adds "b".
            return result;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                keysWithNulls.add(entry.getKey());
            } else {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
}
