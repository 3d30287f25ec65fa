/*
 * Collects the inputs for inserting custom text into file names: the text, a position, and a
 * right-to-left checkbox whose inverse is sent and stored as "from starting". A saved
 * configuration is loaded by calling setArguments before the view is built, because onCreateView
 * reads the fields it sets. The list under the text box offers date and time strings taken from
 * the clock when the view is created, and tapping one appends it to the text. preview checks the
 * inputs and passes them to the Preview activity as mode 2. save stores them in the database under
 * a name typed into a dialog.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cyb.satheesh.filerenamer.database.DatabaseHelper;
import cyb.satheesh.filerenamer.utils.AdsUtils;

public class Renamer_CustomText extends Fragment {

    private EditText cus_txt;
    private EditText pos;
    private ListView list;
    private CheckBox cb_rightToLeft;
    /**
     * Kept as a field so the click handler can look up the tapped entry by its list position.
     */
    private String[] items;

    /**
     * Set only by setArguments, and tells onCreateView to fill the inputs from the saved values
     * below.
     */
    private boolean loadFromSaved = false;
    /**
     * A value of -1 means no position was given, so the position field is left empty.
     */
    private int positionValue;
    private String customTextValue;
    private boolean fromStarting;

    public static Renamer_CustomText newInstance() {
        Renamer_CustomText fragment = new Renamer_CustomText();
        return fragment;
    }

    public Renamer_CustomText() {
    }

    /**
     * Overloads Fragment.setArguments with an Intent instead of a Bundle and returns this for
     * chaining, as in newInstance().setArguments(intent). A null intent leaves every field at its
     * default, so the view starts blank. fromStarting becomes true only when the int extra
     * "pstart" is exactly 1, and any other value loads the checkbox as checked.
     */
    public Renamer_CustomText setArguments(Intent intent) {
        if (intent != null) {
            loadFromSaved = true;
            positionValue = intent.getIntExtra("pos", -1);
            customTextValue = intent.getStringExtra("cs");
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
        View v = inflater.inflate(R.layout.fragment_renamer_custom_text, container, false);

        cus_txt = (EditText) v.findViewById(R.id.txt_cus);
        pos = (EditText) v.findViewById(R.id.pos);
        cb_rightToLeft = (CheckBox) v.findViewById(R.id.cb_rightToLeft);

        // The checkbox is set as the inverse of fromStarting, which matches preview and save,
        // since both send or store the inverse of the checkbox.
        if (loadFromSaved) {
            if (positionValue != -1)
                pos.setText("" + positionValue);
            if (customTextValue != null)
                cus_txt.setText(customTextValue);
            if (fromStarting)
                cb_rightToLeft.setChecked(false);
            else
                cb_rightToLeft.setChecked(true);
        }

        list = v.findViewById(R.id.list);

        String[] mon = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN",
                "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // MONTH is zero-based, so it indexes mon directly: March gives 2, which selects "MAR".
        String month_name = mon[calendar.get(java.util.Calendar.MONTH)];
        // Adds one to turn the zero-based month into 1 to 12, and pads values below 10 with a
        // leading zero, so March gives "03".
        String month_num = ((calendar.get(java.util.Calendar.MONTH) + 1) <= 9 ? "0" : "")
                + (calendar.get(java.util.Calendar.MONTH) + 1);
        // Days below 10 get a leading zero, so the 7th becomes "07".
        String date = ((calendar.get(java.util.Calendar.DATE) <= 9 ? "0" : "")
                + calendar.get(java.util.Calendar.DATE));
        String year = "" + calendar.get(java.util.Calendar.YEAR);
        // HOUR runs from 0 to 11, and 0 is shown as 12 for the 12-hour form. AM_PM is 0 for AM and
        // 1 for PM, which the AM/PM entry below relies on.
        int hh = calendar.get(java.util.Calendar.HOUR);
        hh = hh == 0 ? 12 : hh;
        int am_pm = calendar.get(java.util.Calendar.AM_PM);
        // HOUR_OF_DAY runs from 0 to 23 and feeds the 24-hour entry. For example, 2:30 PM gives
        // "14-30".
        int HH = calendar.get(java.util.Calendar.HOUR_OF_DAY);
        // The minute is not padded, so 9:05 shows its minute as 5.
        int mm = calendar.get(java.util.Calendar.MINUTE);

        // Every entry must end with " : label", because the click handler cuts at the last colon.
        // The time entries use "-", since a colon fails the file name check. For example,
        // "9-5 PM : Hour Minute AM/PM" inserts "9-5 PM".
        items = new String[] {
                date + "-" + month_num + "-" + year + " : dd-mm-yyyy",
                month_num + "-" + date + "-" + year + " : mm-dd-yyyy",
                year + month_num + date + " : yyyymmdd",
                year + date + month_num + " : yyyyddmm",
                month_name + year + " : MMyy",
                (hh + "-" + mm + " " + (am_pm == 0 ? "AM" : "PM") + " : Hour Minute AM/PM"),
                (HH + "-" + mm + " : Hour Minute")};


        // The list shows each full entry, label included. Only the click handler strips the label.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, items);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is appended to whatever is already typed, with one space
                // between them, and an empty field takes the entry alone. For example, "Report"
                // followed by a tap on "14-30 : Hour Minute" gives "Report 14-30".
                String joinText = cus_txt.getText().toString();
                String selItem = items[position];
                // Strip the trailing " : format" label from the list entry
                String modifiedSelItem = selItem.substring(0, selItem.lastIndexOf(":") - 1);
                if (!joinText.isEmpty())
                    joinText += " " + modifiedSelItem;
                else
                    joinText = modifiedSelItem;

                cus_txt.setText(joinText);
            }
        });

        // Ads load into the adView frame only when Util.isPremium is false.
        if (!Util.isPremium) {
            FrameLayout adSlot = (FrameLayout) v.findViewById(R.id.adView);
            AdsUtils.showAds(getActivity(), adSlot);
        }

        return v;
    }

    /**
     * Both fields must be non-empty and the text must pass the character check before Preview
     * starts. Each failure shows a toast and starts nothing. Integer.parseInt throws
     * NumberFormatException if the position text is not a valid int.
     */
    public void preview(String[] selected_files, boolean isWholeFolder,
                        boolean isItFiles, String save_location) {
        if (cus_txt.getText().toString().isEmpty() ||
                pos.getText().toString().isEmpty()) {

            Toast.makeText(getActivity(), "Some fields are empty", Toast.LENGTH_SHORT).show();
        } else if (cus_txt.getText().toString().matches(".*[?/<>|*:\"{\\\\}].*")) {
            // Characters not allowed in file names
            Toast.makeText(getActivity(), "Contains Invalid Character", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(getActivity(), Preview.class);
            // Mode 2 identifies this renamer to Preview and is the same mode value that save
            // records in savedconfig.
            intent.putExtra("mode", 2);
            intent.putExtra("cs", cus_txt.getText().toString());
            intent.putExtra("pos", Integer.parseInt(pos.getText().toString()));
            // pstart is true when the right-to-left box is unchecked.
            intent.putExtra("pstart", !cb_rightToLeft.isChecked());
            intent.putExtra("isWholeFolder", isWholeFolder);
            intent.putExtra("files", selected_files);
            intent.putExtra("isItFiles", isItFiles);
            intent.putExtra("save_location", save_location);
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Opens the writable database when called, before the dialog appears. It then shows a dialog
     * with one Save button, and an EditText in the dialog supplies the configuration name. Nothing
     * is written until Save is tapped.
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
                        // The savedconfig row holds the name and mode. It points to the detail row
                        // through table_id, which is added once that row exists.
                        ContentValues topValues = new ContentValues();
                        topValues.put("name", editText.getText().toString());
                        topValues.put("mode", 2);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("customtext", cus_txt.getText().toString());
                        contentValues.put("insert_at", pos.getText().toString());
                        contentValues.put("from_starting", !cb_rightToLeft.isChecked());
                        // The detail row is written first because its row id becomes table_id in
                        // savedconfig. insert returns -1 on failure, and in that case no
                        // savedconfig row is added and no toast appears. The position is stored as
                        // the raw text of the field.
                        long row_id = db.insert("addnumbers", "id", contentValues);

                        if(row_id > -1) {
                            topValues.put("table_id", row_id);
                            long insert_status = db.insert("savedconfig", "id", topValues);

                            // The toast appears only when both inserts succeed. If the second
                            // insert fails, the detail row remains without a savedconfig entry.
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
