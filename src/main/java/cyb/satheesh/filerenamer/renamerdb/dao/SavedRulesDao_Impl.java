/*
 * Runs the SavedRules queries against a Room database. Writes go through one insertion adapter,
 * one update adapter and one shared delete statement, each in its own transaction. Reads bind a
 * pooled RoomSQLiteQuery, map cursor rows, and close the cursor and release the query in finally.
 * A null save_id is bound as SQL NULL rather than passed to bindString, and since NULL never
 * equals a value, lookups and the delete by a null save_id match nothing. Single-column reads of
 * ids, names and save_ids take column 0 directly, while entity reads find their columns by name.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cyb.satheesh.filerenamer.renamerdb.SavedRules;
import cyb.satheesh.filerenamer.renamerdb.ToolNoAndIds;

import java.util.ArrayList;
import java.util.List;

public final class SavedRulesDao_Impl implements SavedRulesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SavedRules> __insertionAdapterOfSavedRules;

  private final EntityDeletionOrUpdateAdapter<SavedRules> __updateAdapterOfSavedRules;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySavedId;

  public SavedRulesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSavedRules = new EntityInsertionAdapter<SavedRules>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL so the table's key rule supplies it; a nonzero id
        // is written as given, and OR ABORT aborts the statement on a constraint conflict.
        return "INSERT OR ABORT INTO `SavedRules` (`id`,`save_id`,`name`,`toolNo`,`dbId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedRules value) {
        stmt.bindLong(1, value.id);
        // save_id and name may be null and are then bound as NULL, so bindString only ever
        // receives a non-null value; toolNo and dbId have no null branch.
        if (value.save_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.save_id);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        stmt.bindLong(4, value.toolNo);
        stmt.bindLong(5, value.dbId);
      }
    };
    this.__updateAdapterOfSavedRules = new EntityDeletionOrUpdateAdapter<SavedRules>(__db) {
      @Override
      public String createQuery() {
        // WHERE id (index 6) and SET id (index 1) both take value.id, so the row keeps its id;
        // with no matching row nothing changes and update returns 0.
        return "UPDATE OR ABORT `SavedRules` SET `id` = ?,`save_id` = ?,`name` = ?,`toolNo` = ?,`dbId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedRules value) {
        stmt.bindLong(1, value.id);
        if (value.save_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.save_id);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        stmt.bindLong(4, value.toolNo);
        stmt.bindLong(5, value.dbId);
        stmt.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfDeleteBySavedId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SavedRules WHERE ? = save_id";
        return _query;
      }
    };
  }

  @Override
  public long insert(final SavedRules savedRules) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the inserted row's id; for an entity with id 0 this is the id the database
      // assigned.
      long _result = __insertionAdapterOfSavedRules.insertAndReturnId(savedRules);
      // If the adapter throws, this line is skipped and endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final SavedRules savedRules) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfSavedRules.handle(savedRules);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteBySavedId(final String save_id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySavedId.acquire();
    int _argIndex = 1;
    // A null save_id binds NULL; since save_id = NULL is never true, nothing is deleted and 0 is
    // returned.
    if (save_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, save_id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Returns the statement to the shared pool even when the delete throws.
      __preparedStmtOfDeleteBySavedId.release(_stmt);
    }
  }

  @Override
  public List<SavedRules> getAll() {
    final String _sql = "SELECT * FROM SavedRules";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSaveId = CursorUtil.getColumnIndexOrThrow(_cursor, "save_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfToolNo = CursorUtil.getColumnIndexOrThrow(_cursor, "toolNo");
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      // Indexes are found by name before the loop, so a missing column throws before any row is
      // built; an empty table gives an empty list.
      final List<SavedRules> _result = new ArrayList<SavedRules>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SavedRules _item;
        _item = new SavedRules();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.save_id = _cursor.getString(_cursorIndexOfSaveId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.toolNo = _cursor.getInt(_cursorIndexOfToolNo);
        _item.dbId = _cursor.getLong(_cursorIndexOfDbId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SavedRules> getByIds(final long[] ids) {
    // The SQL is built per call because IN needs one placeholder per id. For example, ids {3, 8}
    // give "SELECT * FROM SavedRules where id IN (?,?)" with two arguments bound in array order.
    // An empty array appends no placeholders and binds nothing.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM SavedRules where id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The bind index starts at 1 and advances with each id, matching the placeholders left to
    // right.
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSaveId = CursorUtil.getColumnIndexOrThrow(_cursor, "save_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfToolNo = CursorUtil.getColumnIndexOrThrow(_cursor, "toolNo");
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      // Rows are not necessarily in the order of ids, ids with no row are simply absent, and a
      // repeated id does not repeat its row.
      final List<SavedRules> _result = new ArrayList<SavedRules>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SavedRules _item_1;
        _item_1 = new SavedRules();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.save_id = _cursor.getString(_cursorIndexOfSaveId);
        _item_1.name = _cursor.getString(_cursorIndexOfName);
        _item_1.toolNo = _cursor.getInt(_cursorIndexOfToolNo);
        _item_1.dbId = _cursor.getLong(_cursorIndexOfDbId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long[] getIdsBySavedId(final String save_id) {
    final String _sql = "SELECT id FROM SavedRules WHERE save_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (save_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, save_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The array is sized from the cursor's row count and filled in row order from column 0, the
      // only selected column; a null or unmatched save_id gives an empty array.
      final long[] _result = new long[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final long _item;
        _item = _cursor.getLong(0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getNameBySaveId(final String save_id) {
    // LIMIT 1 reads only the first matching row, so if rows in a group carry different names, the
    // one returned is whichever comes first.
    final String _sql = "SELECT name FROM SavedRules WHERE ? = save_id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (save_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, save_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        // null when no row matches; a row whose name is NULL also yields null, so the two cases
        // look the same to the caller.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String[] getSavedIds() {
    // GROUP BY save_id yields one row per distinct save_id, so each group appears once; rows with
    // a NULL save_id form a single group whose entry in the array is null.
    final String _sql = "SELECT save_id FROM SavedRules GROUP BY save_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ToolNoAndIds> getToolNoAndIdsBySavedId(final String save_id) {
    final String _sql = "SELECT dbId,toolNo FROM SavedRules WHERE save_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (save_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, save_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfToolNo = CursorUtil.getColumnIndexOrThrow(_cursor, "toolNo");
      // Each row fills a ToolNoAndIds through its setters; the list is empty, not null, when no
      // row matches.
      final List<ToolNoAndIds> _result = new ArrayList<ToolNoAndIds>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ToolNoAndIds _item;
        _item = new ToolNoAndIds();
        final long _tmpDbId;
        _tmpDbId = _cursor.getLong(_cursorIndexOfDbId);
        _item.setDbId(_tmpDbId);
        final int _tmpToolNo;
        _tmpToolNo = _cursor.getInt(_cursorIndexOfToolNo);
        _item.setToolNo(_tmpToolNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
