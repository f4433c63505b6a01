/*
 * Gets a push-messaging token from InstanceID when none is marked registered, saves it through
 * AppData, and broadcasts the result locally under the action "registrationComplete" with the
 * token as an extra.
 */
package com.bratavo.me.database.sync.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.bratavo.me.R;
import com.bratavo.me.utils.AppData;

public class DeviceTokenRegistrationIntentService extends IntentService {
    public DeviceTokenRegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = "";
        // Once the token is marked registered, the saved one is reused without contacting the
        // token service.
        if (!AppData.isDeviceTokenRegistered(this)) {
            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                token = instanceID.getToken(
                        getString(R.string.gcm_defaultSenderId),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                        null
                );

                AppData.setDeviceToken(token);
                AppData.setDeviceTokenRegistered(this, true);
            } catch (Exception e) {
                // On failure the registered mark stays unset, so the next run tries again, and
                // listeners receive an empty token.
                token = "";
            }
        } else {
            token = AppData.getDeviceToken();
        }

        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
