/*
 * Declares the calls used on the CustomText table: delete the rows flagged temporary or one row by
 * id, read every row or one by id, and insert or update one row.
 */
package cyb.satheesh.filerenamer.renamerdb.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import cyb.satheesh.filerenamer.renamerdb.CustomText;

import java.util.List;

@Dao
public interface CustomTextDao {
    /**
     * Returns how many rows were removed, 0 when none is flagged temporary.
     */
    @Query("DELETE FROM CustomText WHERE isTemp = 1")
    int deleteAllTemps();

    @Query("DELETE FROM CustomText WHERE ? = id")
    int deleteById(final long id);

    @Query("SELECT * FROM CustomText")
    List<CustomText> getAll();

    @Query("SELECT * FROM CustomText where ? = id")
    CustomText getById(long id);

    @Insert
    long insert(CustomText customText);

    @Update
    int update(CustomText customText);

}
