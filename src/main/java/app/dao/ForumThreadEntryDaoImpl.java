/*
 * Stores and queries forum thread entries in the forum_thread_entry table through Room, extending
 * ForumThreadEntryDao. The constructor builds the insertion adapter and a reusable delete-all
 * statement once. insertAll, deleteAll and deleteByIds each run their SQL inside a database
 * transaction, wrapped in a Sentry child span when a parent span is active. getByThreadIds builds
 * an IN query with one placeholder per id and binds it at call time. It then runs the query lazily
 * inside a Maybe, mapping cursor rows back to entry objects through the shared date converter.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorrefen.bk.database.DatabaseConverters;
import com.dorrefen.bk.model.server.BkServerForumThreadEntry;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;

public final class ForumThreadEntryDaoImpl extends ForumThreadEntryDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and shared by every insertAll call, so its bind positions 1 to 5
   * must keep the column order written in createQuery.
   */
  private final EntityInsertionAdapter<BkServerForumThreadEntry> __insertionAdapterOfBkServerForumThreadEntry;

  /**
   * A single converter instance serves both directions: binding creationDate on insert and
   * rebuilding it from the cursor on read.
   */
  private final DatabaseConverters __converter = new DatabaseConverters();

  /**
   * Compiled once and handed out through acquire and release, since its SQL never changes between
   * calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ForumThreadEntryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBkServerForumThreadEntry = new EntityInsertionAdapter<BkServerForumThreadEntry>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes a row that clashes with an existing key overwrite it instead of
        // failing, so inserting the same entries twice does not throw.
        return "INSERT OR REPLACE INTO `forum_thread_entry` (`id`,`content`,`author`,`creationDate`,`forum_thread_id`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt,
          BkServerForumThreadEntry value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
        // author is a primitive, so it is always bound as a number and never NULL; the read path
        // takes it back with getInt.
        stmt.bindLong(3, value.author);
        final Long _tmp;
        // The converter may return null, which is then stored as SQL NULL instead of a number.
        _tmp = __converter.dateToLong(value.creationDate);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.draftContent == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.draftContent);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM forum_thread_entry";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final BkServerForumThreadEntry[] entries) {
    final ISpan _sentry_tracer = Sentry.getSpan();
    // With no active parent span, no child span is created, and every later span call is skipped
    // by its null check.
    final ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", "com.dorrefen.bk.database.dao.ForumThreadEntryDao") : null;
    // Room's guard against running this blocking call inside a suspending transaction; it throws
    // before any work starts.
    __db.assertNotSuspendingTransaction();
    // All entries go in one transaction: if any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls the whole batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBkServerForumThreadEntry.insert(entries);
      __db.setTransactionSuccessful();
      if (_sentry_span != null) {
        // The span is marked OK only on success; on an exception it is still finished in the
        // finally block, but without a status.
        _sentry_span.setStatus(SpanStatus.OK);
      }
    } finally {
      __db.endTransaction();
      if (_sentry_span != null) {
        _sentry_span.finish();
      }
    }
  }

  @Override
  public void deleteAll() {
    final ISpan _sentry_tracer = Sentry.getSpan();
    final ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", "com.dorrefen.bk.database.dao.ForumThreadEntryDao") : null;
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in the outer finally, so it returns for reuse even when the
    // transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        if (_sentry_span != null) {
          _sentry_span.setStatus(SpanStatus.OK);
        }
      } finally {
        __db.endTransaction();
        if (_sentry_span != null) {
          _sentry_span.finish();
        }
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Maybe getByThreadIds(final List<String> ids) {
    // The SQL is built and bound eagerly when this method is called; the query itself runs only
    // when the Maybe is subscribed.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM forum_thread_entry WHERE forum_thread_id IN (");
    final int _inputSize = ids.size();
    // One placeholder per id, so ids ["t1","t2"] give "... IN (?,?) ORDER BY creationDate ASC"
    // with arguments bound at positions 1 and 2.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY creationDate ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id is bound as NULL, which matches no row under IN, so it adds nothing to the
      // result.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The callable always returns a list, possibly empty, so the Maybe emits a success value
    // rather than completing empty.
    return Maybe.fromCallable(new Callable<List<BkServerForumThreadEntry>>() {
      @Override
      public List<BkServerForumThreadEntry> call() {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", "com.dorrefen.bk.database.dao.ForumThreadEntryDao") : null;
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query; a missing column throws instead
          // of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creationDate");
          final int _cursorIndexOfForumThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "forum_thread_id");
          // The list is presized to the row count, so filling it in the loop never grows it.
          final List<BkServerForumThreadEntry> _result = new ArrayList<BkServerForumThreadEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BkServerForumThreadEntry _item_1;
            _item_1 = new BkServerForumThreadEntry();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item_1.id = null;
            } else {
              _item_1.id = _cursor.getString(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _item_1.content = null;
            } else {
              _item_1.content = _cursor.getString(_cursorIndexOfContent);
            }
            _item_1.author = _cursor.getInt(_cursorIndexOfAuthor);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreationDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreationDate);
            }
            // The Long is null when the column is NULL, and the converter decides what date, if
            // any, that becomes.
            _item_1.creationDate = __converter.longToDate(_tmp);
            if (_cursor.isNull(_cursorIndexOfForumThreadId)) {
              _item_1.draftContent = null;
            } else {
              _item_1.draftContent = _cursor.getString(_cursorIndexOfForumThreadId);
            }
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_span != null) {
            _sentry_span.finish();
          }
        }
      }

      // The bound query is released only when the callable is garbage-collected, so it stays
      // usable across repeated subscriptions.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void deleteByIds(final String... ids) {
    final ISpan _sentry_tracer = Sentry.getSpan();
    final ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", "com.dorrefen.bk.database.dao.ForumThreadEntryDao") : null;
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM forum_thread_entry WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled fresh on each call because the number of placeholders depends on
    // how many ids are passed.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens before the transaction opens; only the delete runs inside it, and an
    // exception rolls that delete back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      if (_sentry_span != null) {
        _sentry_span.setStatus(SpanStatus.OK);
      }
    } finally {
      __db.endTransaction();
      if (_sentry_span != null) {
        _sentry_span.finish();
      }
    }
  }

  /**
   * Returns the shared immutable empty list from Collections; adding to it throws
   * UnsupportedOperationException.
   */
  public static List getEmptyList() {
    return Collections.emptyList();
  }
}
