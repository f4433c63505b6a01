/*
 * Every change notification becomes a request to sync the fixed account under
 * "com.bratavo.me.provider", with extras from HTSyncAdapter.createSyncBundle(2); selfChange is
 * ignored. onChange runs on the Handler given at construction. Repeated notifications each request
 * again.
 */
package com.bratavo.me.database.sync.observer;

import android.accounts.Account;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

import com.bratavo.me.database.sync.HTSyncAdapter;

/**
 * Asks for an in-app sync of the lists whenever the provider reports a local list change.
 */
public class ListObserver extends ContentObserver {

    private final Account account;

    public ListObserver(Handler handler, Account account) {
        super(handler);
        this.account = account;
    }

    @Override
    public void onChange(boolean selfChange) {
        ContentResolver.requestSync(account, "com.bratavo.me.provider", HTSyncAdapter.createSyncBundle(2));
    }
}
