/*
 * Holds only the toolNo and dbId columns, so a query selecting just those two can map each result
 * row into one object.
 */
package cyb.satheesh.filerenamer.renamerdb;

import androidx.room.ColumnInfo;

@SuppressWarnings( "unused" )
public class ToolNoAndIds
{
    @ColumnInfo( name = "toolNo" )
    int toolNo ;

    @ColumnInfo( name = "dbId" )
    long dbId ;

    public long getDbId() {
        return dbId;
    }

    public int getToolNo() {
        return toolNo;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public void setToolNo(int toolNo) {
        this.toolNo = toolNo;
    }
}
