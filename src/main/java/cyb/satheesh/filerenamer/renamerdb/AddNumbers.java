package cyb.satheesh.filerenamer.renamerdb;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "add_numbers")
public class AddNumbers {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public int stepBy, startingValue, padNZeros = 0, startPosition, reset;
    public String separator = null;
    public boolean isIncrement, isLeftToRight, includeExtension, isResetSet = false, removeFilename,isTemp = true;
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Starting Value: ").append(startingValue).append("\n");
        if (isIncrement)
            sb.append("Increase By: ");
        else
            sb.append("Decrease By: ");
        sb.append(stepBy).append("\n");
        if (separator != null)
            sb.append("Separator ").append(separator).append("\n");

        // A pad count of 0, the default, leaves the padding line out, and because isResetSet
        // starts false the reset line only appears once it is set.
        if (padNZeros != 0)
            sb.append("Pad with ").append(padNZeros).append(" Zero(s)").append("\n");
        if (isResetSet)
            sb.append("Reset Value at ").append(reset).append("\n");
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
        // The position line always ends with a newline, so lastIndexOf always finds one and the
        // cut drops only that final newline.
        return sb.toString().substring(0,sb.lastIndexOf("\n"));
    }
}
