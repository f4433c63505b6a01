/*
 * Stores tasks in the SQLite table "task" and reads them back as Task objects, mostly through the
 * content provider URI formed by appending the table name to ContentProviderDb.CONTENT_URI. Writes
 * pass through setValuesFromTask, which flattens a Task into ContentValues and stores tags and
 * byday as JSON array text. Reads pass through cursorToTask, which rebuilds a JSON object from the
 * current row and hands it to Task.deserializeTask. getTasksToShow builds the visible-task query
 * and adds repeating instances chosen by getRepeatingToShow as a quoted id list. insertBulkData
 * skips the provider and writes straight to the database in one transaction.
 */
package com.bratavo.me.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bratavo.me.R;
import com.bratavo.me.model.Tag;
import com.bratavo.me.model.Task;
import com.bratavo.me.model.util.IdDeserializer;
import com.bratavo.me.model.util.MongoId;
import com.bratavo.me.model.util.Note;
import com.bratavo.me.model.util.NoteDeserializer;
import com.bratavo.me.utils.DateUtils;
import com.bratavo.me.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member here is static; callers pass a Context for each provider call, and where clauses
 * arrive as raw SQL text that is passed through unchanged with no selection arguments.
 */
public class TaskTable extends ItemTable {

    /**
     * Doubles as the URI path segment appended to ContentProviderDb.CONTENT_URI and as the base of
     * the "task_tmp" copy built in onUpgrade.
     */
    public static final String TABLE_NAME = "task";
    /**
     * Replaced with a new helper on every insertBulkData call; no other method here reads it.
     */
    public static BratavoDatabaseHelper dbHelper;

    /**
     * The local key is the autoincrement id, while _id holds the task id as text; its UNIQUE
     * constraint is what lets CONFLICT_REPLACE in insertBulkData overwrite an existing row with
     * the same _id. Every other column is NOT NULL, so setValuesFromTask must supply a non-null
     * value for each one except action, which defaults to 0.
     */
    private static final String DATABASE_CREATE =
            "create table "
                    + TABLE_NAME
                    + "("
                    + "id integer primary key autoincrement, "
                    + "_id text UNIQUE, "
                    + "position integer not null, "
                    + "overposition integer not null, "
                    + "list text not null,"
                    + "completed integer not null,"
                    + "completedDate text not null,"
                    + "title text not null,"
                    + "description text not null,"
                    + "starred integer not null,"
                    + "energy integer not null,"
                    + "time integer not null,"
                    + "due text not null,"
                    + "dued integer not null,"
                    + "overdue integer not null,"
                    + "schedule text not null,"
                    + "scheduled integer not null,"
                    + "tags text not null,"
                    + "repeating integer not null,"
                    + "repeatingDate text not null,"
                    + "ends integer not null,"
                    + "times integer not null,"
                    + "ondate text not null,"
                    + "interval integer not null,"
                    + "byday text not null,"
                    + "monthly integer not null,"
                    + "subtask text not null,"
                    + "repeatingTask text not null,"
                    + "creationDate text not null,"
                    + "note text not null,"
                    + "advanced integer not null,"
                    + "action integer not null DEFAULT 0);";

