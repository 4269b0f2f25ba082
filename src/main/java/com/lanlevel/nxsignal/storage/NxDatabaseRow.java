/*
 * Immutable holder of one events row as NxDatabase.selectEvents reads it; the package-private
 * constructor means only the storage package creates rows. Its id is the value that
 * deleteEvents(List) takes to remove that row.
 */
package com.lanlevel.nxsignal.storage;

/**
 * One stored event as read back from {@link NxDatabase}.
 */
public class NxDatabaseRow {
    private final long eventId;
    private final String eventType;
    private final int priority;
    private final String eventBody;

    NxDatabaseRow(long eventId, String eventType, int priority, String eventBody) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.priority = priority;
        this.eventBody = eventBody;
    }

    public long getEventId() {
        return eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public int getPriority() {
        return priority;
    }

    public String getEventBody() {
        return eventBody;
    }
}
