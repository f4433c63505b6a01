/*
 * Handles the "registrationComplete" local broadcast for SplashActivity. It unregisters itself so
 * only the first broadcast counts, saves the "token" extra through AppData, then sets
 * tokenReceived and asks the activity to navigate if its init is also done.
 */
package com.bratavo.me.ui.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bratavo.me.utils.AppData;

class RegistrationReceiver extends BroadcastReceiver {

    final SplashActivity activity;

    RegistrationReceiver(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.registrationReceiver);

        AppData.setDeviceToken(intent.getStringExtra("token"));
        activity.tokenReceived = true;
        activity.navigateWhenReady();
    }
}
