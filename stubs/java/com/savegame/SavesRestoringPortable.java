/*
 * Stand-in for the save-restoring class the app is packed with. A small working replacement: on
 * the first start it copies the saved files the app ships under assets/saves/ into the app's
 * files folder, and remembers that it did, so later starts leave the player's files alone.
 */
package com.savegame;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SavesRestoringPortable {

    private static final String TAG = "SavesRestoring";
    private static final String DIR = "saves";

    public static void DoSmth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, 0);
        if (prefs.getBoolean("restored", false)) {
            return;
        }
        try {
            AssetManager assets = context.getAssets();
            String[] names = assets.list(DIR);
            for (String name : names == null ? new String[0] : names) {
                try (InputStream in = assets.open(DIR + "/" + name);
                     OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                Log.d(TAG, "restored " + name);
            }
            prefs.edit().putBoolean("restored", true).apply();
        } catch (IOException e) {
            Log.e(TAG, "restore failed", e);
        }
    }
}
