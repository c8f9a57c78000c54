package app.events3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorrefen.bk.model.CursorQuery;
import com.dorrefen.bk.model.LocalizationDatabase;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.support.GameSession;

public class TrackingEventStore {

	private final LocalizationDatabase database;

	public TrackingEventStore(GameSession session) {
		database = new LocalizationDatabase();
		database.open(session);
	}

	/**
	 * Replaces the whole table with the given map. The cursor passed back is ignored.
	 */
	public void saveEvents(Map events) {
		database.executeQuery(
			new SaveEventsTransaction(events),
			cursor -> discard((Cursor) cursor)
		);
	}

	/**
	 * One query object is reused and retargeted on every call, so overlapping calls share it.
	 * Returns null when no row matches.
	 */
	public String loadValue(String eventId) {
		if (cachedQuery == null) {
			cachedQuery = new IdQuery(eventId);
		} else {
			cachedQuery.setEventId(eventId);
		}
		IdQuery query = cachedQuery;
		AtomicReference result = new AtomicReference<>();
		database.executeQuery(query, (cursor) -> readValue(result, (Cursor) cursor));
		return (String) result.get();
	}

	private static void discard(Cursor cursor) {}

	private static void readValue(AtomicReference output, Cursor cursor) {
		if (cursor != null) {
			int index = cursor.getColumnIndex("value");
			// With several matching rows, the last one read wins.
			while (cursor.moveToNext()) {
				output.set(cursor.getString(index));
			}
		}
	}

	private IdQuery cachedQuery;

	private static class IdQuery implements CursorQuery {

		private String eventId;

		IdQuery(String eventId) {
			this.eventId = eventId;
		}

		@Override
		public Cursor queryCursor(SQLiteDatabase db) {
			return db.rawQuery("SELECT value FROM TrackingEvent WHERE id = ? ;", new String[]{ eventId });
		}

		@Override
		public boolean isAvailable() {
			return false;
		}

		public void setEventId(String eventId) {
			this.eventId = eventId;
		}
	}

	private static class SaveEventsTransaction implements CursorQuery {

		private final Map values;

		SaveEventsTransaction(Map values) {
			this.values = values;
		}

		@Override
		public boolean isAvailable() {
			return true;
		}

		@Override
		public Cursor queryCursor(SQLiteDatabase db) {
			db.beginTransactionNonExclusive();
			try {
				db.delete("TrackingEvent", null, null);
				// OR REPLACE keeps one row per id. Keys and values must be non-null Strings, since
				// bindString rejects null.
				SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO TrackingEvent ( id, value) VALUES ( ?, ? )");
				for (Iterator iterator = values.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry event = (Map.Entry)iterator.next();
					insert.bindString(1, (String)event.getKey());
					insert.bindString(2, (String)event.getValue());
					insert.executeInsert();
					insert.clearBindings();
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
			return null;
		}
	}
}
