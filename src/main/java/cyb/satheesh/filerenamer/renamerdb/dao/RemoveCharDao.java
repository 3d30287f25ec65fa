/*
 * Declares the calls used on the RemoveChar table: delete one row by id or every temporary row,
 * read all rows or one by id, and insert or update one row.
 */
package cyb.satheesh.filerenamer.renamerdb.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import cyb.satheesh.filerenamer.renamerdb.RemoveChar;

import java.util.List;

@Dao
public interface RemoveCharDao {
    @Query("DELETE FROM RemoveChar WHERE ? = id")
    int deleteById(final long id);

    /**
     * Returns how many rows flagged temporary were removed, 0 if there were none.
     */
    @Query("DELETE FROM RemoveChar WHERE isTemp = 1")
    int deleteAllTemps();

    @Query("SELECT * FROM RemoveChar")
    List<RemoveChar> getAll();

    @Query("SELECT * FROM RemoveChar where ? = id")
    RemoveChar getById(final long id);

    @Insert
    long insert(RemoveChar removedChar);

    @Update
    int update(RemoveChar removedChar);
}
