/*
 * Creates the SQLite event table and converts between Event objects and its rows.
 * setValuesFromEvent flattens an Event into ContentValues for single inserts, updates and bulk
 * inserts. cursorToEvent goes the other way, building a JSON object from the current row and
 * deserializing it with Gson. Single writes and reads go through the content provider, while
 * insertBulkData opens the database directly through BratavoDatabaseHelper inside one transaction.
 * Tags and weekday lists are stored as JSON array text and parsed back on read.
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bratavo.me.R;
import com.bratavo.me.model.Event;
import com.bratavo.me.model.Tag;
import com.bratavo.me.model.util.IdDeserializer;
import com.bratavo.me.model.util.MongoId;
import com.bratavo.me.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits only the sync-state constants from ItemTable; every member is static.
 */
public class EventTable extends ItemTable {
    public static final String TABLE_NAME = "event";

    /**
     * Static and public; each insertBulkData call replaces it with a new helper.
     */
    public static BratavoDatabaseHelper dbHelper;
    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
            + "(id integer primary key autoincrement, _id text UNIQUE, calendar text not null" +
            ",title text not null" +
            ",description text not null" +
            ",location text not null" +
            ",tags text not null" +
            ",repeating integer not null" +
            ",repeatingDate text not null" +
            ",ends integer not null" +
            ",times integer not null" +
            ",allday integer not null" +
            ",sdate text not null" +
            ",edate text not null" +
            ",repeatingEvent text not null default '0'" +
            ",ondate text not null" +
            ",interval integer not null" +
            ",byday text not null" +
            ",monthly integer not null" +
            ",isGoogleEvent integer not null" +
            ",isIcalEvent integer not null" +
            ",recurringGoogleId text" +
            ",googleId text" +
            ",ical_uid text" +
            ",ical_url text" +
            ",ical_recurring_id text" +
            ",ical_extrainfo text" +
            ",isPopup integer not null" +
            ",isEmail integer not null" +
            ",alarmRemind text not null" +
            ",start_date text not null" +
            ",end_date text not null" +
            ",start_hour text" +
            ",end_hour text" +
            ",advanced integer not null" +
            ",action integer not null DEFAULT 0" +
            ");";

    /**
     * Holds two CREATE INDEX statements, one on _id and one on calendar, joined into one string
     * and passed to a single execSQL call in onCreate.
     */
    private static final String CREATE_INDEX =
            "CREATE INDEX " + TABLE_NAME + "_mongo_id " +
                    "ON " + TABLE_NAME + "(" + "_id" + ");" +
                    "CREATE INDEX " + TABLE_NAME + "_calendar " +
                    "ON " + TABLE_NAME + "(" + "calendar" + ");";

    /**
     * The table has to exist before its indexes, so the order of these two calls matters.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        database.execSQL(CREATE_INDEX);
    }

    /**
     * Nothing is dropped here: the only change is adding the action column with default 0 to
     * existing rows.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(EventTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");

        // Runs only when the upgrade crosses version 3 from version 1 or 2: old 2 and new 4 adds
        // the column, while old 3 and new 4 does nothing.
        if (oldVersion >= 1 && oldVersion < 3 && newVersion >= 3) {
            database.execSQL(
                    "ALTER TABLE " + TABLE_NAME
                            + " ADD " + "action" + " int NOT NULL DEFAULT(0)"
            );
        }
    }

    /**
     * Builds the values with the same mapping used by update and bulk insert, then inserts them
     * through the provider.
     */
    public static void addElementFromObject(Event event, Context context) {
        ContentValues initialValues = new ContentValues();
        setValuesFromEvent(initialValues, event);
        Uri mUriEvent = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        context.getContentResolver().insert(mUriEvent, initialValues);
    }

