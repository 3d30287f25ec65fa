/*
 * Takes a count of characters to remove, a position, and a right-to-left checkbox, then passes
 * them to the Preview activity as mode 4. setArguments, called before the view is built, fills
 * these inputs from a saved configuration. preview requires both numbers to be present and to pass
 * RenamerUtils.isNumeric before it parses them into the intent. save writes the three values to
 * the addnumbers table and links that row to a named savedconfig entry.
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
import cyb.satheesh.filerenamer.renamer.RenamerUtils;
import cyb.satheesh.filerenamer.utils.AdsUtils;

public class Renamer_RemoveChar extends Fragment {

    private EditText nchars;
    private EditText pos;
    private CheckBox cb_rightToLeft;

    /**
     * Set only by setArguments, and tells onCreateView to fill the inputs from the saved values
     * below.
     */
    private boolean loadFromSaved = false;
    /**
     * A value of -1, like positionValue, means the value was absent, so its field is left empty.
     */
    private int noOfChars;
    private int positionValue;
    private boolean fromStarting;

    public static Renamer_RemoveChar newInstance() {
        Renamer_RemoveChar fragment = new Renamer_RemoveChar();
        return fragment;
    }

    public Renamer_RemoveChar() {

    }

    /**
     * Takes an Intent instead of a Bundle and returns this for chaining. A null intent leaves the
     * defaults, so the view starts blank. fromStarting becomes true only when the int extra
     * "pstart" is exactly 1, and otherwise the checkbox loads checked.
     */
    public Renamer_RemoveChar setArguments(Intent intent) {
        if (intent != null) {
            loadFromSaved = true;
            noOfChars = intent.getIntExtra("nchars", -1);
            positionValue = intent.getIntExtra("pos", -1);
            if (intent.getIntExtra("pstart", 0) == 1)
                fromStarting = true;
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
        View v = inflater.inflate(R.layout.fragment_renamer_remove_char, container, false);

        nchars = (EditText) v.findViewById(R.id.nchars);
        pos = (EditText) v.findViewById(R.id.pos);
        cb_rightToLeft = (CheckBox) v.findViewById(R.id.cb_rightToLeft);

        if (loadFromSaved) {
            if (positionValue != -1)
                pos.setText("" + positionValue);
            if (noOfChars != -1)
                nchars.setText("" + noOfChars);
            // The checkbox is set as the inverse of fromStarting, to match the inverse that
            // preview sends and save stores.
            if (fromStarting)
                cb_rightToLeft.setChecked(false);
            else
                cb_rightToLeft.setChecked(true);
        }

        if (!Util.isPremium) {
            FrameLayout adSlot = (FrameLayout) v.findViewById(R.id.adView);
            AdsUtils.showAds(getActivity(), adSlot);
        }

        return v;
    }

    public void preview(String[] selected_files, boolean isWholeFolder,
                        boolean isItFiles, String save_location) {
        // The empty check runs before the numeric checks so each problem gets its own message. The
        // count is checked before the position, so only the first invalid field is reported.
        if (nchars.getText().toString().isEmpty() ||
                pos.getText().toString().isEmpty()) {

            Toast.makeText(getActivity(), "Some fields are empty!", Toast.LENGTH_SHORT).show();
        } else {
            if (!RenamerUtils.isNumeric(nchars.getText().toString())) {
                Toast.makeText(getActivity(), "Remove Count value is invalid!.",
                        Toast.LENGTH_SHORT).show();
            } else if (!RenamerUtils.isNumeric(pos.getText().toString())) {
                Toast.makeText(getActivity(), "Position value is invalid!.",
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), Preview.class);
                intent.putExtra("mode", 4);
                intent.putExtra("isWholeFolder", isWholeFolder);
                intent.putExtra("isItFiles", isItFiles);
                // Both values are parsed only after passing isNumeric.
                intent.putExtra("nchars", Integer.parseInt(nchars.getText().toString()));
                intent.putExtra("pos", Integer.parseInt(pos.getText().toString()));
                // pstart is true when the right-to-left box is unchecked.
                intent.putExtra("pstart", !cb_rightToLeft.isChecked());
                intent.putExtra("save_location", save_location);
                intent.putExtra("files", selected_files);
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
                        topValues.put("mode", 4);

                        ContentValues contentValues = new ContentValues();
                        // The count and position are stored as the raw text of their fields, not
                        // as parsed numbers.
                        contentValues.put("no_of_char", nchars.getText().toString());
                        contentValues.put("insert_at", pos.getText().toString());
                        contentValues.put("from_starting", !cb_rightToLeft.isChecked());
                        // The detail row is written first because its row id becomes table_id in
                        // savedconfig. A -1 result skips the savedconfig insert and the toast.
                        long row_id = db.insert("addnumbers", "id", contentValues);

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
