/*
 * Walks duplicate finding through its screens. find stores a selection, opens the chooser on it
 * and picks byte or name mode. It then follows the search to the finder, passes the started intent
 * to the bound service, and waits for a count or for the screen to close. card lays out the
 * finder's list and reads one row, so tests can check which files were grouped. The last test
 * opens the result screen for a row, deletes one copy there, and hands the result back to the
 * finder to see it marked.
 */
package cyb.satheesh.filerenamer.duplicatefinder;

import static cyb.satheesh.filerenamer.TestHelper.bytes;
import static cyb.satheesh.filerenamer.TestHelper.deliverStartedService;
import static cyb.satheesh.filerenamer.TestHelper.waitUntil;
import static cyb.satheesh.filerenamer.TestHelper.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.TestHelper;
import cyb.satheesh.filerenamer.service.DuplicateFinderOperationService;
import cyb.satheesh.filerenamer.utils.SelectedFilesUtils;
import cyb.satheesh.filerenamer.utils.ToolsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * DuplicateFinderActivity -> DuplicateFinder, which runs DuplicateFinderOperationService, ->
 * DuplicateFinderResult, on a selection saved as the file manager saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class DuplicateFinderTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "dups");
    /**
     * Bound before each test so the finder's bindService gets this instance, which find then feeds
     * the started intent.
     */
    private DuplicateFinderOperationService service;

    @Before
    public void setUp() {
        service = TestHelper.bindable(DuplicateFinderOperationService.class);
    }

    private DuplicateFinder find(boolean byByte, File... files) throws Exception {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        // The chooser reads the paths back from this store under the Duplicate Finder tool number;
        // selectedCount tells it how many to expect.
        new SelectedFilesUtils(RuntimeEnvironment.getApplication(), false, ToolsUtils.getToolNo("Duplicate Finder")).saveSelectedFiles(paths);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DuplicateFinderActivity.class).putExtra("selectedCount", paths.length);
        DuplicateFinderActivity chooser = Robolectric.buildActivity(DuplicateFinderActivity.class, start).setup().get();
        RecyclerView selection = chooser.findViewById(R.id.list);
        // Waiting for the adapter means the saved selection has been read before search is
        // clicked; searchBeforeASelectionIsReadDoesNothing shows that an earlier click starts
        // nothing.
        waitUntil(() -> selection.getAdapter() != null);
        // Byte comparison is the default mode; name mode needs its radio button ticked.
        if (!byByte) {
            ((RadioButton) chooser.findViewById(R.id.ra_name)).setChecked(true);
        }
        chooser.findViewById(R.id.btn_search).performClick();

        // The chooser's next started activity is the finder, built here from that intent.
        DuplicateFinder finder = Robolectric.buildActivity(DuplicateFinder.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        deliverStartedService(service);
        TextView txt = finder.findViewById(R.id.txt);
        // Either a count appears or, with no duplicates, the screen closes, as
        // noDuplicateClosesTheScreen checks.
        waitUntil(() -> txt.getText().length() > 0 || finder.isFinishing());
        return finder;
    }

    private static String card(DuplicateFinder finder, int position) {
        RecyclerView list = finder.findViewById(R.id.list);
        // A RecyclerView creates row views only once it is measured and laid out; 480 by 2000
        // pixels leaves room for the first rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A row reads as its first file, a colon, then the text listing its matches, each ending
        // in a newline.
        return ((TextView) holder.itemView.findViewById(R.id.textView1)).getText() + ": "
                + ((TextView) holder.itemView.findViewById(R.id.textView2)).getText();
    }

    @Test
    public void findsTheTwoEqualFilesAmongThree() throws Exception {
        DuplicateFinder finder = find(true, write(new File(dir, "a.txt"), "same text".getBytes()),
                write(new File(dir, "b.txt"), "other txt".getBytes()), write(new File(dir, "c.txt"), "same text".getBytes()));
        assertEquals("Duplicate Files: 1", ((TextView) finder.findViewById(R.id.txt)).getText().toString());
        // b.txt has the same length as the other two but different bytes, so only a.txt and c.txt
        // form a group.
        assertEquals("a.txt: c.txt\n", card(finder, 0));
    }

    @Test
    public void comparesOnlyTheBytesEachReadReturned() throws Exception {
        // p and q are the same 9000 bytes except at byte 5000, so telling them apart needs the
        // comparison to reach that far into the file. y1 and y2 are a plain 100-byte pair.
        byte[] p = bytes(9000, 1), q = bytes(9000, 1);
        q[5000]++;
        byte[] y = bytes(100, 9);
        DuplicateFinder finder = find(true, write(new File(dir, "p.bin"), p), write(new File(dir, "q.bin"), q),
                write(new File(dir, "y1.txt"), y), write(new File(dir, "y2.txt"), y));
        // Only the y pair counts; p and q, equal in size, must not be grouped.
        assertEquals("Duplicate Files: 1", ((TextView) finder.findViewById(R.id.txt)).getText().toString());
        assertEquals("y1.txt: y2.txt\n", card(finder, 0));
    }

    @Test
    public void nameModeMatchesNamesHoldingTheFirstNameWithoutItsExtension() throws Exception {
        // A hidden name such as ".nomedia" has no extension to drop, so it matches nothing here.
        DuplicateFinder finder = find(false, write(new File(dir, ".nomedia"), "1".getBytes()), write(new File(dir, "photo.jpg"), "1".getBytes()),
                write(new File(dir, "my photo.png"), "22".getBytes()), write(new File(dir, "other.txt"), "1".getBytes()));
        // "photo", the first name without its extension, is part of "my photo.png", so those two
        // match even though their sizes differ. other.txt has the same content as photo.jpg but is
        // left out, so name mode ignores content.
        assertEquals("Duplicate Files: 1", ((TextView) finder.findViewById(R.id.txt)).getText().toString());
        assertEquals("photo.jpg: my photo.png\n", card(finder, 0));
    }

    @Test
    public void searchBeforeASelectionIsReadDoesNothing() throws Exception {
        // Started with no extras, the chooser finishes, and a search clicked afterwards opens no
        // finder.
        DuplicateFinderActivity chooser = Robolectric.setupActivity(DuplicateFinderActivity.class);
        waitUntil(chooser::isFinishing);
        chooser.findViewById(R.id.btn_search).performClick();
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void noDuplicateClosesTheScreen() throws Exception {
        // Two files with different bytes give no group, so the finder closes and says so instead
        // of showing a count.
        DuplicateFinder finder = find(true, write(new File(dir, "a.txt"), "one".getBytes()), write(new File(dir, "b.txt"), "two".getBytes()));
        assertTrue(finder.isFinishing());
        assertEquals("No Duplicate files found in your selection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void duplicateDeletedOnTheResultScreenIsMarkedDeleted() throws Exception {
        File copy = write(new File(dir, "c.txt"), "same".getBytes());
        // All three files are equal, so the one row groups a.txt with c.txt and d.txt.
        DuplicateFinder finder = find(true, write(new File(dir, "a.txt"), "same".getBytes()), copy, write(new File(dir, "d.txt"), "same".getBytes()));
        RecyclerView list = finder.findViewById(R.id.list);
        // card is called here for its layout, so the row at position 0 exists to be clicked.
        card(finder, 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The result screen is started through the application, so the wait peeks there without
        // taking the intent until it appears.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent resultIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        DuplicateFinderResult result = Robolectric.buildActivity(DuplicateFinderResult.class, resultIntent).setup().get();
        RecyclerView duplicates = result.findViewById(R.id.list);
        waitUntil(() -> duplicates.getAdapter() != null);
        duplicates.measure(0, 0);
        duplicates.layout(0, 0, 480, 2000);
        ((CheckBox) duplicates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox)).setChecked(true);
        result.findViewById(R.id.btn_list_delete).performClick();
        // The delete asks for confirmation first; the file disappears only after the positive
        // button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !copy.exists());
        // The result screen reports RESULT_OK once a file is gone, and the finder acts on that
        // result below.
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        // A row recycled from the deleted file to a live one can be ticked again.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) duplicates.getAdapter();
        // A fresh holder bound first to the deleted row at position 0 and then to position 1
        // imitates a row being recycled.
        RecyclerView.ViewHolder row = adapter.createViewHolder(duplicates, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertTrue(row.itemView.findViewById(R.id.checkbox).isEnabled());

        // Handing the result screen's intent back to the finder marks c.txt as deleted in the row,
        // while d.txt stays listed.
        shadowOf(finder).receiveResult(resultIntent, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        assertEquals("a.txt: c.txt (Deleted)\nd.txt\n", card(finder, 0));
    }
}
