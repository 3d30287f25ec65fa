/*
 * Declares the database operations on the AddNumbers table: read every row or one row by id,
 * insert, update, delete one row by id, and delete every row whose isTemp flag is 1. Inserts and
 * updates abort on a constraint conflict.
 */
package cyb.satheesh.filerenamer.renamerdb.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import cyb.satheesh.filerenamer.renamerdb.AddNumbers;

import java.util.List;

@Dao
public interface AddNumbersDao {
    @Query("SELECT * FROM AddNumbers")
    List<AddNumbers> getAll();

    @Query("SELECT * FROM AddNumbers where :id = id")
    AddNumbers getById(long id);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(AddNumbers addNumbers);

    @Update(onConflict = OnConflictStrategy.ABORT)
    int update(AddNumbers addNumbers);

    @Query("DELETE FROM AddNumbers WHERE :id = id")
    int deleteById(long id);

    @Query("DELETE FROM AddNumbers WHERE isTemp = 1")
    int deleteAllTemps();
}
