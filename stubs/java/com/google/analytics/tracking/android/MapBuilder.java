/*
 * Stand-in for Google Analytics v3's com.google.analytics.tracking.android.MapBuilder, which no
 * Maven registry serves. It builds the hit as a plain map of its fields.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> mMap = new HashMap<String, String>();

    private MapBuilder() {
    }

    /**
     * An event hit. A null label or value is left out.
     */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.set("type", "event");
        builder.set("category", category);
        builder.set("action", action);
        builder.set("label", label);
        builder.set("value", (value == null) ? null : value.toString());
        return builder;
    }

    private void set(String key, String value) {
        if (value != null) {
            mMap.put(key, value);
        }
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
