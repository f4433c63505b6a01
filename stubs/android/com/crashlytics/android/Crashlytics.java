/* Stand-in for Crashlytics/Answers (Fabric), which are not served: does no more than lets the app run. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        // Only logged to Logcat here; Crashlytics would record it as a non-fatal report.
        Log.w("Crashlytics", throwable);
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setString(String key, String value) {
    }
}
