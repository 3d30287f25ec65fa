/*
 * Room entity for the find_and_replace table, storing the search text, its replacement and the
 * regex, case and extension flags, with a text summary.
 */
package cyb.satheesh.filerenamer.renamerdb;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "find_and_replace")
public class FindAndReplace {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String findText, replaceText;
    public boolean isRegex, ignoreCase, includeExtension, isTemp = true;
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Find: ").append(findText).append("\n");
        sb.append("Replace with:").append(replaceText).append("\n");
        if (ignoreCase)
            sb.append("Ignore Case").append("\n");
        if (isRegex)
            sb.append("Regex").append("\n");
        if (includeExtension)
            sb.append("Include Extension").append("\n");
        // The replace line always ends with a newline, so after any optional flag lines only the
        // last newline is trimmed.
        return sb.toString().substring(0,sb.lastIndexOf("\n"));
    }
}
