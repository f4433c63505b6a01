/*
 * Stores tags in the SQLite "tag" table, each with a text _id, a size and a description. Tables
 * are created through onCreate and rebuilt empty by onUpgrade, while addElementFromObject inserts
 * one tag through the content provider.
 */
package com.bratavo.me.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.bratavo.me.model.Tag;

public class TagTable extends ItemTable {

    public static final String TABLE_NAME = "tag";
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(id integer primary key autoincrement, "
            + "_id text UNIQUE, "
            + "size integer not null,"
            + "description text not null);";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Any version change drops the table and creates it again, so every stored tag is lost.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(TagTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");

        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static void addElementFromObject(Tag tmpT, Context context) {
        ContentValues initialValues = new ContentValues();
        // The id is stored as the text given by String.valueOf on the tag's id, matching the
        // UNIQUE _id column.
        initialValues.put("_id", String.valueOf(tmpT.getId()));
        initialValues.put("size", tmpT.getSize());
        initialValues.put("description", tmpT.getDescription());
        Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        context.getContentResolver().insert(uri, initialValues);
    }


}
