/*
 * Holds the values a caller chooses before starting the SDK. Each field keeps the default below
 * until its setter runs, and no setter checks or limits what it is given.
 */
package com.lanlevel.nxsignal;

/**
 * Options handed to {@link NxSignal#start}. The game id, when given, is used in place of the one
 * in the SDK's configuration file.
 */
public class NxSignalOptions {
    private String logLevel = "warn";
    private boolean outputLoggingToConsole = false;
    /**
     * NxSDKGeneratedValues.setup copies this into every event's env parameter.
     */
    private String environment = "live";
    private boolean autoTrackLaunchEvents = true;
    /**
     * Null or empty both mean "none": NxConfigurationManager.setup tests it with
     * isNullOrEmptyString and then falls back to the file's app_id.
     */
    private String gameId = null;

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isOutputLoggingToConsole() {
        return outputLoggingToConsole;
    }

    public void setOutputLoggingToConsole(boolean outputLoggingToConsole) {
        this.outputLoggingToConsole = outputLoggingToConsole;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public boolean isAutoTrackLaunchEvents() {
        return autoTrackLaunchEvents;
    }

    public void setAutoTrackLaunchEvents(boolean autoTrackLaunchEvents) {
        this.autoTrackLaunchEvents = autoTrackLaunchEvents;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
