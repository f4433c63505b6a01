package com.bratavo.me.database.contract;

import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Notes in the local database.
 */
public class NoteContract extends HTContract implements BaseColumns {

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}
