/*
 * Turns rule settings into new file names: each public tool method takes a current name and one
 * rule's settings and returns the changed name, and the caller decides the order in which rules
 * are applied. For most tools, the part after the last dot is split off first when the extension
 * is excluded, and then added back to the result. Numbering, custom text and placeholder values
 * all go through insert, which places a string at a position counted from either end of the name.
 * The templates list holds the only placeholders that customText expands, and the timestamp helper
 * turns a modified time into one of four date or time layouts.
 */
package cyb.satheesh.filerenamer.renamer;

import androidx.annotation.NonNull;

import cyb.satheesh.filerenamer.renamerdb.AddNumbers;
import cyb.satheesh.filerenamer.renamerdb.ConvertCase;
import cyb.satheesh.filerenamer.renamerdb.FindAndReplace;
import cyb.satheesh.filerenamer.renamerdb.RemoveChar;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenamerUtils {

    /**
     * Tool numbers for the five rule kinds; SavedRulesActivity switches on them to choose which
     * table a saved rule row is deleted from.
     */
    public static final int TOOL_ADD_NUMBERS = 1;
    public static final int TOOL_CUSTOM_TEXT = 2;
    public static final int TOOL_FIND_AND_REPLACE = 3;
    public static final int TOOL_REMOVE_CHAR = 4;
    public static final int TOOL_CONVERT_CASE = 5;

    /**
     * Placeholder tokens that customText finds in the user's text and replaces with the item's
     * size in bytes, KB, MB or GB.
     */
    private final String CUSTOM_TEXT_TEMP_FILESIZEB = "<<FileSizeB>>",
            CUSTOM_TEXT_TEMP_FILESIZEKB = "<<FileSizeKB>>",
            CUSTOM_TEXT_TEMP_FILESIZEMB = "<<FileSizeMB>>",
            CUSTOM_TEXT_TEMP_FILESIZEGB = "<<FileSizeGB>>";

    /**
     * Placeholder tokens for the item's last-modified date or time; each token is also the mode
     * key that convertTimestamp switches on.
     */
    private final String
            CUSTOM_TEXT_TEMP_FILEMODIFIED_1 = "<<FileLastModifiedDateDD-MM-YYYY>>",
            CUSTOM_TEXT_TEMP_FILEMODIFIED_2 = "<<FileLastModifiedDateMM-DD-YYYY>>",
            CUSTOM_TEXT_TEMP_FILEMODIFIED_3 = "<<FileLastModifiedTimeHH-MM>>",
            CUSTOM_TEXT_TEMP_FILEMODIFIED_4 = "<<FileLastModifiedTimehh-mm>>";

    /**
     * Filled by the constructor with all eight tokens; customText expands a <<...>> match only if
     * it appears in this list.
     */
    public ArrayList<String> templates = new ArrayList<>();

    public RenamerUtils(){
        templates.add(CUSTOM_TEXT_TEMP_FILESIZEB);
        templates.add(CUSTOM_TEXT_TEMP_FILESIZEKB);
        templates.add(CUSTOM_TEXT_TEMP_FILESIZEMB);
        templates.add(CUSTOM_TEXT_TEMP_FILESIZEGB);

        templates.add(CUSTOM_TEXT_TEMP_FILEMODIFIED_1);
        templates.add(CUSTOM_TEXT_TEMP_FILEMODIFIED_2);
        templates.add(CUSTOM_TEXT_TEMP_FILEMODIFIED_3);
        templates.add(CUSTOM_TEXT_TEMP_FILEMODIFIED_4);
    }

    /**
     * Uses the device's default calendar and time zone. Month and day are zero-padded to two
     * digits, but hours and minutes are not: 5 March 2024 at 14:07 gives "05-03-2024",
     * "03-05-2024", "14-7" or "2-7". Any other mode string gives "".
     */
    private String convertTimestamp(String mode, long timestamp){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        // Calendar.MONTH counts from 0, so one is added first: March is 2 and becomes "03".
        String month = (c.get(Calendar.MONTH) + 1 <= 9) ? "0" + (c.get(Calendar.MONTH) + 1) : "" + (c.get(Calendar.MONTH) + 1);
        String day = (c.get(Calendar.DAY_OF_MONTH) <= 9) ? "0" + (c.get(Calendar.DAY_OF_MONTH)) : "" + (c.get(Calendar.DAY_OF_MONTH));
        String year = "" + c.get(Calendar.YEAR);
        // In 12-hour time Calendar.HOUR is 0 for both noon and midnight, so it is shown as 12.
        int hour = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
        int hour24 = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        switch (mode){
            case CUSTOM_TEXT_TEMP_FILEMODIFIED_1:
                return day + "-" + month + "-" + year;
            case CUSTOM_TEXT_TEMP_FILEMODIFIED_2:
                return month + "-" + day + "-" + year;
            case CUSTOM_TEXT_TEMP_FILEMODIFIED_3:
                return "" + hour24 + '-' + minute;
            case CUSTOM_TEXT_TEMP_FILEMODIFIED_4:
                return "" + hour + '-' + minute;
            default:
                return "";
        }
    }

    /**
     * Puts string into name and keeps the extension outside the insert position. For example,
     * "photo.jpg" with "_x" at 2 and the extension excluded gives "ph_xoto.jpg" when counting left
     * to right, or "pho_xto.jpg" when counting from the right (5-2=3). With removeFilename the
     * name is dropped, leaving string plus the extension, or string alone when the extension is
     * included.
     */
    private String insert(String name, String string, int startPosition, boolean isLeftToRight, boolean includeExtension, boolean removeFilename) {
        String extension = "";
        if (!includeExtension && name.contains(".")) {
            extension = name.substring(name.lastIndexOf('.'));
            name = name.substring(0, name.lastIndexOf('.'));
        }

        if (!removeFilename) {
            if (isLeftToRight) {
                // A position past the end is clamped to the end, so the text is appended.
                if (startPosition > name.length()) startPosition = name.length();
            } else
                startPosition = Math.max((name.length() - startPosition), 0);

            String start = name.substring(0, startPosition);
            String end = name.substring(startPosition);

            if (includeExtension)
                return start + string + end;
            else
                return start + string + end + extension;
        } else
            return string + extension;
    }

    /**
     * Accepts only what Integer.parseInt accepts, so "-12" passes but "3000000000" (outside int
     * range), "1.5" and "" do not.
     */
    public static boolean isNumeric(String inString) {
        try {
            Integer.parseInt(inString);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Works out the number for the item at index in the batch and passes it to insert. For
     * example, startingValue 1, stepBy 1 and reset 3 give 1, 2, 3, 1, 2… for indexes 0 to 4.
     * Without a reset, decrementing from 10 by 2 gives 4 at index 3.
     */
    public String addNumbers(String newname, AddNumbers type, int index) {
        int finalZeros = type.padNZeros;
        String between_name = type.separator;
        int position = type.startPosition;
        boolean toRight = type.isLeftToRight;

        if (between_name == null) between_name = "";

        int origIndex;

        // The field is increased by one to get the printed width: padNZeros 2 makes "%03d", so 5
        // prints as "005".
        finalZeros += 1;

        if (type.isIncrement) {
            if (type.isResetSet) {
                // The cycle length is reset - startingValue + 1, so the index wraps before the
                // count would pass reset.
                origIndex = type.startingValue + (type.stepBy * (index % (type.reset - (type.startingValue - 1))));
            } else {
                origIndex = type.startingValue + (type.stepBy * index);
            }
        } else {
            if (type.isResetSet) {
                origIndex = type.startingValue - (type.stepBy * (index % (type.reset - (type.startingValue - 1))));
            } else {
                origIndex = type.startingValue - (type.stepBy * index);
            }
        }

        String format = "%0" + finalZeros + "d";

        // Away from position 0 the separator goes on both sides of the number; with "_" this gives
        // "ph_005_oto.jpg".
        if (type.startPosition != 0)
            return insert(newname, between_name + String.format(format, origIndex) + between_name, position, toRight, type.includeExtension, type.removeFilename);

        // At position 0 counting from the left the number is a prefix, "005_photo.jpg"; counting
        // from the right it is a suffix, "photo_005.jpg".
        if (toRight)
            return insert(newname, String.format(format, origIndex) + between_name, position, toRight, type.includeExtension, type.removeFilename);

        return insert(newname, between_name + String.format(format, origIndex), position, toRight, type.includeExtension, type.removeFilename);
    }

    public String convertCase(String name, ConvertCase task) {
        String extension = "";

        if (!task.includeExtension && name.contains(".")) {
            extension = name.substring(name.lastIndexOf('.'), name.length());
            name = name.substring(0, name.lastIndexOf('.'));
        }

        // Only the first flag that is true, in this order, is applied; if no flag is set the name
        // is returned unchanged.
        if (task.isUpperCase)
            name = name.toUpperCase();
        else if (task.isLowerCase)
            name = name.toLowerCase();
        else if (task.isTitleCase)
            name = toTitleCase(name);
        else if (task.isSentenceCase)
            name = toSentenceCase(name);
        else if (task.isInvertCase)
            name = toInvertCase(name);

        if (!task.includeExtension)
            name = name + extension;
        return name;
    }

    /**
     * Expands each known placeholder in text and then inserts the result into the item's current
     * new name. Unknown <<...>> tokens stay as typed.
     */
    public String customText(PreviewActivity.Items item, String text, int startPosition, boolean isLeftToRight, boolean includeExtension, boolean removeFilename) {
        // The reluctant match stops at the first ">>", so "<<A>>x<<B>>" yields two tokens instead
        // of one long one.
        Pattern pattern = Pattern.compile("(<<.*?>>)");
        Matcher matcher = pattern.matcher(text);

        String newText = text;
        // The matcher scans the original text while replacements go into newText. replaceAll
        // replaces every copy of a token, so a token that is found again later only repeats a
        // replacement that has already been made.
        while (matcher.find()) {
            for (int i = 0; i < matcher.groupCount(); i++)
                if (templates.contains(matcher.group(i))) {
                    // Sizes keep at most two decimals and round up: 1500 bytes in KB is 1.4648…,
                    // shown as "1.47"; 1536 bytes shows as "1.5".
                    DecimalFormat dec = new DecimalFormat("#.##");
                    dec.setRoundingMode(RoundingMode.CEILING);

                    switch (matcher.group(i)){
                        case CUSTOM_TEXT_TEMP_FILEMODIFIED_1:
                        case CUSTOM_TEXT_TEMP_FILEMODIFIED_2:
                        case CUSTOM_TEXT_TEMP_FILEMODIFIED_3:
                        case CUSTOM_TEXT_TEMP_FILEMODIFIED_4:
                            newText = newText.replaceAll(matcher.group(i), convertTimestamp(matcher.group(i), item.getLastModified()));
                            break;

                        case CUSTOM_TEXT_TEMP_FILESIZEGB:
                            newText = newText.replaceAll(matcher.group(i), dec.format(((double) item.getSize()) / (1024 * 1024 * 1024)));
                            break;
                        case CUSTOM_TEXT_TEMP_FILESIZEKB:
                            newText = newText.replaceAll(matcher.group(i), dec.format(((double) item.getSize()) / (1024 )));
                            break;
                        case CUSTOM_TEXT_TEMP_FILESIZEMB:
                            newText = newText.replaceAll(matcher.group(i), dec.format(((double) item.getSize()) / (1024 * 1024)));
                            break;
                        case CUSTOM_TEXT_TEMP_FILESIZEB:
                            newText = newText.replaceAll(matcher.group(i), String.valueOf(item.getSize()));
                            break;
                    }
                }
        }

        return insert(item.new_name, newText, startPosition, isLeftToRight, includeExtension, removeFilename);
    }

    /**
     * Three modes: a plain search replaces every literal occurrence; ignoreCase without regex
     * becomes a quoted, case-insensitive regex; regex mode passes both strings to replaceAll
     * unchanged. For example, with ignoreCase, find "IMG" and replace "pic", "img_01.JPG" gives
     * "pic_01.JPG" when the extension is excluded.
     */
    public String findAndReplace(String name, @NonNull FindAndReplace task) {
        String extension = "";
        String replaceText = task.replaceText;
        String findText = task.findText;

        if (task.ignoreCase && !task.isRegex) {
            // Quoting makes characters such as "." or "(" match literally, and quoteReplacement
            // stops "$" and "\" in the replacement from being read as group references.
            findText = "(?i)" + Pattern.quote(findText);
            replaceText = Matcher.quoteReplacement(replaceText);
        }

        String newName;
        if (!task.includeExtension && name.contains(".")) {
            extension = name.substring(name.lastIndexOf('.'));
            name = name.substring(0, name.lastIndexOf('.'));
        }

        if (task.includeExtension)
            newName = (task.isRegex || task.ignoreCase) ? name.replaceAll(findText, replaceText) : name.replace(findText, replaceText);
        else
            newName = ((task.isRegex || task.ignoreCase) ? name.replaceAll(findText, replaceText) : name.replace(findText, replaceText)) + extension;

        return newName;
    }

    /**
     * Removes nChar characters after skipping startPosition characters, counted from the chosen
     * end. For "abcdef" with start 1 and count 2, left to right gives "adef"; right to left
     * removes "de" and gives "abcf".
     */
    public String removeChars(String fileName, @NonNull RemoveChar task) {
        String extension = "";
        String newName = fileName;

        if (!task.includeExtension && fileName.contains(".")) {
            extension = fileName.substring(fileName.lastIndexOf('.'), fileName.length());
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }

        // If the range runs past the end of the name, the full original name, extension included,
        // is returned untouched.
        if (task.startPosition + task.nChar > fileName.length()) {
            return newName;
        }

        // Reversing lets the same left-based index arithmetic count from the right; the kept part
        // is reversed back afterwards.
        if (!task.isLeftToRight) {
            fileName = new StringBuilder(fileName).reverse().toString();
        }

        String part1 = fileName.substring(0, task.startPosition);
        String part2 = fileName.substring(task.startPosition, fileName.length());

        // When the count reaches exactly to the end, nothing after the start position is kept.
        if (task.nChar < part2.length()) {
            part1 = part1.concat(part2.substring(task.nChar, part2.length()));
        }

        if (!task.isLeftToRight) part1 = new StringBuilder(part1).reverse().toString();

        newName = task.includeExtension ? part1 : part1 + extension;

        return newName;
    }

    /**
     * Swaps the case of each character; characters that have no case, such as digits, pass through
     * unchanged.
     */
    public String toInvertCase(String str) {
        StringBuilder newName = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (Character.isUpperCase(c)) c = Character.toLowerCase(c);
            else c = Character.toUpperCase(c);
            newName.append(c);
        }
        return newName.toString();
    }

    /**
     * Lowercases everything and uppercases only the very first character of the whole string:
     * "hELLO wORLD" gives "Hello world". A leading digit or space means no letter is capitalised.
     */
    public String toSentenceCase(String str) {
        str = str.toLowerCase();
        boolean firstCharFound = true;
        StringBuilder newName = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (firstCharFound) {
                c = Character.toUpperCase(c);
                firstCharFound = false;
            }
            newName.append(c);
        }
        return newName.toString();
    }

    /**
     * A space, '-' or '_' starts a new word, and only the first character of each word is changed;
     * the rest keep their case, so "my-file_nAME" gives "My-File_NAME".
     */
    public String toTitleCase(String str) {
        boolean firstCharFound = true;
        StringBuilder newName = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (Character.isSpaceChar(c) || c == '-' || c == '_') {
                firstCharFound = true;
            } else {
                if (firstCharFound) {
                    c = Character.toTitleCase(c);
                    firstCharFound = false;
                }
            }
            newName.append(c);
        }
        return newName.toString();
    }
}
