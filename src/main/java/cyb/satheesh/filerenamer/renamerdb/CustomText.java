/*
 * Room entity for the custom_text table, holding the text to insert, its position and direction,
 * and the extension and name flags, summarised by toString.
 */
package cyb.satheesh.filerenamer.renamerdb;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "custom_text")
public class CustomText {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public int startPosition;
    public String customText;
    public boolean isLeftToRight, includeExtension, removeFilename, isTemp = true;
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Custom Text: ").append(customText).append("\n");
        sb.append("Position:").append(startPosition).append(" ");
        if (isLeftToRight)
            sb.append("(Left to Right)");
        else
            sb.append("(Right to Left)");
        sb.append("\n");
        if (includeExtension)
            sb.append("Include Extension").append("\n");
        if (removeFilename)
            sb.append("Remove Current name").append("\n");
        // The position line always adds a newline, so the cut removes just the trailing newline; a
        // null customText prints as "null".
        return sb.toString().substring(0,sb.lastIndexOf("\n"));
    }
}
