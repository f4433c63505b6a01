/*
 * Gives the route for stack rows and reads them with the list mapping, since a stack is stored as
 * a list row.
 */
package com.bratavo.me.database.contract;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bratavo.me.model.HTList;

/**
 * Stacks are list rows with isStack set; the provider's stack routes filter on it.
 */
public class StackContract extends HTContract implements BaseColumns {

    public static final Uri stackUri = Uri.withAppendedPath(baseUri, "stack");

    /**
     * Delegates entirely to ListContract.fromCursor, so stack cursors must carry every list
     * column.
     */
    public static HTList fromCursor(Cursor cursor) {
        return ListContract.fromCursor(cursor);
    }
}
