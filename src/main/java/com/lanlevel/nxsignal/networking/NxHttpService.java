/*
 * Sends each POST on a new daemon thread, so sendPostJson returns at once and the handler runs
 * later on that thread, not the caller's. Only an IOException counts as failure. Any HTTP status,
 * including 4xx and 5xx, reaches the success callback with status and body stored in the
 * NxHttpTask, so handlers must check the status themselves.
 */
package com.lanlevel.nxsignal.networking;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON on a background thread and hands the outcome to the caller's handler.
 */
public class NxHttpService {
    private static final String TAG = "NxHttpService";
    /**
     * Applied separately to connecting and to each read, so a whole request can take longer than
     * 15 seconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private static NxHttpService sharedInstance = null;

    public static synchronized NxHttpService getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxHttpService();
        }
        return sharedInstance;
    }

    public void sendPostJson(final String url, final String body, final NxHttpTaskHandler handler, final Object companionData) {
        // Made before the thread so either callback gets the same task, carrying companionData
        // back to the caller.
        final NxHttpTask task = new NxHttpTask(url, companionData);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    post(task, body);
                } catch (IOException ex) {
                    NxLogger.error(TAG, "[sendPostJson] Request to %s failed: %s", url, ex.getMessage());
                    // Nothing was stored before the failure, so the task keeps status 0 and a null
                    // body and isValid is false.
                    handler.handleFailedHttpTaskCallback(task);
                    return;
                }
                handler.handleSuccessfulHttpTaskCallback(task);
            }
        }, TAG);
        // Daemon, so a pending request does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private static void post(NxHttpTask task, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(task.getTaskUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int statusCode = connection.getResponseCode();
            // getInputStream throws for 400 and above, so the error stream is read instead. That
            // stream can be null when there is no body.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = stream.read(buffer)) != -1) {
                        response.write(buffer, 0, n);
                    }
                }
            }
            // A response with no body still stores an empty string, so isValid is true for any
            // positive status.
            task.setResponse(statusCode, response.toString("UTF-8"));
        } finally {
            // Runs in finally, so the connection is released even when writing or reading throws.
            connection.disconnect();
        }
    }
}
