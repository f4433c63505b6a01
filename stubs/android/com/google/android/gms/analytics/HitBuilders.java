/* Stand-in for Google Play services, which is not served: does no more than lets the app run. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        /**
         * Starts empty; Google Analytics' EventBuilder starts with "&t" set to "event".
         */
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) { return set("&ec", category); }
        public EventBuilder setAction(String action) { return set("&ea", action); }
        public EventBuilder setLabel(String label) { return set("&el", label); }
        public EventBuilder setValue(long value) { return set("&ev", String.valueOf(value)); }

        public EventBuilder set(String key, String value) {
            hit.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            // Always empty here, without the "&t" screenview type the real builder sets.
            return new HashMap<>();
        }
    }
}
