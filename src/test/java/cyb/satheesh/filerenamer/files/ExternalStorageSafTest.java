/*
 * Checks that a copy onto a card folder, and a later delete from it, go through a documents
 * provider when the saved SAF settings mark the card as not directly writable. The test saves
 * those settings and registers FolderTreeProvider under AUTHORITY. It then starts each operation
 * through FileManagerActivity.doOperation, hands the service its start with deliverStartedService
 * and waits for the result toast. The static treeFolder and changes are shared by the test and the
 * provider, which Robolectric builds itself. treeFolder must be set before the provider gets its
 * first call, and changes grows over the whole test, so the delete step reads entries 2 and 3.
 */
package cyb.satheesh.filerenamer.files;

import static cyb.satheesh.filerenamer.TestHelper.deliverStartedService;
import static cyb.satheesh.filerenamer.TestHelper.waitUntil;
import static cyb.satheesh.filerenamer.TestHelper.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import cyb.satheesh.filerenamer.FileManagerActivity;
import cyb.satheesh.filerenamer.TestHelper;
import cyb.satheesh.filerenamer.service.FileOperationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An external storage that is not directly writable is written through the SAF tree that
 * ExternalStorage saved; the tree here is a documents provider over the card's folder that notes
 * what it is asked to create and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalStorageSafTest {
    /**
     * The tree URI is built on this authority and the provider is registered under it, so the
     * resolver sends the app's document calls to FolderTreeProvider.
     */
    private static final String AUTHORITY = "test.documents";
    /**
     * Document ids are resolved against this folder's parent, so the tree's id "card" names
     * treeFolder itself.
     */
    private static File treeFolder;
    /**
     * Each create and delete the provider served, in call order, as "create <id>" or "delete
     * <id>".
     */
    private static final List<String> changes = new ArrayList<>();


    /**
     * The system's documents provider over a folder, as the app's DocumentFile calls reach it:
     * document ids are paths below the tree folder's parent. Robolectric hands a provider only
     * the older query form, which DocumentsProvider refuses, so this one answers the protocol
     * itself.
     */
    public static class FolderTreeProvider extends ContentProvider {
        /**
         * Maps an id onto disk: with treeFolder at root/storage/card, the id "card/music" gives
         * root/storage/card/music.
         */
        private static File file(String documentId) {
            return new File(treeFolder.getParentFile(), documentId);
        }

        /**
         * Each row reports write, delete and child-creation support, whatever the file, and uses
         * the directory MIME type only for folders. MatrixCursor's add by column name skips
         * columns that are not in the projection.
         */
        private static void addRow(MatrixCursor cursor, String documentId) {
            File file = file(documentId);
            cursor.newRow().add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, documentId)
                    .add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, file.getName())
                    .add(DocumentsContract.Document.COLUMN_MIME_TYPE, file.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream")
                    .add(DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.FLAG_SUPPORTS_WRITE
                            | DocumentsContract.Document.FLAG_SUPPORTS_DELETE | DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * A URI ending in "/children" lists the folder's entries as rows with ids parent + "/" +
         * name. Any other URI gives one row if the file exists and an empty cursor if it does not.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String documentId = DocumentsContract.getDocumentId(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().endsWith("/children")) {
                for (String name : file(documentId).list()) {
                    addRow(cursor, documentId + "/" + name);
                }
            } else if (file(documentId).exists()) {
                addRow(cursor, documentId);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The target arrives in the "uri" extra: the parent folder for a create, the document
            // itself for a delete.
            Uri uri = extras.getParcelable("uri");
            String documentId = DocumentsContract.getDocumentId(uri);
            Bundle out = new Bundle();
            // Makes a folder when the requested MIME type is the directory type and an empty file
            // otherwise. A false result, meaning the name already existed, fails the test. The
            // reply URI keeps the tree, with id e.g. "card" + "/" + "music".
            if (method.equals("android:createDocument")) {
                String name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
                File created = new File(file(documentId), name);
                try {
                    boolean made = DocumentsContract.Document.MIME_TYPE_DIR.equals(extras.getString(DocumentsContract.Document.COLUMN_MIME_TYPE))
                            ? created.mkdir() : created.createNewFile();
                    assertTrue(made);
                } catch (IOException e) {
                    // call cannot throw checked exceptions, so the IOException is wrapped.
                    throw new IllegalStateException(e);
                }
                changes.add("create " + documentId + "/" + name);
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, documentId + "/" + name));
            } else if (method.equals("android:deleteDocument")) {
                // The delete is logged before it runs, and File.delete refuses a folder that still
                // has entries, so the folder's delete only passes after its children's.
                changes.add("delete " + documentId);
                assertTrue(file(documentId).delete());
            }
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Reads and writes go straight to the mapped file in the mode the caller asked for.
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * These members are required by ContentProvider; this test routes nothing through them.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Copies song.mp3 into a "music" folder the card does not yet have, then deletes that folder.
     * Both steps must show up only as provider calls, in order.
     */
    @Test
    public void copyAndDeleteGoThroughTheTree() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        // The card folder sits under external storage and is created before the provider can be
        // asked about it.
        treeFolder = new File(root, "storage/card");
        treeFolder.mkdirs();
        Robolectric.setupContentProvider(FolderTreeProvider.class, AUTHORITY);

        // What ExternalStorage saves for a card that is granted through SAF.
        String cardPath = treeFolder.getPath();
        // The tree's document id "card" maps back to treeFolder through file().
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "card");
        app.getSharedPreferences("cybapps", Context.MODE_PRIVATE).edit().putBoolean("SAF_hasSdcard", true)
                .putString("SAF_location", cardPath).putBoolean("SAF_isSdcardwritable", false)
                .putString("SAF_uri", tree.toString()).commit();
        // Persists read and write access to the tree the settings point at.
        app.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        FileOperationService service = TestHelper.bindable(FileOperationService.class);
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        File song = write(new File(root, "music/song.mp3"), "la la".getBytes());
        // The target folder is missing on the card, so the provider must first be asked to create
        // "card/music" and then the file inside it.
        activity.doOperation(new Intent(activity, FileOperationService.class).putExtra("action", "copy")
                .putExtra("filesToCopy", new String[]{song.getPath()}).putExtra("whereToCopy", cardPath + "/music"), false);
        deliverStartedService(service);
        waitUntil(() -> "File(s) Copied Successfully".equals(ShadowToast.getTextOfLatestToast()));
        File copied = new File(treeFolder, "music/song.mp3");
        assertEquals("la la", new String(Files.readAllBytes(copied.toPath())));
        // Exactly two creates, folder before file, and nothing else went through the tree.
        assertEquals(Arrays.asList("create card/music", "create card/music/song.mp3"), changes);

        activity.doOperation(new Intent(activity, FileOperationService.class).putExtra("action", "delete")
                .putExtra("filesToDelete", new String[]{cardPath + "/music"}), false);
        deliverStartedService(service);
        waitUntil(() -> "File(s) Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(copied.exists());
        // The first two entries are the copy's creates. Removal goes child first, then the folder.
        assertEquals(Arrays.asList("delete card/music/song.mp3", "delete card/music"), changes.subList(2, 4));
        // Only the requested folder is removed; the tree root survives.
        assertTrue(treeFolder.exists());
    }
}
