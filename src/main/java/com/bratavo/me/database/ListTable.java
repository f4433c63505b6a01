/*
 * Maps list records to the SQLite "list" table and back, mostly through the app's content provider
 * at CONTENT_URI plus TABLE_NAME. Writes go through setValuesFromList, which flattens a List into
 * ContentValues; reads build a JSONObject per cursor row, wrapping the text _id as {"$id": value},
 * and hand it to Gson to rebuild a List. inflateDock seeds the fixed dock entries, and
 * updateElementAndTasks re-keys a list together with its tasks. insertBulkData bypasses the
 * provider and writes straight to the database in one transaction.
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
import com.bratavo.me.R;
import com.bratavo.me.model.List;
import com.bratavo.me.model.Task;
import com.bratavo.me.model.util.IdDeserializer;
import com.bratavo.me.model.util.MongoId;
import com.bratavo.me.model.util.Note;
import com.bratavo.me.model.util.NoteDeserializer;
import com.bratavo.me.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ListTable extends ItemTable {

    /**
     * Also used as the path segment appended to ContentProviderDb.CONTENT_URI for every provider
     * call in this class.
     */
    public static final String TABLE_NAME = "list";
    /**
     * The autoincrement id is the local row key, while _id holds the text form of the list's
     * MongoId; UNIQUE on _id is what lets insertBulkData replace rows by that id.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(id integer primary key autoincrement, " +
            "_id text UNIQUE, "
            + "position integer not null, "
            + "url text not null,"
            + "fixed integer not null,"
            + "deleted integer not null,"
            + "due integer not null,"
            + "overdue integer not null,"
            + "isStack integer not null,"
            + "stack text not null,"
            + "icon text not null,"
            + "description text not null,"
            + "action integer not null DEFAULT 0);";


    /**
     * Indexes _id because most lookups, updates and deletes here filter on it.
     */
    private static final String CREATE_INDEX = "CREATE INDEX list_mongo_id ON " + TABLE_NAME + "(_id);";

    /**
     * Reassigned with a new helper on every insertBulkData call.
     */
    public static BratavoDatabaseHelper dbHelper;


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        database.execSQL(CREATE_INDEX);
    }

    /**
     * Only an upgrade from version 1 or 2 to 3 or later changes the schema, by adding the action
     * column with default 0; any other version pair leaves the table as it is.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(ListTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        if (oldVersion >= 1 && oldVersion < 3 && newVersion >= 3) {
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD action int NOT NULL DEFAULT(0)");
        }
    }

    public static void addElementFromObject(List tmpL, Context context) {
        ContentValues initialValues = new ContentValues();
        setValuesFromList(initialValues, tmpL);
        Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        context.getContentResolver().insert(uri, initialValues);
    }

    /**
     * Each key is overwritten on every call, so one ContentValues can be reused across lists
     * without values from an earlier list leaking into the next.
     */
    public static void setValuesFromList(ContentValues initialValues, List tmpL) {
        initialValues.put("_id", String.valueOf(tmpL.getId()));
        initialValues.put("fixed", tmpL.getFixed());
        initialValues.put("url", tmpL.getUrl());
        initialValues.put("description", tmpL.getDescription());
        initialValues.put("url", tmpL.getUrl());
        initialValues.put("icon", tmpL.getIcon());
        initialValues.put("due", tmpL.getDue());
        initialValues.put("deleted", tmpL.getDeleted());
        initialValues.put("overdue", tmpL.getOverdue());
        initialValues.put("position", tmpL.getPosition());
        initialValues.put("stack", tmpL.getStack());
        initialValues.put("isStack", tmpL.getIsStack());
        initialValues.put("action", tmpL.getAction());
    }

    public static void updateElement(List tmpL, Context context) {
        ContentValues initialValues = new ContentValues();
        setValuesFromList(initialValues, tmpL);
        Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        context.getContentResolver().update(uri, initialValues, "_id = " + "'" + tmpL.getId() + "'", null);
    }

    /**
     * Tasks are looked up by the old id and repointed to the new id first; then the list row,
     * still found by oldId, is rewritten with the new _id and action reset to 0.
     */
    public static void updateElementAndTasks(String oldId, List tmpL, Context context) {
        java.util.List<Task> tasks = TaskTable.get(context, "list = '" + oldId + "'");
        for (Task tmpT : tasks) {
            tmpT.setList(tmpL.getId().toString());
            TaskTable.updateElement(tmpT, context);
        }
        ContentValues initialValues = new ContentValues();
        tmpL.setAction(0);
        setValuesFromList(initialValues, tmpL);
        Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        context.getContentResolver().update(uri, initialValues, "_id = '" + oldId + "'", null);
    }

    public static void removeElement(Context context, String query) {
        Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        context.getContentResolver().delete(uri, query, null);
    }

    /**
     * Seeds the dock: the inbox at position -1 and three entries with url "special" and fixed ids
     * calendar, upcoming and today at positions -2, -3 and -4.
     */
    public static void inflateDock(Context context) {
        Locale loc = Locale.getDefault();
        String main = loc.getLanguage();
        // Starts from the stored inbox row if one exists, so its id is kept; otherwise a fresh
        // List is used.
        List inbox = getInbox(context);
        inbox.setPosition(-1);
        inbox.setStack("");
        inbox.setIsStack(0);
        inbox.setUrl("");
        inbox.setFixed(1);
        inbox.setDeleted(0);
        inbox.setDue(0);
        inbox.setOverdue(0);
        inbox.setIcon("inbox");
        inbox.setDescription(context.getResources().getString(R.string.inbox));
        addElementFromObject(inbox, context);

        List zero = new List();
        zero.setDescription(context.getResources().getString(R.string.calendar));
        zero.setIcon("calendar");
        zero.setUrl("special");
        zero.setStack("");
        zero.setIsStack(0);
        zero.setPosition(-2);
        zero.setId(new MongoId("calendar"));
        addElementFromObject(zero, context);

        List uno = new List();
        uno.setDescription(context.getResources().getString(R.string.upcoming));
        uno.setIcon("upcoming");
        uno.setUrl("special");
        uno.setStack("");
        uno.setIsStack(0);
        uno.setPosition(-3);
        uno.setId(new MongoId("upcoming"));
        addElementFromObject(uno, context);

        List due = new List();
        due.setDescription(context.getResources().getString(R.string.today));
        due.setIcon("today");
        due.setUrl("special");
        due.setStack("");
        due.setIsStack(0);
        due.setPosition(-4);
        due.setId(new MongoId("today"));
        addElementFromObject(due, context);
    }

    /**
     * Returns an empty new List when no row has the inbox icon; with several matches, rows are
     * ordered by position and the last one parsed, the highest position, wins.
     */
    public static List getInbox(Context context) {
        Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        Cursor cursor = context.getContentResolver().query(uri, null, "icon = 'inbox'", null, "position");

        List tmpL = new List();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        if (cursor.getString(i) != null) {
                            // Every non-null column except the two id columns is copied as a
                            // string; id is dropped and _id is handled below.
                            if (!cursor.getColumnName(i).equals("id") && !cursor.getColumnName(i).equals("_id")) {
                                rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                        }
                        // Wraps _id as {"$id": value} so Gson can fill the MongoId field; a plain
                        // Gson without the custom deserializers is used here.
                        if (cursor.getColumnName(i).equals("_id")) {
                            JSONObject tmp = new JSONObject();
                            tmp.put("$id", cursor.getString(i));
                            rowObject.put(cursor.getColumnName(i), tmp);
                        }
                    } catch (Exception e) {
                        Log.d("ListTable", e.getMessage());
                    }
                }
            }
            Gson gson = new Gson();
            tmpL = gson.fromJson(rowObject.toString(), List.class);
            cursor.moveToNext();
        }
        return tmpL;
    }

    /**
     * When the query matches no row, reading from the cursor throws
     * CursorIndexOutOfBoundsException, and the app shows a sync error, reloads everything and
     * exits the process.
     */
    public static List getOne(Context context, String query) {
        List tmpL = null;
        Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        Cursor cursor = context.getContentResolver().query(uri, null, query, null, null);
        try {
            assert cursor != null;
            cursor.moveToFirst();
            tmpL = cursorToList(cursor);
        } catch (CursorIndexOutOfBoundsException e) {
            Toast.makeText(context, context.getResources().getString(R.string.error_sync), Toast.LENGTH_SHORT).show();
            Utils.reloadAll(context);
            System.exit(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tmpL;
    }

    /**
     * Returns one List per matching row in provider order, or an empty list when nothing matches.
     */
    public static java.util.List get(Context context, String query) {
        java.util.List tmpListList = new ArrayList();
        Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        Cursor cursor = context.getContentResolver().query(uri, null, query, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            List tmpL = cursorToList(cursor);
            tmpListList.add(tmpL);
            cursor.moveToNext();
        }
        cursor.close();
        return tmpListList;
    }

    /**
     * Reads the row at the cursor's current position; the caller must have moved it onto a valid
     * row. Only _id, description, url, icon, position, stack and isStack are copied; the other
     * columns are not read here.
     */
    public static List cursorToList(Cursor cursor) {
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.registerTypeAdapter(Note.class, new NoteDeserializer());
        gsonb.registerTypeAdapter(MongoId.class, new IdDeserializer());
        Gson inflator = gsonb.create();
        JSONObject rowObject = new JSONObject();
        try {
            JSONObject tmp = new JSONObject();
            tmp.put("$id", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
            rowObject.put("_id", tmp);
            assert cursor != null;
            rowObject.put("description", cursor.getString(cursor.getColumnIndexOrThrow("description")));
            rowObject.put("url", cursor.getString(cursor.getColumnIndexOrThrow("url")));
            rowObject.put("icon", cursor.getString(cursor.getColumnIndexOrThrow("icon")));
            rowObject.put("position", cursor.getString(cursor.getColumnIndexOrThrow("position")));
            rowObject.put("stack", cursor.getString(cursor.getColumnIndexOrThrow("stack")));
            rowObject.put("isStack", cursor.getInt(cursor.getColumnIndexOrThrow("isStack")));

            tmp.put("$id", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
            rowObject.put("_id", tmp);

        } catch (JSONException e) {

            Log.d("JSONerror", e.toString());
        }
        return List.deserializeList(inflator, rowObject.toString());
    }

    /**
     * Returns the zero-based rank of the row with the given _id among the rows matching query,
     * sorted by position; for rows A, B, C and C's id the result is 2. If the id is absent the
     * result is 0, the same as for the first row.
     */
    public static int getPosition(Context context, String query, String id) {
        Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        Cursor cursor = context.getContentResolver().query(uri, null, query, null, "position");
        int i = 0, tmp = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(cursor.getColumnIndexOrThrow("_id")).equals(id)) {
                tmp = i;
                break;
            }
            i++;
            cursor.moveToNext();
        }
        return tmp;
    }

    /**
     * With CONFLICT_REPLACE, a list whose _id already exists replaces the old row, which gets a
     * new autoincrement id. If an insert throws, endTransaction runs without
     * setTransactionSuccessful having been called, so nothing from this batch is committed.
     */
    public static void insertBulkData(ArrayList<List> listList, Context context) {
        dbHelper = new BratavoDatabaseHelper(context);
        ContentValues initialValues = new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (List tmpL : listList) {
            setValuesFromList(initialValues, tmpL);
            db.insertWithOnConflict(TABLE_NAME, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

}
