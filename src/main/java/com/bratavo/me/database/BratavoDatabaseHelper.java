/*
 * Keeps one SQLiteOpenHelper per process, obtained through the synchronized getInstance. onCreate
 * builds sixteen tables by calling each table class's createTable. onUpgrade from any version
 * below 10 calls recreateTable on the same sixteen classes in the same order. It then clears the
 * stored account and starts LoginActivity with the context saved at construction.
 */
package com.bratavo.me.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratavo.me.HTApplication;
import com.bratavo.me.database.table.CalendarTable;
import com.bratavo.me.database.table.EventTable;
import com.bratavo.me.database.table.ListTable;
import com.bratavo.me.database.table.NoteTable;
import com.bratavo.me.database.table.TagDescriptionEventTable;
import com.bratavo.me.database.table.TagDescriptionTaskTable;
import com.bratavo.me.database.table.TagEventTable;
import com.bratavo.me.database.table.TagTable;
import com.bratavo.me.database.table.TagTaskTable;
import com.bratavo.me.database.table.TaskTable;
import com.bratavo.me.database.table.TrackCalendarTable;
import com.bratavo.me.database.table.TrackEnergyTable;
import com.bratavo.me.database.table.TrackListTable;
import com.bratavo.me.database.table.TrackTable;
import com.bratavo.me.database.table.TrackTagTable;
import com.bratavo.me.database.table.TrackTimeTable;
import com.bratavo.me.ui.login.LoginActivity;

/**
 * Single shared SQLite helper for the "bratavo.db" file at schema version 10.
 */
public class BratavoDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance and never reset, so it lives as long as the process.
     */
    private static BratavoDatabaseHelper instance = null;
    /**
     * Kept only so onUpgrade can start LoginActivity; it is whatever context the first getInstance
     * call passed.
     */
    private Context context;

    private BratavoDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares 10 with the version stored in the file: a missing file
        // triggers onCreate, an older one triggers onUpgrade.
        super(context, "bratavo.db", null, 10);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ListTable.createTable(db);
        TaskTable.createTable(db);
        NoteTable.createTable(db);
        TagTable.createTable(db);
        TagTaskTable.createTable(db);
        CalendarTable.createTable(db);
        EventTable.createTable(db);
        TagEventTable.createTable(db);
        TagDescriptionTaskTable.createTable(db);
        TagDescriptionEventTable.createTable(db);
        TrackTable.createTable(db);
        TrackListTable.createTable(db);
        TrackTagTable.createTable(db);
        TrackCalendarTable.createTable(db);
        TrackEnergyTable.createTable(db);
        TrackTimeTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion,
                          int newVersion) {
        // Any older version, say 7, takes this same path: every table is recreated, so local data
        // is dropped rather than migrated.
        if (oldVersion < 10) {
            ListTable.recreateTable(db);
            TaskTable.recreateTable(db);
            NoteTable.recreateTable(db);
            TagTable.recreateTable(db);
            TagTaskTable.recreateTable(db);
            CalendarTable.recreateTable(db);
            EventTable.recreateTable(db);
            TagEventTable.recreateTable(db);
            TagDescriptionTaskTable.recreateTable(db);
            TagDescriptionEventTable.recreateTable(db);
            TrackTable.recreateTable(db);
            TrackListTable.recreateTable(db);
            TrackTagTable.recreateTable(db);
            TrackCalendarTable.recreateTable(db);
            TrackEnergyTable.recreateTable(db);
            TrackTimeTable.recreateTable(db);
            // Once the tables are emptied, the stored account is cleared and the login screen is
            // started from the saved context.
            HTApplication.clearAccount();
            LoginActivity.start(this.context, true, true);
        }
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two helpers; once
     * the instance exists, later context arguments are ignored.
     */
    public synchronized static BratavoDatabaseHelper getInstance(
            Context context) {
        if (instance == null) {
            instance = new BratavoDatabaseHelper(context);
        }
        return instance;
    }
}
