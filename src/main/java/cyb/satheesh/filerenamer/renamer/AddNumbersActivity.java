/*
 * Edits one numbering rule for the batch renamer: a starting value, an increment or decrement
 * step, zero padding, an optional separator and reset value, an insert position and direction, and
 * whether the extension is included or the file name removed. In edit mode a Load thread fetches
 * the stored AddNumbers row by dbId and fills the form on the UI thread. A Save thread copies the
 * form into an AddNumbers entity and inserts or updates it. It then either returns the result to
 * the caller or opens PreviewActivity on a temporary row. After a preview, onActivityResult
 * deletes that row and, if the preview was accepted, saves the rule for real.
 */
package cyb.satheesh.filerenamer.renamer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;
import cyb.satheesh.filerenamer.renamerdb.AddNumbers;
import cyb.satheesh.filerenamer.renamerdb.RenamerDB;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.Log;

public class AddNumbersActivity extends AppCompatActivity {
    private final String TAG = "AddNumbers";

    private EditText startingValue;
    private EditText zero;
    private EditText by;
    private EditText pos;
    private EditText resetValue;
    private EditText txt_separator;
    private boolean isEditMode;
    /**
     * List position passed in by the caller in edit mode and handed back unchanged in the result
     * intent alongside the id.
     */
    private int position;
    /**
     * Row id of the rule being edited; -1 when the extra is missing.
     */
    private long dbId;
    private RadioButton rd_inc;
    private RadioButton rd_decr;
    /**
     * Launch extras, kept so they can be forwarded as they are to PreviewActivity.
     */
    private Bundle extras;
    private FloatingActionButton fab_preview;
    private CheckBox cb_includeExtension;
    private CheckBox cb_removeFilename;
    private CheckBox cb_rightToLeft;
    private ProgressBar progressBar;



