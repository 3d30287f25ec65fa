/*
 * Drives copy, move and delete end to end. Each test writes real files under an "ops" folder in
 * external storage and hands an intent to the activity's doOperation. TestHelper then passes the
 * started intent to the bound service, and the test waits for the service's closing toast before
 * reading the results back from disk. Name clashes are answered by ticking radio buttons in the
 * dialogs the service raises: one dialog per clash, or a single one when the remember box is set.
 */
package cyb.satheesh.filerenamer;

import static cyb.satheesh.filerenamer.TestHelper.deliverStartedService;
import static cyb.satheesh.filerenamer.TestHelper.waitUntil;
import static cyb.satheesh.filerenamer.TestHelper.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.RadioButton;

import cyb.satheesh.filerenamer.service.FileOperationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Copy, move and delete as the file manager runs them: FileManagerActivity.doOperation starts the
 * bound FileOperationService, which works through FileProcessUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationTest {
    /**
     * Created and bound before each test, so the activity's bindService call receives this
     * instance's binder and the test can deliver intents to it directly.
     */
    private FileOperationService service;
    private FileManagerActivity activity;
    private File src, dst;

    @Before
    public void setUp() {
        service = TestHelper.bindable(FileOperationService.class);
        activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        // Only dst is created here; src and its subfolders come into being as write makes each
        // file's parent folders.
        File base = new File(Environment.getExternalStorageDirectory(), "ops");
        src = new File(base, "src");
        dst = new File(base, "dst");
        dst.mkdirs();
    }

    /**
     * Order matters here. deliverStartedService waits for an intent with extras, which doOperation
     * must already have started. The wait on the toast then lets the main looper run until the
     * service reports the given text.
     */
    private void run(Intent intent, String toast) throws Exception {
        activity.doOperation(intent, false);
        deliverStartedService(service);
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Copy and move share the filesToCopy and whereToCopy extras and differ only in the action
     * string; the target is always dst.
     */
    private Intent copyOrMove(String action, File... files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        return new Intent(activity, FileOperationService.class).putExtra("action", action)
                .putExtra("filesToCopy", paths).putExtra("whereToCopy", dst.getPath());
    }

    @Test
    public void copiesAFolderAndMovesAFile() throws Exception {
        write(new File(src, "a.txt"), "alpha".getBytes());
        write(new File(src, "sub/a.txt"), "beta".getBytes());
        // Passing the folder itself, not its files, makes the copy land at dst/src.
        run(copyOrMove("copy", src), "File(s) Copied Successfully");
        // A folder is copied with its subfolders, so equal names in them do not meet.
        assertEquals("alpha", new String(Files.readAllBytes(new File(dst, "src/a.txt").toPath())));
        assertEquals("beta", new String(Files.readAllBytes(new File(dst, "src/sub/a.txt").toPath())));
        // The copy leaves the source in place.
        assertTrue(new File(src, "sub/a.txt").exists());

        // c.txt is written after the copy, so only the move picks it up, and dst gets it at its
        // top level.
        File moving = write(new File(src, "c.txt"), "gamma".getBytes());
        run(copyOrMove("move", moving), "File(s) Moved Successfully");
        assertFalse(moving.exists());
        assertEquals("gamma", new String(Files.readAllBytes(new File(dst, "c.txt").toPath())));
    }

    @Test
    public void nameConflictsAreKeptBothOverwrittenOrSkipped() throws Exception {
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            write(new File(src, name), ("new " + name).getBytes());
            write(new File(dst, name), ("old " + name).getBytes());
        }
        // doOperation is called directly rather than through run, because the copy stops on the
        // conflict dialogs before any toast appears.
        activity.doOperation(copyOrMove("copy", new File(src, "a.txt"), new File(src, "b.txt"), new File(src, "c.txt")), false);
        deliverStartedService(service);
        AlertDialog previous = null;
        // Answers go to the clashes in the order the files were listed: a.txt is skipped, b.txt is
        // kept beside the old one, and c.txt is overwritten.
        for (int answer : new int[]{R.id.rb_skip, R.id.rb_keep, R.id.rb_overwrite}) {
            final AlertDialog last = previous;
            // Each pass waits for a dialog other than the one just answered that also holds the
            // choice group, so no dialog is answered twice. last copies previous because a lambda
            // can only capture an effectively final variable.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != last
                    && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rb_group) != null);
            previous = ShadowAlertDialog.getLatestAlertDialog();
            ((RadioButton) previous.findViewById(answer)).setChecked(true);
            previous.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitUntil(() -> "File(s) Copied Successfully".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("old a.txt", new String(Files.readAllBytes(new File(dst, "a.txt").toPath())));
        assertEquals("old b.txt", new String(Files.readAllBytes(new File(dst, "b.txt").toPath())));
        // Keeping both puts the new file under a numbered name, b (1).txt, and leaves the old
        // b.txt untouched.
        assertEquals("new b.txt", new String(Files.readAllBytes(new File(dst, "b (1).txt").toPath())));
        assertEquals("new c.txt", new String(Files.readAllBytes(new File(dst, "c.txt").toPath())));
        // Exactly four names: the skipped a.txt adds no file.
        assertArrayEquals(new String[]{"a.txt", "b (1).txt", "b.txt", "c.txt"}, sorted(dst.list()));
    }

    @Test
    public void skipForAllConflictsStillCopiesTheRest() throws Exception {
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            write(new File(src, name), ("new " + name).getBytes());
            write(new File(dst, name), ("old " + name).getBytes());
        }
        write(new File(src, "d.txt"), "new d.txt".getBytes());
        // d.txt has no clash and sits between the clashing files, so the remembered skip must
        // still hold for c.txt after it.
        activity.doOperation(copyOrMove("copy", new File(src, "a.txt"), new File(src, "b.txt"), new File(src, "d.txt"), new File(src, "c.txt")), false);
        deliverStartedService(service);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_skip)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cb_remember)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "File(s) Copied Successfully".equals(ShadowToast.getTextOfLatestToast()));

        // The dialog answered first is still the latest, so remembering the choice raised no
        // further dialog for b.txt or c.txt.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            assertEquals("old " + name, new String(Files.readAllBytes(new File(dst, name).toPath())));
        }
        assertEquals("new d.txt", new String(Files.readAllBytes(new File(dst, "d.txt").toPath())));
        assertArrayEquals(new String[]{"a.txt", "b.txt", "c.txt", "d.txt"}, sorted(dst.list()));
    }

    @Test
    public void deletesAFolderWithWhatIsInIt() throws Exception {
        // A restart by the system without an intent is passed over, and the next one still runs.
        service.onStartCommand(null, 0, 1);
        write(new File(src, "a.txt"), "alpha".getBytes());
        write(new File(src, "sub/deeper/b.txt"), "beta".getBytes());
        // Delete takes its paths from filesToDelete. The folder is listed alone, and its files and
        // nested folders go with it.
        run(new Intent(activity, FileOperationService.class).putExtra("action", "delete")
                .putExtra("filesToDelete", new String[]{src.getPath()}), "File(s) Deleted Successfully");
        assertFalse(src.exists());
    }

    /**
     * Sorts in place and returns the same array. File.list gives no fixed order, so the names are
     * sorted before comparing.
     */
    private static String[] sorted(String[] names) {
        java.util.Arrays.sort(names);
        return names;
    }
}
