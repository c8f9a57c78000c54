/*
 * Writes, deletes and reads PlayerSubscription rows of player_subscriptions through a
 * RoomDatabase, turning the expiration date into a long and back with one DatabaseConverters
 * instance. Inserts and deletes run at once inside a transaction. loadByIds binds its ids right
 * away but returns a Maybe whose callable runs the query only when subscribed, on the subscribing
 * thread. Each operation starts a Sentry child span only when a current span exists and finishes
 * it in a finally block.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.dao.PlayerSubscriptionDao;

import com.dorrefen.bk.database.DatabaseConverters;
import com.dorrefen.bk.model.server.PlayerSubscription;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;

/**
 * Room DAO for the player_subscriptions table, traced with Sentry spans in the same way as the
 * other DAOs. Expiration dates are stored as millis through DatabaseConverters.
 */
public final class PlayerSubscriptionDaoImpl extends PlayerSubscriptionDao {
  private static final String SPAN = "com.dorrefen.bk.database.dao.PlayerSubscriptionDao";

  private final RoomDatabase __db;

  /**
   * One converter instance serves both the insert binding and the row mapping.
   */
  private final DatabaseConverters __dateConverter = new DatabaseConverters();

  private final EntityInsertionAdapter<PlayerSubscription> __insertionAdapterOfPlayerSubscription;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PlayerSubscriptionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayerSubscription = new EntityInsertionAdapter<PlayerSubscription>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE deletes a row that conflicts on a unique or primary key and writes the
        // new one.
        return "INSERT OR REPLACE INTO `player_subscriptions` (`id`,`entityName`,`expirationDate`,`subscriptionIdentifier`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, PlayerSubscription value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getEntityName());
        // A null converted date is stored as 0 rather than SQL NULL, so the column always holds a
        // number.
        final Long _tmp = __dateConverter.dateToLong(value.getExpirationDate());
        stmt.bindLong(3, _tmp == null ? 0L : _tmp);
        stmt.bindString(4, value.getSubscriptionIdentifier());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM player_subscriptions";
      }
    };
  }

  @Override
  public void insert(final PlayerSubscription playerSubscription) {
    final ISpan _sentry_tracer = Sentry.getSpan();
    final ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", SPAN) : null;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlayerSubscription.insert(playerSubscription);
      // If insert throws, this is skipped and endTransaction rolls the insert back.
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

  @Override
  public void deleteAll() {
    final ISpan _sentry_tracer = Sentry.getSpan();
    final ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", SPAN) : null;
    __db.assertNotSuspendingTransaction();
    // The shared statement is handed back in the outer finally, even if the transaction fails.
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
  public Maybe loadByIds(final String[] ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM player_subscriptions WHERE id IN (");
    // A null array yields IN (?) bound to NULL, which matches no row; ids {"a","b"} yield IN
    // (?,?).
    final int _inputSize = ids == null ? 1 : ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    if (ids == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : ids) {
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    // fromCallable emits the returned list, which is never null, so subscribers get onSuccess even
    // with zero rows, never an empty completion.
    return Maybe.fromCallable(new Callable<List<PlayerSubscription>>() {
      @Override
      public List<PlayerSubscription> call() {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", SPAN) : null;
        // Each subscription runs the query again with the same bound statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEntityName = CursorUtil.getColumnIndexOrThrow(_cursor, "entityName");
          final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
          final int _cursorIndexOfSubscriptionIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "subscriptionIdentifier");
          final List<PlayerSubscription> _result = new ArrayList<PlayerSubscription>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlayerSubscription _item = new PlayerSubscription();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setEntityName(_cursor.getString(_cursorIndexOfEntityName));
            // Stored millis go back through longToDate; a row written with a null date is read
            // back as longToDate of 0.
            _item.setExpirationDate(__dateConverter.longToDate(_cursor.getLong(_cursorIndexOfExpirationDate)));
            _item.setSubscriptionIdentifier(_cursor.getString(_cursorIndexOfSubscriptionIdentifier));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays bound for later subscriptions.
          _cursor.close();
          if (_sentry_span != null) {
            _sentry_span.finish();
          }
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is released only when the callable is finalized, since every
        // subscription reuses it.
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
