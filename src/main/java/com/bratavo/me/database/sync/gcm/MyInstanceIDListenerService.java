package com.bratavo.me.database.sync.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService{

    @Override
    public void onTokenRefresh() {
        // Starts registration, which fetches a fresh token only while none is marked registered.
        Intent intent = new Intent(this, DeviceTokenRegistrationIntentService.class);
        startService(intent);
    }
}
