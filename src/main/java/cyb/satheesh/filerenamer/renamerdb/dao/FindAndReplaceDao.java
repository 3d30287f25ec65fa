/*
 * Declares the calls used on the FindAndReplace table: delete the temporary rows or one row by id,
 * read every row or one by id, and insert or update one row.
 */
package cyb.satheesh.filerenamer.renamerdb.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import cyb.satheesh.filerenamer.renamerdb.FindAndReplace;

import java.util.List;

@Dao
public interface FindAndReplaceDao {
    @Query("DELETE FROM FindAndReplace WHERE isTemp = 1")
    int deleteAllTemps();

    @Query("DELETE FROM FindAndReplace WHERE ? = id")
    int deleteById(final long id);

    @Query("SELECT * FROM FindAndReplace")
    List<FindAndReplace> getAll();

    /**
     * Gives back a single row whose id equals the argument.
     */
    @Query("SELECT * FROM FindAndReplace where ? = id")
    FindAndReplace getById(final long id);

    @Insert
    long insert(FindAndReplace findAndReplaceText);

    @Update
    int update(FindAndReplace findAndReplaceText);
}
