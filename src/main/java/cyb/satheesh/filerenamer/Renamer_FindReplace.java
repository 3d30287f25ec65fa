/*
 * Gathers a find string, a replacement, and regex and ignore-case options, then passes them to the
 * Preview activity as mode 3. setArguments, called before the view is created, fills the find,
 * replace and regex inputs from a saved configuration. preview requires the find text, checks the
 * replacement against the file name character set, and, when regex is on, checks that the find
 * text compiles. save writes find, replace and the regex flag to the findreplace table and links
 * that row to a named savedconfig entry.
 */
package cyb.satheesh.filerenamer;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cyb.satheesh.filerenamer.database.DatabaseHelper;
import cyb.satheesh.filerenamer.utils.AdsUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Renamer_FindReplace extends Fragment {

    private EditText find;
    private EditText replace;
    private CheckBox cb_regex;
    private CheckBox cb_ignorecase;

    /**
     * Set only by setArguments, and tells onCreateView to fill the inputs from the saved values.
     */
    private boolean loadFromSaved = false;
    private String findValue = null;
    private String replaceValue = null;
    /**
     * Becomes true only when the int extra "isRegex" is exactly 1.
     */
    private boolean isRegex;



    public static Renamer_FindReplace newInstance() {
        Renamer_FindReplace fragment = new Renamer_FindReplace();
        return fragment;
    }

    public Renamer_FindReplace() {

    }

    /**
     * Takes an Intent instead of a Bundle and returns this for chaining. A null intent leaves
     * every field at its default, so the view starts blank. Missing string extras stay null, and
     * onCreateView then leaves those fields untouched.
     */
    public Renamer_FindReplace setArguments(Intent intent) {
        if(intent != null) {
            loadFromSaved = true;
            findValue = intent.getStringExtra("find");
            replaceValue = intent.getStringExtra("replace");
            if(intent.getIntExtra("isRegex", 0) == 1)
                isRegex = true;
        }
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_renamer_find_replace, container, false);

        find = (EditText) v.findViewById(R.id.txt_find);
        replace = (EditText) v.findViewById(R.id.txt_replace);
        cb_regex = (CheckBox) v.findViewById(R.id.cb_regex);
        cb_ignorecase = (CheckBox) v.findViewById(R.id.cb_ignorecase);

        // Only the find, replace and regex inputs are filled, so the ignore-case box keeps its
        // layout state.
        if (loadFromSaved) {
            if (findValue != null)
                find.setText(findValue);
            if (replaceValue != null)
                replace.setText(replaceValue);
            cb_regex.setChecked(isRegex);
        }

        if (!Util.isPremium) {
            FrameLayout adSlot = (FrameLayout) v.findViewById(R.id.adView);
            AdsUtils.showAds(getActivity(), adSlot);
        }

        return v;
    }

    public void preview(String[] selected_files, boolean isWholeFolder,
                        boolean isItFiles, String save_location) {
        // Only the find field is required, so an empty replacement passes on to Preview.
        if (find.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Some fields are empty", Toast.LENGTH_SHORT).show();
        } else {
            // Only the replacement goes through the character check below, so the find text may
            // contain characters such as * or |.
            String search = find.getText().toString();
            String replacement = replace.getText().toString();
            // Characters not allowed in file names
            if (replacement.matches(".*[?/<>|*:\"{\\\\}].*")) {
                Toast.makeText(getActivity(), "Contains Invalid Character", Toast.LENGTH_LONG).show();
            } else {
                // The pattern is compiled only to validate it, and the result is discarded. An
                // invalid pattern shows a toast and returns before the intent is built. With regex
                // off, no pattern check is made.
                if (cb_regex.isChecked()) {
                    try {
                        Pattern.compile(search);
                    } catch (PatternSyntaxException pex) {
                        Toast.makeText(getActivity(), "Invalid Regex pattern", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                Intent intent = new Intent(getActivity(), Preview.class);
                // Mode 3 identifies this renamer to Preview and matches the mode that save records
                // in savedconfig.
                intent.putExtra("mode", 3);
                intent.putExtra("find", search);
                intent.putExtra("replace", replacement);
                intent.putExtra("isRegex", cb_regex.isChecked());
                intent.putExtra("ignoreCase", cb_ignorecase.isChecked());
                intent.putExtra("files", selected_files);
                intent.putExtra("isWholeFolder", isWholeFolder);
                intent.putExtra("isItFiles", isItFiles);
                intent.putExtra("save_location", save_location);
                startActivityForResult(intent, 12);
            }
        }
    }

    /**
     * Opens the writable database at once and shows a dialog whose EditText supplies the name.
     * Nothing is written until Save is tapped.
     */
    public void save() {
        SQLiteDatabase db = new DatabaseHelper(getContext()).getWritableDatabase();

        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setTitle("Enter a name to save:");

        final EditText editText = new EditText(getContext());

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Save",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues topValues = new ContentValues();
                        topValues.put("name", editText.getText().toString());
                        topValues.put("mode", 3);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("find", find.getText().toString());
                        contentValues.put("replace", replace.getText().toString());
                        contentValues.put("is_regex", cb_regex.isChecked());
                        // The detail row is written first because its row id becomes table_id in
                        // savedconfig. A -1 result skips the savedconfig insert and the toast.
                        long row_id = db.insert("findreplace", "id", contentValues);

                        if(row_id > -1) {
                            topValues.put("table_id", row_id);
                            long insert_status = db.insert("savedconfig", "id", topValues);

                            // The toast appears only when both inserts succeed.
                            if(insert_status > -1)
                                Toast.makeText(getContext(), "Saved successfully.", Toast.LENGTH_SHORT)
                                        .show();;
                        }
                    }
                });

        dialog.setView(editText);

        dialog.show();
    }

}
