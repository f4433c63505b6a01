/* Stand-in for Crashlytics/Answers (Fabric), which are not served: does no more than lets the app run. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Initializes no kit here, unlike Fabric.
     */
    public static void with(Context context, Object... kits) {
    }
}
