/*
 * Room entity for the remove_char table, storing how many characters to remove, from which
 * position and in which direction, with a text summary.
 */
package cyb.satheesh.filerenamer.renamerdb;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "remove_char")
public class RemoveChar {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public int startPosition, nChar;
    public boolean isLeftToRight, includeExtension, isTemp = true;
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Remove: ").append(nChar).append(" Character(s)").append("\n");
        sb.append("Position:").append(startPosition).append(" ");
        if (isLeftToRight)
            sb.append("(Left to Right)");
        else
            sb.append("(Right to Left)");
        sb.append("\n");
        if (includeExtension)
            sb.append("Include Extension").append("\n");
        // For nChar 3 at position 2 left to right, the result is "Remove: 3
        // Character(s)\nPosition:2 (Left to Right)", with no trailing newline.
        return sb.toString().substring(0,sb.lastIndexOf("\n"));
    }
}
