/*
 * Reads text from files in the app's files directory and from its bundled assets, and checks for
 * or deletes such files, all through one shared instance. setup stores the application context
 * that every method needs, so it must run before any of them. Read failures are logged and
 * returned as null instead of being thrown; both loaders share readAll.
 */
package com.lanlevel.nxsignal.storage;

import android.content.Context;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files in the app's private storage, and the SDK's files among the app's assets.
 */
public class NxStorage {
    private static final String TAG = "NxStorage";

    private static NxStorage sharedInstance = null;

    /**
     * The application context rather than an activity, so the singleton holds on to nothing tied
     * to a single screen.
     */
    private Context context;

    public static synchronized NxStorage getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxStorage();
        }
        return sharedInstance;
    }

    public void setup(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean fileExists(String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    public String loadStringFromFile(String fileName, String encoding) {
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), fileName))) {
            // A missing file raises FileNotFoundException, which is an IOException, so it also
            // gives null; call fileExists first to tell the two cases apart.
            return readAll(in, encoding);
        } catch (IOException ex) {
            NxLogger.error(TAG, "[loadStringFromFile] Could not read %s: %s", fileName, ex.getMessage());
            return null;
        }
    }

    public boolean deleteFile(String fileName) {
        // False when the file wasn't there or couldn't be removed.
        return new File(context.getFilesDir(), fileName).delete();
    }

    /**
     * The configuration manager reads the SDK's configuration file through this.
     */
    public String loadStringFromAsset(String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // Assets are always decoded as UTF-8, whereas for files the caller chooses the
            // encoding.
            return readAll(in, "UTF-8");
        } catch (IOException ex) {
            NxLogger.error(TAG, "[loadStringFromAsset] Could not read asset %s: %s", fileName, ex.getMessage());
            return null;
        }
    }

    private static String readAll(InputStream in, String encoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 4096-byte chunks until read returns -1 and then decodes all the bytes at once,
        // so a multi-byte character split across two chunks still decodes correctly.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // An unknown encoding name throws UnsupportedEncodingException, an IOException, so the
        // calling loader returns null.
        return out.toString(encoding);
    }
}
