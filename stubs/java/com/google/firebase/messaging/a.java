/*
 * Stand-in for the cloud messaging remote message: a() is its data, the string values it came
 * with.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class a {

    private final Map<String, String> data = new HashMap<>();

    public a(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public Map<String, String> a() {
        return data;
    }
}
