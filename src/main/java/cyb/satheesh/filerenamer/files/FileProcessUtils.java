package cyb.satheesh.filerenamer.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The file layer of every tool. Paths under Util.ext_path on an external storage that is not
 * directly writable are written, created and deleted through the SAF tree saved by
 * ExternalStorage (SAF_uri); everything else goes through java.io.File.
 */
public class FileProcessUtils {
    private static final int THUMBNAIL_SIZE = 96;
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    private final Activity activity;
    /**
     * With overwrite, copyTo replaces an existing target; without it, both are kept.
     */
    private boolean overwrite;

    public FileProcessUtils(Activity activity) {
        this.activity = activity;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    private boolean isOnSaf(String path) {
        return Util.hasSdcard && !Util.isSdcardwritable
                && (path.equals(Util.ext_path) || path.startsWith(Util.ext_path + "/"));
    }

    /**
     * Walks the SAF tree down to path; with create, missing folders and the file itself are
     * made on the way. Null when the tree is not granted or the path is not there.
     */
    private DocumentFile getDocumentFile(String path, boolean create, boolean isDirectory) {
        String treeUri = activity.getSharedPreferences("cybapps", Context.MODE_PRIVATE).getString("SAF_uri", null);
        if (treeUri == null) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(activity, Uri.parse(treeUri));
        String[] names = path.substring(Util.ext_path.length()).split("/");
        for (int i = 0; i < names.length && document != null; i++) {
            if (names[i].isEmpty()) {
                continue;
            }
            DocumentFile child = document.findFile(names[i]);
            if (child == null && create) {
                boolean isLast = i == names.length - 1;
                child = isLast && !isDirectory ? document.createFile("application/octet-stream", names[i])
                        : document.createDirectory(names[i]);
            }
            document = child;
        }
        return document;
    }

    public boolean isFileExists(String path) {
        path = new File(path).getPath();
        if (isOnSaf(path)) {
            return getDocumentFile(path, false, false) != null;
        }
        return new File(path).exists();
    }

    public boolean checkForWritable(String path) {
        path = new File(path).getPath();
        boolean writable;
        if (isOnSaf(path)) {
            DocumentFile document = getDocumentFile(path, false, true);
            writable = document != null && document.canWrite();
        } else {
            writable = new File(path).canWrite();
        }
        if (!writable) {
            Toast.makeText(activity, "Selected location is not writable: " + path, Toast.LENGTH_LONG).show();
        }
        return writable;
    }

    public InputStream getInputStream(String path) throws IOException {
        path = new File(path).getPath();
        if (isOnSaf(path)) {
            DocumentFile document = getDocumentFile(path, false, false);
            if (document == null) {
                throw new FileNotFoundException(path);
            }
            return activity.getContentResolver().openInputStream(document.getUri());
        }
        return new FileInputStream(path);
    }

    /**
     * With create, a missing file and its missing parent folders are made first.
     */
    public OutputStream getOutputStream(String path, boolean create) throws IOException {
        path = new File(path).getPath();
        if (isOnSaf(path)) {
            DocumentFile document = getDocumentFile(path, create, false);
            if (document == null) {
                throw new FileNotFoundException("Not able to write: " + path);
            }
            return activity.getContentResolver().openOutputStream(document.getUri());
        }
        File file = new File(path);
        if (create && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return new FileOutputStream(file);
    }

    /**
     * Copies, or with isCopy false moves, one file. An existing target is replaced with
     * overwrite, otherwise the new file takes a free name beside it. False when from is not there.
     */
    public boolean copyTo(String from, String to, boolean isCopy) throws IOException {
        if (!isFileExists(from)) {
            return false;
        }
        if (isFileExists(to)) {
            if (!overwrite) {
                to = getNewFileNameIfExist(to);
            } else if (new File(from).equals(new File(to))) {
                return true;
            } else {
                delete(to);
            }
        }
        try (InputStream in = getInputStream(from); OutputStream out = getOutputStream(to, true)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        if (!isCopy && !delete(from)) {
            throw new IOException("File is copied but not able to remove the original: " + from);
        }
        updateMedia(new String[]{to});
        return true;
    }

    /**
     * Renames a file or folder in its own folder; false when it could not be renamed.
     */
    public boolean rename(String path, String newName) {
        path = new File(path).getPath();
        if (isOnSaf(path)) {
            DocumentFile document = getDocumentFile(path, false, false);
            return document != null && document.renameTo(newName);
        }
        File file = new File(path);
        return file.renameTo(new File(file.getParentFile(), newName));
    }

    /**
     * Deletes one file or an empty folder.
     */
    public boolean delete(String path) {
        path = new File(path).getPath();
        if (isOnSaf(path)) {
            DocumentFile document = getDocumentFile(path, false, false);
            return document != null && document.delete();
        }
        return new File(path).delete();
    }

    /**
     * The given paths with every folder replaced by all the files beneath it.
     */
    public List<String> listAllFiles(String[] paths) {
        ArrayList<String> files = new ArrayList<>();
        for (String path : paths) {
            collect(new File(path), files, false);
        }
        return files;
    }

    /**
     * The given paths with every folder followed by all the files and folders beneath it.
     */
    public List<String> listFilesAndDirs(String[] paths) {
        ArrayList<String> files = new ArrayList<>();
        for (String path : paths) {
            collect(new File(path), files, true);
        }
        return files;
    }

    private void collect(File file, List<String> files, boolean withDirs) {
        File[] children = file.listFiles();
        if (!file.isDirectory() || children == null) {
            if (file.exists()) {
                files.add(file.getPath());
            }
            return;
        }
        if (withDirs) {
            files.add(file.getPath());
        }
        for (File child : children) {
            collect(child, files, withDirs);
        }
    }

    /**
     * path itself when it is free, otherwise the first free "name (n).ext" beside it.
     */
    public String getNewFileNameIfExist(String path) {
        if (!isFileExists(path)) {
            return path;
        }
        File file = new File(path);
        String name = file.getName();
        String extension = "";
        if (name.lastIndexOf('.') > 0) {
            extension = name.substring(name.lastIndexOf('.'));
            name = name.substring(0, name.lastIndexOf('.'));
        }
        String newPath;
        int n = 1;
        do {
            newPath = new File(file.getParentFile(), name + " (" + n++ + ")" + extension).getPath();
        } while (isFileExists(newPath));
        return newPath;
    }

    public void updateMedia(String[] paths) {
        MediaScannerConnection.scanFile(activity.getApplicationContext(), paths, null, null);
    }

    /**
     * The display name of a content uri, or its last path segment when the provider has none.
     */
    public String getFileName(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return uri.getLastPathSegment();
    }

    /**
     * Shows the file in another app; mimeType null takes it from the extension.
     */
    public void open(String path, String mimeType) {
        File file = new File(path);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    public Drawable findImageByFileType(String path) {
        int icon;
        if (new File(path).isDirectory()) {
            icon = R.drawable.ic_folder;
        } else if (isImage(path)) {
            icon = R.drawable.ic_image;
        } else {
            icon = R.drawable.ic_file;
        }
        return ContextCompat.getDrawable(activity, icon);
    }

    private static String getExtension(String path) {
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    private static boolean isImage(String path) {
        String extension = getExtension(path);
        for (String imageExtension : IMAGE_EXTENSIONS) {
            if (imageExtension.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A small bitmap of an image file; null for anything else.
     */
    public static Bitmap generateThumbnail(String path) throws IOException {
        if (!isImage(path)) {
            return null;
        }
        try (InputStream bounds = new FileInputStream(path); InputStream image = new FileInputStream(path)) {
            return decodeThumbnail(bounds, image);
        }
    }

    /**
     * A small bitmap of an image behind a content uri; null for anything else.
     */
    public static Bitmap generateThumbnail(Uri uri, Context context) throws IOException {
        try (InputStream bounds = context.getContentResolver().openInputStream(uri);
             InputStream image = context.getContentResolver().openInputStream(uri)) {
            return decodeThumbnail(bounds, image);
        }
    }

    private static Bitmap decodeThumbnail(InputStream bounds, InputStream image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bounds, null, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeStream(image, null, options);
    }

    /**
     * Forgets the external storage location and its SAF grant.
     */
    public void resetSAF() {
        SharedPreferences.Editor editor = activity.getSharedPreferences("cybapps", Context.MODE_PRIVATE).edit();
        editor.remove("SAF_hasSdcard").remove("SAF_location").remove("SAF_isSdcardwritable").remove("SAF_uri").apply();
        Util.hasSdcard = false;
        Util.ext_path = "-1";
        Util.isSdcardwritable = false;
    }
}
