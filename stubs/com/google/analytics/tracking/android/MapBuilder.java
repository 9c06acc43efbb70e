/* Stand-in for Google Analytics v3, which is not served: builds the hit fields and keeps and logs them; nothing is sent. */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> fields = new HashMap<String, String>();

    private MapBuilder set(String field, Object value) {
        if (value != null) {
            fields.put(field, String.valueOf(value));
        }
        return this;
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
                .set("&el", label).set("&ev", value);
    }

    public static MapBuilder createTiming(String category, Long intervalInMillis, String name, String label) {
        return new MapBuilder().set("&t", "timing").set("&utc", category).set("&utt", intervalInMillis)
                .set("&utv", name).set("&utl", label);
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }
}
