/*
 * Extends FileItem with an optional display icon and treats two items as equal whenever their
 * paths match, whatever their other fields.
 */
package cyb.satheesh.filerenamer.files;

import android.graphics.drawable.Drawable;

public class FileListItem extends FileItem {
    private Drawable icon;


    public FileListItem(FileItem fileItem) {
        super(fileItem.getName(), fileItem.isDirectory(), fileItem.getSize(),fileItem.getLastModified(), fileItem.getPath());
    }

    /**
     * Builds an item that carries only a path. Because equals compares paths alone, it can match a
     * full item for the same file.
     */
    public FileListItem(String path) {
        super(null,false, 0L,0L,path);
    }

    public FileListItem(String name, boolean isDir, long size, long lastModified, String path) {
        super(name, isDir, size,lastModified, path);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FileListItem) {
            FileListItem item = (FileListItem) obj;
            return getPath().equals(item.getPath());
        } else {
            return super.equals(obj);
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
