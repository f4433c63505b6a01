/*
 * Holds the splash screen until two independent steps both finish, then opens the next screen
 * once. An AsyncTask restores stored settings, looks up the app's account and initializes
 * TempIdMaker on a worker thread, keeping the splash up for at least 500 ms, then sets initDone.
 * In parallel, onPreExecute registers RegistrationReceiver and starts
 * DeviceTokenRegistrationIntentService, whose "registrationComplete" broadcast sets tokenReceived.
 * Each completion calls navigateWhenReady, which goes to login without an account and to the main
 * screen with one.
 */
package com.bratavo.me.ui.splash;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.bratavo.me.R;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.database.sync.gcm.DeviceTokenRegistrationIntentService;
import com.bratavo.me.model.TempIdMaker;
import com.bratavo.me.ui.BaseActivity;
import com.bratavo.me.ui.login.LoginActivity;
import com.bratavo.me.ui.main.MainActivity;
import com.bratavo.me.utils.AppData;

import java.util.Date;

public class SplashActivity extends BaseActivity {

    /**
     * Written on the worker thread by loadAccount and read in navigateWhenReady after initDone is
     * set; null sends the user to login.
     */
    Account account;

    boolean tokenReceived = false;
    boolean initDone = false;

    /**
     * Built with this activity so the receiver can set tokenReceived and call navigateWhenReady;
     * the receiver unregisters itself on the first broadcast.
     */
    BroadcastReceiver registrationReceiver = new RegistrationReceiver(this);

    /**
     * Whichever completion arrives second passes the flag check; this flag stops any later call
     * from starting a second screen.
     */
    private boolean navigated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startInitTask();
    }

    // true for a generic (emulator) build fingerprint
    final boolean ensureAccount() {
        return Build.FINGERPRINT.startsWith("generic");
    }

    synchronized final void navigateWhenReady() {
        // Example: if the token arrives first, this returns with initDone false, and the later
        // onInitComplete call performs the navigation.
        if (tokenReceived && initDone && !navigated) {
            navigated = true;
            if (account == null)
                LoginActivity.start(this, true, true);
            else {
                MainActivity.start(this);
            }
        }
    }

    final boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // A user-resolvable error shows the Play Services dialog with request code 9000, while
        // other errors finish the activity; both cases return false.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    private void startInitTask() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return loadData(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onInitComplete(aVoid);
            }

            @Override
            protected void onPreExecute() {
                // Both branches register the receiver before starting the service, so the
                // completion broadcast cannot arrive before anyone listens. Generic builds skip
                // the Play Services check.
                if(ensureAccount()) {
                    LocalBroadcastManager.getInstance(SplashActivity.this).registerReceiver(registrationReceiver,
                            new IntentFilter("registrationComplete"));

                    // Start IntentService to register this application with GCM.
                    Intent intent = new Intent(SplashActivity.this, DeviceTokenRegistrationIntentService.class);
                    startService(intent);
                }
                else if (checkPlayServices()) {
                    LocalBroadcastManager.getInstance(SplashActivity.this).registerReceiver(registrationReceiver,
                            new IntentFilter("registrationComplete"));

                    // Start IntentService to register this application with GCM.
                    Intent intent = new Intent(SplashActivity.this, DeviceTokenRegistrationIntentService.class);
                    startService(intent);
                }
                else {
                    // Without registration, tokenReceived stays false, so navigateWhenReady never
                    // leaves the splash.
                    finish();
                }
            }

            protected Void loadData(Void... params) {

                Date d0 = new Date();

                restoreAppData();

                loadAccount();

                TempIdMaker.initialize(AppData.getIdMaker(getApplicationContext()), getApplicationContext());

                Date d1 = new Date();

                //Make sure we show the splash for at least half a second
                try {
                    // Example: if loading took 120 ms the thread sleeps 380 ms; at 600 ms it does
                    // not sleep.
                    long diff = d1.getTime() - d0.getTime();
                    if(diff < 500){
                        Thread.sleep(500 - diff);
                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged; the task still returns and init still
                    // completes.
                    e.printStackTrace();
                }

                getAnalytics().onNothing();

                return null;
            }

            private void restoreAppData() {
                AppData.setDefaultScreen(SplashActivity.this, AppData.getDefaultScreen(SplashActivity.this));
                AppData.setTimeFormat(SplashActivity.this, AppData.getTimeFormat(SplashActivity.this));
            }

            private void loadAccount() {
                AccountManager am = AccountManager.get(SplashActivity.this);
                // Only the first account of this type is used; with none, account stays null.
                Account[] accts = am.getAccountsByType("com.bratavo.me.account");
                if(accts.length > 0) {
                    account = accts[0];
                    HTApi.setCredentials(am, account);
                }
            }

            protected void onInitComplete(Void aVoid) {
                // Runs on the main thread after loadData, so account is already set when
                // navigateWhenReady reads it.
                initDone = true;
                navigateWhenReady();
            }

        }.execute();
    }
}
