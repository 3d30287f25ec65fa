/*
 * Holds one listed entry as plain mutable fields; only size, selection, the deleted mark and the
 * uri can change after construction, while name, type, time and path stay as given.
 */
package cyb.satheesh.filerenamer.files;

import android.net.Uri;

/**
 * One file or folder as the tools list it. A file shared by another app has a content uri beside
 * its path.
 */
public class FileItem {
    private String name;
    private boolean isDirectory;
    private long size;
    private long lastModified;
    private String path;
    private boolean isSelected;
    /**
     * A mark the tools can set on an entry that was removed; only a setter and getter for it are
     * shown.
     */
    private boolean isDeleted;
    /**
     * Null unless set; it stays null for entries built from a path alone.
     */
    private Uri uri;

    public FileItem(String name, boolean isDirectory, long size, long lastModified, String path) {
        this.name = name;
        this.isDirectory = isDirectory;
        this.size = size;
        this.lastModified = lastModified;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
