/*
 * Four integer sync-state codes, 0 to 3, inherited by the table classes.
 */
package com.bratavo.me.database;

public class ItemTable {

    public static final int SYNC = 0;
    public static final int TO_CREATE = 1;
    public static final int TO_UPDATE = 2;
    public static final int TO_DELETE = 3;

}
