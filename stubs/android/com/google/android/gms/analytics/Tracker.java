/* Stand-in for Google Play services, which is not served: does no more than lets the app run. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Keeps its fields; a hit is sent nowhere. */
public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
    }
}
