/*
 * Stores BkServerDiscussion objects in the discussion table through Room and reads them back.
 * Writes go through two adapters whose bind methods flatten each object into ten columns using the
 * shared converters. Reads bind their query up front and wrap the cursor-to-object mapping in a
 * Maybe that touches the database only when subscribed. Every write and deletion runs inside its
 * own transaction on the given RoomDatabase. When a Sentry span is active, each query and deletion
 * records a child span around the database work.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import com.dorrefen.bk.database.DatabaseConverters;
import com.dorrefen.bk.model.server.BkServerDiscussion;

import io.sentry.SpanStatus;
import io.sentry.Sentry;
import io.sentry.ISpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import io.reactivex.Maybe;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DiscussionDaoImpl extends DiscussionDao {
  // Database the adapters and the shared statement are built against; it also supplies the
  // transaction calls and is what the Maybe callables query.
  private final RoomDatabase database;

  // Binds one discussion to the ten placeholders of the insert; this single instance serves every
  // call to insert.
  private final EntityInsertionAdapter<BkServerDiscussion> insertionAdapter;

  // Uses the same ten bindings as the insert, plus the id again as the eleventh, which selects the
  // row to rewrite.
  private final EntityDeletionOrUpdateAdapter<BkServerDiscussion> updateAdapter;

  // One compiled DELETE without arguments, handed out by acquire and returned by release, so
  // repeated deleteAll calls reuse it.
  private final SharedSQLiteStatement deleteStatement;

  // One converter instance serves every bind and every read in this class, so dates and arrays go
  // through the same object when written and when read.
  private final DatabaseConverters converters = new DatabaseConverters();

  // Builds the two adapters and the shared DELETE once, each tied to the given database.
  public DiscussionDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<BkServerDiscussion>(database) {
      @Override
      protected String createQuery() {
        // OR IGNORE makes SQLite skip, without an error, any row that would violate a constraint
        // of the table, while the rest of the batch is still inserted.
        return "INSERT OR IGNORE INTO `discussion` (`title`,`lastReadDate`,`id`,`lastEntryDate`,`playerArray`,`discussionListenerArray`,`discussionEntryArray`,`discussionMemberChangeArray`,`isFavorite`,`subscribedForPush`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholders are 1-based and follow the column order of the query above: title 1,
      // lastReadDate 2, id 3 and so on to subscribedForPush 10. Reordering columns there needs the
      // same reordering here.
      @Override
      protected void bind(SupportSQLiteStatement statement,
          BkServerDiscussion entity) {
        if (entity.title == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.title);
        }
        final Long _tmp;
        // Dates are stored as whatever Long the converter returns; a null from the converter is
        // written as SQL NULL rather than a number.
        _tmp = converters.dateToLong(entity.lastReadDate);
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        if (entity.id == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.id);
        }
        final Long _tmp_1;
        _tmp_1 = converters.dateToLong(entity.lastEntryDate);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        final String _tmp_2;
        // Each array field is stored as one text value. Int arrays and the string array use
        // different converter methods, and a null result becomes NULL.
        _tmp_2 = converters.intArrayToString(entity.playerArray);
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = converters.intArrayToString(entity.discussionListenerArray);
        if (_tmp_3 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = converters.stringArrayToString(entity.discussionEntryArray);
        if (_tmp_4 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = converters.intArrayToString(entity.discussionMemberChangeArray);
        if (_tmp_5 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_5);
        }
        final Integer _tmp_6;
        final Boolean _tmp_7 = entity.isFavorite;
        // isFavorite is a nullable Boolean, so it has three stored states: true gives 1, false
        // gives 0 and null gives NULL.
        _tmp_6 = _tmp_7 == null ? null : (_tmp_7 ? 1 : 0);
        if (_tmp_6 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_6);
        }
        // subscribedForPush is a primitive, so column 10 always receives 1 or 0 and never NULL.
        final int _tmp_8 = entity.subscribedForPush ? 1 : 0;
        statement.bindLong(10, _tmp_8);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<BkServerDiscussion>(database) {
      @Override
      protected String createQuery() {
        // OR IGNORE skips a row's rewrite when it would violate a constraint instead of failing
        // the batch. The id is set to its own value, since the same id is bound for SET and for
        // WHERE.
        return "UPDATE OR IGNORE `discussion` SET `title` = ?,`lastReadDate` = ?,`id` = ?,`lastEntryDate` = ?,`playerArray` = ?,`discussionListenerArray` = ?,`discussionEntryArray` = ?,`discussionMemberChangeArray` = ?,`isFavorite` = ?,`subscribedForPush` = ? WHERE `id` = ?";
      }

      // Binds columns 1 to 10 exactly as the insert adapter does, then binds the id once more for
      // the WHERE clause at index 11.
      @Override
      protected void bind(SupportSQLiteStatement statement,
          BkServerDiscussion entity) {
        if (entity.title == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.title);
        }
        final Long _tmp;
        _tmp = converters.dateToLong(entity.lastReadDate);
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        if (entity.id == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.id);
        }
        final Long _tmp_1;
        _tmp_1 = converters.dateToLong(entity.lastEntryDate);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = converters.intArrayToString(entity.playerArray);
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = converters.intArrayToString(entity.discussionListenerArray);
        if (_tmp_3 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = converters.stringArrayToString(entity.discussionEntryArray);
        if (_tmp_4 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = converters.intArrayToString(entity.discussionMemberChangeArray);
        if (_tmp_5 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_5);
        }
        final Integer _tmp_6;
        final Boolean _tmp_7 = entity.isFavorite;
        _tmp_6 = _tmp_7 == null ? null : (_tmp_7 ? 1 : 0);
        if (_tmp_6 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_6);
        }
        final int _tmp_8 = entity.subscribedForPush ? 1 : 0;
        statement.bindLong(10, _tmp_8);
        // A null id binds NULL here, and id = NULL is never true in SQL, so such a discussion
        // updates no row.
        if (entity.id == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.id);
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it empties the whole table.
        final String _query = "DELETE FROM discussion";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction. If any bind or insert throws,
  // setTransactionSuccessful is skipped and endTransaction rolls back every row of this call.
  @Override
  protected void insert(List<BkServerDiscussion> discussions) {
    // Room's check that this blocking call is not made inside a suspending transaction; it throws
    // before any work starts.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(discussions);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Rewrites each discussion matched by id in one transaction. Discussions with no stored row
  // change nothing, and a thrown exception rolls back the whole list.
  @Override
  protected void update(List<BkServerDiscussion> discussions) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handleMultiple(discussions);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Removes every discussion row in one transaction, timing the work as a child of the current
  // Sentry span when one exists.
  @Override
  public void deleteAll() {
    final ISpan parent = Sentry.getSpan();
    // The span is null when no Sentry span is active, so each later span call is guarded. finish
    // runs even on failure, but OK is set only after the delete succeeded.
    final ISpan _sqliteSpan = parent != null ? parent.startChild("db.sql.room", "com.dorrefen.bk.database.dao.DiscussionDao") : null;
    database.assertNotSuspendingTransaction();
    // The acquired shared statement must go back through release in the outer finally, even when
    // the transaction throws.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
        if (_sqliteSpan != null) {
          _sqliteSpan.setStatus(SpanStatus.OK);
        }
      } finally {
        database.endTransaction();
        if (_sqliteSpan != null) {
          _sqliteSpan.finish();
        }
      }
    } finally {
      deleteStatement.release(_stmt);
    }
  }

  // Returns a Maybe that, when subscribed, emits the discussion whose id matches, or completes
  // without a value when none does.
  @Override
  public Maybe findById(final String id) {
    // The id is bound now, at call time, but the query runs only when the returned Maybe executes
    // the Callable.
    final String _sql = "SELECT * FROM discussion WHERE id = ?";
    // Pooled query with exactly one argument slot, for the single id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which never equals any id, so the Maybe then completes empty.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return Maybe.fromCallable(new Callable<BkServerDiscussion>() {
      @Override
      public BkServerDiscussion call() {
        final ISpan parent = Sentry.getSpan();
        final ISpan _sqliteSpan = parent != null ? parent.startChild("db.sql.room", "com.dorrefen.bk.database.dao.DiscussionDao") : null;
        // Runs the bound query on whatever thread subscribes to the Maybe.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are looked up by name once, before any row is read, so the mapping does not
          // depend on the column order of SELECT *; a missing column throws.
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLastReadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastReadDate");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLastEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEntryDate");
          final int _cursorIndexOfPlayerArray = CursorUtil.getColumnIndexOrThrow(_cursor, "playerArray");
          final int _cursorIndexOfDiscussionListenerArray = CursorUtil.getColumnIndexOrThrow(_cursor, "discussionListenerArray");
          final int _cursorIndexOfDiscussionEntryArray = CursorUtil.getColumnIndexOrThrow(_cursor, "discussionEntryArray");
          final int _cursorIndexOfDiscussionMemberChangeArray = CursorUtil.getColumnIndexOrThrow(_cursor, "discussionMemberChangeArray");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfSubscribedForPush = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribedForPush");
          final BkServerDiscussion _result;
          // Only the first row is read; if several rows share the id, the rest are ignored.
          if(_cursor.moveToFirst()) {
            _result = new BkServerDiscussion();
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _result.title = null;
            } else {
              _result.title = _cursor.getString(_cursorIndexOfTitle);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastReadDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastReadDate);
            }
            // The converter receives null for a NULL column, so the converter decides what a
            // missing date becomes.
            _result.lastReadDate = converters.longToDate(_tmp);
            if (_cursor.isNull(_cursorIndexOfId)) {
              _result.id = null;
            } else {
              _result.id = _cursor.getString(_cursorIndexOfId);
            }
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastEntryDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastEntryDate);
            }
            _result.lastEntryDate = converters.longToDate(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPlayerArray)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfPlayerArray);
            }
            _result.playerArray = converters.stringToIntArray(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDiscussionListenerArray)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfDiscussionListenerArray);
            }
            _result.discussionListenerArray = converters.stringToIntArray(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDiscussionEntryArray)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfDiscussionEntryArray);
            }
            _result.discussionEntryArray = converters.stringToStringArray(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDiscussionMemberChangeArray)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfDiscussionMemberChangeArray);
            }
            _result.discussionMemberChangeArray = converters.stringToIntArray(_tmp_5);
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfIsFavorite)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsFavorite);
            }
            final Boolean _tmp_7;
            // Reverses the write side: NULL gives null, 0 gives false and any other number gives
            // true, so a stored 2 reads back as true.
            _tmp_7 = _tmp_6 == null ? null : _tmp_6 != 0;
            _result.isFavorite = _tmp_7;
            final int _tmp_8;
            // Read without a null check, matching the write side, which never stores NULL in this
            // column.
            _tmp_8 = _cursor.getInt(_cursorIndexOfSubscribedForPush);
            _result.subscribedForPush = _tmp_8 != 0;
          } else {
            // A null returned from the Callable makes Maybe.fromCallable complete without emitting
            // a value.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the span finished even when the mapping throws.
          _cursor.close();
          if (_sqliteSpan != null) {
            _sqliteSpan.finish();
          }
        }
      }

      // The pooled query is released only when this Callable is garbage collected, so every
      // subscription to the same Maybe reruns the query with the same bound id.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Deletes every row whose id is in ids, in one transaction, using a statement with one
  // placeholder per id.
  @Override
  public void deleteByIds(String... ids) {
    final ISpan parent = Sentry.getSpan();
    final ISpan _sqliteSpan = parent != null ? parent.startChild("db.sql.room", "com.dorrefen.bk.database.dao.DiscussionDao") : null;
    database.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM discussion WHERE id  IN (");
    final int _inputSize = ids.length;
    // For example, three ids give "DELETE FROM discussion WHERE id  IN (?,?,?)". A null array
    // throws NullPointerException at ids.length before anything runs.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call, because the placeholder count changes with the number of ids.
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      // Null entries bind NULL, which matches no id, so they delete nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is built and bound before the transaction opens; only its execution is inside
    // the transaction.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      if (_sqliteSpan != null) {
        _sqliteSpan.setStatus(SpanStatus.OK);
      }
    } finally {
      database.endTransaction();
      if (_sqliteSpan != null) {
        _sqliteSpan.finish();
      }
    }
  }

  // Returns a Maybe that, when subscribed, emits the discussions whose ids appear in ids, in the
  // order the cursor yields them.
  @Override
  public Maybe loadByIds(List<String> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Duplicate ids in the input still yield each matching row once, since IN matches a row at
    // most once.
    _stringBuilder.append("SELECT * FROM discussion WHERE id  IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument per id and none besides. For example, two ids acquire a query with two slots,
    // bound at indexes 1 and 2.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return Maybe.fromCallable(new Callable<List<BkServerDiscussion>>() {
      @Override
      public List<BkServerDiscussion> call() {
        final ISpan parent = Sentry.getSpan();
        final ISpan _sqliteSpan = parent != null ? parent.startChild("db.sql.room", "com.dorrefen.bk.database.dao.DiscussionDao") : null;
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLastReadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastReadDate");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLastEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEntryDate");
          final int _cursorIndexOfPlayerArray = CursorUtil.getColumnIndexOrThrow(_cursor, "playerArray");
          final int _cursorIndexOfDiscussionListenerArray = CursorUtil.getColumnIndexOrThrow(_cursor, "discussionListenerArray");
          final int _cursorIndexOfDiscussionEntryArray = CursorUtil.getColumnIndexOrThrow(_cursor, "discussionEntryArray");
          final int _cursorIndexOfDiscussionMemberChangeArray = CursorUtil.getColumnIndexOrThrow(_cursor, "discussionMemberChangeArray");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfSubscribedForPush = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribedForPush");
          // Sized from the row count. When nothing matches, the Maybe emits an empty list rather
          // than completing empty.
          final List<BkServerDiscussion> _result = new ArrayList<BkServerDiscussion>(_cursor.getCount());
          // Each row becomes a new object, mapped with the same per-column rules as findById.
          while(_cursor.moveToNext()) {
            final BkServerDiscussion _item;
            _item = new BkServerDiscussion();
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.title = null;
            } else {
              _item.title = _cursor.getString(_cursorIndexOfTitle);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastReadDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastReadDate);
            }
            _item.lastReadDate = converters.longToDate(_tmp);
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getString(_cursorIndexOfId);
            }
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastEntryDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastEntryDate);
            }
            _item.lastEntryDate = converters.longToDate(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPlayerArray)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfPlayerArray);
            }
            _item.playerArray = converters.stringToIntArray(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDiscussionListenerArray)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfDiscussionListenerArray);
            }
            _item.discussionListenerArray = converters.stringToIntArray(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDiscussionEntryArray)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfDiscussionEntryArray);
            }
            _item.discussionEntryArray = converters.stringToStringArray(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDiscussionMemberChangeArray)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfDiscussionMemberChangeArray);
            }
            _item.discussionMemberChangeArray = converters.stringToIntArray(_tmp_5);
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfIsFavorite)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsFavorite);
            }
            final Boolean _tmp_7;
            _tmp_7 = _tmp_6 == null ? null : _tmp_6 != 0;
            _item.isFavorite = _tmp_7;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfSubscribedForPush);
            _item.subscribedForPush = _tmp_8 != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sqliteSpan != null) {
            _sqliteSpan.finish();
          }
        }
      }

      // Releases the pooled query only at garbage collection, so resubscribing reruns the query
      // with the same bound ids.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Works like loadByIds without a filter: emits every stored discussion, or an empty list when
  // the table is empty.
  @Override
  public Maybe getAll() {
    final String _sql = "SELECT * FROM discussion";
    // Zero argument slots, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<List<BkServerDiscussion>>() {
      @Override
      public List<BkServerDiscussion> call() {
        final ISpan parent = Sentry.getSpan();
        final ISpan _sqliteSpan = parent != null ? parent.startChild("db.sql.room", "com.dorrefen.bk.database.dao.DiscussionDao") : null;
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLastReadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastReadDate");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLastEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEntryDate");
          final int _cursorIndexOfPlayerArray = CursorUtil.getColumnIndexOrThrow(_cursor, "playerArray");
          final int _cursorIndexOfDiscussionListenerArray = CursorUtil.getColumnIndexOrThrow(_cursor, "discussionListenerArray");
          final int _cursorIndexOfDiscussionEntryArray = CursorUtil.getColumnIndexOrThrow(_cursor, "discussionEntryArray");
          final int _cursorIndexOfDiscussionMemberChangeArray = CursorUtil.getColumnIndexOrThrow(_cursor, "discussionMemberChangeArray");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfSubscribedForPush = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribedForPush");
          final List<BkServerDiscussion> _result = new ArrayList<BkServerDiscussion>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BkServerDiscussion _item;
            _item = new BkServerDiscussion();
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.title = null;
            } else {
              _item.title = _cursor.getString(_cursorIndexOfTitle);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastReadDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastReadDate);
            }
            _item.lastReadDate = converters.longToDate(_tmp);
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getString(_cursorIndexOfId);
            }
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastEntryDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastEntryDate);
            }
            _item.lastEntryDate = converters.longToDate(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPlayerArray)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfPlayerArray);
            }
            _item.playerArray = converters.stringToIntArray(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDiscussionListenerArray)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfDiscussionListenerArray);
            }
            _item.discussionListenerArray = converters.stringToIntArray(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDiscussionEntryArray)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfDiscussionEntryArray);
            }
            _item.discussionEntryArray = converters.stringToStringArray(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDiscussionMemberChangeArray)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfDiscussionMemberChangeArray);
            }
            _item.discussionMemberChangeArray = converters.stringToIntArray(_tmp_5);
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfIsFavorite)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsFavorite);
            }
            final Boolean _tmp_7;
            _tmp_7 = _tmp_6 == null ? null : _tmp_6 != 0;
            _item.isFavorite = _tmp_7;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfSubscribedForPush);
            _item.subscribedForPush = _tmp_8 != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sqliteSpan != null) {
            _sqliteSpan.finish();
          }
        }
      }

      @Override
      protected void finalize() {
        // Returns the query to the pool once this Callable is collected; until then each
        // subscription reuses it.
        _statement.release();
      }
    });
  }

  // Returns the shared immutable empty list from Collections, so callers cannot add to it.
  public static List emptyDiscussions() {
    return Collections.emptyList();
  }
}
