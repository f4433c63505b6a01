/* Stand-in for Google Play services, which is not served: does no more than lets the app run. */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
