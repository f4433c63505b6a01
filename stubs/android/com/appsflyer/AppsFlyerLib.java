/* Stand-in for the AppsFlyer SDK (its old static API), which is not served: does no more than lets the app run. */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    public static void setAppsFlyerKey(String key) {
    }

    public static void sendTracking(Context context) {
    }

    public static void setCustomerUserId(String id) {
    }

    /**
     * The event and its values are dropped here, while the AppsFlyer SDK records them and reports
     * them to its servers.
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
