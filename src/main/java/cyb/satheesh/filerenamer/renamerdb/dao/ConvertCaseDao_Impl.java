/*
 * Maps ConvertCase objects to and from the ConvertCase table, whose columns other than id are all
 * boolean flags stored as 1 or 0. The constructor creates one insertion adapter, one update
 * adapter and two shared delete statements on the given database, and every method reuses them.
 * Each write runs in its own transaction, committed only if the statement returns without
 * throwing. Each read maps cursor rows into new ConvertCase objects, then closes the cursor and
 * releases the pooled query in a finally block.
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

import cyb.satheesh.filerenamer.renamerdb.ConvertCase;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConvertCaseDao_Impl implements ConvertCaseDao {
  // The database that all adapters, statements and transactions in this class use.
  private final RoomDatabase __db;

  // INSERT text plus binding for one ConvertCase; only insert uses it.
  private final EntityInsertionAdapter<ConvertCase> __insertionAdapterOfConvertCase;

  // UPDATE keyed by id plus its binding; only update uses it.
  private final EntityDeletionOrUpdateAdapter<ConvertCase> __updateAdapterOfConvertCase;

  // Compiled once and reused by deleteById; each acquire is matched by a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Shared statement for deleteAllTemps, with nothing to bind.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTemps;

  public ConvertCaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConvertCase = new EntityInsertionAdapter<ConvertCase>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of 0 for an unset id, leaving the key to the table
        // definition. Eight placeholders follow the column order, which bind must match.
        return "INSERT OR ABORT INTO `ConvertCase` (`id`,`isUpperCase`,`isLowerCase`,`isTitleCase`,`isSentenceCase`,`isInvertCase`,`includeExtension`,`isTemp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConvertCase value) {
        // Placeholder indexes start at 1; the order must match the column list above or flags land
        // in the wrong columns.
        stmt.bindLong(1, value.id);
        final int _tmp;
        // Each flag becomes 1 or 0. Nothing here stops several case flags from being true
        // together; the row stores whatever combination it is given.
        _tmp = value.isUpperCase ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isLowerCase ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isTitleCase ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isSentenceCase ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isInvertCase ? 1 : 0;
        stmt.bindLong(6, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.includeExtension ? 1 : 0;
        stmt.bindLong(7, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isTemp ? 1 : 0;
        stmt.bindLong(8, _tmp_6);
      }
    };
    this.__updateAdapterOfConvertCase = new EntityDeletionOrUpdateAdapter<ConvertCase>(__db) {
      @Override
      public String createQuery() {
        // The first and ninth placeholders both receive the object's id, so the key is rewritten
        // with its own value and the row is located by it.
        return "UPDATE OR ABORT `ConvertCase` SET `id` = ?,`isUpperCase` = ?,`isLowerCase` = ?,`isTitleCase` = ?,`isSentenceCase` = ?,`isInvertCase` = ?,`includeExtension` = ?,`isTemp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConvertCase value) {
        stmt.bindLong(1, value.id);
        final int _tmp;
        _tmp = value.isUpperCase ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isLowerCase ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isTitleCase ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isSentenceCase ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isInvertCase ? 1 : 0;
        stmt.bindLong(6, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.includeExtension ? 1 : 0;
        stmt.bindLong(7, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isTemp ? 1 : 0;
        stmt.bindLong(8, _tmp_6);
        // This ninth value is the WHERE id; if no row has it, the update changes nothing and
        // handle returns 0.
        stmt.bindLong(9, value.id);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholder on the left compares the same way as id = ?.
        final String _query = "DELETE FROM ConvertCase WHERE ? = id";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTemps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ConvertCase WHERE isTemp = 1";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ConvertCase convertCase) {
    // Room's check that this blocking call is not made inside a suspending transaction, done
    // before the transaction opens.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. On a constraint conflict OR ABORT throws, so
      // setTransactionSuccessful is skipped and endTransaction rolls back.
      long _result = __insertionAdapterOfConvertCase.insertAndReturnId(convertCase);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Commits only if setTransactionSuccessful ran; otherwise the insert is undone.
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ConvertCase convertCase) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Rows changed: 1 if the id exists, 0 if not.
      _total +=__updateAdapterOfConvertCase.handle(convertCase);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // Shared compiled statement; it is released in finally after the transaction ends so the next
    // call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Rows removed: 1 when the id matched, 0 otherwise.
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
      // Number of temporary rows removed; zero when none exist.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTemps.release(_stmt);
    }
  }

  @Override
  public List<ConvertCase> getAll() {
    final String _sql = "SELECT * FROM ConvertCase";
    // Pooled query with no argument slots, released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is resolved by name up front; a missing column throws before any object
      // is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsUpperCase = CursorUtil.getColumnIndexOrThrow(_cursor, "isUpperCase");
      final int _cursorIndexOfIsLowerCase = CursorUtil.getColumnIndexOrThrow(_cursor, "isLowerCase");
      final int _cursorIndexOfIsTitleCase = CursorUtil.getColumnIndexOrThrow(_cursor, "isTitleCase");
      final int _cursorIndexOfIsSentenceCase = CursorUtil.getColumnIndexOrThrow(_cursor, "isSentenceCase");
      final int _cursorIndexOfIsInvertCase = CursorUtil.getColumnIndexOrThrow(_cursor, "isInvertCase");
      final int _cursorIndexOfIncludeExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtension");
      final int _cursorIndexOfIsTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "isTemp");
      // Presized to the row count; an empty table returns an empty list rather than null.
      final List<ConvertCase> _result = new ArrayList<ConvertCase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConvertCase _item;
        _item = new ConvertCase();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUpperCase);
        // Any nonzero stored value reads as true, matching the 1 written for true.
        _item.isUpperCase = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsLowerCase);
        _item.isLowerCase = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsTitleCase);
        _item.isTitleCase = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSentenceCase);
        _item.isSentenceCase = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsInvertCase);
        _item.isInvertCase = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIncludeExtension);
        _item.includeExtension = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsTemp);
        _item.isTemp = _tmp_6 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws: the cursor closes first, then the pooled query is released.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ConvertCase getById(final long id) {
    final String _sql = "SELECT * FROM ConvertCase where ? = id";
    // One argument slot, bound to the requested id just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsUpperCase = CursorUtil.getColumnIndexOrThrow(_cursor, "isUpperCase");
      final int _cursorIndexOfIsLowerCase = CursorUtil.getColumnIndexOrThrow(_cursor, "isLowerCase");
      final int _cursorIndexOfIsTitleCase = CursorUtil.getColumnIndexOrThrow(_cursor, "isTitleCase");
      final int _cursorIndexOfIsSentenceCase = CursorUtil.getColumnIndexOrThrow(_cursor, "isSentenceCase");
      final int _cursorIndexOfIsInvertCase = CursorUtil.getColumnIndexOrThrow(_cursor, "isInvertCase");
      final int _cursorIndexOfIncludeExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtension");
      final int _cursorIndexOfIsTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "isTemp");
      final ConvertCase _result;
      // Only the first row is mapped; the id match means at most that row matters.
      if(_cursor.moveToFirst()) {
        _result = new ConvertCase();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUpperCase);
        _result.isUpperCase = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsLowerCase);
        _result.isLowerCase = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsTitleCase);
        _result.isTitleCase = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSentenceCase);
        _result.isSentenceCase = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsInvertCase);
        _result.isInvertCase = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIncludeExtension);
        _result.includeExtension = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsTemp);
        _result.isTemp = _tmp_6 != 0;
      } else {
        // No matching row returns null, so callers must check before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
