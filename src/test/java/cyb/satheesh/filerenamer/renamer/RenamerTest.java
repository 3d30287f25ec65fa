/*
 * Runs the renamer through its activities, with Room as the store. Files are written under dir and
 * selected through SelectedFilesUtils. A rule is added by choosing its editor in the add dialog,
 * filling it and saving. Each result is passed back by hand with receiveResult, in the order the
 * intents were started. rows() reads any list as text, and previews and renames are checked
 * against the files on disk. The database is closed after each test and its static instance is
 * cleared.
 */
package cyb.satheesh.filerenamer.renamer;

import static cyb.satheesh.filerenamer.TestHelper.waitUntil;
import static cyb.satheesh.filerenamer.TestHelper.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.renamerdb.RenamerDB;
import cyb.satheesh.filerenamer.utils.SelectedFilesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * The rules list, the rule editors, PreviewActivity and saved rule sets, through Room.
 */
@RunWith(RobolectricTestRunner.class)
public class RenamerTest {
    /**
     * Item indexes of the rule kinds in the add-rule dialog's list.
     */
    private static final int ADD_NUMBERS = 0, CUSTOM_TEXT = 1, FIND_AND_REPLACE = 2, CONVERT_CASE = 4;
    private final File dir = new File(Environment.getExternalStorageDirectory(), "names");

    @After
    public void closeDatabase() {
        // Clearing the static instance after closing it leaves no closed database object held for
        // the next test.
        RenamerDB.getInstance(RuntimeEnvironment.getApplication()).close();
        RenamerDB.instance = null;
    }

