/*
 * Keeps the process-wide HTTP client, the server address read from resources, and the signed-in
 * user's id and token in static fields that ApiCall reads when building URLs.
 */
package com.bratavo.me.api;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.squareup.okhttp.OkHttpClient;

/**
 * The one HTTP client of the app, the server's address and the signed-in user's credentials.
 */
public class HTApi {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Package-private and null until setCredentials runs; they change only there.
     */
    static String userId;
    static String token;

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * The server's address, a setting (R.string.api_base_url).
     */
    public static String getBaseUrl() {
        return HTApplication.getAppContext().getString(R.string.api_base_url);
    }

    /**
     * Reads the user id and token that log-in stored in the account's user data.
     */
    public static void setCredentials(AccountManager am, Account account) {
        // No check is made; an account without these keys leaves the fields null.
        userId = am.getUserData(account, "id");
        token = am.getUserData(account, "token");
    }
}
