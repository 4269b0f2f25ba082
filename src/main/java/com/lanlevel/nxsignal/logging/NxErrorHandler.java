package com.lanlevel.nxsignal.logging;

import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;

/**
 * Logs an uncaught exception as fatal, with the app id and environment, before handing it on to
 * the handler that was there before.
 */
public class NxErrorHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "NxErrorHandler";

    private static NxErrorHandler sharedInstance = null;

    private String environment;
    private NxAnalyticsConfiguration analyticsConfiguration;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static synchronized NxErrorHandler getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxErrorHandler();
        }
        return sharedInstance;
    }

    public void setup(String environment, NxAnalyticsConfiguration analyticsConfiguration) {
        this.environment = environment;
        this.analyticsConfiguration = analyticsConfiguration;
        // Installed once; a second setup only updates the values logged.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        NxLogger.fatal(TAG, "[uncaughtException] app %s (%s), thread %s: %s",
                analyticsConfiguration != null ? analyticsConfiguration.getAppId() : null,
                environment, thread.getName(), throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