    /**
     * Starting value, step and position are required. Padding and reset may be empty because Save
     * treats an empty padding as 0 and an empty reset as unset.
     */
    private boolean validate()
    {
        if (startingValue.getText().toString().isEmpty() || by.getText().toString().isEmpty()
        || pos.getText().toString().isEmpty())
        {
            Toast.makeText(AddNumbersActivity.this,"Some fields are empty",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Every number is parsed here, so Save never meets one that is not a whole int.
        try {
            Integer.parseInt(startingValue.getText().toString());
            Integer.parseInt(by.getText().toString());
            Integer.parseInt(pos.getText().toString());
            if (!zero.getText().toString().isEmpty()) Integer.parseInt(zero.getText().toString());
            if (!resetValue.getText().toString().isEmpty()) Integer.parseInt(resetValue.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(AddNumbersActivity.this, "Error: Invalid number", Toast.LENGTH_LONG).show();
            return false;
        }
        // Rejects a separator containing any of ? / < > | * : " { \ }; for example "-" passes but
        // "a/b" fails.
        if (txt_separator.getText().toString().matches(".*[?/<>|*:\"{\\\\}].*")) {
            Toast.makeText(AddNumbersActivity.this, "Delimiter contains Invalid Character", Toast.LENGTH_LONG).show();
            return false;
        }
        // A reset value, when given, must be at least 1, so "0" or "-3" is rejected.
        if (!resetValue.getText().toString().isEmpty()) {
            int reset = Integer.parseInt(resetValue.getText().toString());
            if (reset <= 0) {
                Toast.makeText(AddNumbersActivity.this, "Error: Reset Value should greater than 0", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one passed along with the preview intent in Save.
        if (requestCode == 1) {
            // The delete runs on its own thread to keep the database call off the UI thread. It
            // removes the row whose id comes back under the dbId key, the same key Save(true) used
            // to pass its temporary preview row.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (data != null) {
                        long dbId = data.getLongExtra("dbId", -1);
                        Log.d(TAG, "Deleted Preview Rule:" + RenamerDB.getInstance(AddNumbersActivity.this).addNumbersDao().deleteById(dbId));
                    }
                }
            }).start();
            // Accepting the preview saves the form again as a real rule: in edit mode this updates
            // the original row, otherwise it inserts a new one.
            if (resultCode == RESULT_OK) {
                new Save(false).start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window and to the views
        // inflated below.
        if (Util.isBlacktheme)
            setTheme(R.style.DarkBlue);
        else
            setTheme(R.style.WhiteBlue);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_renamer_add_numbers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Add Numbers");
        if (!Util.isPremium)
            AdsUtils.showAds(AddNumbersActivity.this, findViewById(R.id.adView));

        startingValue = findViewById(R.id.start);
        resetValue = findViewById(R.id.end);
        by = findViewById(R.id.by);
        pos = findViewById(R.id.pos);
        zero = findViewById(R.id.zero);
        txt_separator = findViewById(R.id.deli);
        rd_inc = findViewById(R.id.rd_incr);
        rd_decr = findViewById(R.id.rd_decr);
        cb_rightToLeft = findViewById(R.id.cb_rightToLeft);
        cb_includeExtension = findViewById(R.id.cb_include_extension);
        cb_removeFilename = findViewById(R.id.cb_remove_filename);
        fab_preview = findViewById(R.id.fab_preview);
        progressBar = findViewById(R.id.progress_bar);
        extras = getIntent().getExtras();
        // Without isEditMode the form stays blank and a save inserts a new rule.
        if (extras != null) {
            if (extras.getBoolean("isEditMode", false)) {
                isEditMode = true;
                position = extras.getInt("position", -1);
                dbId = extras.getLong("dbId", -1);
                // The progress bar stays visible until Load has filled the form.
                progressBar.setVisibility(View.VISIBLE);
                new Load().start();

            }
        }
        fab_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validate())
                    return;
                progressBar.setVisibility(View.VISIBLE);
                new Save(true).start();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rules_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Reads the rule off the UI thread, then posts the form update back to it, since views may
     * only be changed on the UI thread.
     */
    private class Load extends Thread {
        @Override
        public void run() {
            super.run();
            final AddNumbers addNumbers = RenamerDB.getInstance(AddNumbersActivity.this).addNumbersDao().getById(dbId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startingValue.setText(String.valueOf(addNumbers.startingValue));
                    if (addNumbers.isIncrement) {
                        rd_inc.setChecked(true);
                    } else
                        rd_decr.setChecked(true);

                    by.setText(String.valueOf(addNumbers.stepBy));
                    zero.setText(String.valueOf(addNumbers.padNZeros));
                    if (addNumbers.separator != null)
                        txt_separator.setText(addNumbers.separator);
                    else
                        txt_separator.setText("");
                    // Reset is filled only when it was stored, so an unset reset stays empty in
                    // the form and a later save leaves it unset.
                    if (addNumbers.isResetSet)
                        resetValue.setText(String.valueOf(addNumbers.reset));
                    pos.setText(String.valueOf(addNumbers.startPosition));
                    // The entity stores direction as isLeftToRight, so the right-to-left box shows
                    // its inverse.
                    cb_rightToLeft.setChecked(!addNumbers.isLeftToRight);
                    cb_includeExtension.setChecked(addNumbers.includeExtension);
                    cb_removeFilename.setChecked(addNumbers.removeFilename);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Runs the insert or update off the UI thread; isItPreview decides whether the saved row feeds
     * PreviewActivity or is returned to the caller.
     */
    private class Save extends Thread {
        private boolean isItPreview;

        Save(boolean isItPreview) {
            this.isItPreview = isItPreview;
        }

        @Override
        public void run() {
            super.run();
            RenamerDB renamerDB = RenamerDB.getInstance(AddNumbersActivity.this);
            AddNumbers addNumberDB;
            // Only a real save in edit mode starts from the stored row and updates it. A preview
            // always writes a fresh row, so the rule being edited stays unchanged until the
            // preview is accepted.
            if (isEditMode&&!isItPreview)
                addNumberDB = renamerDB.addNumbersDao().getById(dbId);
            else {
                addNumberDB = new AddNumbers();
            }
            addNumberDB.startingValue = Integer.parseInt(startingValue.getText().toString());
            addNumberDB.isIncrement = rd_inc.isChecked();
            addNumberDB.stepBy = Integer.parseInt(by.getText().toString());
            addNumberDB.padNZeros = zero.getText().toString().isEmpty() ? 0 : Integer.parseInt(zero.getText().toString());
            if (!txt_separator.getText().toString().isEmpty())
                addNumberDB.separator = txt_separator.getText().toString();
            else
                addNumberDB.separator = null;
            if (!resetValue.getText().toString().isEmpty()) {
                addNumberDB.reset = Integer.parseInt(resetValue.getText().toString());
                addNumberDB.isResetSet = true;
            } else
                addNumberDB.isResetSet = false;
            addNumberDB.startPosition = Integer.parseInt(pos.getText().toString());
            addNumberDB.isLeftToRight = !cb_rightToLeft.isChecked();
            addNumberDB.includeExtension = cb_includeExtension.isChecked();
            addNumberDB.removeFilename = cb_removeFilename.isChecked();
            // Both insert and update results are checked with id > 0. On failure only a log line
            // is written, and the progress bar stays shown.
            final long id;
            if (isEditMode&&!isItPreview)
                id = renamerDB.addNumbersDao().update(addNumberDB);
            else
                id = renamerDB.addNumbersDao().insert(addNumberDB);
            if (id > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (isItPreview) {
                            Intent intent = new Intent(AddNumbersActivity.this, PreviewActivity.class);
                            // The launch extras go along, plus toolNo 1 and the temporary row's
                            // id. The 1 passed last matches the request code onActivityResult
                            // handles.
                            if (extras != null)
                                intent.putExtras(extras);
                            intent.putExtra("toolNo", RenamerUtils.TOOL_ADD_NUMBERS);
                            intent.putExtra("dbId", id);
                            intent.putExtra("isItPreviewMode",true);
                            AdsUtils.showInterstitialAd(AddNumbersActivity.this,intent,1);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("toolNo", RenamerUtils.TOOL_ADD_NUMBERS);
                            // In edit mode the caller gets the original dbId and list position
                            // back rather than the update call's return value; for a new rule the
                            // inserted row id is returned.
                            if (isEditMode) {
                                intent.putExtra("id", dbId);
                                intent.putExtra("position", position);
                            } else
                                intent.putExtra("id", id);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            } else {
                Log.e(TAG, "DB Not Updated/Inserted");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up navigation closes without setting a result, so unsaved changes are dropped.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                // A failed validation still returns true, so the menu event counts as handled.
                if (!validate())
                    return true;
                progressBar.setVisibility(View.VISIBLE);
                new Save(false).start();
                return true;
            default:
                return false;

        }

    }
}