    /**
     * Writes every column except the integer key id. Each key is set on every call, including both
     * branches for tags and byday, which is why insertBulkData can reuse one ContentValues across
     * events without values carrying over from the last one.
     */
    public static void setValuesFromEvent(ContentValues initialValues, Event event) {
        initialValues.put("_id", String.valueOf(event.getId()));
        initialValues.put("description", event.getDescription());
        initialValues.put("location", event.getLocation());
        initialValues.put("calendar", event.getCalendar());
        initialValues.put("title", event.getTitle());
        // A null list is stored as "[]". An empty ArrayList gives "[]" from toString, and a
        // non-empty list is serialized by Gson, so the column always holds JSON array text that
        // cursorToEvent can parse.
        if (event.getTags() != null) {
            if (event.getTags().size() > 0) {
                Gson gson = new Gson();
                ArrayList<Tag> structuredValue = event.getTags();
                String myTags = gson.toJson(structuredValue);
                initialValues.put("tags", myTags);
            } else {
                initialValues.put("tags", event.getTags().toString());
            }
        } else {
            initialValues.put("tags", "[]");
        }
        // Weekdays follow the tags rule: a non-empty list becomes a Gson JSON array and an empty
        // one becomes "[]". Unlike tags, a null list isn't checked for here.
        if (event.getByday().size() > 0) {
            Gson gson = new Gson();
            ArrayList<String> structuredValue = event.getByday();
            String myTags = gson.toJson(structuredValue);
            initialValues.put("byday", myTags);
        } else {
            initialValues.put("byday", event.getByday().toString());
        }
        initialValues.put("repeating", event.getRepeating());
        initialValues.put("repeatingDate", event.getRepeatingDate());
        initialValues.put("allday", event.getAllday());
        initialValues.put("sdate", event.getSdate());
        initialValues.put("edate", event.getEdate());
        initialValues.put("repeatingEvent", event.getRepeatingEvent());
        initialValues.put("ends", event.getEnds());
        initialValues.put("times", event.getTimes());
        initialValues.put("ondate", event.getOndate());
        initialValues.put("interval", event.getInterval());
        initialValues.put("monthly", event.getMonthly());
        initialValues.put("isGoogleEvent", event.getIsGoogleEvent());
        initialValues.put("isIcalEvent", event.getIsIcalEvent());
        initialValues.put("googleId", event.getGoogleId());
        initialValues.put("recurringGoogleId", event.getRecurringGoogleId());
        // Fills the action column that onUpgrade adds for databases older than version 3.
        initialValues.put("action", event.getAction());
        initialValues.put("ical_uid", event.getIcal_uid());
        initialValues.put("ical_url", event.getIcal_url());
        initialValues.put("ical_recurring_id", event.getIcal_recurring_id());
        initialValues.put("ical_extrainfo", event.getIcal_extrainfo());
        initialValues.put("isPopup", event.getIsPopup());
        initialValues.put("isEmail", event.getIsEmail());
        initialValues.put("alarmRemind", event.getAlarmRemind());

        initialValues.put("advanced", event.getAdvanced());
        initialValues.put("start_date", event.getStart_date());
        initialValues.put("start_hour", event.getStart_hour());
        initialValues.put("end_date", event.getEnd_date());
        initialValues.put("end_hour", event.getEnd_hour());
    }

    public static void removeElement(Context context, String where) {
        Uri mUriEvent = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        context.getContentResolver().delete(
                mUriEvent, where, null);
    }

    /**
     * Matches the row by quoting the event's id into the where clause. Every column is
     * overwritten, _id included with its current value.
     */
    public static void updateElement(Event event, Context context) {
        ContentValues initialValues = new ContentValues();
        setValuesFromEvent(initialValues, event);
        Uri mUriEvent = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        context.getContentResolver().update(
                mUriEvent, initialValues, "_id = '" + event.getId() + "'", null);

    }

