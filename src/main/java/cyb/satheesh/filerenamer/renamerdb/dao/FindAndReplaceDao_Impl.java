/*
 * Implements the FindAndReplace calls over a RoomDatabase, copying the find and replace texts and
 * four boolean flags between objects and table columns. The constructor creates one insert
 * adapter, one update adapter and two shared delete statements, and every call reuses them. Writes
 * check for a suspending transaction, then run inside their own transaction, which commits only
 * when setTransactionSuccessful is reached before endTransaction. Reads borrow a pooled query and
 * map each cursor row into a new FindAndReplace, closing the cursor and releasing the query in
 * finally.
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

import cyb.satheesh.filerenamer.renamerdb.FindAndReplace;

import java.util.ArrayList;
import java.util.List;

public final class FindAndReplaceDao_Impl implements FindAndReplaceDao {
  /**
   * Source of statements and transactions for all methods and adapters below.
   */
  private final RoomDatabase __db;

  /**
   * Turns a FindAndReplace into the bound INSERT; only insert uses it.
   */
  private final EntityInsertionAdapter<FindAndReplace> __insertionAdapterOfFindAndReplace;

  /**
   * Turns a FindAndReplace into the bound UPDATE matched on id; only update uses it.
   */
  private final EntityDeletionOrUpdateAdapter<FindAndReplace> __updateAdapterOfFindAndReplace;

  /**
   * Reused compiled DELETE by id, borrowed with acquire and handed back with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Reused compiled DELETE for every row whose isTemp column is 1.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTemps;

  public FindAndReplaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFindAndReplace = new EntityInsertionAdapter<FindAndReplace>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif, so a new object that still holds the default 0
        // does not insert the key 0. Under OR ABORT a constraint conflict throws instead of
        // replacing or skipping the row.
        return "INSERT OR ABORT INTO `FindAndReplace` (`id`,`findText`,`replaceText`,`ignoreCase`,`isRegex`,`includeExtension`,`isTemp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FindAndReplace value) {
        // Each slot index must match the column's position in the INSERT text above, from id at 1
        // to isTemp at 7.
        stmt.bindLong(1, value.id);
        // Both text fields bind NULL explicitly so a reused statement never carries a value over
        // from the last row.
        if (value.findText == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.findText);
        }
        if (value.replaceText == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.replaceText);
        }
        final int _tmp;
        // true becomes 1 and false becomes 0; reading back with != 0 restores the same booleans.
        _tmp = value.ignoreCase ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRegex ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.includeExtension ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isTemp ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
      }
    };
    this.__updateAdapterOfFindAndReplace = new EntityDeletionOrUpdateAdapter<FindAndReplace>(__db) {
      @Override
      public String createQuery() {
        // The trailing WHERE `id` = ? selects the row while slot 1 writes the same id back, so the
        // key stays unchanged.
        return "UPDATE OR ABORT `FindAndReplace` SET `id` = ?,`findText` = ?,`replaceText` = ?,`ignoreCase` = ?,`isRegex` = ?,`includeExtension` = ?,`isTemp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FindAndReplace value) {
        stmt.bindLong(1, value.id);
        if (value.findText == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.findText);
        }
        if (value.replaceText == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.replaceText);
        }
        final int _tmp;
        _tmp = value.ignoreCase ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRegex ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.includeExtension ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isTemp ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
        // Slot 8 is the WHERE key; an id with no matching row changes nothing.
        stmt.bindLong(8, value.id);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FindAndReplace WHERE ? = id";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTemps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FindAndReplace WHERE isTemp = 1";
        return _query;
      }
    };
  }

  @Override
  public int deleteAllTemps() {
    // Room check that this blocking call is not nested in a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The borrowed statement goes back in finally, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTemps.acquire();
    __db.beginTransaction();
    try {
      // Number of rows deleted, 0 when none has isTemp set to 1.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Without a prior setTransactionSuccessful, for example after an exception, this rolls the
      // change back.
      __db.endTransaction();
      __preparedStmtOfDeleteAllTemps.release(_stmt);
    }
  }

  @Override
  public int deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // Fills the lone ? of "WHERE ? = id"; an unknown id removes nothing and returns 0.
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
  public List<FindAndReplace> getAll() {
    final String _sql = "SELECT * FROM FindAndReplace";
    // Borrowed query with no argument slots, released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are looked up by column name before the loop; an absent column throws instead of
      // returning misread values.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFindText = CursorUtil.getColumnIndexOrThrow(_cursor, "findText");
      final int _cursorIndexOfReplaceText = CursorUtil.getColumnIndexOrThrow(_cursor, "replaceText");
      final int _cursorIndexOfIgnoreCase = CursorUtil.getColumnIndexOrThrow(_cursor, "ignoreCase");
      final int _cursorIndexOfIsRegex = CursorUtil.getColumnIndexOrThrow(_cursor, "isRegex");
      final int _cursorIndexOfIncludeExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtension");
      final int _cursorIndexOfIsTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "isTemp");
      // The list is sized to the row count, so an empty table returns an empty list rather than
      // null.
      final List<FindAndReplace> _result = new ArrayList<FindAndReplace>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FindAndReplace _item;
        _item = new FindAndReplace();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.findText = _cursor.getString(_cursorIndexOfFindText);
        _item.replaceText = _cursor.getString(_cursorIndexOfReplaceText);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIgnoreCase);
        // Any non-zero value reads as true, e.g. a stored 3 gives true and only 0 gives false.
        _item.ignoreCase = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRegex);
        _item.isRegex = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIncludeExtension);
        _item.includeExtension = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsTemp);
        _item.isTemp = _tmp_3 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor first and then releasing the query also runs when a read throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FindAndReplace getById(final long id) {
    final String _sql = "SELECT * FROM FindAndReplace where ? = id";
    // Query with one argument slot, for the id bound next.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFindText = CursorUtil.getColumnIndexOrThrow(_cursor, "findText");
      final int _cursorIndexOfReplaceText = CursorUtil.getColumnIndexOrThrow(_cursor, "replaceText");
      final int _cursorIndexOfIgnoreCase = CursorUtil.getColumnIndexOrThrow(_cursor, "ignoreCase");
      final int _cursorIndexOfIsRegex = CursorUtil.getColumnIndexOrThrow(_cursor, "isRegex");
      final int _cursorIndexOfIncludeExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtension");
      final int _cursorIndexOfIsTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "isTemp");
      final FindAndReplace _result;
      // Only the first matching row is mapped; if none matches, the result is null.
      if (_cursor.moveToFirst()) {
        _result = new FindAndReplace();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.findText = _cursor.getString(_cursorIndexOfFindText);
        _result.replaceText = _cursor.getString(_cursorIndexOfReplaceText);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIgnoreCase);
        _result.ignoreCase = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRegex);
        _result.isRegex = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIncludeExtension);
        _result.includeExtension = _tmp_2 != 0;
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
  public long insert(final FindAndReplace findAndReplaceText) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Yields the new row's id; a conflict under OR ABORT throws and the transaction is rolled
      // back.
      final long _result = __insertionAdapterOfFindAndReplace.insertAndReturnId(findAndReplaceText);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final FindAndReplace findAndReplaceText) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the rows changed, 0 when the table holds no row with that id.
      _total += __updateAdapterOfFindAndReplace.handle(findAndReplaceText);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }
}
