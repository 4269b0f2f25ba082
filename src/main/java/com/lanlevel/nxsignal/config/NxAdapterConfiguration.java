/*
 * Holds one adapter's batching limits as read from the adapters section of the configuration file.
 * NxConfigurationManager.setup builds one per adapter entry and files them by identifier in
 * NxConfiguration.
 */
package com.lanlevel.nxsignal.config;

import java.util.Set;

/**
 * One adapter's settings from the configuration file. Times are in seconds.
 */
public class NxAdapterConfiguration {
    private final boolean enabled;
    private final int maxEventsPerBatchSend;
    private final int eventStorageLimit;
    private final int numberOfEventsInQueueFlushThreshold;
    private final int sendCooldown;
    private final long timeTillBatchSendingToServer;
    /**
     * The set built by NxConfigurationManager is stored as given, not copied, so a change to it
     * would show up here.
     */
    private final Set<String> flushTriggerEvents;

    /**
     * Package-private, so only code in the config package can build one. The arguments follow the
     * file's keys in order, from enabled through flush_trigger_events.
     */
    NxAdapterConfiguration(boolean enabled, int maxEventsPerBatchSend, int eventStorageLimit,
                           int numberOfEventsInQueueFlushThreshold, int sendCooldown,
                           long timeTillBatchSendingToServer, Set<String> flushTriggerEvents) {
        this.enabled = enabled;
        this.maxEventsPerBatchSend = maxEventsPerBatchSend;
        this.eventStorageLimit = eventStorageLimit;
        this.numberOfEventsInQueueFlushThreshold = numberOfEventsInQueueFlushThreshold;
        this.sendCooldown = sendCooldown;
        this.timeTillBatchSendingToServer = timeTillBatchSendingToServer;
        this.flushTriggerEvents = flushTriggerEvents;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMaxEventsPerBatchSend() {
        return maxEventsPerBatchSend;
    }

    public int getEventStorageLimit() {
        return eventStorageLimit;
    }

    public int getNumberOfEventsInQueueFlushThreshold() {
        return numberOfEventsInQueueFlushThreshold;
    }

    public int getSendCooldown() {
        return sendCooldown;
    }

    public long getTimeTillBatchSendingToServer() {
        return timeTillBatchSendingToServer;
    }

    /**
     * True for the event types that are sent at once, whatever the number of stored events.
     */
    public boolean isFlushTrigger(String eventType) {
        // Matching is exact and case-sensitive through String.equals, so a trigger spelled
        // differently in the file never matches.
        return flushTriggerEvents.contains(eventType);
    }
}
