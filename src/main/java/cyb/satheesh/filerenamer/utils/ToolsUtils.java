/*
 * Names the available tools and turns a tool name into its tool number, which is its index in
 * toolNames.
 */
package cyb.satheesh.filerenamer.utils;

import java.util.Arrays;

public class ToolsUtils {
    public static final String TOOL_RENAMER = "Renamer";
    public static final String TOOL_DUPLICATE_FINDER = "Duplicate Finder";
    public static final String TOOL_SEARCHER = "Searcher";
    public static final String TOOL_ZIPPER = "Zipper";
    public static final String TOOL_SPLITTER = "Splitter/Joiner";
    public static final String TOOL_CONTENT_SEARCHER = "Content Searcher";
    public static final int TOOL_DUPLICATE_FINDER_RESULT = 99;
    //Image Resizer
    public static final String TOOL_IMAGE_RESIZER = "Image Resizer";
    public static String[] toolNames = {TOOL_RENAMER, TOOL_DUPLICATE_FINDER, TOOL_SEARCHER,
            TOOL_ZIPPER, TOOL_SPLITTER, TOOL_CONTENT_SEARCHER, TOOL_IMAGE_RESIZER};

    /**
     * For example, Zipper gives 3 and a name not in the list gives -1; reordering toolNames
     * changes the number of every tool whose position moves.
     */
    public static int getToolNo(String toolName) {
        return Arrays.asList(toolNames).indexOf(toolName);
    }
}
