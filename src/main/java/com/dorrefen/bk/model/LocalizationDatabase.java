/*
 * Wraps a SQLite file holding one TrackingEvent table and hands query cursors to callbacks. open
 * must run before executeQuery, since it creates the helper that executeQuery uses. Each
 * executeQuery call opens the database, runs the query, passes the cursor to the callback and then
 * closes both.
 */
package com.dorrefen.bk.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.callback2.ResultCallback;
import app.log.Logger;
import app.support.GameSession;

public class LocalizationDatabase {
    private LocalizationDbHelper dbHelper;

    public void executeQuery(CursorQuery cursorQuery, ResultCallback cursorCallback) {
        SQLiteDatabase db;
        // A query that reports itself available asks for write access, falling back to read-only
        // if the file can't be opened for writing.
        if (cursorQuery.isAvailable()) {
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                db = dbHelper.getReadableDatabase();
            }
        } else {
            db = dbHelper.getReadableDatabase();
        }
        Cursor cur = null;
        try {
            cur = cursorQuery.queryCursor(db);
            // The cursor is closed in finally once the callback returns, so the callback must be
            // done with it before returning.
            cursorCallback.accept(cur);
        } catch (IllegalStateException e) {
            // On an IllegalStateException the callback still runs, with null in place of a cursor.
            cursorCallback.accept(null);
            Logger.forTag("BkSQLiteDatabase").error(e, "DB execute");
        } finally {
            db.close();
            if (cur != null) {
                cur.close();
            }
        }
    }

    public void open(GameSession session) {
        dbHelper = new LocalizationDbHelper(session, "localization.db", null, 1);
    }

    private static class LocalizationDbHelper extends SQLiteOpenHelper {
        LocalizationDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE TrackingEvent (id TEXT PRIMARY KEY, value TEXT NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.forTag("BkSQLiteDatabase").error("Upgrading database from version " + oldVersion + "  to " + newVersion);
            // Any version change drops the table and recreates it, so stored rows are lost.
            db.execSQL("DROP TABLE IF EXISTS TrackingEvent");
            onCreate(db);
        }
    }
}
