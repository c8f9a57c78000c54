/*
 * Implements ForumThreadDao on the forum_thread table with Room. Writes use reusable insert and
 * update adapters, a shared delete-all statement, and, for deletion by id, a statement compiled
 * per call with one placeholder per id. Each query binds its arguments at once but runs only when
 * its Maybe is subscribed, and it maps rows back through the same converters used for writing.
 * Booleans are stored as 1 or 0. Public writes and queries open a Sentry child span when one is
 * active; insertList and updateList do not.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.dorrefen.bk.database.DatabaseConverters;
import com.dorrefen.bk.model.server.BkServerForumThread;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Maybe;

public final class ForumThreadDaoImpl extends ForumThreadDao {
  private final RoomDatabase database;

  /**
   * Converts lastMessageDate between Date and Long, and forumMessageArray between a string array
   * and one String. Reads use the inverse methods, so each pair must stay matched.
   */
  private final DatabaseConverters converters = new DatabaseConverters();

  /**
   * INSERT OR IGNORE: a thread whose row conflicts, such as one with an id already stored, is
   * skipped and keeps its old values.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * UPDATE OR IGNORE matched on id: a row whose update would break a constraint is left unchanged.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * One compiled statement that deletes every thread. deleteAll acquires it and releases it around
   * each use.
   */
  private final SharedSQLiteStatement deleteStatement;

  public ForumThreadDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `forum_thread` (`id`,`closed`,`lastMessageDate`,`topic`,`isFavorite`,`forumMessageArray`) VALUES (?,?,?,?,?,?)";
      }

      // Binds in the INSERT column order. id, topic and the converted date and array may bind
      // NULL, but closed and isFavorite always bind a number.
      protected void bind(SupportSQLiteStatement statement, BkServerForumThread entity) {
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.id);
        }
        final int _tmp;
        // Stored as 1 or 0. Readers treat any non-zero value as true.
        _tmp = entity.closed ? 1 : 0;
        statement.bindLong(2, _tmp);
        final Long _tmp_1 = ForumThreadDaoImpl.this.converters.dateToLong(entity.lastMessageDate);
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp_1);
        }
        if (entity.topic == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.topic);
        }
        final int _tmp_2;
        _tmp_2 = entity.isFavorite ? 1 : 0;
        statement.bindLong(5, _tmp_2);
        // The converter flattens the message array into one String; a null result stores NULL.
        final String _tmp_3 = ForumThreadDaoImpl.this.converters.stringArrayToString(entity.forumMessageArray);
        if (_tmp_3 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_3);
        }
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Object entity) {
        bind(statement, (BkServerForumThread) entity);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      protected String createQuery() {
        return "UPDATE OR IGNORE `forum_thread` SET `id` = ?,`closed` = ?,`lastMessageDate` = ?,`topic` = ?,`isFavorite` = ?,`forumMessageArray` = ? WHERE `id` = ?";
      }

      // Binds the six SET values in insert order, then the id again as parameter 7 for WHERE. For
      // example, id "t1" gives SET id = 't1' … WHERE id = 't1', so the key itself never changes.
      protected void bind(SupportSQLiteStatement statement, BkServerForumThread entity) {
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.id);
        }
        final int _tmp;
        _tmp = entity.closed ? 1 : 0;
        statement.bindLong(2, _tmp);
        final Long _tmp_1 = ForumThreadDaoImpl.this.converters.dateToLong(entity.lastMessageDate);
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp_1);
        }
        if (entity.topic == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.topic);
        }
        final int _tmp_2;
        _tmp_2 = entity.isFavorite ? 1 : 0;
        statement.bindLong(5, _tmp_2);
        final String _tmp_3 = ForumThreadDaoImpl.this.converters.stringArrayToString(entity.forumMessageArray);
        if (_tmp_3 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_3);
        }
        // A null id binds NULL here, and WHERE id = NULL matches no row, so such a thread is never
        // updated.
        if (entity.id == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.id);
        }
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Object entity) {
        bind(statement, (BkServerForumThread) entity);
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM forum_thread";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    final ISpan _sentry_tracingSpan = Sentry.getSpan();
    ISpan _sentry_databaseSpan = null;
    if (_sentry_tracingSpan != null) {
      _sentry_databaseSpan = _sentry_tracingSpan.startChild("db.sql.room", "com.dorrefen.bk.database.dao.ForumThreadDao");
    }
    database.assertNotSuspendingTransaction();
    // The statement is acquired outside the try that releases it. The inner finally ends the
    // transaction before the statement goes back.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
        if (_sentry_databaseSpan != null) {
          _sentry_databaseSpan.setStatus(SpanStatus.OK);
        }
      } finally {
        database.endTransaction();
        if (_sentry_databaseSpan != null) {
          _sentry_databaseSpan.finish();
        }
      }
    } finally {
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public Maybe findById(String threadUid) {
    final String _sql = "SELECT * FROM forum_thread WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null threadUid binds NULL, which equals no id and so also completes empty.
    if (threadUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, threadUid);
    }
    return Maybe.fromCallable(new Callable<BkServerForumThread>() {
      @Override
      public BkServerForumThread call() {
        final ISpan _sentry_tracingSpan = Sentry.getSpan();
        ISpan _sentry_databaseSpan = null;
        if (_sentry_tracingSpan != null) {
          _sentry_databaseSpan = _sentry_tracingSpan.startChild("db.sql.room", "com.dorrefen.bk.database.dao.ForumThreadDao");
        }
        // The cursor closes in finally, so it is freed even if mapping throws.
        final Cursor _cursor = DBUtil.query(ForumThreadDaoImpl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
          final int _cursorIndexOfLastMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageDate");
          final int _cursorIndexOfTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "topic");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfForumMessageArray = CursorUtil.getColumnIndexOrThrow(_cursor, "forumMessageArray");
          final BkServerForumThread _result;
          // Only the first row is read; any further rows are ignored.
          if (_cursor.moveToFirst()) {
            _result = new BkServerForumThread();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _result.id = null;
            } else {
              _result.id = _cursor.getString(_cursorIndexOfId);
            }
            final int _tmp;
            // closed and isFavorite are read as ints and compared with zero, with no NULL check,
            // unlike the other columns.
            _tmp = _cursor.getInt(_cursorIndexOfClosed);
            _result.closed = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastMessageDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastMessageDate);
            }
            _result.lastMessageDate = ForumThreadDaoImpl.this.converters.longToDate(_tmp_1);
            if (_cursor.isNull(_cursorIndexOfTopic)) {
              _result.topic = null;
            } else {
              _result.topic = _cursor.getString(_cursorIndexOfTopic);
            }
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _result.isFavorite = _tmp_2 != 0;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfForumMessageArray)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfForumMessageArray);
            }
            // Rebuilds the array with the inverse of the converter used when binding.
            _result.forumMessageArray = ForumThreadDaoImpl.this.converters.stringToStringArray(_tmp_3);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Read spans only finish; no OK status is set.
          if (_sentry_tracingSpan != null) {
            if (_sentry_databaseSpan != null) {
              _sentry_databaseSpan.finish();
            }
          }
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back to Room only when this callable is finalized, so it stays
        // bound for repeated subscriptions.
        _statement.release();
      }
    });
  }

  @Override
  void insertList(List<BkServerForumThread> threads) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Each thread goes through the INSERT OR IGNORE bind above, so ids already stored are
      // skipped, not overwritten.
      insertionAdapter.insert(threads);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Maybe getLatest(int maxItem) {
    // SQLite sorts NULL below all values, so threads with no lastMessageDate come last under DESC.
    // A LIMIT of 0 returns none, and a negative LIMIT means no limit.
    final String _sql = "SELECT * FROM forum_thread ORDER BY lastMessageDate DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, maxItem);
    // The query runs per subscription. With no rows it emits an empty list rather than completing
    // empty.
    return Maybe.fromCallable(new Callable<List<BkServerForumThread>>() {
      @Override
      public List<BkServerForumThread> call() {
        final ISpan _sentry_tracingSpan = Sentry.getSpan();
        ISpan _sentry_databaseSpan = null;
        if (_sentry_tracingSpan != null) {
          _sentry_databaseSpan = _sentry_tracingSpan.startChild("db.sql.room", "com.dorrefen.bk.database.dao.ForumThreadDao");
        }
        final Cursor _cursor = DBUtil.query(ForumThreadDaoImpl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
          final int _cursorIndexOfLastMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageDate");
          final int _cursorIndexOfTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "topic");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfForumMessageArray = CursorUtil.getColumnIndexOrThrow(_cursor, "forumMessageArray");
          // Presized from getCount, so an empty table yields an empty list, never null.
          final List<BkServerForumThread> _result = new ArrayList<BkServerForumThread>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BkServerForumThread _item;
            _item = new BkServerForumThread();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getString(_cursorIndexOfId);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfClosed);
            _item.closed = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastMessageDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastMessageDate);
            }
            _item.lastMessageDate = ForumThreadDaoImpl.this.converters.longToDate(_tmp_1);
            if (_cursor.isNull(_cursorIndexOfTopic)) {
              _item.topic = null;
            } else {
              _item.topic = _cursor.getString(_cursorIndexOfTopic);
            }
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _item.isFavorite = _tmp_2 != 0;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfForumMessageArray)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfForumMessageArray);
            }
            _item.forumMessageArray = ForumThreadDaoImpl.this.converters.stringToStringArray(_tmp_3);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_tracingSpan != null) {
            if (_sentry_databaseSpan != null) {
              _sentry_databaseSpan.finish();
            }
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
    final String _sql = "SELECT * FROM forum_thread";
    // Takes no arguments, so nothing is bound before the callable is made.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<List<BkServerForumThread>>() {
      @Override
      public List<BkServerForumThread> call() {
        final ISpan _sentry_tracingSpan = Sentry.getSpan();
        ISpan _sentry_databaseSpan = null;
        if (_sentry_tracingSpan != null) {
          _sentry_databaseSpan = _sentry_tracingSpan.startChild("db.sql.room", "com.dorrefen.bk.database.dao.ForumThreadDao");
        }
        final Cursor _cursor = DBUtil.query(ForumThreadDaoImpl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
          final int _cursorIndexOfLastMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageDate");
          final int _cursorIndexOfTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "topic");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfForumMessageArray = CursorUtil.getColumnIndexOrThrow(_cursor, "forumMessageArray");
          final List<BkServerForumThread> _result = new ArrayList<BkServerForumThread>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BkServerForumThread _item;
            _item = new BkServerForumThread();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getString(_cursorIndexOfId);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfClosed);
            _item.closed = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastMessageDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastMessageDate);
            }
            _item.lastMessageDate = ForumThreadDaoImpl.this.converters.longToDate(_tmp_1);
            if (_cursor.isNull(_cursorIndexOfTopic)) {
              _item.topic = null;
            } else {
              _item.topic = _cursor.getString(_cursorIndexOfTopic);
            }
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _item.isFavorite = _tmp_2 != 0;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfForumMessageArray)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfForumMessageArray);
            }
            _item.forumMessageArray = ForumThreadDaoImpl.this.converters.stringToStringArray(_tmp_3);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_tracingSpan != null) {
            if (_sentry_databaseSpan != null) {
              _sentry_databaseSpan.finish();
            }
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
  public void deleteByIds(String... threadUids) {
    final ISpan _sentry_tracingSpan = Sentry.getSpan();
    ISpan _sentry_databaseSpan = null;
    if (_sentry_tracingSpan != null) {
      _sentry_databaseSpan = _sentry_tracingSpan.startChild("db.sql.room", "com.dorrefen.bk.database.dao.ForumThreadDao");
    }
    database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM forum_thread WHERE id IN (");
    final int _inputSize = threadUids.length;
    // Two ids give DELETE FROM forum_thread WHERE id IN (?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiles a new statement on each call instead of a shared one, and binds its arguments
    // before the transaction begins.
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : threadUids) {
      // A null id binds NULL and deletes nothing, because NULL never matches in IN.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      if (_sentry_databaseSpan != null) {
        _sentry_databaseSpan.setStatus(SpanStatus.OK);
      }
    } finally {
      database.endTransaction();
      if (_sentry_databaseSpan != null) {
        _sentry_databaseSpan.finish();
      }
    }
  }

  @Override
  void updateList(List<BkServerForumThread> threads) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple runs the bound update once per thread; the affected-row count it returns is
      // discarded.
      updateAdapter.handleMultiple(threads);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  public static List __emptyList() {
    return Collections.emptyList();
  }
}
