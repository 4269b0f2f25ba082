package com.lanlevel.nxsignal.event;

import java.util.Map;

import org.json.JSONObject;

/**
 * An event: its JSON body, which holds the event_type, and the extras that are not part of the
 * body (objects such as a purchase's receipt, for adapters that read them).
 */
public class NxEvent {
    private static final String KEY_EVENT_TYPE = "event_type";

    private final JSONObject json;
    private final Map<String, Object> extras;

    NxEvent(String eventType, Map<String, Object> body, Map<String, Object> extras) {
        this.json = new JSONObject(body);
        this.extras = extras;
        try {
            this.json.put(KEY_EVENT_TYPE, eventType);
        } catch (org.json.JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * An event read back from stored JSON, such as the legacy events file.
     */
    public NxEvent(JSONObject json) {
        this.json = json;
        this.extras = null;
    }

    public String getEventType() {
        return json.optString(KEY_EVENT_TYPE, null);
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Null for an event read back from stored JSON.
     */
    public Map<String, Object> getExtras() {
        return extras;
    }
}
