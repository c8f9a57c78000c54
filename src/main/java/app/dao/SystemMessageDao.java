/*
 * Reads and writes rows of the system_message table through a Room database for
 * BkServerSystemMessage entities. The constructor builds one insert-or-ignore adapter, one
 * update-by-id adapter, one insert-or-replace adapter and one reusable delete-all statement, all
 * tied to the same database handle and date converter. Read methods bind their arguments when
 * called but run the SQL lazily inside Maybe.fromCallable, so each subscription queries again.
 * Writes and deletes each open their own transaction. Whenever a Sentry span is active, queries
 * and deletes run inside a child span that is finished in a finally block.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.dorrefen.bk.database.DatabaseConverters;
import com.dorrefen.bk.model.server.BkServerSystemMessage;

import dao.SystemMessageQueries;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SystemMessageDao extends SystemMessageQueries {
  /**
   * Database handle shared by every adapter and statement below; each write method opens and ends
   * its own transaction on it.
   */
  private final RoomDatabase __db;
  /**
   * Used in both directions: dateToLong before binding lastReadDate and lastEntryDate, longToDate
   * after reading them back, so both date columns hold whatever long the converter produces.
   */
  private final DatabaseConverters __dateConverter = new DatabaseConverters();

  /**
   * Backs insert(); because of OR IGNORE, an entity whose id already has a row is skipped and the
   * stored row stays unchanged.
   */
  private final EntityInsertionAdapter<BkServerSystemMessage> __insertAdapterOfBkServerSystemMessage;

  /**
   * Backs update(); rewrites all five columns of the row whose id equals the entity's id, and an
   * entity with no matching row changes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<BkServerSystemMessage> __updateAdapterOfBkServerSystemMessage;

  /**
   * INSERT OR REPLACE deletes a conflicting row and writes the entity in its place, unlike the
   * ignore variant above.
   */
  private final EntityInsertionAdapter<BkServerSystemMessage> __replaceAdapterOfBkServerSystemMessage;

  /**
   * One compiled DELETE statement reused across deleteAll calls; each acquire must be paired with
   * a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SystemMessageDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfBkServerSystemMessage = new EntityInsertionAdapter<BkServerSystemMessage>(__db) {
      @Override
      protected String createQuery() {
        // Column order here fixes the bind indices 1 to 5 used in bindValues below.
        return "INSERT OR IGNORE INTO `system_message` (`id`,`title`,`content`,`lastReadDate`,`lastEntryDate`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, BkServerSystemMessage entity) {
        bindValues(statement, entity);
      }

      protected void bindValues(final SupportSQLiteStatement stmt,
          final BkServerSystemMessage value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.content == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.content);
        }
        // The converted Long is checked for null before bindLong, since bindLong takes a primitive
        // and unboxing a null would throw a NullPointerException.
        final Long _tmp = __dateConverter.dateToLong(value.lastReadDate);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1 = __dateConverter.dateToLong(value.lastEntryDate);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
      }
    };
    this.__updateAdapterOfBkServerSystemMessage = new EntityDeletionOrUpdateAdapter<BkServerSystemMessage>(__db) {
      @Override
      protected String createQuery() {
        // The id appears twice: parameter 1 sets it and parameter 6 selects the row, so both carry
        // the same value.
        return "UPDATE OR IGNORE `system_message` SET `id` = ?,`title` = ?,`content` = ?,`lastReadDate` = ?,`lastEntryDate` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, BkServerSystemMessage entity) {
        bindValues(statement, entity);
      }

      protected void bindValues(final SupportSQLiteStatement stmt,
          final BkServerSystemMessage value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.content == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.content);
        }
        final Long _tmp = __dateConverter.dateToLong(value.lastReadDate);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1 = __dateConverter.dateToLong(value.lastEntryDate);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        // Parameter 6 feeds the WHERE clause; for an entity with id "a", only the row whose id is
        // "a" is rewritten.
        if (value.id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.id);
        }
      }
    };
    this.__replaceAdapterOfBkServerSystemMessage = new EntityInsertionAdapter<BkServerSystemMessage>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `system_message` (`id`,`title`,`content`,`lastReadDate`,`lastEntryDate`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, BkServerSystemMessage entity) {
        bindValues(statement, entity);
      }

      protected void bindValues(final SupportSQLiteStatement stmt,
          final BkServerSystemMessage value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.content == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.content);
        }
        final Long _tmp = __dateConverter.dateToLong(value.lastReadDate);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1 = __dateConverter.dateToLong(value.lastEntryDate);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every system message row is removed.
        return "DELETE FROM system_message";
      }
    };
  }

  @Override
  public Maybe findById(final String id) {
    final String _sql = "SELECT * FROM system_message WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL, and id = NULL is never true in SQL, so no row matches and the
    // Maybe completes without a value.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return Maybe.fromCallable(new Callable<BkServerSystemMessage>() {
      @Override
      public BkServerSystemMessage call() {
        // The child span is only created when a span is already active on the current Sentry
        // scope; otherwise the query runs untraced.
        final ISpan _tmpSentryChild = Sentry.getSpan();
        ISpan _tmpSentryChild_2 = null;
        if (_tmpSentryChild != null) {
          _tmpSentryChild_2 = _tmpSentryChild.startChild("db.sql.room","com.dorrefen.bk.database.dao.SystemMessageDao");
        }
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looking columns up by name throws if a column is missing, so a schema mismatch fails
          // the Maybe with an error instead of reading the wrong column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfLastReadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastReadDate");
          final int _cursorIndexOfLastEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEntryDate");
          final BkServerSystemMessage _result;
          // Only the first row is mapped; an id lookup is expected to match at most one row.
          if (_cursor.moveToFirst()) {
            _result = new BkServerSystemMessage();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _result.id = null;
            } else {
              _result.id = _cursor.getString(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _result.title = null;
            } else {
              _result.title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _result.content = null;
            } else {
              _result.content = _cursor.getString(_cursorIndexOfContent);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastReadDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastReadDate);
            }
            _result.lastReadDate = __dateConverter.longToDate(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastEntryDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastEntryDate);
            }
            _result.lastEntryDate = __dateConverter.longToDate(_tmp_1);
          } else {
            // Returning null makes Maybe.fromCallable complete empty, which is what lets callers
            // tell "not found" apart from an error.
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and finishing the span happen even when mapping a row throws.
          _cursor.close();
          if (_tmpSentryChild_2 != null) {
            _tmpSentryChild_2.finish();
          }
        }
      }

        @Override
        protected void finalize() {
            // The pooled query is returned only when the callable is garbage-collected, because
            // every subscription reruns the same bound statement.
            _statement.release();
        }
    });
  }

  @Override
  protected void insert(final List<BkServerSystemMessage> systemMessage) {
    // Fails fast when called inside a suspending transaction. The whole list is written in one
    // transaction: if any row throws, setTransactionSuccessful is skipped and endTransaction rolls
    // every row back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfBkServerSystemMessage.insert(systemMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected void update(final List<BkServerSystemMessage> systemMessage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per entity in list order, all within this transaction.
      __updateAdapterOfBkServerSystemMessage.handleMultiple(systemMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Maybe getLatest(final int maxItems) {
    // Newest lastEntryDate first; with five rows and maxItems 3, the three latest are returned. In
    // SQLite, NULL dates sort lowest, so they come last, and a negative LIMIT returns every row.
    final String _sql = "SELECT * FROM system_message ORDER BY lastEntryDate DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, maxItems);
    return Maybe.fromCallable(new Callable<List<BkServerSystemMessage>>() {
      @Override
      public List<BkServerSystemMessage> call() {
        final ISpan _tmpSentryChild = Sentry.getSpan();
        ISpan _tmpSentryChild_2 = null;
        if (_tmpSentryChild != null) {
          _tmpSentryChild_2 = _tmpSentryChild.startChild("db.sql.room","com.dorrefen.bk.database.dao.SystemMessageDao");
        }
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfLastReadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastReadDate");
          final int _cursorIndexOfLastEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEntryDate");
          // An empty result yields an empty list rather than null, so the Maybe succeeds with an
          // empty list instead of completing empty.
          final List<BkServerSystemMessage> _result = new ArrayList<BkServerSystemMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BkServerSystemMessage _item;
            _item = new BkServerSystemMessage();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getString(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.title = null;
            } else {
              _item.title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _item.content = null;
            } else {
              _item.content = _cursor.getString(_cursorIndexOfContent);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastReadDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastReadDate);
            }
            _item.lastReadDate = __dateConverter.longToDate(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastEntryDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastEntryDate);
            }
            _item.lastEntryDate = __dateConverter.longToDate(_tmp_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_tmpSentryChild_2 != null) {
            _tmpSentryChild_2.finish();
          }
        }
      }

        @Override
        protected void finalize() {
            _statement.release();
        }
    });
  }

  @Override
  public Maybe getAll() {
    final String _sql = "SELECT * FROM system_message";
    // The query takes no arguments, so the statement is acquired with zero bind slots and nothing
    // is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<List<BkServerSystemMessage>>() {
      @Override
      public List<BkServerSystemMessage> call() {
        final ISpan _tmpSentryChild = Sentry.getSpan();
        ISpan _tmpSentryChild_2 = null;
        if (_tmpSentryChild != null) {
          _tmpSentryChild_2 = _tmpSentryChild.startChild("db.sql.room","com.dorrefen.bk.database.dao.SystemMessageDao");
        }
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfLastReadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastReadDate");
          final int _cursorIndexOfLastEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEntryDate");
          final List<BkServerSystemMessage> _result = new ArrayList<BkServerSystemMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BkServerSystemMessage _item;
            _item = new BkServerSystemMessage();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getString(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.title = null;
            } else {
              _item.title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _item.content = null;
            } else {
              _item.content = _cursor.getString(_cursorIndexOfContent);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastReadDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastReadDate);
            }
            _item.lastReadDate = __dateConverter.longToDate(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastEntryDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastEntryDate);
            }
            _item.lastEntryDate = __dateConverter.longToDate(_tmp_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_tmpSentryChild_2 != null) {
            _tmpSentryChild_2.finish();
          }
        }
      }

        @Override
        protected void finalize() {
            _statement.release();
        }
    });
  }

  @Override
  public void deleteByIds(final String... ids) {
    final ISpan _tmpSentryChild = Sentry.getSpan();
        ISpan _tmpSentryChild_2 = null;
        if (_tmpSentryChild != null) {
          _tmpSentryChild_2 = _tmpSentryChild.startChild("db.sql.room","com.dorrefen.bk.database.dao.SystemMessageDao");
        }
    __db.assertNotSuspendingTransaction();
    // The IN list gets one placeholder per id, so ids "a" and "b" give DELETE FROM system_message
    // WHERE id IN (?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM system_message WHERE id ");
    _stringBuilder.append(" IN ");
    _stringBuilder.append("(");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on each call rather than shared, because the number of placeholders changes with
    // the number of ids.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id binds NULL, which matches no row, so it is skipped without failing the delete.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      // The span is marked OK only after the delete has run and the transaction is marked
      // successful; if the delete throws, the span is finished without that status.
      if (_tmpSentryChild_2 != null) {
        _tmpSentryChild_2.setStatus(SpanStatus.OK);
      }
    } finally {
      __db.endTransaction();
      if (_tmpSentryChild_2 != null) {
        _tmpSentryChild_2.finish();
      }
    }
  }

  @Override
  public void deleteAll() {
    final ISpan _tmpSentryChild = Sentry.getSpan();
        ISpan _tmpSentryChild_2 = null;
        if (_tmpSentryChild != null) {
          _tmpSentryChild_2 = _tmpSentryChild.startChild("db.sql.room","com.dorrefen.bk.database.dao.SystemMessageDao");
        }
    __db.assertNotSuspendingTransaction();
    // The outer finally releases the shared statement even if the transaction throws, so the next
    // deleteAll can acquire it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      if (_tmpSentryChild_2 != null) {
        _tmpSentryChild_2.setStatus(SpanStatus.OK);
      }
    } finally {
      __db.endTransaction();
      if (_tmpSentryChild_2 != null) {
        _tmpSentryChild_2.finish();
      }
    }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No extra converter classes are declared; the date converter is constructed directly as a
    // field.
    return Collections.emptyList();
  }
}
