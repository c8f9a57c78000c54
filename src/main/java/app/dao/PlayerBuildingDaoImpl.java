/*
 * Stores and loads player buildings in the player_buildings table through Room, extending
 * PlayerBuildingDao. The constructor builds an INSERT OR REPLACE adapter and a reusable delete-all
 * statement once. insert and deleteAll run inside a database transaction, each wrapped in a Sentry
 * child span when a parent span exists. loadByIds binds an IN query at call time and runs it only
 * when the returned Maybe is subscribed, turning each row into a PlayerBuilding.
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

import com.dorrefen.bk.model.server.PlayerBuilding;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;

public final class PlayerBuildingDaoImpl extends PlayerBuildingDao {
  private final RoomDatabase __db;

  /**
   * Holds the insert statement for player_buildings; bind positions 1 to 6 follow the column order
   * in createQuery.
   */
  private final EntityInsertionAdapter<PlayerBuilding> __insertionAdapterOfPlayerBuilding;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PlayerBuildingDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayerBuilding = new EntityInsertionAdapter<PlayerBuilding>(__db) {
      @Override
      protected String createQuery() {
        // A clash on an existing key replaces the stored row, so inserting a building again
        // overwrites its amounts instead of failing.
        return "INSERT OR REPLACE INTO `player_buildings` (`id`,`r8Amount`,`r10Amount`,`r11Amount`,`r12Amount`,`buildingID`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, PlayerBuilding value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        // The amounts and buildingID are primitives, always bound as numbers; only id can be bound
        // as NULL.
        stmt.bindLong(2, value.r8Amount);
        stmt.bindLong(3, value.r10Amount);
        stmt.bindLong(4, value.r11Amount);
        stmt.bindLong(5, value.r12Amount);
        stmt.bindLong(6, value.buildingID);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM player_buildings";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PlayerBuilding playerBuilding) {
    final ISpan _sentry_tracer = Sentry.getSpan();
    final ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", "com.dorrefen.bk.database.dao.PlayerBuildingDao") : null;
    __db.assertNotSuspendingTransaction();
    // The single insert runs in its own transaction; if it throws, endTransaction rolls it back
    // and the span finishes without an OK status.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlayerBuilding.insert(playerBuilding);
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
    final ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", "com.dorrefen.bk.database.dao.PlayerBuildingDao") : null;
    __db.assertNotSuspendingTransaction();
    // The reused delete statement is released in the outer finally, so it goes back even if the
    // delete or the transaction fails.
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
    _stringBuilder.append("SELECT * FROM player_buildings WHERE id IN (");
    // A null array is treated as one NULL argument so the SQL stays valid as "id IN (?)". Because
    // NULL matches nothing under IN, the Maybe then yields an empty list.
    final int _inputSize = ids == null ? 1 : ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // For ids {"a","b","c"} this gives "id IN (?,?,?)", with three arguments bound at positions 1
    // to 3.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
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
    // Nothing touches the database until subscription, and each subscription runs the
    // already-bound query again.
    return Maybe.fromCallable(new Callable<List<PlayerBuilding>>() {
      @Override
      public List<PlayerBuilding> call() {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", "com.dorrefen.bk.database.dao.PlayerBuildingDao") : null;
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Lookups by name throw if a column is missing, rather than reading a wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfR8Amount = CursorUtil.getColumnIndexOrThrow(_cursor, "r8Amount");
          final int _cursorIndexOfR10Amount = CursorUtil.getColumnIndexOrThrow(_cursor, "r10Amount");
          final int _cursorIndexOfR11Amount = CursorUtil.getColumnIndexOrThrow(_cursor, "r11Amount");
          final int _cursorIndexOfR12Amount = CursorUtil.getColumnIndexOrThrow(_cursor, "r12Amount");
          final int _cursorIndexOfBuildingID = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingID");
          final List<PlayerBuilding> _result = new ArrayList<PlayerBuilding>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlayerBuilding _item_1;
            _item_1 = new PlayerBuilding();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item_1.id = null;
            } else {
              _item_1.id = _cursor.getString(_cursorIndexOfId);
            }
            // getInt reads back the integers that were bound with bindLong on insert.
            _item_1.r8Amount = _cursor.getInt(_cursorIndexOfR8Amount);
            _item_1.r10Amount = _cursor.getInt(_cursorIndexOfR10Amount);
            _item_1.r11Amount = _cursor.getInt(_cursorIndexOfR11Amount);
            _item_1.r12Amount = _cursor.getInt(_cursorIndexOfR12Amount);
            _item_1.buildingID = _cursor.getInt(_cursorIndexOfBuildingID);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          // The cursor is closed and the span finished whether mapping succeeds or throws.
          _cursor.close();
          if (_sentry_span != null) {
            _sentry_span.finish();
          }
        }
      }

      // Releasing the query here rather than after call keeps it bound for later subscriptions of
      // the same Maybe.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns the shared immutable empty list; callers cannot add to it.
   */
  public static List getEmptyList() {
    return Collections.emptyList();
  }
}
