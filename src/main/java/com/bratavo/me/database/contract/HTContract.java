/*
 * Base class supplying the provider root URI and static cursor readers that the contracts use to
 * map columns by name.
 */
package com.bratavo.me.database.contract;

import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the contracts: the provider's address and the column readers they share.
 */
public class HTContract {

    public static final Uri baseUri = Uri.parse("content://com.bratavo.me.provider");

    public static final Uri cleanDbUri = Uri.withAppendedPath(baseUri, "special/cleandb");

    protected static String readString(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
        // so a projection missing a read column fails at once.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    protected static int readInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    protected static boolean readBoolean(Cursor cursor, String column) {
        // Any non-zero value reads as true, for example 1 or 2.
        return cursor.getInt(cursor.getColumnIndexOrThrow(column)) != 0;
    }

    /**
     * A yyyy-MM-dd column; the placeholder "0000-00-00" stands for no date and gives null.
     */
    protected static java.sql.Date readDate(Cursor cursor, String column) {
        String dateText = readString(cursor, column);
        // Any other text must be in yyyy-MM-dd form; java.sql.Date.valueOf throws
        // IllegalArgumentException otherwise.
        return "0000-00-00".equals(dateText) ? null : java.sql.Date.valueOf(dateText);
    }
}
