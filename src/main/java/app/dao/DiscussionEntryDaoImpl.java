/*
 * Stores and reads discussion entries in the discussion_entry table through Room. Writes use a
 * reusable insert adapter and a shared delete statement, each inside its own transaction. Reads
 * build an IN query sized to the given ids and return a Maybe that runs it only when subscribed.
 * Each method opens a Sentry child span when a span is active and finishes it in a finally block,
 * so failed calls still close their span.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.dorrefen.bk.database.DatabaseConverters;
import com.dorrefen.bk.model.server.BkServerDiscussionEntry;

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

public final class DiscussionEntryDaoImpl extends DiscussionDao2 {
  private final RoomDatabase database;

  /**
   * Turns creationDate into the Long stored in the column and back; binding and reading use the
   * same instance, so both directions stay paired.
   */
  private final DatabaseConverters converters = new DatabaseConverters();

  /**
   * INSERT OR REPLACE: a row that conflicts on a unique key replaces the stored one instead of
   * failing.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * One compiled DELETE for the whole table; each use must acquire it and then release it.
   */
  private final SharedSQLiteStatement deleteStatement;

  public DiscussionEntryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `discussion_entry` (`id`,`creationDate`,`player`,`content`,`discussion_id`) VALUES (?,?,?,?,?)";
      }

      // Binds the five columns in the order of the INSERT column list; a null field binds SQL NULL
      // instead of being rejected here.
      protected void bind(SupportSQLiteStatement statement, BkServerDiscussionEntry entity) {
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.id);
        }
        final Long _tmp = DiscussionEntryDaoImpl.this.converters.dateToLong(entity.creationDate);
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        if (entity.player == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.player);
        }
        if (entity.content == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.content);
        }
        if (entity.discussion == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.discussion);
        }
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Object entity) {
        bind(statement, (BkServerDiscussionEntry) entity);
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM discussion_entry";
        return _query;
      }
    };
  }

  /**
   * Deletes every discussion_entry row in one transaction.
   */
  @Override
  public void performRefresh() {
    final ISpan _sentry_tracingSpan = Sentry.getSpan();
    ISpan _sentry_databaseSpan = null;
    if (_sentry_tracingSpan != null) {
      // The child span exists only when a Sentry span is active; otherwise every later span step
      // is skipped.
      _sentry_databaseSpan = _sentry_tracingSpan.startChild("db.sql.room", "com.dorrefen.bk.database.dao.DiscussionEntryDao");
    }
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction, and the outer finally returns it even if
    // beginTransaction or the delete throws.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        // If executeUpdateDelete throws, this line and the OK status are skipped, so
        // endTransaction rolls back and the span finishes without OK.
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

  /**
   * Writes the whole array in one transaction, so a failure part-way rolls back every entry. An
   * empty array commits nothing.
   */
  @Override
  public void saveEntries(BkServerDiscussionEntry[] discussionEntries) {
    final ISpan _sentry_tracingSpan = Sentry.getSpan();
    ISpan _sentry_databaseSpan = null;
    if (_sentry_tracingSpan != null) {
      _sentry_databaseSpan = _sentry_tracingSpan.startChild("db.sql.room", "com.dorrefen.bk.database.dao.DiscussionEntryDao");
    }
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(discussionEntries);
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

  /**
   * On subscription, loads each entry whose discussion_id is in discussionIds. With no matching
   * rows it emits an empty list rather than completing empty.
   */
  @Override
  public Maybe queryDiscussions(List<String> discussionIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM discussion_entry WHERE discussion_id IN (");
    final int _inputSize = discussionIds.size();
    // Adds one placeholder per id, so three ids give IN (?,?,?). The SQL is built and bound now,
    // when this method is called, not at subscription.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Binding is 1-based, so the ids fill parameters 1..n in list order.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : discussionIds) {
      // A null id binds NULL, which matches no row in an IN test.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The callable captures the already bound statement, so each subscription reruns the same
    // query with the same ids.
    return Maybe.fromCallable(new Callable<List<BkServerDiscussionEntry>>() {
      @Override
      public List<BkServerDiscussionEntry> call() {
        final ISpan _sentry_tracingSpan = Sentry.getSpan();
        ISpan _sentry_databaseSpan = null;
        if (_sentry_tracingSpan != null) {
          _sentry_databaseSpan = _sentry_tracingSpan.startChild("db.sql.room", "com.dorrefen.bk.database.dao.DiscussionEntryDao");
        }
        final Cursor _cursor = DBUtil.query(DiscussionEntryDaoImpl.this.database, _statement, false, null);
        try {
          // Column indices are resolved once, before the loop, and throw if the result lacks a
          // column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creationDate");
          final int _cursorIndexOfPlayer = CursorUtil.getColumnIndexOrThrow(_cursor, "player");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfDiscussion = CursorUtil.getColumnIndexOrThrow(_cursor, "discussion_id");
          // The list is presized from getCount. An empty result gives an empty list, never null.
          final List<BkServerDiscussionEntry> _result = new ArrayList<BkServerDiscussionEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BkServerDiscussionEntry _item;
            _item = new BkServerDiscussionEntry();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getString(_cursorIndexOfId);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreationDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreationDate);
            }
            _item.creationDate = DiscussionEntryDaoImpl.this.converters.longToDate(_tmp);
            if (_cursor.isNull(_cursorIndexOfPlayer)) {
              _item.player = null;
            } else {
              _item.player = _cursor.getInt(_cursorIndexOfPlayer);
            }
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _item.content = null;
            } else {
              _item.content = _cursor.getString(_cursorIndexOfContent);
            }
            if (_cursor.isNull(_cursorIndexOfDiscussion)) {
              _item.discussion = null;
            } else {
              _item.discussion = _cursor.getString(_cursorIndexOfDiscussion);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the write methods, this span is finished without an OK status.
          if (_sentry_tracingSpan != null) {
            if (_sentry_databaseSpan != null) {
              _sentry_databaseSpan.finish();
            }
          }
        }
      }

      // The pooled query goes back to Room only when this callable is garbage collected, not after
      // each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  public static List __emptyList() {
    return Collections.emptyList();
  }
}
