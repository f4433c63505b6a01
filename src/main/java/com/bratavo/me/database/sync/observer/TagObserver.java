/*
 * Every change notification becomes a request to sync the fixed account under
 * "com.bratavo.me.provider", with extras from HTSyncAdapter.createSyncBundle(3); selfChange is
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
 * Asks for an in-app sync of the tags whenever the provider reports a local tag change.
 */
public class TagObserver extends ContentObserver {

    private final Account account;

    public TagObserver(Handler handler, Account account) {
        super(handler);
        this.account = account;
    }

    @Override
    public void onChange(boolean selfChange) {
        ContentResolver.requestSync(account, "com.bratavo.me.provider", HTSyncAdapter.createSyncBundle(3));
    }
}
