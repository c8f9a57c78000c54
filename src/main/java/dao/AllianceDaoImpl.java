/*
 * Writes, deletes and reads AllianceBuildingWithResources rows of alliance_buildings through a
 * RoomDatabase. The insertion adapter and the delete statement are built once in the constructor
 * and reused by each call, while getByIds builds its SQL per call with one placeholder per id.
 * Writes run inside a transaction that commits only if setTransactionSuccessful is reached. Each
 * operation starts a child span only when Sentry has a current span, marks it OK only on the
 * success path and finishes it in a finally block.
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

import com.dorrefen.bk.model.server.AllianceBuildingWithResources;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the alliance_buildings table, traced with Sentry spans in the same way as the other
 * DAOs.
 */
public final class AllianceDaoImpl extends AllianceDao {
  /**
   * Description of every child span, so all operations appear under one DAO name.
   */
  private static final String SPAN = "com.dorrefen.bk.database.dao.AllianceDao";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AllianceBuildingWithResources> __insertionAdapterOfAllianceBuilding;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AllianceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAllianceBuilding = new EntityInsertionAdapter<AllianceBuildingWithResources>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE deletes a row that conflicts on a unique or primary key and writes the
        // new one instead of failing.
        return "INSERT OR REPLACE INTO `alliance_buildings` (`id`,`r1Amount`,`r2Amount`,`r3Amount`,`r5Amount`,`r6Amount`,`r7Amount`,`r8Amount`,`buildingID`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, AllianceBuildingWithResources value) {
        // Indexes are 1-based and follow the column list; there is no r4Amount column, so index 4
        // holds r3Amount and index 5 holds r5Amount.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getR1Amount());
        stmt.bindLong(3, value.getR2Amount());
        stmt.bindLong(4, value.getR3Amount());
        stmt.bindLong(5, value.getR5Amount());
        stmt.bindLong(6, value.getR6Amount());
        stmt.bindLong(7, value.getR7Amount());
        stmt.bindLong(8, value.getR8Amount());
        stmt.bindLong(9, value.getBuildingID());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM alliance_buildings";
      }
    };
  }

  @Override
  public void insert(final AllianceBuildingWithResources allianceBuilding) {
    final ISpan _sentry_tracer = Sentry.getSpan();
    // With no current span no child is started, and each later span call is guarded by a null
    // check.
    final ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", SPAN) : null;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAllianceBuilding.insert(allianceBuilding);
      // If insert throws, this is skipped and endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      if (_sentry_span != null) {
        _sentry_span.setStatus(SpanStatus.OK);
      }
    } finally {
      // Runs even when insert throws, so the transaction is closed and the span finished, though
      // without an OK status.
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
    // The shared compiled statement is taken outside the transaction and handed back in the outer
    // finally, so it is returned even if beginTransaction or the delete throws.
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

  /**
   * Runs the query at once on the calling thread; ids are bound as parameters.
   */
  @Override
  public List<AllianceBuildingWithResources> getByIds(final String[] ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM alliance_buildings WHERE id IN (");
    // A null array still gets one placeholder, bound to NULL below; id IN (NULL) matches no row,
    // so the result is empty. For ids {"3","7"} the SQL is SELECT * FROM alliance_buildings WHERE
    // id IN (?,?) with "3" at index 1 and "7" at index 2.
    final int _inputSize = ids == null ? 1 : ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    if (ids == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : ids) {
        // A null entry binds NULL, which matches no row, so it only drops out of the result.
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    final ISpan _sentry_tracer = Sentry.getSpan();
    final ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", SPAN) : null;
    __db.assertNotSuspendingTransaction();
    // false leaves the cursor uncopied and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so SELECT * keeps working if column order changes; a
      // missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfR1Amount = CursorUtil.getColumnIndexOrThrow(_cursor, "r1Amount");
      final int _cursorIndexOfR2Amount = CursorUtil.getColumnIndexOrThrow(_cursor, "r2Amount");
      final int _cursorIndexOfR3Amount = CursorUtil.getColumnIndexOrThrow(_cursor, "r3Amount");
      final int _cursorIndexOfR5Amount = CursorUtil.getColumnIndexOrThrow(_cursor, "r5Amount");
      final int _cursorIndexOfR6Amount = CursorUtil.getColumnIndexOrThrow(_cursor, "r6Amount");
      final int _cursorIndexOfR7Amount = CursorUtil.getColumnIndexOrThrow(_cursor, "r7Amount");
      final int _cursorIndexOfR8Amount = CursorUtil.getColumnIndexOrThrow(_cursor, "r8Amount");
      final int _cursorIndexOfBuildingID = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingID");
      final List<AllianceBuildingWithResources> _result = new ArrayList<AllianceBuildingWithResources>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AllianceBuildingWithResources _item = new AllianceBuildingWithResources();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setR1Amount(_cursor.getInt(_cursorIndexOfR1Amount));
        _item.setR2Amount(_cursor.getInt(_cursorIndexOfR2Amount));
        _item.setR3Amount(_cursor.getInt(_cursorIndexOfR3Amount));
        _item.setR5Amount(_cursor.getInt(_cursorIndexOfR5Amount));
        _item.setR6Amount(_cursor.getInt(_cursorIndexOfR6Amount));
        _item.setR7Amount(_cursor.getInt(_cursorIndexOfR7Amount));
        _item.setR8Amount(_cursor.getInt(_cursorIndexOfR8Amount));
        _item.setBuildingID(_cursor.getInt(_cursorIndexOfBuildingID));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws.
      _cursor.close();
      _statement.release();
      if (_sentry_span != null) {
        _sentry_span.finish();
      }
    }
  }

  /**
   * No type converters are listed; every column here is bound and read as an integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