    /**
     * Two statements in one string; onCreate splits them on ';', and because String.split drops
     * trailing empty strings the final ';' adds no empty third statement.
     */
    private static final String CREATE_INDEX =
            "CREATE INDEX task_mongo_id ON task(_id);" +
                    "CREATE INDEX task_list ON task(list);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        // execSQL runs only one statement per call
        for (String statement : CREATE_INDEX.split(";")) {
            database.execSQL(statement);
        }
    }

    /**
     * Each branch tests the exact old version, so a database at version 1 runs only the first
     * branch and one at version 2 runs only the second.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(TaskTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
        if ((oldVersion == 1) && (newVersion >= 2)) {
            // The rename has to come first so the CREATE below can reuse the table name; the rows
            // are then copied back by column position with SELECT * and the temporary table is
            // dropped.
            database.execSQL("ALTER TABLE "+ TABLE_NAME + " RENAME TO "+ TABLE_NAME +"_tmp;");
            database.execSQL(DATABASE_CREATE);
            database.execSQL("INSERT INTO "+ TABLE_NAME +" SELECT * FROM "+ TABLE_NAME +"_tmp;");
            database.execSQL("DROP TABLE "+ TABLE_NAME +"_tmp;");
        }
        if ((oldVersion == 2) && (newVersion >= 3)) {
            // DEFAULT(0) fills the new action column with 0 for every existing row, which
            // satisfies its NOT NULL constraint.
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD action int NOT NULL DEFAULT(0)");
        }
    }

    /**
     * Inserts through the content resolver rather than the database directly, using the same
     * column mapping as every other write.
     */
    public static void addElementFromObject(Task task, Context context) {

        ContentValues initialValues = new ContentValues();
        setValuesFromTask(initialValues, task);
        Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        context.getContentResolver().insert(contentUri, initialValues);

    }

    /**
     * An empty result gives an empty list: moveToFirst fails, isAfterLast is already true, and the
     * loop never runs. The cursor is closed before returning, so only the built Task objects leave
     * this method.
     */
    public static List get(Context context, String where) {
        List myList = new ArrayList();
        Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);

        Cursor cursor = context.getContentResolver().query(contentUri, null, where, null, null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            Task myTask = cursorToTask(cursor);
            myList.add(myTask);
            cursor.moveToNext();
        }
        cursor.close();
        return myList;
    }

    /**
     * All inserts share one transaction, so they commit together at the end. Reusing one
     * ContentValues leaves no stale values, because setValuesFromTask puts the same full set of
     * keys on every call.
     */
    public static void insertBulkData(ArrayList<Task> taskList, Context context) {

        dbHelper = new BratavoDatabaseHelper(context);
        ContentValues initialValues = new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //Begin transaction
        db.beginTransaction();

        for (Task task : taskList) {
            setValuesFromTask(initialValues, task);
            db.insertWithOnConflict(TABLE_NAME, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
        }

        // Without this mark, endTransaction would roll back every insert made in the loop.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Loads the stored row before the update because the list comparison below needs the previous
     * list value; read after the update, it would always match the new one. Example: a task moving
     * from list A to list B also moves every row whose subtask column holds this task's id into B.
     */
    public static void updateElement(Task newTask, Context context) {
        Task oldTask = getOne(context, "_id = " + DatabaseUtils.sqlEscapeString(newTask.getId().toString()));

        ContentValues initialValues = new ContentValues();
        setValuesFromTask(initialValues, newTask);

        Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        context.getContentResolver().update(contentUri, initialValues, "_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(newTask.getId())), null);

        if (!oldTask.getList().equals(newTask.getList())) {
            // Subtasks are found by their subtask column matching the parent's id string, which is
            // the same form setValuesFromTask writes into _id.
            List<Task> taskList = get(context, "subtask = " + DatabaseUtils.sqlEscapeString(String.valueOf(newTask.getId())));
            for (Task tmpTask : taskList) {
                tmpTask.setList(newTask.getList());
                // The shared ContentValues is refilled from the subtask, so each subtask row keeps
                // its own values and only its list changes.
                setValuesFromTask(initialValues, tmpTask);
                context.getContentResolver().update(contentUri, initialValues, "_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(tmpTask.getId())), null);

            }
        }

    }

    /**
     * The where text goes to the provider unchanged; a null where is passed on as is.
     */
    public static void removeElement(Context context, String where) {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        context.getContentResolver().delete(contentUri, where, null);
    }

	/**
	 * Fills one ContentValues with every column except the local id, which SQLite assigns. Tags
	 * and byday become JSON arrays; an empty list is written as its toString, "[]", so both
	 * branches leave text that cursorToTask can parse back with Gson. The note column receives the
	 * Note's toString, which cursorToTask later reads as "[]", "\"\"" or a JSON object.
	 */
	public static void setValuesFromTask(ContentValues initialValues, Task task) {

        initialValues.put("_id", String.valueOf(task.getId()));
        initialValues.put("description", task.getDescription());
        initialValues.put("position", task.getPosition());
        initialValues.put("overposition", task.getOverposition());
        initialValues.put("list", task.getList());
        initialValues.put("completed", task.getCompleted());
        initialValues.put("completedDate", task.getCompletedDate());
        initialValues.put("title", task.getTitle());
        initialValues.put("starred", task.getStarred());
        initialValues.put("energy", task.getEnergy());
        initialValues.put("time", task.getTime());
        initialValues.put("due", task.getDue());
        initialValues.put("dued", task.getDued());
        initialValues.put("overdue", task.getOverdue());
        initialValues.put("schedule", task.getSchedule());
        initialValues.put("scheduled", task.getScheduled());

        if (task.getTags().size() > 0) {		 // We get a tag object
            Gson gson = new Gson();
            ArrayList<Tag> tags = task.getTags();	//We build json from tag obj
            String tagsJson = gson.toJson(tags);	//We get a json string
            initialValues.put("tags", tagsJson);
        } else {
            initialValues.put("tags", task.getTags().toString());
        }

        if (task.getByday().size() > 0) {           // We get a byDay object
            Gson gson = new Gson();
            ArrayList<String> byDay = task.getByday();    // We build json from byday obj
            String bydayJson = gson.toJson(byDay);    // We get a json string
            initialValues.put("byday", bydayJson);
        } else {
            initialValues.put("byday", task.getByday().toString());
        }

        initialValues.put("repeating", task.getRepeating());
        initialValues.put("repeatingDate", task.getRepeatingDate());
        initialValues.put("ends", task.getEnds());
        initialValues.put("times", task.getTimes());
        initialValues.put("ondate", task.getOndate());
        initialValues.put("interval", task.getInterval());
        initialValues.put("monthly", task.getMonthly());
        initialValues.put("subtask", task.getSubtask());
        initialValues.put("repeatingTask", task.getRepeatingTask());
        initialValues.put("creationDate", task.getCreationDate());
        initialValues.put("note", task.getNote().toString());
        initialValues.put("advanced", task.getAdvanced());
        initialValues.put("action", task.getAction());

    }

    /**
     * Returns the open cursor sorted by ascending position; the caller owns it and must close it.
     */
    public static Cursor getCursorOrderByPosition(Context context, String where) {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        Cursor cursor = context.getContentResolver().query(contentUri, null, where, null, "position");

        return cursor;
    }

    /**
     * Selects plain tasks (repeating = 0 and repeatingTask = '0') that are not completed, are
     * scheduled on or before today or unscheduled ('0000-00-00'), and do not have action 3,
     * ordered by position. A null listId matches every list through " 1 = 1 ".
     */
    public static Cursor getTasksToShow(Context context, String listId) {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        String repeatingToShow = getRepeatingToShow(context, listId);
        String listIdCondition;
        if (listId == null) {
            listIdCondition = " 1 = 1 ";
        } else {
            listIdCondition = "list = " + DatabaseUtils.sqlEscapeString(listId) + " ";
        }
        Cursor cursor;
        // An empty string means no repeating instance qualifies. That branch leaves out the "OR
        // _id IN(...)" part, which would otherwise contain an empty list.
        if (!repeatingToShow.equals("")) {

        // SQL AND binds tighter than OR, so the "_id IN(...)" alternative stands on its own and
        // admits those rows whatever their list or schedule. Their ids already come from
        // getRepeatingToShow, which filters on the same list.
        cursor = context.getContentResolver().query(contentUri, null, listIdCondition +
                "AND completed <> 1 AND repeatingTask = '0' " +
                "AND repeating = 0 " +
                "AND (schedule <='" + DateUtils.getTodayString() + "' OR schedule = '0000-00" +
                "-00')" +
                "AND action<>3 OR _id IN(" + repeatingToShow + ")"
                , null, "position");

        } else {

            cursor = context.getContentResolver().query(contentUri, null,
                    listIdCondition + "AND completed <> 1 AND " +
                            "repeatingTask = '0' " + "AND repeating = 0 " +
                            "AND " +
                            "(schedule <='" + DateUtils.getTodayString() + "' OR schedule " +
                            "= " +
                            "'0000-00" +
                            "-00')" +
                            "AND action<>3 "
                    , null, "position");
        }
        return cursor;
    }

    /**
     * Returns a comma-separated list of quoted _id values for repeating instances to display. It
     * takes one candidate row per repeatingTask value, then loads the whole series sorted by
     * repeatingDate and makes two backward passes over it. An id can be added by both passes,
     * which is harmless inside IN(...).
     */
    public static String getRepeatingToShow(Context context, String listId) {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        String listIdCondition;
        if (listId == null) {
            listIdCondition = " 1 = 1 ";
        } else {
            listIdCondition = "list = " + DatabaseUtils.sqlEscapeString(listId) + " ";
        }
        //Query Candidates
        Cursor repeatingCursor = context.getContentResolver().query(contentUri, null, " " +
                listIdCondition +
                "AND completed=0 AND repeating<>0 " +
                "AND repeatingTask<> '0' " +
                "AND action<>3 " +
                "GROUP BY repeatingTask", null, null);

        ArrayList<String> taskList = new ArrayList<String>();
        //iterate over all candidates
        repeatingCursor.moveToFirst();
        while (!repeatingCursor.isAfterLast()) {
            //queryItems
            Cursor repeatingItemsCursor = context.getContentResolver().query(contentUri, null,
                    listIdCondition + "AND repeatingTask = " +
                            DatabaseUtils.sqlEscapeString(repeatingCursor.getString(repeatingCursor.getColumnIndexOrThrow
                                    ("repeatingTask"))), null, "repeatingDate");

            boolean isCandidate = false;

            //We iterate over the items from last to first
            repeatingItemsCursor.moveToLast();
            // First pass, latest date to earliest: a completed row opens a candidate window, and
            // each older uncompleted row dated today or later is added. The first older row dated
            // before today closes the window. Example: rows dated today (open), today+1 (open),
            // today+2 (completed) add today+1 and then today.
            while (!repeatingItemsCursor.isBeforeFirst()) {

                //If we find a completed task before
                //a overdue date we must to show the next element
                if (repeatingItemsCursor.getInt(repeatingItemsCursor.getColumnIndexOrThrow
                        ("completed")) == 1) {
                    isCandidate = true;
                    //We have a candidate and in the next loop
                    //We must return the element with the overdueDate after the last completed
                } else if (isCandidate) {
                    Date myDate = DateUtils.getDateFromString(repeatingItemsCursor.
                            getString(repeatingItemsCursor.getColumnIndexOrThrow
                                    ("repeatingDate")));
                    if (!myDate.before(DateUtils.getTodayDate())) {
                        taskList.add(repeatingItemsCursor.getString
                                (repeatingItemsCursor.getColumnIndexOrThrow("_id")));
                    } else {
                        isCandidate = false;
                    }
                }
                repeatingItemsCursor.moveToPrevious();
            }

            //We iterate over the items from last to first
            repeatingItemsCursor.moveToLast();
            // Second pass, latest to earliest again: rows dated after today are skipped. It stops
            // with nothing added at a completed row dated today; otherwise it adds the latest
            // uncompleted row dated today or earlier and stops. Example: yesterday (open),
            // tomorrow (open) adds yesterday.
            while (!repeatingItemsCursor.isBeforeFirst()) {
                Date repeatingDate = DateUtils.getDateFromString(repeatingItemsCursor.
                        getString(repeatingItemsCursor.getColumnIndexOrThrow("repeatingDate")));
                int completed = repeatingItemsCursor.getInt(repeatingItemsCursor.
                        getColumnIndexOrThrow("completed"));

                if (repeatingDate.equals(DateUtils.
                        getTodayDate()) && (completed == 1)) {
                    break;
                } else if ((repeatingDate.equals(DateUtils.getTodayDate())
                        || repeatingDate.before(DateUtils.getTodayDate())) && (completed != 1)) {

                    taskList.add(repeatingItemsCursor.
                            getString(repeatingItemsCursor.getColumnIndexOrThrow("_id")));
                    break;
                }
                repeatingItemsCursor.moveToPrevious();
            }
            // Each series cursor is closed inside the loop, so only the candidate cursor stays
            // open across iterations.
            repeatingItemsCursor.close();
            repeatingCursor.moveToNext();
        }
        String repeatingTasks[] = new String[taskList.size()];
        repeatingTasks = taskList.toArray(repeatingTasks);

        repeatingCursor.close();
        String repeatingToShow = "";
        // sqlEscapeString wraps each id in single quotes and doubles any quote inside it. Example:
        // ids a and b give "'a','b'", and no ids give "", the value getTasksToShow tests for.
        for (String task : repeatingTasks) {
            if (repeatingToShow.equals("")) {
                repeatingToShow = repeatingToShow.concat(DatabaseUtils.sqlEscapeString(task));
            } else {
                repeatingToShow = repeatingToShow.concat("," + DatabaseUtils.sqlEscapeString(task));
            }

        }
        return repeatingToShow;
    }

    /**
     * Returns the quoted, comma-separated _id values of uncompleted repeating rows whose
     * repeatingTask is '0' and whose action is not 3. Rows are collected from the cursor's last
     * row to its first. An empty result gives "", because on an empty cursor isBeforeFirst is
     * already true after moveToLast.
     */
    public static String getRepeatingMaster(Context context, String listId) {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        String listIdCondition;
        if (listId == null) {
            listIdCondition = " 1 = 1 ";
        } else {
            listIdCondition = "list = " + DatabaseUtils.sqlEscapeString(listId) + " ";
        }
        //Query Candidates
        Cursor repeatingCursor = context.getContentResolver().query(contentUri, null, " " +
                listIdCondition +
                "AND completed=0 AND repeating<>0 " +
                "AND repeatingTask = '0' " +
                "AND action<>3 ", null, null);

        ArrayList<String> taskList = new ArrayList<String>();

        //iterate over all candidates
        repeatingCursor.moveToLast();
        while (!repeatingCursor.isBeforeFirst()) {
            taskList.add(repeatingCursor.
                    getString(repeatingCursor.getColumnIndexOrThrow("_id")));
            repeatingCursor.moveToPrevious();
        }
        String repeatingToShow = "";
        for (String task : taskList) {
            if (repeatingToShow.equals("")) {
                repeatingToShow = repeatingToShow.concat(DatabaseUtils.sqlEscapeString(task));
            } else {
                repeatingToShow = repeatingToShow.concat("," + DatabaseUtils.sqlEscapeString(task));
            }

        }
        return repeatingToShow;
    }

    /**
     * Reads the first row matching the raw where clause. The finally block closes the cursor on
     * every path, including the exit path below.
     */
    public static Task getOne(Context context, String where) {
        Task task = null;
        Cursor cursor = null;

        try {
            Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
            cursor = context.getContentResolver().query(contentUri, null, where, null, null);

            // Execution continues after logout. With zero rows, moveToFirst fails and the first
            // column read in cursorToTask throws CursorIndexOutOfBoundsException, which is handled
            // by the catch below.
            if (cursor.getCount() == 0) {
                Toast.makeText(context, context.getResources().getString(R.string
                        .task_not_exist), Toast
                        .LENGTH_LONG).show();
                Utils.logout(context);
            }

            cursor.moveToFirst();
            task = cursorToTask(cursor);
        } catch (CursorIndexOutOfBoundsException e) {
            Toast.makeText(context, context.getResources().getString(R.string.error_sync), Toast
                    .LENGTH_SHORT).show();
            Utils.reloadAll(context);
            // System.exit ends the process, so the return below is reached only when a row was
            // read.
            System.exit(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return task;
    }

    /**
     * Reads the row the cursor is currently on; callers position it first. Columns are copied into
     * a JSONObject whose keys match the column names, with _id nested as {"$id": value}. The
     * result is passed to Task.deserializeTask together with a Gson that has the Note and MongoId
     * adapters registered.
     */
    public static Task cursorToTask(Cursor cursor) {
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.registerTypeAdapter(Note.class, new NoteDeserializer());
        gsonb.registerTypeAdapter(MongoId.class, new IdDeserializer());
        Gson gson = gsonb.create();
        JSONObject rowObject = new JSONObject();
        try {
            JSONObject tmp = new JSONObject();
            tmp.put("$id", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
            rowObject.put("_id", tmp);
            rowObject.put("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
            rowObject.put("description", cursor.getString(cursor.getColumnIndexOrThrow
                    ("description")));
            rowObject.put("position", cursor.getInt(cursor.getColumnIndexOrThrow("position")));
            rowObject.put("overposition", cursor.getInt(cursor.getColumnIndexOrThrow("overposition")));
            rowObject.put("list", cursor.getString(cursor.getColumnIndexOrThrow("list")));
            rowObject.put("completed", cursor.getInt(cursor.getColumnIndexOrThrow("completed")));
            rowObject.put("completedDate", cursor.getString(cursor.getColumnIndexOrThrow("completedDate")));
            rowObject.put("starred", cursor.getInt(cursor.getColumnIndexOrThrow("starred")));
            rowObject.put("energy", cursor.getInt(cursor.getColumnIndexOrThrow("energy")));
            rowObject.put("time", cursor.getInt(cursor.getColumnIndexOrThrow("time")));
            rowObject.put("due", cursor.getString(cursor.getColumnIndexOrThrow("due")));
            rowObject.put("overdue", cursor.getString(cursor.getColumnIndexOrThrow("overdue")));
            rowObject.put("dued", cursor.getInt(cursor.getColumnIndexOrThrow("dued")));
            rowObject.put("schedule", cursor.getString(cursor.getColumnIndexOrThrow("schedule")));
            rowObject.put("scheduled", cursor.getInt(cursor.getColumnIndexOrThrow("scheduled")));
            rowObject.put("repeating", cursor.getInt(cursor.getColumnIndexOrThrow("repeating")));
            rowObject.put("repeatingDate", cursor.getString(cursor.getColumnIndexOrThrow("repeatingDate")));
            rowObject.put("ends", cursor.getInt(cursor.getColumnIndexOrThrow("ends")));
            rowObject.put("times", cursor.getInt(cursor.getColumnIndexOrThrow("times")));
            rowObject.put("ondate", cursor.getString(cursor.getColumnIndexOrThrow("ondate")));
            rowObject.put("interval", cursor.getInt(cursor.getColumnIndexOrThrow("interval")));
            rowObject.put("monthly", cursor.getInt(cursor.getColumnIndexOrThrow("monthly")));
            rowObject.put("subtask", cursor.getString(cursor.getColumnIndexOrThrow("subtask")));
            rowObject.put("repeatingTask", cursor.getString(cursor.getColumnIndexOrThrow("repeatingTask")));
            rowObject.put("creationDate", cursor.getString(cursor.getColumnIndexOrThrow("creationDate")));
            rowObject.put("advanced", cursor.getInt(cursor.getColumnIndexOrThrow("advanced")));
            rowObject.put("note", cursor.getInt(cursor.getColumnIndexOrThrow("note")));
            rowObject.put("action", cursor.getInt(cursor.getColumnIndexOrThrow("action")));
            //Parsing the tag attribute from STRING to JSON ARRAY
            Gson tagGson = new Gson();
            Type type = new TypeToken<ArrayList<Tag>>() {
            }.getType();
            String tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
            // Gson parses the stored tags text only to test for emptiness; org.json then parses
            // the same text again so the value put is a JSONArray rather than Gson objects.
            ArrayList<Tag> tagList = tagGson.fromJson(tags, type);

            if (tagList.size() == 0) {
                rowObject.put("tags", new JSONArray());
            } else {
                rowObject.put("tags", new JSONArray(tags));
            }
            //Parsing the byday attribute from STRING to JSON ARRAY
            Gson bydayGson = new Gson();
            Type stringType = new TypeToken<String[]>() {
            }.getType();
            String byday = cursor.getString(cursor.getColumnIndexOrThrow("byday"));
            // byday is stored as a JSON array of strings, so it is checked against String[]; for
            // example "[]" gives length 0 and an empty JSONArray.
            String[] bydayList = bydayGson.fromJson(byday, stringType);

            if (bydayList.length == 0) {
                rowObject.put("byday", new JSONArray());
            } else {
                rowObject.put("byday", new JSONArray(byday));
            }
            // Parsing the Note attribute from STRING to JSON OBJECT
            String note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
            // The note text is either an empty marker, "[]" or "\"\"", which becomes an empty
            // JSONArray, or else a JSON object, which is parsed as one.
            if ((note.equals("[]") || note.equals("\"\""))) {
                rowObject.put("note", new JSONArray());
            } else {
                rowObject.put("note", new JSONObject(note));
            }


        } catch (JSONException e) {
            // A JSONException is only logged. The fields put before the failure are still passed
            // on to deserializeTask below.
            Log.d("JSONerror", e.toString());
        }

        return Task.deserializeTask(gson, rowObject.toString());

    }
}
