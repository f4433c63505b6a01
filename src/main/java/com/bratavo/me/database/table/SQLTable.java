/*
 * Common abstract supertype for the table helper classes; it declares no members.
 */
package com.bratavo.me.database.table;

public abstract class SQLTable {
}
