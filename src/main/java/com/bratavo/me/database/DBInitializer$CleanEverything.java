package com.bratavo.me.database;

/**
 * Bus event posted just before the database is cleared, on the path without a listener.
 */
public class DBInitializer$CleanEverything {

    public DBInitializer$CleanEverything() {
    }
}
