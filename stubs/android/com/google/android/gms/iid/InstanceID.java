/* Stand-in for Google Play services, which is not served: does no more than lets the app run. */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/** Hands out one token per install, kept in the app's preferences. */
public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        android.content.SharedPreferences prefs = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString(authorizedEntity + scope, null);
        if (token == null) {
            // A local random UUID, never an IOException; InstanceID fetches its token from Google
            // over the network.
            token = UUID.randomUUID().toString();
            prefs.edit().putString(authorizedEntity + scope, token).commit();
        }
        return token;
    }
}
