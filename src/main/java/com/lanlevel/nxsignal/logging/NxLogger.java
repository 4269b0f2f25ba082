package com.lanlevel.nxsignal.logging;

import android.util.Log;

/**
 * The SDK's log. A message is written to the console (logcat) only when console output is on and
 * its level is at or above the current one. Format arguments are applied only when given.
 */
public class NxLogger {
    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_FATAL = 1;
    private static final int LEVEL_ERROR = 2;
    private static final int LEVEL_WARN = 3;
    private static final int LEVEL_INFO = 4;
    private static final int LEVEL_VERBOSE = 5;

    private static int currentLogLevel = LEVEL_WARN;
    private static boolean isOutputLoggingToConsole = false;
    private static String environment = null;

    /**
     * Accepts none, fatal, error, warn, info or verbose in any case. Any other value leaves the
     * level as it was.
     */
    public static void setCurrentLogLevelFromString(String logLevel) {
        if (logLevel == null) {
            return;
        }
        switch (logLevel.toLowerCase()) {
            case "none": currentLogLevel = LEVEL_NONE; break;
            case "fatal": currentLogLevel = LEVEL_FATAL; break;
            case "error": currentLogLevel = LEVEL_ERROR; break;
            case "warn": currentLogLevel = LEVEL_WARN; break;
            case "info": currentLogLevel = LEVEL_INFO; break;
            case "verbose": currentLogLevel = LEVEL_VERBOSE; break;
            default: warn("NxLogger", "[setCurrentLogLevelFromString] Unknown log level %s, keeping the current one.", logLevel);
        }
    }

    public static void setIsOutputLoggingToConsole(boolean outputLoggingToConsole) {
        isOutputLoggingToConsole = outputLoggingToConsole;
    }

    public static void setEnvironment(String env) {
        environment = env;
    }

    public static void fatal(String tag, String format, Object... args) {
        log(LEVEL_FATAL, Log.ASSERT, tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        log(LEVEL_ERROR, Log.ERROR, tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        log(LEVEL_WARN, Log.WARN, tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        log(LEVEL_INFO, Log.INFO, tag, format, args);
    }

    public static void verbose(String tag, String format, Object... args) {
        log(LEVEL_VERBOSE, Log.VERBOSE, tag, format, args);
    }

    private static void log(int level, int priority, String tag, String format, Object... args) {
        if (!isOutputLoggingToConsole || level > currentLogLevel) {
            return;
        }
        String message = (args != null && args.length > 0) ? String.format(format, args) : format;
        Log.println(priority, tag, environment != null ? "[" + environment + "] " + message : message);
    }
}
