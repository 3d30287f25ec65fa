/*
 * Lets the user create or edit a find-and-replace rename rule stored through RenamerDB's
 * findAndReplaceDao. onCreate wires up the views and, when the launching intent says isEditMode,
 * starts Load to fill them from the stored row. Both the preview button and the save menu item
 * must pass validate before Save runs on a background thread. A preview inserts a temporary row
 * and opens PreviewActivity with request code 1. onActivityResult deletes that row and, if the
 * preview returned RESULT_OK, saves the rule for real, which hands toolNo 3 and the rule id back
 * to the caller.
 */
package cyb.satheesh.filerenamer.renamer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;
import cyb.satheesh.filerenamer.renamerdb.FindAndReplace;
import cyb.satheesh.filerenamer.renamerdb.RenamerDB;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.Log;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FindAndReplaceActivity extends AppCompatActivity {
    private EditText find, replace;
    private CheckBox cb_regex, cb_ignorecase, cb_includeExtension;
    private FloatingActionButton fab_preview;
    private ProgressBar progressBar;
    /**
     * Set only in onCreate from the intent; it decides whether a final save updates the stored row
     * or inserts a new one, and which id is returned.
     */
    private boolean isEditMode;
    /**
     * Kept so a preview can forward everything the caller sent on to PreviewActivity.
     */
    private Bundle extras;
    /**
     * Both default to -1 when the intent lacks them; dbId keys the stored row for Load and update,
     * and position is only handed back unchanged to the caller.
     */
    private int position;
    private long dbId;
    private final static String TAG = "FindAndReplace";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views pick it up.
        if (Util.isBlacktheme) {
            setTheme(R.style.DarkBlue);
        } else {
            setTheme(R.style.WhiteBlue);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_renamer_find_replace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Find & Replace");

        if(!Util.isPremium)
            AdsUtils.showAds(this,findViewById(R.id.adView));

        find = findViewById(R.id.txt_find);
        replace = findViewById(R.id.txt_replace);
        cb_regex = findViewById(R.id.cb_regex);
        cb_ignorecase = findViewById(R.id.cb_ignorecase);
        cb_includeExtension = findViewById(R.id.cb_include_extension);
        fab_preview = findViewById(R.id.fab_preview);
        progressBar = findViewById(R.id.progress_bar);

//        check if the rule is edit mode
        extras = getIntent().getExtras();
        fab_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!validate())
                    return;
                progressBar.setVisibility(View.VISIBLE);
                new Save(true).start();
            }
        });
        // Regex and ignore-case are kept mutually exclusive; unchecking the other box fires its
        // listener with isChecked false, which does nothing, so the two listeners never loop.
        cb_regex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked && cb_ignorecase.isChecked())
                    cb_ignorecase.setChecked(false);
            }
        });
        cb_ignorecase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked && cb_regex.isChecked())
                    cb_regex.setChecked(false);
            }
        });
        // Edit mode shows the progress bar until Load has copied the stored row into the fields.
        if (extras != null && extras.getBoolean("isEditMode", false)) {
            isEditMode = true;
            position = extras.getInt("position", -1);
            dbId = extras.getLong("dbId", -1);
            progressBar.setVisibility(View.VISIBLE);
            new Load().start();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one passed to showInterstitialAd along with the preview intent.
        if (requestCode == 1) {
            // The delete runs off the main thread like every other database call here; the
            // returned dbId is the temporary preview row, or -1 if absent.
            new Thread(new Runnable() {
                @Override
                public void run() {
//                 to delete the rule created for preview
                    if (data != null) {
                        long id = data.getLongExtra("dbId", -1);
                        Log.d(TAG, "Deleted Preview Rule:" + RenamerDB.getInstance(FindAndReplaceActivity.this).findAndReplaceDao().deleteById(id));
                    }
                }
            }).start();
            // An accepted preview saves straight away without validating again, since validate
            // already passed before the preview started.
            if (resultCode == RESULT_OK)
                new Save(false).start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_rules_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
//                Save this rule
                if(!validate())
                    return true;
                progressBar.setVisibility(View.VISIBLE);
                new Save(false).start();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }

    private boolean validate() {
        if (find.getText().toString().isEmpty()) {
            Toast.makeText(this, "Some fields are empty", Toast.LENGTH_SHORT).show();
            return false;
        }
        String find=this.find.getText().toString();
        String replace=this.replace.getText().toString();
//        validate replace
        if(replace.matches(".*[?/<>|*:\"{\\\\}].*")){
            Toast.makeText(this, "Contains Invalid Character", Toast.LENGTH_LONG).show();
            return false;
        }
//        validate if it regex
        if (cb_regex.isChecked()){
            try {
                Pattern.compile(find);
            } catch (PatternSyntaxException e){
                Toast.makeText(this, "Invalid Regex pattern", Toast.LENGTH_LONG).show();
                return false;
            }
            // A trial replace on the pattern's own text catches group references the pattern
            // lacks: with find "(x)" and replace "$2", the pattern matches "x" and asking for
            // group 2 throws, and so does a malformed reference such as a trailing "$".
            try {
                find.replaceAll(find,replace);
            } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                Toast.makeText(this, "Regex error: Replace text has extra replacement group i.e $1,$2...", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Writes the current form to the database off the main thread, then either opens the preview
     * or returns the result, depending on isItPreview.
     */
    private class Save extends Thread {
        private boolean isItPreview;

        Save(boolean isItPreview) {
            this.isItPreview = isItPreview;
        }

        @Override
        public void run() {
            super.run();
            RenamerDB db = RenamerDB.getInstance(FindAndReplaceActivity.this);
            FindAndReplace row;
            // Only a final save in edit mode reuses the stored row, so its key stays the same on
            // update; a preview always inserts a fresh row and leaves the stored rule untouched.
            if (isEditMode && !isItPreview)
                row = db.findAndReplaceDao().getById(dbId);
            else
                row = new FindAndReplace();
            row.findText = find.getText().toString();
            row.replaceText = replace.getText().toString();
            row.isRegex = cb_regex.isChecked();
            row.ignoreCase = cb_ignorecase.isChecked();
            row.includeExtension = cb_includeExtension.isChecked();
            long id;
            if (isEditMode && !isItPreview) {
                id = db.findAndReplaceDao().update(row);
            } else {
                id = db.findAndReplaceDao().insert(row);
            }
            // A result of zero or less stops here, so no preview opens and no result is set.
            if (id <= 0)
                return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (isItPreview) {
                        Intent intent = new Intent(FindAndReplaceActivity.this, PreviewActivity.class);
                        // The caller's extras go in first so the following putExtra calls replace
                        // any dbId they carry with the preview row's id.
                        if (extras != null)
                            intent.putExtras(extras);
                        intent.putExtra("toolNo", RenamerUtils.TOOL_FIND_AND_REPLACE);
                        intent.putExtra("dbId", id);
                        intent.putExtra("isItPreviewMode",true);
                        AdsUtils.showInterstitialAd(FindAndReplaceActivity.this,intent,1);
                    } else {
                        final Intent intent = new Intent();
                        intent.putExtra("toolNo", RenamerUtils.TOOL_FIND_AND_REPLACE);
                        // A new rule returns the id from insert; an edited rule returns its stored
                        // dbId plus its list position.
                        if (!isEditMode) {
                            intent.putExtra("id", id);
                        } else {
                            intent.putExtra("id", dbId);
                            intent.putExtra("position", position);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Reads the row for dbId on a background thread and then fills the widgets on the UI thread.
     */
    private class Load extends Thread {
        @Override
        public void run() {
            super.run();
            FindAndReplace findAndReplace = RenamerDB.getInstance(FindAndReplaceActivity.this).findAndReplaceDao().getById(dbId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    find.setText(findAndReplace.findText);
                    replace.setText(findAndReplace.replaceText);
                    cb_regex.setChecked(findAndReplace.isRegex);
                    cb_ignorecase.setChecked(findAndReplace.ignoreCase);
                    cb_includeExtension.setChecked(findAndReplace.includeExtension);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

}
