/* Stand-in for Google Play services, which is not served: does no more than lets the app run. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
