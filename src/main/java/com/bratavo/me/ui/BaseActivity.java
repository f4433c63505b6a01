/*
 * Base for the app's activities. On each start it sends the user to login when no account of the
 * app's type exists, except on the login, splash and account-creation screens. It locks phones to
 * portrait and keeps the activity registered on the shared event bus until it stops.
 */
package com.bratavo.me.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.ActivityInfo;
import android.support.v7.app.AppCompatActivity;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.analytics.AnalyticsInterface;
import com.bratavo.me.ui.createaccount.CreateAccountActivity;
import com.bratavo.me.ui.login.LoginActivity;
import com.bratavo.me.ui.splash.SplashActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        if (!(this instanceof LoginActivity)
                && !(this instanceof SplashActivity)
                && !(this instanceof CreateAccountActivity)) {
            ensureAccount();
        }
        // config_tablet is a resource flag, so only devices where it is false are forced to
        // portrait.
        if (!getResources().getBoolean(R.bool.config_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        HTApplication.getBus().register(this);
    }

    @Override
    protected void onStop() {
        // This pairs with the registration in onStart, so the activity gets bus events only while
        // it is started.
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    private void ensureAccount() {
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccountsByType("com.bratavo.me.account");
        if (accounts.length == 0) {
            LoginActivity.start(this, true, true);
        }
    }

    public AnalyticsInterface getAnalytics() {
        return ((HTApplication)getApplication()).getAnalytics();
    }

}
