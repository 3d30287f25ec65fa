/*
 * Runs the split and join screen on real files in a "split" folder of external storage. open
 * starts the screen on a file, split fills in size and unit and confirms, and partSizes reads back
 * the numbered parts. Tests cover part sizes, a round trip through join, a start without a file,
 * and a split stopped by a part that already exists.
 */
package cyb.satheesh.filerenamer;

import static cyb.satheesh.filerenamer.TestHelper.bytes;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplitterJoinerTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "split");

    /**
     * The selectedFile extra carries the path the screen works on.
     */
    private FileSplitterJoiner open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSplitterJoiner.class).putExtra("selectedFile", file.getPath());
        return Robolectric.buildActivity(FileSplitterJoiner.class, intent).setup().get();
    }

    /**
     * Splits beside the file in parts of size units (0 KB, 1 MB, 2 GB).
     */
    private void split(File file, int size, int unit) throws Exception {
        FileSplitterJoiner activity = open(file);
        ((EditText) activity.findViewById(R.id.txt_size)).setText(String.valueOf(size));
        ((Spinner) activity.findViewById(R.id.compressionLevel)).setSelection(unit);
        // The button raises a dialog; its positive button is what starts the split, and the toast
        // marks the end.
        activity.findViewById(R.id.btn).performClick();
        AlertDialog where = ShadowAlertDialog.getLatestAlertDialog();
        where.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Files have been split.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Counts parts from name.001 upward, three digits each, until the first missing number, then
     * reads their lengths. With no .001 the result is empty.
     */
    private long[] partSizes(String name) {
        int count = 0;
        while (new File(dir, name + String.format(".%03d", count + 1)).exists()) {
            count++;
        }
        long[] sizes = new long[count];
        for (int i = 0; i < count; i++) {
            sizes[i] = new File(dir, name + String.format(".%03d", i + 1)).length();
        }
        return sizes;
    }

    @Test
    public void splitsIntoPartsSmallerThanItsBufferAndJoinsThemBack() throws Exception {
        // 10240 bytes in 1 KB parts gives ten parts of 1024 bytes each, with no remainder.
        byte[] data = bytes(10240, 7);
        File file = write(new File(dir, "movie.bin"), data);
        split(file, 1, 0);
        long[] expected = new long[10];
        java.util.Arrays.fill(expected, 1024);
        assertArrayEquals(expected, partSizes("movie.bin"));

        // Deleting the original makes the join rebuild it from the parts alone.
        Files.delete(file.toPath());
        FileSplitterJoiner joiner = open(new File(dir, "movie.bin.001"));
        Button join = joiner.findViewById(R.id.btn);
        // Opened on a .001 part, the same button reads Join; after joining it reads Open.
        assertEquals("Join", join.getText().toString());
        join.performClick();
        waitUntil(() -> "Files have been joined.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals("Open", join.getText().toString());
    }

    @Test
    public void lastPartHoldsTheRestEvenPastAFloatsPrecision() throws Exception {
        // 32 MiB plus one byte is 33554433, which is 2^25 + 1 and rounds to 33554432 as a float. A
        // part count worked out in float would come to exactly 32 and lose the last byte. So 32
        // full parts and a 33rd part of one byte are expected.
        File file = write(new File(dir, "disk.img"), bytes(32 * 1048576 + 1, 3));
        split(file, 1, 1);
        long[] expected = new long[33];
        java.util.Arrays.fill(expected, 1048576);
        expected[32] = 1;
        assertArrayEquals(expected, partSizes("disk.img"));
    }

    @Test
    public void openedWithoutAFileItCloses() {
        FileSplitterJoiner activity = Robolectric.buildActivity(FileSplitterJoiner.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("Please select files and try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void existingPartStopsTheSplit() throws Exception {
        File file = write(new File(dir, "taken.bin"), bytes(3000, 1));
        // At 1 KB, 3000 bytes would need parts .001 to .003 (1024, 1024 and 952 bytes), and .002
        // already exists.
        write(new File(dir, "taken.bin.002"), new byte[1]);
        FileSplitterJoiner activity = open(file);
        ((EditText) activity.findViewById(R.id.txt_size)).setText("1");
        ((Spinner) activity.findViewById(R.id.compressionLevel)).setSelection(0);
        activity.findViewById(R.id.btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error:"));
        // No .001 exists afterwards, so the clash is found before any part is written.
        assertFalse(new File(dir, "taken.bin.001").exists());
    }
}
