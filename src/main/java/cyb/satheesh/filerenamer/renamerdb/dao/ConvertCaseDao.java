/*
 * Declares the database operations on the ConvertCase table: fetch all rows or one by id, insert
 * and update with abort on a constraint conflict, delete one row by id, and delete every row
 * flagged with isTemp = 1.
 */
package cyb.satheesh.filerenamer.renamerdb.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import cyb.satheesh.filerenamer.renamerdb.ConvertCase;

import java.util.List;

@Dao
public interface ConvertCaseDao {
    @Query("SELECT * FROM ConvertCase")
    List<ConvertCase> getAll();

    @Query("SELECT * FROM ConvertCase where :id = id")
    ConvertCase getById(long id);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(ConvertCase convertCase);

    @Update(onConflict = OnConflictStrategy.ABORT)
    int update(ConvertCase convertCase);

    @Query("DELETE FROM ConvertCase WHERE :id = id")
    int deleteById(long id);

    @Query("DELETE FROM ConvertCase WHERE isTemp = 1")
    int deleteAllTemps();
}
