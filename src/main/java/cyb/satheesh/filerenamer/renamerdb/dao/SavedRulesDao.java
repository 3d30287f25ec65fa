/*
 * Declares the SavedRules queries, whose rows are grouped by a save_id string and each pair a
 * toolNo with a dbId. They list distinct save_ids, read a group's name, row ids or dbId/toolNo
 * pairs, delete a whole group, fetch rows by id, and insert or update one row.
 */
package cyb.satheesh.filerenamer.renamerdb.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import cyb.satheesh.filerenamer.renamerdb.SavedRules;
import cyb.satheesh.filerenamer.renamerdb.ToolNoAndIds;

import java.util.List;

@Dao
public interface SavedRulesDao {
    @Query("SELECT id FROM SavedRules WHERE save_id = ?")
    long[] getIdsBySavedId(String save_id);

    @Query("SELECT save_id FROM SavedRules GROUP BY save_id")
    String[] getSavedIds();

    @Query("SELECT name FROM SavedRules WHERE ? = save_id LIMIT 1")
    String getNameBySaveId(String save_id);

    @Query("SELECT dbId,toolNo FROM SavedRules WHERE save_id = ?")
    List<ToolNoAndIds> getToolNoAndIdsBySavedId(String save_id);

    @Query("DELETE FROM SavedRules WHERE ? = save_id")
    int deleteBySavedId(String save_id);

    @Query("SELECT * FROM SavedRules")
    List<SavedRules> getAll();

    /**
     * The long[] is expanded to one placeholder per element when the query is built.
     */
    @Query("SELECT * FROM SavedRules where id IN (?)")
    List<SavedRules> getByIds(long[] ids);

    @Insert
    long insert(SavedRules savedRules);

    @Update
    int update(SavedRules savedRules);
}
