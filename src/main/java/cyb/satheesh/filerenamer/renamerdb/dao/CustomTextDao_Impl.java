/*
 * Implements the CustomText calls on top of a RoomDatabase, copying each CustomText field to a
 * table column and back. The constructor builds the insert, update and two delete statements once,
 * and the methods reuse them. Each write checks that it is not inside a suspending transaction,
 * opens a transaction, runs its statement and marks success. It ends the transaction in finally,
 * so an exception rolls the write back. Reads borrow a pooled query, walk a cursor into new
 * CustomText objects, then close the cursor and release the query even on failure.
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

import cyb.satheesh.filerenamer.renamerdb.CustomText;

import java.util.ArrayList;
import java.util.List;

public final class CustomTextDao_Impl implements CustomTextDao {
  /**
   * Supplies statements and transactions to every method and to each adapter built in the
   * constructor.
   */
  private final RoomDatabase __db;

  /**
   * Binds one CustomText into the INSERT text below; only insert uses it.
   */
  private final EntityInsertionAdapter<CustomText> __insertionAdapterOfCustomText;

  /**
   * Binds one CustomText into the UPDATE keyed by its id; only update uses it.
   */
  private final EntityDeletionOrUpdateAdapter<CustomText> __updateAdapterOfCustomText;

  /**
   * Compiled once and reused between calls through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTemps;

  public CustomTextDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomText = new EntityInsertionAdapter<CustomText>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an object whose id was left at 0 does not
        // insert the literal key 0. OR ABORT makes a conflict, such as a duplicate id, fail the
        // statement with an exception.
        return "INSERT OR ABORT INTO `CustomText` (`id`,`customText`,`isLeftToRight`,`startPosition`,`includeExtension`,`removeFilename`,`isTemp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomText value) {
        // Slot numbers follow the column order in the INSERT text, so reordering columns there
        // means renumbering every bind here.
        stmt.bindLong(1, value.id);
        // NULL is bound explicitly so the reused statement never keeps the previous row's text in
        // slot 2.
        if (value.customText == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.customText);
        }
        final int _tmp;
        // Booleans are stored as 1 or 0; the readers below turn any non-zero value back into true.
        _tmp = value.isLeftToRight ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.startPosition);
        final int _tmp_1;
        _tmp_1 = value.includeExtension ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.removeFilename ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isTemp ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
      }
    };
    this.__updateAdapterOfCustomText = new EntityDeletionOrUpdateAdapter<CustomText>(__db) {
      @Override
      public String createQuery() {
        // id is bound twice: slot 1 rewrites the key to its own value and slot 8 picks the row, so
        // update cannot move a row to a new id.
        return "UPDATE OR ABORT `CustomText` SET `id` = ?,`customText` = ?,`isLeftToRight` = ?,`startPosition` = ?,`includeExtension` = ?,`removeFilename` = ?,`isTemp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomText value) {
        stmt.bindLong(1, value.id);
        if (value.customText == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.customText);
        }
        final int _tmp;
        _tmp = value.isLeftToRight ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.startPosition);
        final int _tmp_1;
        _tmp_1 = value.includeExtension ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.removeFilename ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isTemp ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
        // If no row has this id the statement matches nothing and update returns 0.
        stmt.bindLong(8, value.id);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CustomText WHERE ? = id";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTemps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CustomText WHERE isTemp = 1";
        return _query;
      }
    };
  }

  @Override
  public int deleteAllTemps() {
    // Room check that this blocking call is not running inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement; the finally block returns it even when execution
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTemps.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ending without setTransactionSuccessful, which happens when execute throws, rolls the
      // delete back.
      __db.endTransaction();
      __preparedStmtOfDeleteAllTemps.release(_stmt);
    }
  }

  @Override
  public int deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // Fills the single ? in "WHERE ? = id"; an id with no row deletes nothing and yields 0.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<CustomText> getAll() {
    final String _sql = "SELECT * FROM CustomText";
    // Pooled query object with zero argument slots; it goes back to the pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found by name once, before the loop; a missing column throws rather
      // than reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCustomText = CursorUtil.getColumnIndexOrThrow(_cursor, "customText");
      final int _cursorIndexOfIsLeftToRight = CursorUtil.getColumnIndexOrThrow(_cursor, "isLeftToRight");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final int _cursorIndexOfIncludeExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtension");
      final int _cursorIndexOfRemoveFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "removeFilename");
      final int _cursorIndexOfIsTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "isTemp");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<CustomText> _result = new ArrayList<CustomText>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CustomText _item;
        _item = new CustomText();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.customText = _cursor.getString(_cursorIndexOfCustomText);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLeftToRight);
        // Any non-zero stored value reads as true, so both 1 and 2 give true.
        _item.isLeftToRight = _tmp != 0;
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIncludeExtension);
        _item.includeExtension = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRemoveFilename);
        _item.removeFilename = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsTemp);
        _item.isTemp = _tmp_3 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query returns to the pool, even if reading a column
      // failed.
      _statement.release();
    }
  }

  @Override
  public CustomText getById(final long id) {
    final String _sql = "SELECT * FROM CustomText where ? = id";
    // One argument slot, for the id bound just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCustomText = CursorUtil.getColumnIndexOrThrow(_cursor, "customText");
      final int _cursorIndexOfIsLeftToRight = CursorUtil.getColumnIndexOrThrow(_cursor, "isLeftToRight");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final int _cursorIndexOfIncludeExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtension");
      final int _cursorIndexOfRemoveFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "removeFilename");
      final int _cursorIndexOfIsTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "isTemp");
      final CustomText _result;
      // Only the first matching row is read; with no match the result is null.
      if (_cursor.moveToFirst()) {
        _result = new CustomText();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.customText = _cursor.getString(_cursorIndexOfCustomText);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLeftToRight);
        _result.isLeftToRight = _tmp != 0;
        _result.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIncludeExtension);
        _result.includeExtension = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRemoveFilename);
        _result.removeFilename = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsTemp);
        _result.isTemp = _tmp_3 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final CustomText customText) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the id of the new row; a conflict under OR ABORT throws instead, and the
      // transaction rolls back.
      final long _result = __insertionAdapterOfCustomText.insertAndReturnId(customText);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final CustomText customText) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle reports the rows changed, 0 when no row has the object's id.
      _total += __updateAdapterOfCustomText.handle(customText);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }
}
