/*
 * Room database implementation for six tables: AddNumbers, CustomText, FindAndReplace,
 * ConvertCase, RemoveChar and SavedRules. createOpenHelper builds a RoomOpenHelper whose delegate
 * creates, drops and checks these tables when the SQLite file is opened. createInvalidationTracker
 * watches the same six names so that observers hear about writes. Each DAO accessor builds one DAO
 * per database instance on first use and shares it across threads through a volatile field. The
 * table names are repeated in the create, drop, validate, track and clear steps, so adding or
 * renaming a table means editing every one of them together.
 */
package cyb.satheesh.filerenamer.renamerdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cyb.satheesh.filerenamer.renamerdb.dao.AddNumbersDao;
import cyb.satheesh.filerenamer.renamerdb.dao.AddNumbersDao_Impl;
import cyb.satheesh.filerenamer.renamerdb.dao.ConvertCaseDao;
import cyb.satheesh.filerenamer.renamerdb.dao.ConvertCaseDao_Impl;
import cyb.satheesh.filerenamer.renamerdb.dao.CustomTextDao;
import cyb.satheesh.filerenamer.renamerdb.dao.CustomTextDao_Impl;
import cyb.satheesh.filerenamer.renamerdb.dao.FindAndReplaceDao;
import cyb.satheesh.filerenamer.renamerdb.dao.FindAndReplaceDao_Impl;
import cyb.satheesh.filerenamer.renamerdb.dao.RemoveCharDao;
import cyb.satheesh.filerenamer.renamerdb.dao.RemoveCharDao_Impl;
import cyb.satheesh.filerenamer.renamerdb.dao.SavedRulesDao;
import cyb.satheesh.filerenamer.renamerdb.dao.SavedRulesDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class RenamerDB_Impl extends RenamerDB {
  /**
   * Each DAO field stays null until its accessor is first called. volatile lets a thread that
   * reads a non-null value on the unlocked fast path also see the fully constructed DAO.
   */
  private volatile AddNumbersDao _addNumbersDao;

  private volatile CustomTextDao _customTextDao;

  private volatile FindAndReplaceDao _findAndReplaceDao;

  private volatile ConvertCaseDao _convertCaseDao;

  private volatile RemoveCharDao _removeCharDao;

  private volatile SavedRulesDao _savedRulesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The two strings after the delegate are the identity
    // hash and the legacy hash. On open, RoomOpenHelper compares them with the hash stored in
    // room_master_table, and a mismatch makes opening fail, so they must change whenever the table
    // definitions below change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every AddNumbers column is NOT NULL except separator, and booleans are stored as INTEGER
        // 0 or 1. This column list must match the 13 entries checked in onValidateSchema exactly,
        // or the first open after creation fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AddNumbers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startingValue` INTEGER NOT NULL, `isIncrement` INTEGER NOT NULL, `stepBy` INTEGER NOT NULL, `padNZeros` INTEGER NOT NULL, `separator` TEXT, `reset` INTEGER NOT NULL, `isResetSet` INTEGER NOT NULL, `isLeftToRight` INTEGER NOT NULL, `startPosition` INTEGER NOT NULL, `includeExtension` INTEGER NOT NULL, `removeFilename` INTEGER NOT NULL, `isTemp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CustomText` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `customText` TEXT, `isLeftToRight` INTEGER NOT NULL, `startPosition` INTEGER NOT NULL, `includeExtension` INTEGER NOT NULL, `removeFilename` INTEGER NOT NULL, `isTemp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FindAndReplace` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `findText` TEXT, `replaceText` TEXT, `ignoreCase` INTEGER NOT NULL, `isRegex` INTEGER NOT NULL, `includeExtension` INTEGER NOT NULL, `isTemp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConvertCase` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `isUpperCase` INTEGER NOT NULL, `isLowerCase` INTEGER NOT NULL, `isTitleCase` INTEGER NOT NULL, `isSentenceCase` INTEGER NOT NULL, `isInvertCase` INTEGER NOT NULL, `includeExtension` INTEGER NOT NULL, `isTemp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RemoveChar` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nChar` INTEGER NOT NULL, `isLeftToRight` INTEGER NOT NULL, `startPosition` INTEGER NOT NULL, `includeExtension` INTEGER NOT NULL, `isTemp` INTEGER NOT NULL)");
        // toolNo and dbId are plain NOT NULL integers with no foreign key, so deleting a row
        // elsewhere never cascades into or blocks SavedRules.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SavedRules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `save_id` TEXT, `name` TEXT, `toolNo` INTEGER NOT NULL, `dbId` INTEGER NOT NULL)");
        // The master table is written in the same create step as the data tables. INSERT OR
        // REPLACE on a fixed id keeps exactly one hash row, so later opens always find the
        // identity hash to compare.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7d8642881261da89da7f8d37f1db5c12')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only drops tables; RoomOpenHelper calls createAllTables afterwards when it rebuilds the
        // schema destructively. Registered callbacks are told after the drops, so they see the
        // empty database.
        _db.execSQL("DROP TABLE IF EXISTS `AddNumbers`");
        _db.execSQL("DROP TABLE IF EXISTS `CustomText`");
        _db.execSQL("DROP TABLE IF EXISTS `FindAndReplace`");
        _db.execSQL("DROP TABLE IF EXISTS `ConvertCase`");
        _db.execSQL("DROP TABLE IF EXISTS `RemoveChar`");
        _db.execSQL("DROP TABLE IF EXISTS `SavedRules`");
        // mCallbacks is null when no callbacks were added to the builder, hence the guard here and
        // in onCreate and onOpen.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called only when the file is first created, after createAllTables, so callbacks can seed
      // rows into existing tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker is initialised, because the
        // tracker installs its own bookkeeping on this connection. User callbacks run last so they
        // see a fully working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears full-text-search sync triggers before any migration runs. onPostMigrate below has
        // nothing to restore afterwards.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table, this builds the expected TableInfo and compares it with TableInfo.read
      // from the real file. It returns a failure at the first mismatch, so later tables go
      // unchecked. Column arguments are name, type affinity, notNull, primary key position (1 for
      // id, 0 for others) and default value (none here). For example, separator is "TEXT", false,
      // 0, which matches its nullable definition in createAllTables.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // The initial capacity is the column count, 13 here and 7, 7, 8, 6, 5 for the later
        // tables.
        final HashMap<String, TableInfo.Column> _columnsAddNumbers = new HashMap<String, TableInfo.Column>(13);
        _columnsAddNumbers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddNumbers.put("startingValue", new TableInfo.Column("startingValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddNumbers.put("isIncrement", new TableInfo.Column("isIncrement", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddNumbers.put("stepBy", new TableInfo.Column("stepBy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddNumbers.put("padNZeros", new TableInfo.Column("padNZeros", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddNumbers.put("separator", new TableInfo.Column("separator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddNumbers.put("reset", new TableInfo.Column("reset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddNumbers.put("isResetSet", new TableInfo.Column("isResetSet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddNumbers.put("isLeftToRight", new TableInfo.Column("isLeftToRight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddNumbers.put("startPosition", new TableInfo.Column("startPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddNumbers.put("includeExtension", new TableInfo.Column("includeExtension", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddNumbers.put("removeFilename", new TableInfo.Column("removeFilename", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddNumbers.put("isTemp", new TableInfo.Column("isTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected table has no foreign keys and no indices, so the real table is expected to
        // match that.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddNumbers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddNumbers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAddNumbers = new TableInfo("AddNumbers", _columnsAddNumbers, _foreignKeysAddNumbers, _indicesAddNumbers);
        final TableInfo _existingAddNumbers = TableInfo.read(_db, "AddNumbers");
        // The failure message names the table and its entity class, then prints the expected and
        // found TableInfo, which is what a developer sees when the schema drifts.
        if (! _infoAddNumbers.equals(_existingAddNumbers)) {
          return new RoomOpenHelper.ValidationResult(false, "AddNumbers(cyb.satheesh.filerenamer.renamerdb.AddNumbers).\n"
                  + " Expected:\n" + _infoAddNumbers + "\n"
                  + " Found:\n" + _existingAddNumbers);
        }
        // CustomText has only one nullable column, customText; every flag and position is NOT
        // NULL.
        final HashMap<String, TableInfo.Column> _columnsCustomText = new HashMap<String, TableInfo.Column>(7);
        _columnsCustomText.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomText.put("customText", new TableInfo.Column("customText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomText.put("isLeftToRight", new TableInfo.Column("isLeftToRight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomText.put("startPosition", new TableInfo.Column("startPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomText.put("includeExtension", new TableInfo.Column("includeExtension", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomText.put("removeFilename", new TableInfo.Column("removeFilename", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomText.put("isTemp", new TableInfo.Column("isTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomText = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomText = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomText = new TableInfo("CustomText", _columnsCustomText, _foreignKeysCustomText, _indicesCustomText);
        final TableInfo _existingCustomText = TableInfo.read(_db, "CustomText");
        if (! _infoCustomText.equals(_existingCustomText)) {
          return new RoomOpenHelper.ValidationResult(false, "CustomText(cyb.satheesh.filerenamer.renamerdb.CustomText).\n"
                  + " Expected:\n" + _infoCustomText + "\n"
                  + " Found:\n" + _existingCustomText);
        }
        // findText and replaceText may be null; ignoreCase, isRegex, includeExtension and isTemp
        // may not.
        final HashMap<String, TableInfo.Column> _columnsFindAndReplace = new HashMap<String, TableInfo.Column>(7);
        _columnsFindAndReplace.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindAndReplace.put("findText", new TableInfo.Column("findText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindAndReplace.put("replaceText", new TableInfo.Column("replaceText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindAndReplace.put("ignoreCase", new TableInfo.Column("ignoreCase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindAndReplace.put("isRegex", new TableInfo.Column("isRegex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindAndReplace.put("includeExtension", new TableInfo.Column("includeExtension", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindAndReplace.put("isTemp", new TableInfo.Column("isTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFindAndReplace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFindAndReplace = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFindAndReplace = new TableInfo("FindAndReplace", _columnsFindAndReplace, _foreignKeysFindAndReplace, _indicesFindAndReplace);
        final TableInfo _existingFindAndReplace = TableInfo.read(_db, "FindAndReplace");
        if (! _infoFindAndReplace.equals(_existingFindAndReplace)) {
          return new RoomOpenHelper.ValidationResult(false, "FindAndReplace(cyb.satheesh.filerenamer.renamerdb.FindAndReplace).\n"
                  + " Expected:\n" + _infoFindAndReplace + "\n"
                  + " Found:\n" + _existingFindAndReplace);
        }
        // ConvertCase holds five separate case flags, each a NOT NULL integer; nothing at the
        // schema level stops several from being 1 at once.
        final HashMap<String, TableInfo.Column> _columnsConvertCase = new HashMap<String, TableInfo.Column>(8);
        _columnsConvertCase.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertCase.put("isUpperCase", new TableInfo.Column("isUpperCase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertCase.put("isLowerCase", new TableInfo.Column("isLowerCase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertCase.put("isTitleCase", new TableInfo.Column("isTitleCase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertCase.put("isSentenceCase", new TableInfo.Column("isSentenceCase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertCase.put("isInvertCase", new TableInfo.Column("isInvertCase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertCase.put("includeExtension", new TableInfo.Column("includeExtension", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertCase.put("isTemp", new TableInfo.Column("isTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConvertCase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConvertCase = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConvertCase = new TableInfo("ConvertCase", _columnsConvertCase, _foreignKeysConvertCase, _indicesConvertCase);
        final TableInfo _existingConvertCase = TableInfo.read(_db, "ConvertCase");
        if (! _infoConvertCase.equals(_existingConvertCase)) {
          return new RoomOpenHelper.ValidationResult(false, "ConvertCase(cyb.satheesh.filerenamer.renamerdb.ConvertCase).\n"
                  + " Expected:\n" + _infoConvertCase + "\n"
                  + " Found:\n" + _existingConvertCase);
        }
        // RemoveChar has no nullable columns, so an insert must supply nChar, direction, position
        // and flags.
        final HashMap<String, TableInfo.Column> _columnsRemoveChar = new HashMap<String, TableInfo.Column>(6);
        _columnsRemoveChar.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoveChar.put("nChar", new TableInfo.Column("nChar", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoveChar.put("isLeftToRight", new TableInfo.Column("isLeftToRight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoveChar.put("startPosition", new TableInfo.Column("startPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoveChar.put("includeExtension", new TableInfo.Column("includeExtension", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoveChar.put("isTemp", new TableInfo.Column("isTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemoveChar = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRemoveChar = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRemoveChar = new TableInfo("RemoveChar", _columnsRemoveChar, _foreignKeysRemoveChar, _indicesRemoveChar);
        final TableInfo _existingRemoveChar = TableInfo.read(_db, "RemoveChar");
        if (! _infoRemoveChar.equals(_existingRemoveChar)) {
          return new RoomOpenHelper.ValidationResult(false, "RemoveChar(cyb.satheesh.filerenamer.renamerdb.RemoveChar).\n"
                  + " Expected:\n" + _infoRemoveChar + "\n"
                  + " Found:\n" + _existingRemoveChar);
        }
        // save_id and name are nullable text, while toolNo and dbId must be present.
        final HashMap<String, TableInfo.Column> _columnsSavedRules = new HashMap<String, TableInfo.Column>(5);
        _columnsSavedRules.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedRules.put("save_id", new TableInfo.Column("save_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedRules.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedRules.put("toolNo", new TableInfo.Column("toolNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedRules.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSavedRules = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSavedRules = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSavedRules = new TableInfo("SavedRules", _columnsSavedRules, _foreignKeysSavedRules, _indicesSavedRules);
        final TableInfo _existingSavedRules = TableInfo.read(_db, "SavedRules");
        if (! _infoSavedRules.equals(_existingSavedRules)) {
          return new RoomOpenHelper.ValidationResult(false, "SavedRules(cyb.satheesh.filerenamer.renamerdb.SavedRules).\n"
                  + " Expected:\n" + _infoSavedRules + "\n"
                  + " Found:\n" + _existingSavedRules);
        }
        // Reached only when all six tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7d8642881261da89da7f8d37f1db5c12", "0271362a1d5b33a88e41bcb8de1850e1");
    // The file name comes from the configuration; for SQLite open helpers a null name means an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the helper. The callback runs lazily on the first
    // getReadableDatabase or getWritableDatabase call, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no table has shadow tables and no views exist.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // A table left out of this list would never notify observers of its changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AddNumbers","CustomText","FindAndReplace","ConvertCase","RemoveChar","SavedRules");
  }

  @Override
  public void clearAllTables() {
    // This throws when called on the main thread unless the builder allowed main-thread queries,
    // because the deletes and VACUUM below can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction, so either every table is emptied or, on failure,
      // none is. DELETE does not reset the AUTOINCREMENT counters in sqlite_sequence: if
      // AddNumbers last used id 7, the next insert still gets 8.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AddNumbers`");
      _db.execSQL("DELETE FROM `CustomText`");
      _db.execSQL("DELETE FROM `FindAndReplace`");
      _db.execSQL("DELETE FROM `ConvertCase`");
      _db.execSQL("DELETE FROM `RemoveChar`");
      _db.execSQL("DELETE FROM `SavedRules`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so a failed delete still releases the transaction. The full
      // WAL checkpoint then copies logged pages into the main file so VACUUM can shrink it. VACUUM
      // fails inside a transaction, so it is skipped when an outer transaction is still open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the unlocked read serves every call after the first, and the second
   * null check inside the lock stops two racing threads from each building a DAO. Every DAO takes
   * this database so it can run queries and report writes to the invalidation tracker. The five
   * accessors below follow the same pattern.
   */
  @Override
  public AddNumbersDao addNumbersDao() {
    if (_addNumbersDao != null) {
      return _addNumbersDao;
    } else {
      synchronized(this) {
        if(_addNumbersDao == null) {
          _addNumbersDao = new AddNumbersDao_Impl(this);
        }
        return _addNumbersDao;
      }
    }
  }

  @Override
  public CustomTextDao customTextDao() {
    if (_customTextDao != null) {
      return _customTextDao;
    } else {
      synchronized(this) {
        if(_customTextDao == null) {
          _customTextDao = new CustomTextDao_Impl(this);
        }
        return _customTextDao;
      }
    }
  }

  @Override
  public FindAndReplaceDao findAndReplaceDao() {
    if (_findAndReplaceDao != null) {
      return _findAndReplaceDao;
    } else {
      synchronized(this) {
        if(_findAndReplaceDao == null) {
          _findAndReplaceDao = new FindAndReplaceDao_Impl(this);
        }
        return _findAndReplaceDao;
      }
    }
  }

  @Override
  public ConvertCaseDao convertCaseDao() {
    if (_convertCaseDao != null) {
      return _convertCaseDao;
    } else {
      synchronized(this) {
        if(_convertCaseDao == null) {
          _convertCaseDao = new ConvertCaseDao_Impl(this);
        }
        return _convertCaseDao;
      }
    }
  }

  @Override
  public RemoveCharDao removeCharDao() {
    if (_removeCharDao != null) {
      return _removeCharDao;
    } else {
      synchronized(this) {
        if(_removeCharDao == null) {
          _removeCharDao = new RemoveCharDao_Impl(this);
        }
        return _removeCharDao;
      }
    }
  }

  @Override
  public SavedRulesDao savedRulesDao() {
    if (_savedRulesDao != null) {
      return _savedRulesDao;
    } else {
      synchronized(this) {
        if(_savedRulesDao == null) {
          _savedRulesDao = new SavedRulesDao_Impl(this);
        }
        return _savedRulesDao;
      }
    }
  }
}
