package com.lanlevel.nxsignal.config;

import java.util.Map;

/**
 * The app id and the analytics server's URL for each environment.
 */
public class NxAnalyticsConfiguration {
    private final String appId;
    private final Map<String, String> apiServerUrls;

    NxAnalyticsConfiguration(String appId, Map<String, String> apiServerUrls) {
        this.appId = appId;
        this.apiServerUrls = apiServerUrls;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Null for an environment the configuration file does not name.
     */
    public String getApiServerUrl(String environment) {
        return apiServerUrls.get(environment);
    }
}
