/*
 * Pairs the analytics settings with every adapter's settings, keyed by adapter identifier, once
 * NxConfigurationManager has parsed the configuration file.
 */
package com.lanlevel.nxsignal.config;

import java.util.Map;

public class NxConfiguration {
    private final NxAnalyticsConfiguration analyticsConfiguration;
    private final Map<String, NxAdapterConfiguration> adapterConfigurations;

    NxConfiguration(NxAnalyticsConfiguration analyticsConfiguration, Map<String, NxAdapterConfiguration> adapterConfigurations) {
        this.analyticsConfiguration = analyticsConfiguration;
        this.adapterConfigurations = adapterConfigurations;
    }

    public NxAnalyticsConfiguration getAnalyticsConfiguration() {
        return analyticsConfiguration;
    }

    /**
     * Returns the stored map itself rather than a copy.
     */
    public Map<String, NxAdapterConfiguration> getAdapterConfigurations() {
        return adapterConfigurations;
    }

    /**
     * Null when the file listed no adapter under that identifier.
     */
    public NxAdapterConfiguration getAdapterConfiguration(String adapterIdentifier) {
        return adapterConfigurations.get(adapterIdentifier);
    }
}
