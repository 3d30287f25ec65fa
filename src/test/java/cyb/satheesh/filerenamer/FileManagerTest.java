/*
 * Drives the start screen and FileManagerActivity under Robolectric the way a user would, with
 * real files written below the emulated external storage root. Helpers lay out the file list so
 * every row gets a view holder, then find rows by their displayed name to click or check them, and
 * read the shown path and the bottom action button. Tests that skip the first-run screens preset
 * the disclaimer and changelog flags in the app's preferences; steps whose effect arrives later
 * are awaited with waitUntil.
 */
package cyb.satheesh.filerenamer;

import static cyb.satheesh.filerenamer.TestHelper.deliverStartedService;
import static cyb.satheesh.filerenamer.TestHelper.waitUntil;
import static cyb.satheesh.filerenamer.TestHelper.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import cyb.satheesh.filerenamer.duplicatefinder.DuplicateFinderActivity;
import cyb.satheesh.filerenamer.gettingstarted.GettingStartedActivity;
import cyb.satheesh.filerenamer.service.FileOperationService;
import cyb.satheesh.filerenamer.utils.SelectedFilesUtils;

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
 * The start screen and the file manager, as a user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Root for all test files and the path the file manager shows at its top level.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private FileOperationService service;

    @Before
    public void setUp() {
        // A fresh FileOperationService from TestHelper.bindable before each test; the copy test
        // hands it to deliverStartedService so the paste work runs.
        service = TestHelper.bindable(FileOperationService.class);
    }

    private SharedPreferences prefs() {
        // The preferences file the app reads its first-run flags, external storage choice and
        // list-view choice from, so tests can preset and check them.
        return app.getSharedPreferences("cybapps", Context.MODE_PRIVATE);
    }

    private static RecyclerView layOut(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        // A tall exact size lays out every row of these short lists, since
        // findViewHolderForAdapterPosition finds holders only for rows that are laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static RecyclerView.ViewHolder item(Activity activity, String name) {
        RecyclerView list = layOut(activity);
        // Matches the whole name text of each row; a missing name fails the test with an
        // AssertionError naming it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (name.equals(((TextView) holder.itemView.findViewById(R.id.textView1)).getText().toString())) {
                return holder;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static void check(Activity activity, String name) {
        // Taps the row's check box rather than the row, because tapping a folder row opens it.
        item(activity, name).itemView.findViewById(R.id.checkbox).performClick();
    }

    private static String shown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_path)).getText().toString();
    }

    private static Button action(Activity activity) {
        return activity.findViewById(R.id.btn_action);
    }

    @Test
    public void firstRunGoesThroughGettingStartedToTheToolList() throws Exception {
        // With empty preferences MainActivity closes at once and starts the getting-started screen
        // with the disclaimer flag and the version.
        Activity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GettingStartedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showDisclaimer", false));
        assertEquals("1.0", next.getStringExtra("version"));

        GettingStartedActivity gettingStarted = Robolectric.buildActivity(GettingStartedActivity.class, next).setup().get();
        Button button = gettingStarted.findViewById(R.id.btn_next);
        // The first tap leaves the opening page; afterwards the button reads Next.
        button.performClick();
        assertEquals("Next", button.getText().toString());
        button.performClick();
        // The permission answer is delivered directly, both storage permissions granted, as the
        // system prompt would return it; only then does the button read Finish.
        gettingStarted.onRequestPermissionsResult(120, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Finish", button.getText().toString());
        button.performClick();
        // Finishing stores both flags as false, so the next start of MainActivity goes straight to
        // the tool list checked below.
        assertFalse(prefs().getBoolean("showDisclaimer", true));
        assertFalse(prefs().getBoolean("showChangelog1.0", true));
        assertEquals(MainActivity.class.getName(), shadowOf(gettingStarted).getNextStartedActivity().getComponent().getClassName());

        ListView tools = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.list);
        // Four tools, Renamer first and Image Resizer last.
        assertEquals(4, tools.getAdapter().getCount());
        assertEquals("Renamer", tools.getAdapter().getItem(0));
        assertEquals("Image Resizer", tools.getAdapter().getItem(3));
    }

    @Test
    public void newVersionShowsTheChangelogAlone() {
        // The disclaimer is done but only an older version's changelog flag is set, so the current
        // changelog is still due and the screen opens without the disclaimer.
        prefs().edit().putBoolean("showDisclaimer", false).putBoolean("showChangelog0.9", false).commit();
        Activity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GettingStartedActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("showDisclaimer", true));
    }

    @Test
    public void toolGetsTheCheckedFilesOfTheFileManager() throws Exception {
        // Presetting both flags keeps MainActivity open on its tool list.
        prefs().edit().putBoolean("showDisclaimer", false).putBoolean("showChangelog1.0", false).commit();
        write(new File(root, "photos/b.jpg"), "b".getBytes());
        write(new File(root, "photos/a.jpg"), "a".getBytes());
        write(new File(root, "photos/c.jpg"), "c".getBytes());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView tools = main.findViewById(R.id.list);
        // The tool at list position 1 opens the file manager with toolNo 1, which this test later
        // sees lead to DuplicateFinderActivity.
        tools.performItemClick(null, 1, 1);
        Intent toFileManager = shadowOf(main).getNextStartedActivity();
        assertEquals(1, toFileManager.getIntExtra("toolNo", -1));

        // The intent MainActivity built starts the file manager, which opens at the storage root.
        FileManagerActivity fileManager = Robolectric.buildActivity(FileManagerActivity.class, toFileManager).setup().get();
        assertEquals(root.getPath(), shown(fileManager));
        item(fileManager, "photos").itemView.performClick();
        assertEquals(root.getPath() + "/photos", shown(fileManager));
        // With nothing checked the action only warns.
        action(fileManager).performClick();
        assertEquals("Please select files and try again!", ShadowToast.getTextOfLatestToast());

        check(fileManager, "a.jpg");
        // Tapping a file in a tool's file manager checks it.
        item(fileManager, "c.jpg").itemView.performClick();
        assertEquals("NEXT", action(fileManager).getText().toString());
        action(fileManager).performClick();
        // The tool screen is awaited rather than expected at once.
        waitUntil(() -> shadowOf(fileManager).peekNextStartedActivity() != null);
        Intent toTool = shadowOf(fileManager).getNextStartedActivity();
        assertEquals(DuplicateFinderActivity.class.getName(), toTool.getComponent().getClassName());
        assertEquals(2, toTool.getIntExtra("selectedCount", -1));
        // The selection is stored as well as counted in the extra: reading back two entries gives
        // exactly the two checked paths.
        assertArrayEquals(new String[]{root + "/photos/a.jpg", root + "/photos/c.jpg"},
                new SelectedFilesUtils(app, false, 1).getSelectedFiles(2));

        // Back goes up a folder, and at the top leaves the file manager.
        fileManager.onBackPressed();
        // One back press returns from photos to the root; the next, at the root, finishes the
        // screen.
        assertEquals(root.getPath(), shown(fileManager));
        fileManager.onBackPressed();
        assertTrue(fileManager.isFinishing());
    }

    @Test
    public void splitterGetsOneFile() throws Exception {
        write(new File(root, "big.bin"), new byte[10]);
        write(new File(root, "other.bin"), new byte[10]);
        // toolNo 4 is the split-or-join mode, which accepts exactly one checked file.
        FileManagerActivity fileManager = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(app, FileManagerActivity.class).putExtra("toolNo", 4)).setup().get();
        check(fileManager, "big.bin");
        check(fileManager, "other.bin");
        action(fileManager).performClick();
        assertEquals("Select one file to split or join.", ShadowToast.getTextOfLatestToast());
        // Unchecking other.bin leaves one file, passed by path in selectedFile instead of as a
        // count.
        check(fileManager, "other.bin");
        action(fileManager).performClick();
        Intent toSplitter = shadowOf(fileManager).getNextStartedActivity();
        assertEquals(FileSplitterJoiner.class.getName(), toSplitter.getComponent().getClassName());
        assertEquals(root + "/big.bin", toSplitter.getStringExtra("selectedFile"));
    }

    @Test
    public void externalStorageIsChosenInFolderSelectionMode() throws Exception {
        new File(root, "card").mkdirs();
        write(new File(root, "card/file.txt"), "x".getBytes());
        ExternalStorage externalStorage = Robolectric.setupActivity(ExternalStorage.class);
        externalStorage.findViewById(R.id.btn_set).performClick();
        // The set button starts the file manager for a result, in folder-selection mode.
        Intent toFileManager = shadowOf(externalStorage).getNextStartedActivityForResult().intent;

        FileManagerActivity picker = Robolectric.buildActivity(FileManagerActivity.class, toFileManager).setup().get();
        TextView tip = picker.findViewById(R.id.txt_tip);
        assertEquals("Select the root of external storage location.", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("SET", action(picker).getText().toString());
        // Only folders are offered, without check boxes.
        RecyclerView.ViewHolder card = item(picker, "card");
        assertEquals(View.GONE, card.itemView.findViewById(R.id.checkbox).getVisibility());
        card.itemView.performClick();
        // Opening card and pressing SET returns its path in data with result code 1.
        action(picker).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(root + "/card", shadowOf(picker).getResultIntent().getStringExtra("data"));

        // The picker's result is fed back to the external storage screen, which asks for
        // confirmation before storing the path.
        shadowOf(externalStorage).receiveResult(toFileManager, 1, shadowOf(picker).getResultIntent());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the confirmed work completes, so it is awaited.
        waitUntil(externalStorage::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(externalStorage).getResultCode());
        assertEquals(root + "/card", prefs().getString("SAF_location", null));
        assertTrue(prefs().getBoolean("SAF_isSdcardwritable", false));
        // The chosen path is stored as SAF_location, marked writable, and set in Util.ext_path;
        // the file manager below then opens it.
        assertEquals(root + "/card", Util.ext_path);

        // The file manager now offers the external storage and opens it.
        FileManagerActivity fileManager = Robolectric.setupActivity(FileManagerActivity.class);
        NavigationView navigation = fileManager.findViewById(R.id.nav_view);
        assertTrue(navigation.getMenu().findItem(R.id.nav_external).isVisible());
        fileManager.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_external));
        // Choosing the external entry shows the stored folder and lists its file.
        assertEquals(root + "/card", shown(fileManager));
        item(fileManager, "file.txt");
    }

    @Test
    public void copiesIntoTheFolderOpenedAfterwards() throws Exception {
        write(new File(root, "from/song.mp3"), "la la".getBytes());
        new File(root, "to").mkdirs();
        FileManagerActivity fileManager = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(app, FileManagerActivity.class).putExtra("toolNo", 0)).setup().get();
        item(fileManager, "from").itemView.performClick();
        check(fileManager, "song.mp3");
        // After copy the action turns into PASTE and stays so while the user moves to another
        // folder.
        shadowOf(fileManager).clickMenuItem(R.id.action_copy);
        assertEquals("PASTE", action(fileManager).getText().toString());
        fileManager.onBackPressed();
        item(fileManager, "to").itemView.performClick();
        action(fileManager).performClick();
        // Paste starts FileOperationService, and deliverStartedService passes that start to the
        // service from setUp; the toast marks the end of the copy.
        deliverStartedService(service);
        waitUntil(() -> "File(s) Copied Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Copy keeps the source and writes the same bytes to the target.
        assertTrue(new File(root, "from/song.mp3").exists());
        assertEquals("la la", new String(java.nio.file.Files.readAllBytes(new File(root, "to/song.mp3").toPath())));
        item(fileManager, "song.mp3");
        // After pasting, the target folder lists the copy and the action is back to NEXT.
        assertEquals("NEXT", action(fileManager).getText().toString());
    }

    @Test
    public void favouriteFolderIsAddedAndOpened() throws Exception {
        new File(root, "music/rock").mkdirs();
        FileManagerActivity fileManager = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(app, FileManagerActivity.class).putExtra("toolNo", 0)).setup().get();
        NavigationView navigation = fileManager.findViewById(R.id.nav_view);
        // With no favourites yet, the favourite entry only shows a toast.
        fileManager.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_favorite));
        assertEquals("No favourites yet. Add a folder from the menu.", ShadowToast.getTextOfLatestToast());

        item(fileManager, "music").itemView.performClick();
        item(fileManager, "rock").itemView.performClick();
        // rock, the folder open at that moment, is added; going back to internal storage first
        // shows the favourite is reached from elsewhere.
        shadowOf(fileManager).clickMenuItem(R.id.action_add_favourite);
        fileManager.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_internal));
        assertEquals(root.getPath(), shown(fileManager));

        fileManager.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_favorite));
        // The favourites list offers the saved folder as its first item, and choosing it opens
        // that folder.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(root + "/music/rock", shown(fileManager));
    }

    @Test
    public void openLocationMarksTheFileAndHidesTheAction() throws Exception {
        write(new File(root, "docs/a.txt"), "a".getBytes());
        write(new File(root, "docs/b.txt"), "b".getBytes());
        // dir names a file, not a folder: the file manager opens the file's folder, hides the
        // action button and pre-checks only that file.
        FileManagerActivity fileManager = Robolectric.buildActivity(FileManagerActivity.class, new Intent(app, FileManagerActivity.class)
                .putExtra("isNewInstance", true).putExtra("dir", root + "/docs/b.txt")).setup().get();
        assertEquals(root + "/docs", shown(fileManager));
        assertEquals(View.GONE, action(fileManager).getVisibility());
        assertTrue(((CheckBox) item(fileManager, "b.txt").itemView.findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) item(fileManager, "a.txt").itemView.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void listsFoldersFirstInTheChosenOrder() throws Exception {
        write(new File(root, "b-small.txt"), new byte[1]);
        write(new File(root, "a-large.txt"), new byte[300]);
        write(new File(root, "c-medium.txt"), new byte[20]);
        new File(root, "z-folder").mkdirs();
        FileManagerActivity fileManager = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(app, FileManagerActivity.class).putExtra("toolNo", 0)).setup().get();
        // Folders come first, then files by name.
        assertArrayEquals(new String[]{"z-folder", "a-large.txt", "b-small.txt", "c-medium.txt"}, names(fileManager));

        NavigationView navigation = fileManager.findViewById(R.id.nav_view);
        fileManager.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_sort));
        // Sort choice 2 orders files by size, smallest first (1, 20, then 300 bytes), while the
        // folder stays on top.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertArrayEquals(new String[]{"z-folder", "b-small.txt", "c-medium.txt", "a-large.txt"}, names(fileManager));

        // The list view adds each file's details, and the choice is kept for the next visit.
        fileManager.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_listview));
        // The list view fills a second text line per row; for a folder its first word is Folder.
        assertEquals("Folder", ((TextView) item(fileManager, "z-folder").itemView.findViewById(R.id.textView2)).getText().toString().split(" ")[0]);
        assertTrue(prefs().getBoolean("useListview", false));
    }

    private static String[] names(Activity activity) {
        // Names in adapter order, so the sort tests compare the order rows are shown in.
        RecyclerView list = layOut(activity);
        String[] names = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView1)).getText().toString();
        }
        return names;
    }
}