    /**
     * Writes straight to the database rather than through the content provider, wrapping all
     * inserts in one transaction.
     */
    public static void insertBulkData(ArrayList<Event> eventList, Context context) {
        dbHelper = new BratavoDatabaseHelper(context);

        ContentValues initialValues = new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Nothing is committed until setTransactionSuccessful is followed by endTransaction;
        // without the first call, endTransaction rolls everything back.
        db.beginTransaction();

        for (Event event : eventList) {
            setValuesFromEvent(initialValues, event);
            // CONFLICT_REPLACE means an event whose _id already exists replaces the old row
            // instead of failing on the UNIQUE constraint. Because id isn't supplied, the new row
            // gets a new autoincrement key.
            db.insertWithOnConflict(TABLE_NAME, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        // Closes the connection that this method opened through its own helper.
        db.close();

    }

    /**
     * Returns a raw List of Event built from every matching row. With no match, the cursor is
     * empty, isAfterLast is true at once, and the list comes back empty.
     */
    public static List get(Context context, String where) {
        List myList = new ArrayList();
        Uri mUriEvent = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        Cursor cursor = context.getContentResolver().query(mUriEvent, null, where, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Event myEvent = cursorToEvent(cursor);
            myList.add(myEvent);
            cursor.moveToNext();
        }
        cursor.close();
        return myList;
    }


    /**
     * Reads the first matching row. cursorToEvent catches only JSONException, so an empty result
     * raises CursorIndexOutOfBoundsException up to the catch below.
     */
    public static Event getOne(Context context, String where) {
        Event event = null;
        Cursor cursor = null;
        try {
            Uri mUriEvent = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
            cursor = context.getContentResolver().query(mUriEvent, null, where, null, null);
            cursor.moveToFirst();
            event = cursorToEvent(cursor);
        } catch (CursorIndexOutOfBoundsException e) {
            // No match clears the database, reloads, clears the data and ends the process; this
            // path never returns.
            Toast.makeText(context, context.getResources().getString(R.string.error_sync), Toast.LENGTH_SHORT).show();
            Utils.clearDB(context);
            Utils.reloadAll(context);
            Utils.clearData(context);
            System.exit(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return event;
    }


    /**
     * Reads the row the cursor is already on without moving it, so callers must position it first.
     * The JSON keys match the column names.
     */
    public static Event cursorToEvent(Cursor cursor) {
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.registerTypeAdapter(MongoId.class, new IdDeserializer());
        Gson gson = gsonb.create();
        JSONObject rowObject = new JSONObject();
        try {
            rowObject.put("description", cursor.getString(cursor.getColumnIndexOrThrow("description")));
            rowObject.put("location", cursor.getString(cursor.getColumnIndexOrThrow("location")));
            rowObject.put("calendar", cursor.getString(cursor.getColumnIndexOrThrow("calendar")));
            rowObject.put("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
            // getString on the integer columns yields their text, so values such as allday 1
            // appear in the JSON as the string "1", while interval, isPopup, advanced and action
            // are put as ints.
            rowObject.put("repeating", cursor.getString(cursor.getColumnIndexOrThrow("repeating")));
            rowObject.put("repeatingDate", cursor.getString(cursor.getColumnIndexOrThrow("repeatingDate")));
            rowObject.put("allday", cursor.getString(cursor.getColumnIndexOrThrow("allday")));
            rowObject.put("sdate", cursor.getString(cursor.getColumnIndexOrThrow("sdate")));
            rowObject.put("edate", cursor.getString(cursor.getColumnIndexOrThrow("edate")));
            rowObject.put("repeatingEvent", cursor.getString(cursor.getColumnIndexOrThrow("repeatingEvent")));
            rowObject.put("ends", cursor.getString(cursor.getColumnIndexOrThrow("ends")));
            rowObject.put("times", cursor.getString(cursor.getColumnIndexOrThrow("times")));
            rowObject.put("ondate", cursor.getString(cursor.getColumnIndexOrThrow("ondate")));
            rowObject.put("interval", cursor.getInt(cursor.getColumnIndexOrThrow("interval")));
            // This string value is replaced by the array put under the same key further down.
            rowObject.put("byday", cursor.getString(cursor.getColumnIndexOrThrow("byday")));
            rowObject.put("monthly", cursor.getString(cursor.getColumnIndexOrThrow("monthly")));
            rowObject.put("isGoogleEvent", cursor.getString(cursor.getColumnIndexOrThrow("isGoogleEvent")));
            rowObject.put("isIcalEvent", cursor.getString(cursor.getColumnIndexOrThrow("isIcalEvent")));
            rowObject.put("googleId", cursor.getString(cursor.getColumnIndexOrThrow("googleId")));
            rowObject.put("recurringGoogleId", cursor.getString(cursor.getColumnIndexOrThrow("recurringGoogleId")));
            rowObject.put("ical_uid", cursor.getString(cursor.getColumnIndexOrThrow("ical_uid")));
            rowObject.put("ical_url", cursor.getString(cursor.getColumnIndexOrThrow("ical_url")));
            rowObject.put("ical_recurring_id", cursor.getString(cursor.getColumnIndexOrThrow("ical_recurring_id")));
            rowObject.put("ical_extrainfo", cursor.getString(cursor.getColumnIndexOrThrow("ical_extrainfo")));
            rowObject.put("isPopup", cursor.getInt(cursor.getColumnIndexOrThrow("isPopup")));
            rowObject.put("isEmail", cursor.getString(cursor.getColumnIndexOrThrow("isEmail")));
            rowObject.put("alarmRemind", cursor.getString(cursor.getColumnIndexOrThrow("alarmRemind")));
            rowObject.put("advanced", cursor.getInt(cursor.getColumnIndexOrThrow("advanced")));
            rowObject.put("start_date", cursor.getString(cursor.getColumnIndexOrThrow("start_date")));
            rowObject.put("end_date", cursor.getString(cursor.getColumnIndexOrThrow("end_date")));
            rowObject.put("start_hour", cursor.getString(cursor.getColumnIndexOrThrow("start_hour")));
            rowObject.put("end_hour", cursor.getString(cursor.getColumnIndexOrThrow("end_hour")));
            rowObject.put("action", cursor.getInt(cursor.getColumnIndexOrThrow("action")));
            // From here on a plain Gson is used, without the MongoId adapter, and this is the
            // instance passed to deserializeEvent. If a JSONException occurs before this line, the
            // configured one from the top is passed instead.
            gson = new Gson();

            Type listType = new TypeToken<ArrayList<Tag>>() {
            }.getType();
            String tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
            // The tags text is parsed only to test whether it is empty. An empty list becomes an
            // empty JSONArray; otherwise the stored text is parsed again as a JSONArray.
            ArrayList<Tag> t = gson.fromJson(tags, listType);
            if (t.size() == 0) {
                rowObject.put("tags", new JSONArray());
            } else {
                rowObject.put("tags", new JSONArray(tags));
            }
            Type listType2 = new TypeToken<ArrayList<String>>() {
            }.getType();
            String byDay = cursor.getString(cursor.getColumnIndexOrThrow("byday"));
            // The weekday text is parsed the same way as tags, overwriting the earlier string
            // value of byday with a JSON array.
            ArrayList<Tag> t_2 = gson.fromJson(byDay, listType2);
            if (t_2.size() == 0) {
                rowObject.put("byday", new JSONArray());
            } else {
                rowObject.put("byday", new JSONArray(byDay));
            }
            // The id is nested as {"$id": value} for IdDeserializer, the same shape CalendarTable
            // uses.
            JSONObject tmp = new JSONObject();
            tmp.put("$id", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
            rowObject.put("_id", tmp);
        } catch (JSONException e) {
            // Only logged, so whatever fields were added before the failure still go to
            // deserializeEvent.
            Log.d("JSONerror", e.toString());
        }
        return Event.deserializeEvent(gson, rowObject.toString());
    }

}
