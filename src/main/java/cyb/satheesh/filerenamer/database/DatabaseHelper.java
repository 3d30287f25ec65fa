/*
 * Opens the app's SQLite database and creates its six tables the first time it is opened. The
 * constructor builds one CREATE TABLE statement per table from the Database name constants, and
 * onCreate, which SQLiteOpenHelper calls only when the database file does not yet exist, runs
 * them.
 */
package cyb.satheesh.filerenamer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
/**
 * Each field holds a complete CREATE TABLE statement; they are filled in the constructor because
 * they are built from the Database constants.
 */
final String table_addnumbers;
    final String table_customtext;
    final String table_favourite;
    final String table_findreplace;
    final String table_removechars;
    final String table_savedconfig;
    /**
     * The file name and version passed to SQLiteOpenHelper; raising databaseVersion above the
     * version stored in an existing file is what triggers onUpgrade instead of onCreate.
     */
    private static String databaseName="filetools";
    private static int databaseVersion=1;

    public DatabaseHelper(Context context)
    {
        super(context, databaseName, null, databaseVersion);
        // For example, this builds "CREATE TABLE favourite (id INTEGER PRIMARY KEY,directory
        // TEXT)"; every table gets an id INTEGER PRIMARY KEY, which SQLite fills in when an insert
        // omits it.
        table_favourite= "CREATE TABLE " + Database.table_favorite + " ("
                + Database.id + " INTEGER PRIMARY KEY,"
                + Database.directory + " TEXT)";
        // Each saved configuration row keeps a name, a mode and a tableId, all as plain columns
        // with no foreign-key constraint.
        table_savedconfig= "CREATE TABLE " + Database.table_savedconfig + " ("
                + Database.id + " INTEGER PRIMARY KEY,"
                + Database.name + " TEXT,"
                + Database.mode + " INTEGER,"
                + Database.tableId + " INTEGER)";
        // SQLite has no boolean type, so flags such as is_increment, leading_zero and
        // from_starting are stored as INTEGER columns.
        table_addnumbers= "CREATE TABLE " + Database.table_addnumbers + " ("
                + Database.id + " INTEGER PRIMARY KEY,"
                + Database.startValue + " INTEGER,"
                + Database.resetAt + " INTEGER,"
                + Database.isIncrement + " INTEGER,"
                + Database.by + " INTEGER,"
                + Database.leadingZero + " INTEGER,"
                + Database.separator + " TEXT,"
                + Database.insertAt + " INTEGER,"
                + Database.fromStarting + " INTEGER)";
        table_customtext= "CREATE TABLE " + Database.table_customtext + " ("
                + Database.id + " INTEGER PRIMARY KEY,"
                + Database.customtext + " TEXT,"
                + Database.insertAt + " INTEGER,"
                + Database.fromStarting + " INTEGER)";
        table_findreplace= "CREATE TABLE " + Database.table_findreplace + " ("
                + Database.id + " INTEGER PRIMARY KEY,"
                + Database.find + " TEXT,"
                + Database.replace + " TEXT,"
                + Database.isRegex + " INTEGER)";
        table_removechars= "CREATE TABLE " + Database.table_removechars + " ("
                + Database.id + " INTEGER PRIMARY KEY,"
                + Database.noOfChar + " INTEGER,"
                + Database.removeAt + " INTEGER,"
                + Database.fromStarting + " INTEGER)";
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // The tables have no foreign keys between them, so the order of creation does not matter.
        sqLiteDatabase.execSQL(table_favourite);
        sqLiteDatabase.execSQL(table_addnumbers);
        sqLiteDatabase.execSQL(table_customtext);
        sqLiteDatabase.execSQL(table_findreplace);
        sqLiteDatabase.execSQL(table_removechars);
        sqLiteDatabase.execSQL(table_savedconfig);
    }

    /**
     * Runs only when databaseVersion is raised above the version stored in an existing database
     * file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
