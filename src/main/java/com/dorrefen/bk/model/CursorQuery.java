/*
 * Contract for an object that reports availability and runs a query on an SQLiteDatabase,
 * returning a Cursor.
 */
package com.dorrefen.bk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface CursorQuery {
    Cursor queryCursor(SQLiteDatabase database);

    boolean isAvailable();
}
