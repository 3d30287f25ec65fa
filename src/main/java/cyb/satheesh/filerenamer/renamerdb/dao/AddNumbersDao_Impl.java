/*
 * Implements AddNumbersDao against a RoomDatabase by binding each AddNumbers field into SQL
 * statements and copying cursor columns back into new AddNumbers objects. The constructor builds
 * one insertion adapter, one update adapter and two shared delete statements, all tied to the same
 * database and reused by every call. Each write runs inside a transaction that is marked
 * successful only after its statement returns, so a thrown exception leaves nothing committed.
 * Reads take a pooled query, map each row, then close the cursor and return the query in a finally
 * block. Boolean fields travel as 1 or 0.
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

import cyb.satheesh.filerenamer.renamerdb.AddNumbers;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AddNumbersDao_Impl implements AddNumbersDao {
  // The database that every adapter and statement below is bound to; all transactions and queries
  // in this class go through it.
  private final RoomDatabase __db;

  // Holds the INSERT text and the binding for one AddNumbers; only insert uses it.
  private final EntityInsertionAdapter<AddNumbers> __insertionAdapterOfAddNumbers;

  // Holds the UPDATE keyed by id and its binding; only update uses it.
  private final EntityDeletionOrUpdateAdapter<AddNumbers> __updateAdapterOfAddNumbers;

  // Compiled once and reused by each deleteById call, which must pair every acquire with a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Shared statement for deleteAllTemps; it has no placeholders to bind.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTemps;

  public AddNumbersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAddNumbers = new EntityInsertionAdapter<AddNumbers>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an object whose id was never set does not
        // store 0 as its key; the value used instead comes from the table definition. The thirteen
        // placeholders follow the column list order, which bind must match.
        return "INSERT OR ABORT INTO `AddNumbers` (`id`,`startingValue`,`isIncrement`,`stepBy`,`padNZeros`,`separator`,`reset`,`isResetSet`,`isLeftToRight`,`startPosition`,`includeExtension`,`removeFilename`,`isTemp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AddNumbers value) {
        // Placeholder indexes start at 1 and follow the column list above; reordering either side
        // writes values into the wrong columns without any error.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.startingValue);
        final int _tmp;
        // SQLite has no boolean type, so each flag is written as 1 for true and 0 for false; the
        // readers below turn any nonzero value back into true.
        _tmp = value.isIncrement ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.stepBy);
        stmt.bindLong(5, value.padNZeros);
        // separator is the only reference field bound here; a null is bound as SQL NULL rather
        // than skipped, so every placeholder still gets a value.
        if (value.separator == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.separator);
        }
        stmt.bindLong(7, value.reset);
        final int _tmp_1;
        _tmp_1 = value.isResetSet ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLeftToRight ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        stmt.bindLong(10, value.startPosition);
        final int _tmp_3;
        _tmp_3 = value.includeExtension ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.removeFilename ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isTemp ? 1 : 0;
        stmt.bindLong(13, _tmp_5);
      }
    };
    this.__updateAdapterOfAddNumbers = new EntityDeletionOrUpdateAdapter<AddNumbers>(__db) {
      @Override
      public String createQuery() {
        // Both the first and the last placeholder receive the object's id, so SET id rewrites the
        // key with the value it already has, and the row is found by that same id.
        return "UPDATE OR ABORT `AddNumbers` SET `id` = ?,`startingValue` = ?,`isIncrement` = ?,`stepBy` = ?,`padNZeros` = ?,`separator` = ?,`reset` = ?,`isResetSet` = ?,`isLeftToRight` = ?,`startPosition` = ?,`includeExtension` = ?,`removeFilename` = ?,`isTemp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AddNumbers value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.startingValue);
        final int _tmp;
        _tmp = value.isIncrement ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.stepBy);
        stmt.bindLong(5, value.padNZeros);
        if (value.separator == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.separator);
        }
        stmt.bindLong(7, value.reset);
        final int _tmp_1;
        _tmp_1 = value.isResetSet ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLeftToRight ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        stmt.bindLong(10, value.startPosition);
        final int _tmp_3;
        _tmp_3 = value.includeExtension ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.removeFilename ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isTemp ? 1 : 0;
        stmt.bindLong(13, _tmp_5);
        // The fourteenth placeholder feeds the WHERE clause; if no row has this id, nothing
        // changes and handle reports 0.
        stmt.bindLong(14, value.id);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholder sits left of the equals sign, which matches rows exactly as id = ?
        // would.
        final String _query = "DELETE FROM AddNumbers WHERE ? = id";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTemps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AddNumbers WHERE isTemp = 1";
        return _query;
      }
    };
  }

  @Override
  public long insert(final AddNumbers addNumbers) {
    // Room's check that this blocking call is not made inside a suspending transaction; it runs
    // before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row's id. With OR ABORT a constraint conflict throws,
      // setTransactionSuccessful is then skipped, and endTransaction rolls the insert back.
      long _result = __insertionAdapterOfAddNumbers.insertAndReturnId(addNumbers);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always ends the transaction; it commits only if setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  @Override
  public int update(final AddNumbers addNumbers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed, so the total is 1 when a row with this id
      // exists and 0 when none does.
      _total +=__updateAdapterOfAddNumbers.handle(addNumbers);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement; the finally block releases it after the transaction
    // ends so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The id is bound before the transaction opens; only the execution runs inside it.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Count of rows removed: 1 when a row had this id, 0 otherwise.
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
      // Count of rows that had isTemp equal to 1; zero when there are none, which is not treated
      // as an error.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTemps.release(_stmt);
    }
  }

  @Override
  public List<AddNumbers> getAll() {
    final String _sql = "SELECT * FROM AddNumbers";
    // Takes a pooled query with zero argument slots; release in the finally block gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws here,
      // before any object is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartingValue = CursorUtil.getColumnIndexOrThrow(_cursor, "startingValue");
      final int _cursorIndexOfIsIncrement = CursorUtil.getColumnIndexOrThrow(_cursor, "isIncrement");
      final int _cursorIndexOfStepBy = CursorUtil.getColumnIndexOrThrow(_cursor, "stepBy");
      final int _cursorIndexOfPadNZeros = CursorUtil.getColumnIndexOrThrow(_cursor, "padNZeros");
      final int _cursorIndexOfSeparator = CursorUtil.getColumnIndexOrThrow(_cursor, "separator");
      final int _cursorIndexOfReset = CursorUtil.getColumnIndexOrThrow(_cursor, "reset");
      final int _cursorIndexOfIsResetSet = CursorUtil.getColumnIndexOrThrow(_cursor, "isResetSet");
      final int _cursorIndexOfIsLeftToRight = CursorUtil.getColumnIndexOrThrow(_cursor, "isLeftToRight");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final int _cursorIndexOfIncludeExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtension");
      final int _cursorIndexOfRemoveFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "removeFilename");
      final int _cursorIndexOfIsTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "isTemp");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<AddNumbers> _result = new ArrayList<AddNumbers>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AddNumbers _item;
        _item = new AddNumbers();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // id is read as a long, while this and the other counters are read with getInt.
        _item.startingValue = _cursor.getInt(_cursorIndexOfStartingValue);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIncrement);
        // Any nonzero stored value reads as true, so a flag written as 1 comes back exactly.
        _item.isIncrement = _tmp != 0;
        _item.stepBy = _cursor.getInt(_cursorIndexOfStepBy);
        _item.padNZeros = _cursor.getInt(_cursorIndexOfPadNZeros);
        // getString yields null for a NULL column, matching how insert and update store a null
        // separator.
        _item.separator = _cursor.getString(_cursorIndexOfSeparator);
        _item.reset = _cursor.getInt(_cursorIndexOfReset);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsResetSet);
        _item.isResetSet = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsLeftToRight);
        _item.isLeftToRight = _tmp_2 != 0;
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIncludeExtension);
        _item.includeExtension = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfRemoveFilename);
        _item.removeFilename = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsTemp);
        _item.isTemp = _tmp_5 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws: the cursor is closed first, then the pooled query is
      // released.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AddNumbers getById(final long id) {
    final String _sql = "SELECT * FROM AddNumbers where ? = id";
    // One argument slot, filled with the id just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartingValue = CursorUtil.getColumnIndexOrThrow(_cursor, "startingValue");
      final int _cursorIndexOfIsIncrement = CursorUtil.getColumnIndexOrThrow(_cursor, "isIncrement");
      final int _cursorIndexOfStepBy = CursorUtil.getColumnIndexOrThrow(_cursor, "stepBy");
      final int _cursorIndexOfPadNZeros = CursorUtil.getColumnIndexOrThrow(_cursor, "padNZeros");
      final int _cursorIndexOfSeparator = CursorUtil.getColumnIndexOrThrow(_cursor, "separator");
      final int _cursorIndexOfReset = CursorUtil.getColumnIndexOrThrow(_cursor, "reset");
      final int _cursorIndexOfIsResetSet = CursorUtil.getColumnIndexOrThrow(_cursor, "isResetSet");
      final int _cursorIndexOfIsLeftToRight = CursorUtil.getColumnIndexOrThrow(_cursor, "isLeftToRight");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final int _cursorIndexOfIncludeExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtension");
      final int _cursorIndexOfRemoveFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "removeFilename");
      final int _cursorIndexOfIsTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "isTemp");
      final AddNumbers _result;
      // Only the first row is read; the query matches on id, so at most that row is used.
      if(_cursor.moveToFirst()) {
        _result = new AddNumbers();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.startingValue = _cursor.getInt(_cursorIndexOfStartingValue);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIncrement);
        _result.isIncrement = _tmp != 0;
        _result.stepBy = _cursor.getInt(_cursorIndexOfStepBy);
        _result.padNZeros = _cursor.getInt(_cursorIndexOfPadNZeros);
        _result.separator = _cursor.getString(_cursorIndexOfSeparator);
        _result.reset = _cursor.getInt(_cursorIndexOfReset);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsResetSet);
        _result.isResetSet = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsLeftToRight);
        _result.isLeftToRight = _tmp_2 != 0;
        _result.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIncludeExtension);
        _result.includeExtension = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfRemoveFilename);
        _result.removeFilename = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsTemp);
        _result.isTemp = _tmp_5 != 0;
      } else {
        // No row with this id gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
