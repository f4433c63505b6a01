/*
 * Holds process-wide state that static code reaches without a Context: the application context
 * captured in onCreate, one Otto event bus shared by every poster and subscriber, and access to
 * the HTTracker analytics instance. Static getters that use appContext work only after onCreate
 * has run.
 */
package com.bratavo.me;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;

import com.bratavo.me.analytics.AnalyticsInterface;
import com.bratavo.me.analytics.HTTracker;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class HTApplication extends Application {

    /**
     * Null until onCreate; getAppContext, getStaticAnalytics and clearAccount all depend on it
     * being set.
     */
    private static Context appContext;

    /**
     * Events are posted from OkHttp, sync adapter and AsyncTask threads and are delivered on the
     * posting thread.
     */
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    /**
     * Posted when the server no longer accepts the stored token.
     */
    public static class TokenExpired {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Bus getBus() {
        return bus;
    }

    public AnalyticsInterface getAnalytics() {
        return HTTracker.getInstance(this);
    }

    public static AnalyticsInterface getStaticAnalytics() {
        return HTTracker.getInstance(appContext);
    }

    /**
     * Removes the app's account from the device, so the next start goes to login.
     */
    public static void clearAccount() {
        AccountManager am = AccountManager.get(appContext);
        for (Account account : am.getAccountsByType("com.bratavo.me.account")) {
            // AccountManager removes the account asynchronously and the null callback drops the
            // result, so the account may still exist when this method returns.
            am.removeAccount(account, null, null);
        }
    }
}
