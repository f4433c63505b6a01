/*
 * Exposes an account authenticator through a bound service: the system binds, onBind hands back
 * the authenticator's binder, and AccountManager requests for this account type are answered by
 * Authenticator. Only adding an account does real work, by handing AccountManager an intent for
 * LoginActivity; the other operations throw or return nothing.
 */
package com.bratavo.me.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bratavo.me.ui.login.LoginActivity;

/**
 * Owns the account type com.bratavo.me.account, so the app can add its account on the device.
 * Adding an account from the system settings opens the login screen.
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    /**
     * Android calls onCreate before any onBind, so the binder returned below is never taken from a
     * null field.
     */
    @Override
    public void onCreate() {
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    static class Authenticator extends AbstractAccountAuthenticator {
        private final Context context;

        Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Returning a bundle with KEY_INTENT makes AccountManager launch that activity instead of
         * treating the request as finished; no account is created in this method.
         */
        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, new Intent(context, LoginActivity.class));
            return bundle;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        /**
         * Tokens are never issued through AccountManager; HTApi.setCredentials reads the id and
         * token straight from the account's user data instead.
         */
        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
