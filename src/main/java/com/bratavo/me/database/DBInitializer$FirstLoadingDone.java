package com.bratavo.me.database;

/**
 * Called once, when the seventh loader callback completes its count.
 */
public interface DBInitializer$FirstLoadingDone {

    public abstract void onFirstLoadingDone();
}
