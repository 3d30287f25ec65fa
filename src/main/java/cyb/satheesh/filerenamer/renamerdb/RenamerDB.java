/*
 * Room database over the six rule tables, exposing one DAO per table and handing out a single
 * lazily built instance that every caller shares.
 */
package cyb.satheesh.filerenamer.renamerdb;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import cyb.satheesh.filerenamer.renamerdb.dao.AddNumbersDao;
import cyb.satheesh.filerenamer.renamerdb.dao.ConvertCaseDao;
import cyb.satheesh.filerenamer.renamerdb.dao.CustomTextDao;
import cyb.satheesh.filerenamer.renamerdb.dao.FindAndReplaceDao;
import cyb.satheesh.filerenamer.renamerdb.dao.RemoveCharDao;
import cyb.satheesh.filerenamer.renamerdb.dao.SavedRulesDao;

@Database(entities = {AddNumbers.class, ConvertCase.class, CustomText.class, FindAndReplace.class, RemoveChar.class, SavedRules.class}, version = 1, exportSchema = false)
public abstract class RenamerDB extends RoomDatabase {
    public abstract AddNumbersDao addNumbersDao();
    public abstract ConvertCaseDao convertCaseDao();
    public abstract CustomTextDao customTextDao();
    public abstract FindAndReplaceDao findAndReplaceDao();
    public abstract RemoveCharDao removeCharDao();
    public abstract SavedRulesDao savedRulesDao();
    // volatile makes the fully built instance visible to threads that read it outside the lock.
    public static volatile RenamerDB instance;
    public static RenamerDB getInstance(final Context context)
    {
        if (instance == null)
        {
            // The second null check inside the lock stops two threads that both passed the first
            // check from building two databases.
            synchronized (RenamerDB.class)
            {
                if (instance == null)
                    instance = Room.databaseBuilder(context.getApplicationContext(), RenamerDB.class, "file-tools-renamer").build();
            }
        }
        return instance;
    }
}
