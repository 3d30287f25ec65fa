/*
 * Room entity for the convert_case table, storing which case conversion to apply and whether the
 * extension is included, with a short text summary.
 */
package cyb.satheesh.filerenamer.renamerdb;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "convert_case")
public class ConvertCase {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public boolean isLowerCase, isUpperCase, isTitleCase, isSentenceCase, isInvertCase, includeExtension, isTemp = true;
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Convert To: ");
        // Only the first true flag in this order is shown, so invert wins over upper and so on;
        // with no flag set the line reads just "Convert To: ".
        if (isInvertCase)
            sb.append("Invert Case");
        else if (isUpperCase)
            sb.append("Upper Case");
        else if (isLowerCase)
            sb.append("Lower Case");
        else if (isTitleCase)
            sb.append("Title Case");
        else if (isSentenceCase)
            sb.append("Sentence Case");
        sb.append("\n");
        if (includeExtension)
            sb.append("Include Extension").append("\n");
        return sb.toString().substring(0,sb.lastIndexOf("\n"));
    }
}
