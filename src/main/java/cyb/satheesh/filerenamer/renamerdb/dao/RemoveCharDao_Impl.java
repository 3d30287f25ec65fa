/*
 * Stores and loads RemoveChar rows in a Room database, mapping six fields to same-named columns.
 * The three booleans are written as 1 or 0 and read back as true for any nonzero value. Inserts
 * and updates go through entity adapters, and the two deletes go through shared prepared
 * statements that are acquired, bound, run and released. Each write runs in its own transaction,
 * which commits only if setTransactionSuccessful is reached before endTransaction. Reads bind a
 * pooled RoomSQLiteQuery, find column indexes by name, build one object per row, and close the
 * cursor and release the query in finally.
 */
package cyb.satheesh.filerenamer.renamerdb.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cyb.satheesh.filerenamer.renamerdb.RemoveChar;

import java.util.ArrayList;
import java.util.List;

public final class RemoveCharDao_Impl implements RemoveCharDao {
  /**
   * Database shared by every adapter and statement below; it also supplies the begin,
   * mark-successful and end calls that wrap each write.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RemoveChar> __insertionAdapterOfRemoveChar;

  private final EntityDeletionOrUpdateAdapter<RemoveChar> __updateAdapterOfRemoveChar;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTemps;

  public RemoveCharDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRemoveChar = new EntityInsertionAdapter<RemoveChar>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so the table's key rule supplies the value, while
        // any nonzero id is written as given; OR ABORT makes a constraint conflict abort the
        // statement and throw.
        return "INSERT OR ABORT INTO `RemoveChar` (`id`,`nChar`,`isLeftToRight`,`startPosition`,`includeExtension`,`isTemp`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemoveChar value) {
        // Bind indexes follow the column order in the query above, so reordering one side without
        // the other writes values into the wrong columns.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.nChar);
        // Booleans become 1 or 0; getAll and getById turn them back with != 0, and deleteAllTemps
        // relies on isTemp being exactly 1.
        final int _tmp = value.isLeftToRight ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.startPosition);
        final int _tmp_1 = value.includeExtension ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2 = value.isTemp ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
      }
    };
    this.__updateAdapterOfRemoveChar = new EntityDeletionOrUpdateAdapter<RemoveChar>(__db) {
      @Override
      public String createQuery() {
        // id appears twice, in SET (index 1) and WHERE (index 7), and both are bound from
        // value.id, so an update rewrites the row with the same id and never moves it to a new
        // key.
        return "UPDATE OR ABORT `RemoveChar` SET `id` = ?,`nChar` = ?,`isLeftToRight` = ?,`startPosition` = ?,`includeExtension` = ?,`isTemp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemoveChar value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.nChar);
        final int _tmp = value.isLeftToRight ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.startPosition);
        final int _tmp_1 = value.includeExtension ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2 = value.isTemp ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        stmt.bindLong(7, value.id);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RemoveChar WHERE ? = id";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTemps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches only rows whose isTemp was stored as 1, that is, entities saved with isTemp
        // true.
        final String _query = "DELETE FROM RemoveChar WHERE isTemp = 1";
        return _query;
      }
    };
  }

  @Override
  public long insert(final RemoveChar r) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the id of the inserted row, which for an entity with id 0 is the id the database
      // assigned.
      long _result = __insertionAdapterOfRemoveChar.insertAndReturnId(r);
      // Marked successful only after the insert returns; if it throws, endTransaction in finally
      // rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final RemoveChar r) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed, so the result is 0 when no row has r.id and
      // nothing is saved.
      _total +=__updateAdapterOfRemoveChar.handle(r);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken from the pool and bound before the transaction starts. It is
    // handed back in finally so later calls can reuse it, even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Number of rows deleted; 0 when no row has this id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public int deleteAllTemps() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTemps.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTemps.release(_stmt);
    }
  }

  @Override
  public List<RemoveChar> getAll() {
    final String _sql = "SELECT * FROM RemoveChar";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, before the loop; a missing column throws here instead
      // of yielding wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNChar = CursorUtil.getColumnIndexOrThrow(_cursor, "nChar");
      final int _cursorIndexOfIsLeftToRight = CursorUtil.getColumnIndexOrThrow(_cursor, "isLeftToRight");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final int _cursorIndexOfIncludeExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtension");
      final int _cursorIndexOfIsTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "isTemp");
      // Sized from the row count; an empty table gives an empty list, never null.
      final List<RemoveChar> _result = new ArrayList<RemoveChar>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RemoveChar _item;
        _item = new RemoveChar();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.nChar = _cursor.getInt(_cursorIndexOfNChar);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLeftToRight);
        _item.isLeftToRight = _tmp != 0;
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIncludeExtension);
        _item.includeExtension = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsTemp);
        _item.isTemp = _tmp_2 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws, so the cursor is closed and the pooled query is returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RemoveChar getById(final long id) {
    final String _sql = "SELECT * FROM RemoveChar where ? = id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNChar = CursorUtil.getColumnIndexOrThrow(_cursor, "nChar");
      final int _cursorIndexOfIsLeftToRight = CursorUtil.getColumnIndexOrThrow(_cursor, "isLeftToRight");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final int _cursorIndexOfIncludeExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtension");
      final int _cursorIndexOfIsTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "isTemp");
      final RemoveChar _result;
      // Only the first matching row is read; with no match the method returns null, so callers
      // must check for it.
      if(_cursor.moveToFirst()) {
        _result = new RemoveChar();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.nChar = _cursor.getInt(_cursorIndexOfNChar);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLeftToRight);
        _result.isLeftToRight = _tmp != 0;
        _result.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIncludeExtension);
        _result.includeExtension = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsTemp);
        _result.isTemp = _tmp_2 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
