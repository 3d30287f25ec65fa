package cyb.satheesh.filerenamer.renamerdb;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "SavedRules")
public class SavedRules
{
    /**
     * With autoGenerate, inserting a row whose id is 0 lets SQLite assign the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo
    public String save_id;

    @ColumnInfo
    public String name;

    @ColumnInfo(name = "toolNo")
    public int toolNo;

    @ColumnInfo
    public long dbId;

    @Override
    public String toString()
    {
        return "SavedRules{" +
                "id=" + id +
                ", save_id='" + save_id + '\'' +
                ", name='" + name + '\'' +
                ", toolNo=" + toolNo +
                ", dbId=" + dbId +
                '}';
    }
}
