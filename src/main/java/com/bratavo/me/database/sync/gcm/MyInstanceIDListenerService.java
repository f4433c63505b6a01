package com.bratavo.me.database.sync.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.bratavo.me.utils.AppData;

public class MyInstanceIDListenerService extends InstanceIDListenerService{

    @Override
    public void onTokenRefresh() {
        // Registration fetches a fresh token only while none is marked registered, so the mark
        // is cleared first.
        AppData.setDeviceTokenRegistered(this, false);
        Intent intent = new Intent(this, DeviceTokenRegistrationIntentService.class);
        startService(intent);
    }
}
