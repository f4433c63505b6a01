/*
 * Creates the SQLite table for calendars and reads and writes its rows through the app's content
 * provider, at ContentProviderDb.CONTENT_URI with "calendar" appended. onCreate and onUpgrade
 * receive a raw SQLiteDatabase, while the other methods go through the ContentResolver with where
 * clauses supplied by the caller. getOne turns one row back into a Calendar by building a JSON
 * object from its columns and handing it to a Gson-based deserializer. The Google and iCal lookups
 * return open cursors that the caller has to close.
 */
package com.bratavo.me.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratavo.me.R;
import com.bratavo.me.model.Calendar;
import com.bratavo.me.model.util.IdDeserializer;
import com.bratavo.me.model.util.MongoId;
import com.bratavo.me.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits only the sync-state constants from ItemTable; every member here is static.
 */
public class CalendarTable extends ItemTable {

    /**
     * Used both as the SQL table name and as the path segment appended to the content URI in every
     * provider call, so the two must stay the same.
     */
    public static final String TABLE_NAME = "calendar";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
            + "(id integer primary key autoincrement, _id text UNIQUE, position integer not null, fixed integer not null," +
            "icon text not null," +
            "isGoogleCalendar integer not null," +
            "isIcalCalendar integer not null," +
            "isReadOnly integer not null," +
            "description text not null" +
            ");";

    /**
     * Indexes the text server id _id, which is separate from the autoincrement integer key id.
     */
    private static final String CREATE_INDEX =
            "CREATE INDEX " + TABLE_NAME + "_mongo_id " +
                    "ON " + TABLE_NAME + "(" + "_id" + ");";

    /**
     * The table statement must run first, because the index refers to a table that has to exist
     * already.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        database.execSQL(CREATE_INDEX);
    }

    /**
     * Drops and recreates the table whatever the two version numbers are, so every stored calendar
     * is lost and has to be loaded again.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(CalendarTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * Fills every NOT NULL column, so a null from any getter other than getId would break a
     * constraint on insert.
     */
    public static void addElementFromObject(Calendar calendar, Context context) {
        ContentValues initialValues = new ContentValues();
        // String.valueOf calls toString on the id object, so the stored text is whatever that
        // method produces, or "null" for a null id.
        initialValues.put("_id", String.valueOf(calendar.getId()));
        initialValues.put("fixed", calendar.getFixed());
        initialValues.put("description", calendar.getDescription());
        initialValues.put("icon", calendar.getIcon());
        initialValues.put("position", calendar.getPosition());
        initialValues.put("isGoogleCalendar", calendar.getIsGoogleCalendar());
        initialValues.put("isIcalCalendar", calendar.getIsIcalCalendar());
        initialValues.put("isReadOnly", calendar.getIsReadOnly());

        Uri mUriCalendar = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        context.getContentResolver().insert(mUriCalendar, initialValues);
    }

    public static void removeElement(Context mCtx, String where) {
        Uri mUriCalendar = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        assert mUriCalendar != null;
        mCtx.getContentResolver().delete(
                mUriCalendar, where, null);
    }


    /**
     * Reads only the first row matching the where clause and rebuilds a Calendar from it. The Gson
     * passed on maps Java field names to lowercase, underscore-separated JSON keys and uses
     * IdDeserializer for MongoId values.
     */
    public static Calendar getOne(Context mCtx, String where) {
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonb.registerTypeAdapter(MongoId.class, new IdDeserializer());
        Gson gson = gsonb.create();
        Uri mUriCalendar = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mCtx.getContentResolver().query(mUriCalendar, null, where, null, null);
        JSONObject rowObject = new JSONObject();
        Calendar calendar = null;
        try {
            assert cursor != null;
            // On an empty result this returns false and the cursor stays before the first row, so
            // the first getString below throws CursorIndexOutOfBoundsException.
            cursor.moveToFirst();
            try {
                rowObject.put("description", cursor.getString(cursor.getColumnIndexOrThrow("description")));
                rowObject.put("position", cursor.getInt(cursor.getColumnIndexOrThrow("position")));
                rowObject.put("icon", cursor.getString(cursor.getColumnIndexOrThrow("icon")));
                rowObject.put("fixed", cursor.getInt(cursor.getColumnIndexOrThrow("fixed")));
                rowObject.put("isReadOnly", cursor.getInt(cursor.getColumnIndexOrThrow("isReadOnly")));
                rowObject.put("isGoogleCalendar", cursor.getInt(cursor.getColumnIndexOrThrow("isGoogleCalendar")));
                rowObject.put("isIcalCalendar", cursor.getInt(cursor.getColumnIndexOrThrow("isIcalCalendar")));
                // The id is nested as {"$id": value}, the shape that IdDeserializer, registered
                // for MongoId above, receives.
                JSONObject tmp = new JSONObject();
                tmp.put("$id", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                rowObject.put("_id", tmp);
            } catch (JSONException e) {
                // The exception is only logged, so a partly filled object is still deserialized on
                // the next line.
                Log.d("JSONerror", e.toString());
            }
            calendar = Calendar.deserializeCalendar(gson, rowObject.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            // Reached when no row matches: a toast is shown, everything is reloaded, and
            // System.exit ends the process, so this path never returns a value.
            Toast.makeText(mCtx, mCtx.getResources().getString(R.string.error_sync), Toast.LENGTH_SHORT).show();
            Utils.reloadAll(mCtx);
            System.exit(0);
        } finally {
            // Closes the cursor on the normal path; the exit call above ends the process before
            // this runs.
            if (cursor != null) {
                cursor.close();
            }
        }
        return calendar;
    }

    /**
     * Returns the open cursor without closing it; the flag is stored as the integer 1.
     */
    public static Cursor getGoogleCalendars(Context mCtx) {
        Uri mUriCalendar = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mCtx.getContentResolver().query(mUriCalendar, null, "isGoogleCalendar = 1", null, null);
        return cursor;
    }

    public static Cursor getIcalCalendars(Context mCtx) {
        Uri mUriCalendar = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mCtx.getContentResolver().query(mUriCalendar, null, "isIcalCalendar = 1", null, null);
        return cursor;
    }

    /**
     * Returns the row count minus one, the index of the last row: 5 rows give 4 and an empty table
     * gives -1.
     */
    public static int getCount(Context mCtx) {
        Uri mUriCalendar = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mCtx.getContentResolver().query(mUriCalendar, null, null, null, null);
        return cursor.getCount()- 1;
    }

    /**
     * Ranks the rows matching where by ascending position and returns the zero-based rank of the
     * row whose _id equals id. With ids a, b, c at positions 3, 7, 9, asking for "b" returns 1. An
     * id that isn't found also returns 0, the same result as the first row.
     */
    public static int getPosition(Context context, String where, String id) {
        Uri mUriCalendar = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        Cursor cursor = context.getContentResolver().query(mUriCalendar, null, where, null, "position");
        int position = 0;
        int finalPosition = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String idd = cursor.getString(cursor.getColumnIndexOrThrow ("_id"));
            if(idd.equals(id)) {
                finalPosition = position;
                break;
            }
            position++;
            cursor.moveToNext();
        }
        return finalPosition;
    }
}