    /**
     * The rules list for files written under dir, selected as the file manager saves them.
     */
    private RenamerActivity openRenamer(String... names) throws Exception {
        // Each file holds its own name as content, so after a rename the content shows which file
        // it was.
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = write(new File(dir, names[i]), names[i].getBytes()).getPath();
        }
        new SelectedFilesUtils(RuntimeEnvironment.getApplication(), false, 0).saveSelectedFiles(paths);
        return Robolectric.buildActivity(RenamerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RenamerActivity.class).putExtra("selectedCount", names.length)).setup().get();
    }

    /**
     * Picks the rule kind in the add dialog and builds whatever editor class the renamer's started
     * intent names. peek leaves that intent queued for returnResult.
     */
    private static Activity openEditor(RenamerActivity renamer, int kind) throws Exception {
        renamer.findViewById(R.id.fab_add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
        Intent intent = shadowOf(renamer).peekNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<Activity> editor = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    /**
     * Adds a rule through its editor's save action and waits for it in the list.
     */
    private static void addRule(RenamerActivity renamer, int kind, Consumer<Activity> fill) throws Exception {
        // The list's size is taken before the editor opens, so the wait below ends when exactly
        // one row has been added.
        int count = rules(renamer).getAdapter().getItemCount();
        Activity editor = openEditor(renamer, kind);
        fill.accept(editor);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        returnResult(renamer, editor);
        waitUntil(() -> rules(renamer).getAdapter().getItemCount() == count + 1);
    }

    /**
     * Waits for the called activity to finish, then takes the caller's oldest started-for-result
     * intent and feeds the called activity's result code and data back against it.
     */
    private static void returnResult(Activity caller, Activity called) throws Exception {
        waitUntil(called::isFinishing);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    private static RecyclerView rules(Activity renamer) {
        return renamer.findViewById(R.id.list);
    }

    /**
     * Lays the list out at an exact 480x4000 so every row gets a view holder. Each row reads as
     * textView1, plus " -> " and textView2 where the row has that view.
     */
    private static String[] rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        String[] rows = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView second = row.findViewById(R.id.textView2);
            rows[i] = ((TextView) row.findViewById(R.id.textView1)).getText() + (second == null ? "" : " -> " + second.getText());
        }
        return rows;
    }

    /**
     * The save-rules dialog's view is the name field. The wait ends when the renamer's title shows
     * the new set name.
     */
    private static void saveAs(RenamerActivity renamer, String name) throws Exception {
        shadowOf(renamer).clickMenuItem(R.id.action_save_rules);
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(name);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> name.equals(renamer.getTitle().toString()));
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * peek leaves the intent queued, so a later returnResult can pair the preview's result with
     * it. The wait ends once the preview's list has an adapter.
     */
    private static PreviewActivity openPreview(Activity caller) throws Exception {
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        waitUntil(() -> ((RecyclerView) preview.findViewById(R.id.list)).getAdapter() != null);
        return preview;
    }

    /**
     * File.list has no set order, so the names are sorted before they are compared.
     */
    private String[] filesOnDisk() {
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    /**
     * Custom text "new_" at 0 from the left, then numbers at 0 from the right with "_": x.txt
     * becomes new_x_1.txt. The numbers count 1, 2, 3 over the files in order, and the extension is
     * untouched.
     */
    @Test
    public void rulesPreviewAndRenameTheFiles() throws Exception {
        RenamerActivity renamer = openRenamer("x.txt", "y.txt", "z.txt");
        addRule(renamer, CUSTOM_TEXT, editor -> {
            set(editor, R.id.txt_cus, "new_");
            set(editor, R.id.pos, "0");
        });
        addRule(renamer, ADD_NUMBERS, editor -> {
            set(editor, R.id.start, "1");
            set(editor, R.id.by, "1");
            set(editor, R.id.deli, "_");
            set(editor, R.id.pos, "0");
            editor.findViewById(R.id.cb_rightToLeft).performClick();
        });
        assertEquals("Custom Text -> Custom Text: new_\nPosition:0 (Left to Right)", rows(renamer)[0]);
        assertEquals("Add Numbers -> Starting Value: 1\nIncrease By: 1\nSeparator _\nPosition:0 (Right to Left)", rows(renamer)[1]);

        shadowOf(renamer).clickMenuItem(R.id.action_rename);
        PreviewActivity preview = openPreview(renamer);
        assertArrayEquals(new String[]{"x.txt -> new_x_1.txt", "y.txt -> new_y_2.txt", "z.txt -> new_z_3.txt"}, rows(preview));
        preview.findViewById(R.id.btn_action).performClick();
        waitUntil(preview::isFinishing);
        // All three renames succeed, and none fails.
        assertEquals("Renamed: 3, Failed: 0", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"new_x_1.txt", "new_y_2.txt", "new_z_3.txt"}, filesOnDisk());
        // new_y_2.txt holds "y.txt", so it is the same file under its new name.
        assertEquals("y.txt", new String(Files.readAllBytes(new File(dir, "new_y_2.txt").toPath())));

        // Feeding the preview's result back makes the renamer finish.
        returnResult(renamer, preview);
        assertTrue(renamer.isFinishing());
    }

    /**
     * The custom-text row is unchecked, so only Convert Case with its default applies: a.txt
     * becomes A.txt.
     */
    @Test
    public void uncheckedRuleIsLeftOut() throws Exception {
        RenamerActivity renamer = openRenamer("a.txt");
        addRule(renamer, CUSTOM_TEXT, editor -> {
            set(editor, R.id.txt_cus, "1");
            set(editor, R.id.pos, "0");
        });
        addRule(renamer, CONVERT_CASE, editor -> { });
        // Rows start checked, and this click unchecks the first.
        rules(renamer).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        shadowOf(renamer).clickMenuItem(R.id.action_rename);
        assertArrayEquals(new String[]{"a.txt -> A.txt"}, rows(openPreview(renamer)));
    }

    /**
     * A lower-case rule is previewed from its editor and accepted there. The editor then returns
     * it to the renamer's list, and the database row the preview was opened with is gone.
     */
    @Test
    public void ruleAcceptedInItsPreviewJoinsTheList() throws Exception {
        RenamerActivity renamer = openRenamer("Mixed Name.txt");
        Activity editor = openEditor(renamer, CONVERT_CASE);
        // Takes the renamer's intent to the editor off its queue. The editor's result is delivered
        // later against an intent naming ConvertCaseActivity.
        shadowOf(renamer).getNextStartedActivityForResult();
        editor.findViewById(R.id.rd_lower).performClick();
        editor.findViewById(R.id.fab_preview).performClick();
        waitUntil(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        PreviewActivity preview = openPreview(editor);
        assertArrayEquals(new String[]{"Mixed Name.txt -> mixed name.txt"}, rows(preview));
        // The Room row id the preview was opened with, later checked to be deleted.
        long previewRow = preview.getIntent().getLongExtra("dbId", -1);

        preview.findViewById(R.id.btn_action).performClick();
        returnResult(editor, preview);
        waitUntil(editor::isFinishing);
        shadowOf(renamer).receiveResult(new Intent(renamer, ConvertCaseActivity.class), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitUntil(() -> rules(renamer).getAdapter().getItemCount() == 1);
        assertEquals("Convert Case -> Convert To: Lower Case", rows(renamer)[0]);
        // Room is not read on the main thread.
        Thread check = new Thread(() -> assertNull(RenamerDB.getInstance(renamer).convertCaseDao().getById(previewRow)));
        check.start();
        check.join();
    }

    @Test
    public void savedRulesOpenAgainInANewList() throws Exception {
        RenamerActivity renamer = openRenamer("a.txt");
        addRule(renamer, FIND_AND_REPLACE, editor -> {
            set(editor, R.id.txt_find, "a");
            set(editor, R.id.txt_replace, "b");
        });
        // With no fields set, the case rule keeps its defaults.
        addRule(renamer, CONVERT_CASE, editor -> { });
        String[] saved = rows(renamer);
        // Both rows are saved as "my rules", and their text is kept to compare after reopening.
        saveAs(renamer, "my rules");

        // A new visit clears temporary rows; the saved ones stay.
        RenamerActivity again = openRenamer("c.txt");
        shadowOf(again).clickMenuItem(R.id.action_open_rules);
        Intent toSaved = shadowOf(again).peekNextStartedActivityForResult().intent;
        SavedRulesActivity savedRules = Robolectric.buildActivity(SavedRulesActivity.class, toSaved).setup().get();
        waitUntil(() -> ((RecyclerView) savedRules.findViewById(R.id.list)).getAdapter().getItemCount() == 1);
        assertArrayEquals(new String[]{"my rules"}, rows(savedRules));
        // Clicking the row picks that set and returns it to the renamer.
        rules(savedRules).findViewHolderForAdapterPosition(0).itemView.performClick();
        returnResult(again, savedRules);
        waitUntil(() -> rules(again).getAdapter().getItemCount() == 2);
        assertArrayEquals(saved, rows(again));
        assertEquals("my rules", again.getTitle().toString());
    }

    /**
     * One rule is saved as "set", and another is added after saving. Deleting the set in
     * SavedRulesActivity leaves only the unsaved Find & Replace row in the renamer.
     */
    @Test
    public void deletingTheOpenedSetTakesItsRulesOffTheList() throws Exception {
        RenamerActivity renamer = openRenamer("a.txt");
        addRule(renamer, CONVERT_CASE, editor -> { });
        saveAs(renamer, "set");
        addRule(renamer, FIND_AND_REPLACE, editor -> {
            set(editor, R.id.txt_find, "a");
            set(editor, R.id.txt_replace, "b");
        });

        shadowOf(renamer).clickMenuItem(R.id.action_open_rules);
        SavedRulesActivity savedRules = Robolectric.buildActivity(SavedRulesActivity.class,
                shadowOf(renamer).peekNextStartedActivityForResult().intent).setup().get();
        waitUntil(() -> rules(savedRules).getAdapter().getItemCount() == 1);
        // Called for its layout, so row 0 has a view holder to click.
        rows(savedRules);
        rules(savedRules).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> savedRules.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);
        // Deleting does not finish SavedRulesActivity, so it is finished here for returnResult's
        // wait.
        savedRules.finish();
        returnResult(renamer, savedRules);
        assertArrayEquals(new String[]{"Find & Replace -> Find: a\nReplace with:b"}, rows(renamer));
    }

    /**
     * The same rule is saved as "one" and "two". Both confirm dialogs are opened before either is
     * accepted, and each must still delete its own set.
     */
    @Test
    public void deletingTwoSetsOneAfterTheOtherDeletesBoth() throws Exception {
        RenamerActivity renamer = openRenamer("a.txt");
        addRule(renamer, CONVERT_CASE, editor -> { });
        saveAs(renamer, "one");
        saveAs(renamer, "two");
        SavedRulesActivity savedRules = Robolectric.setupActivity(SavedRulesActivity.class);
        waitUntil(() -> rules(savedRules).getAdapter().getItemCount() == 2);
        rows(savedRules);
        androidx.appcompat.app.AlertDialog[] confirm = new androidx.appcompat.app.AlertDialog[2];
        // Counting down from 1 keeps confirm[i] matched to row i.
        for (int i = 1; i >= 0; i--) {
            rules(savedRules).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btn_delete).performClick();
            confirm[i] = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        }
        confirm[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rules(savedRules).getAdapter().getItemCount() == 1);
        confirm[1].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> savedRules.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void malformedRegexReplacementIsRefusedOnSave() throws Exception {
        RenamerActivity renamer = openRenamer("photo.txt");
        addRule(renamer, FIND_AND_REPLACE, editor -> {
            set(editor, R.id.txt_find, "photo");
            set(editor, R.id.txt_replace, "pic$");
            editor.findViewById(R.id.cb_regex).performClick();
            // This save runs inside fill, before addRule's own save. The regex check refuses
            // "pic$", so the editor stays open for the corrected text.
            shadowOf(editor).clickMenuItem(R.id.action_save);
            assertEquals("Regex error: Replace text has extra replacement group i.e $1,$2...", ShadowToast.getTextOfLatestToast());
            set(editor, R.id.txt_replace, "pic");
        });
        shadowOf(renamer).clickMenuItem(R.id.action_rename);
        assertArrayEquals(new String[]{"photo.txt -> pic.txt"}, rows(openPreview(renamer)));
    }

    /**
     * 2147483648 is one more than Integer.MAX_VALUE. It is refused as the start value and again as
     * the step.
     */
    @Test
    public void numberBeyondAnIntIsRefusedInTheEditor() {
        AddNumbersActivity editor = Robolectric.setupActivity(AddNumbersActivity.class);
        set(editor, R.id.start, "2147483648");
        set(editor, R.id.by, "1");
        set(editor, R.id.pos, "0");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals("Error: Invalid number", ShadowToast.getTextOfLatestToast());
        // Clears the last toast so the second assertion can only see the toast from the next save.
        ShadowToast.reset();
        set(editor, R.id.start, "1");
        set(editor, R.id.by, "2147483648");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals("Error: Invalid number", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the editor open.
        assertFalse(editor.isFinishing());
    }

    /**
     * A CustomTextActivity started with no intent extras must still open PreviewActivity.
     */
    @Test
    public void editorOpenedWithoutExtrasStillOpensItsPreview() throws Exception {
        CustomTextActivity editor = Robolectric.setupActivity(CustomTextActivity.class);
        set(editor, R.id.txt_cus, "x");
        set(editor, R.id.pos, "0");
        editor.findViewById(R.id.fab_preview).performClick();
        waitUntil(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        assertEquals(PreviewActivity.class.getName(), shadowOf(editor).peekNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * x.txt would become y.txt, which is already taken, so it counts as one failure. y.txt has no
     * "x" and is neither renamed nor counted. Both files keep their content.
     */
    @Test
    public void nameThatIsTakenIsLeftAloneAndReported() throws Exception {
        RenamerActivity renamer = openRenamer("x.txt", "y.txt");
        addRule(renamer, FIND_AND_REPLACE, editor -> {
            set(editor, R.id.txt_find, "x");
            set(editor, R.id.txt_replace, "y");
        });
        shadowOf(renamer).clickMenuItem(R.id.action_rename);
        PreviewActivity preview = openPreview(renamer);
        preview.findViewById(R.id.btn_action).performClick();
        waitUntil(preview::isFinishing);
        assertEquals("Renamed: 0, Failed: 1", ShadowToast.getTextOfLatestToast());
        assertEquals("x.txt", new String(Files.readAllBytes(new File(dir, "x.txt").toPath())));
        assertEquals("y.txt", new String(Files.readAllBytes(new File(dir, "y.txt").toPath())));
    }

    /**
     * Editing the first row reopens its editor in edit mode with Upper Case loaded. Saving Title
     * Case replaces that row instead of adding a third.
     */
    @Test
    public void editedRuleIsPutBackInItsPlace() throws Exception {
        RenamerActivity renamer = openRenamer("a.txt");
        addRule(renamer, CONVERT_CASE, editor -> { });
        addRule(renamer, CUSTOM_TEXT, editor -> {
            set(editor, R.id.txt_cus, "1");
            set(editor, R.id.pos, "0");
        });
        rules(renamer).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toEditor = shadowOf(renamer).peekNextStartedActivityForResult().intent;
        assertTrue(toEditor.getBooleanExtra("isEditMode", false));
        ConvertCaseActivity editor = Robolectric.buildActivity(ConvertCaseActivity.class, toEditor).setup().get();
        waitUntil(() -> ((android.widget.RadioButton) editor.findViewById(R.id.rd_upper)).isChecked());
        editor.findViewById(R.id.rd_title).performClick();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        returnResult(renamer, editor);
        waitUntil(() -> rows(renamer)[0].equals("Convert Case -> Convert To: Title Case"));
        assertEquals(2, rows(renamer).length);
    }

    /**
     * With an end of 3 the numbers cycle 01, 02, 03, 01, 02, 03 over six files. After the end is
     * cleared in the editor they run 01 to 06.
     */
    @Test
    public void resetCyclesTheNumbersUntilItIsClearedInTheEditor() throws Exception {
        RenamerActivity renamer = openRenamer("a.txt", "b.txt", "c.txt", "d.txt", "e.txt", "f.txt");
        addRule(renamer, ADD_NUMBERS, editor -> {
            set(editor, R.id.start, "1");
            set(editor, R.id.by, "1");
            set(editor, R.id.zero, "1");
            set(editor, R.id.end, "3");
            set(editor, R.id.pos, "0");
        });
        shadowOf(renamer).clickMenuItem(R.id.action_rename);
        assertArrayEquals(new String[]{"a.txt -> 01a.txt", "b.txt -> 02b.txt", "c.txt -> 03c.txt",
                "d.txt -> 01d.txt", "e.txt -> 02e.txt", "f.txt -> 03f.txt"}, rows(openPreview(renamer)));
        // Takes the first preview's intent off the queue, so the next peek finds the editor's
        // intent.
        shadowOf(renamer).getNextStartedActivityForResult();

        rules(renamer).findViewHolderForAdapterPosition(0).itemView.performClick();
        AddNumbersActivity editor = Robolectric.buildActivity(AddNumbersActivity.class,
                shadowOf(renamer).peekNextStartedActivityForResult().intent).setup().get();
        waitUntil(() -> "3".equals(((EditText) editor.findViewById(R.id.end)).getText().toString()));
        set(editor, R.id.end, "");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        returnResult(renamer, editor);
        // The row's text loses "Reset" once the cleared end has been saved.
        waitUntil(() -> !rows(renamer)[0].contains("Reset"));

        shadowOf(renamer).clickMenuItem(R.id.action_rename);
        PreviewActivity preview = openPreview(renamer);
        preview.findViewById(R.id.btn_action).performClick();
        waitUntil(preview::isFinishing);
        assertArrayEquals(new String[]{"01a.txt", "02b.txt", "03c.txt", "04d.txt", "05e.txt", "06f.txt"}, filesOnDisk());
    }
}
