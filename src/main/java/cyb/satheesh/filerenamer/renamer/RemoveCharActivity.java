/*
 * Lets the user create or edit a rename rule that removes nChar characters from a start position,
 * stored through RenamerDB's removeCharDao. Load fills the fields in edit mode, and validate gates
 * both the preview button and the save menu item. Save then writes on a background thread. A
 * preview inserts a temporary row that onActivityResult deletes once PreviewActivity returns,
 * saving the rule for real when the result is RESULT_OK. A final save sends toolNo 4 and the rule
 * id back to the caller and closes the screen.
 */
package cyb.satheesh.filerenamer.renamer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;
import cyb.satheesh.filerenamer.renamerdb.RemoveChar;
import cyb.satheesh.filerenamer.renamerdb.RenamerDB;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.Log;

public class RemoveCharActivity extends AppCompatActivity {
    private EditText nchars, pos;
    private CheckBox cb_rightToLeft, cb_includeExtension;
    private FloatingActionButton fab_preview;
    private ProgressBar progressBar;
    /**
     * True only when the intent's isEditMode extra is set; it switches Save from insert to update
     * of the row at dbId.
     */
    private boolean isEditMode;
    /**
     * Held so a preview can pass the caller's extras through to PreviewActivity.
     */
    private Bundle extras;
    /**
     * Both default to -1 when missing; position is returned untouched to the caller with an edited
     * rule.
     */
    private int position;
    private long dbId;
    private static final String TAG = "RemoveCharActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate inflates anything.
        if (Util.isBlacktheme) {
            setTheme(R.style.DarkBlue);
        } else {
            setTheme(R.style.WhiteBlue);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_renamer_remove_char);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Remove Character");

        if(!Util.isPremium)
            AdsUtils.showAds(this,findViewById(R.id.adView));

        nchars = findViewById(R.id.nchars);
        pos = findViewById(R.id.pos);
        cb_rightToLeft = findViewById(R.id.cb_rightToLeft);
        cb_includeExtension = findViewById(R.id.cb_include_extension);
        fab_preview = findViewById(R.id.fab_preview);
        progressBar = findViewById(R.id.progress_bar);

        fab_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validate())
                    return;
                progressBar.setVisibility(View.VISIBLE);
                new Save(true).start();
            }
        });
//        check if the rule is edit mode
        extras = getIntent().getExtras();
        // In edit mode the progress bar stays visible until Load has put the stored values into
        // the fields.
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
        // Request code 1 matches the one given to showInterstitialAd with the preview intent.
        if (requestCode == 1) {
            // The temporary preview row is deleted on its own thread; its id comes back as dbId,
            // or -1 if missing.
            new Thread(new Runnable() {
                @Override
                public void run() {
//                 to delete the rule created for preview
                    if (data != null) {
                        long id = data.getLongExtra("dbId", -1);
                        Log.d(TAG, "Deleted Preview Rule:" + RenamerDB.getInstance(RemoveCharActivity.this).removeCharDao().deleteById(id));
                    }
                }
            }).start();
            // An accepted preview saves without validating again, because validation already
            // passed before the preview.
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
                if (!validate())
                    return true;
                progressBar.setVisibility(View.VISIBLE);
                new Save(false).start();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    private boolean validate() {
        // Only emptiness is checked; Save relies on both fields holding text before it parses
        // them.
        if (nchars.getText().toString().isEmpty() || pos.getText().toString().isEmpty()) {
            Toast.makeText(this, "Some fields are empty!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds a RemoveChar row from the form on a background thread, then opens the preview or
     * returns the result on the UI thread.
     */
    private class Save extends Thread {
        private boolean isItPreview;

        Save(boolean isItPreview) {
            this.isItPreview = isItPreview;
        }

        @Override
        public void run() {
            super.run();
            RenamerDB db = RenamerDB.getInstance(RemoveCharActivity.this);
            RemoveChar row;
            // A final save in edit mode loads the stored row so update keeps its key; a preview
            // always inserts a new row, leaving the stored rule as it was.
            if (isEditMode && !isItPreview)
                row = db.removeCharDao().getById(dbId);
            else
                row = new RemoveChar();
            // Both counts are read straight from the text fields, so "3" and "0" give nChar 3 and
            // startPosition 0.
            row.nChar = Integer.parseInt(nchars.getText().toString());
            row.startPosition = Integer.parseInt(pos.getText().toString());
            // The checkbox asks for right-to-left while the row stores left-to-right, so the value
            // is inverted here and inverted back in Load.
            row.isLeftToRight = !cb_rightToLeft.isChecked();
            row.includeExtension = cb_includeExtension.isChecked();

            long id;
            if (isEditMode && !isItPreview) {
                id = db.removeCharDao().update(row);
            } else {
                id = db.removeCharDao().insert(row);
            }
            // A non-positive result ends the thread with no preview and no result.
            if (id <= 0)
                return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (isItPreview) {
                        Intent intent = new Intent(RemoveCharActivity.this, PreviewActivity.class);
                        // Caller extras are copied first so the dbId put next overrides any dbId
                        // they carried.
                        if (extras != null)
                            intent.putExtras(extras);
                        intent.putExtra("toolNo", RenamerUtils.TOOL_REMOVE_CHAR);
                        intent.putExtra("dbId", id);
                        intent.putExtra("isItPreviewMode",true);
                        AdsUtils.showInterstitialAd(RemoveCharActivity.this,intent,1);
                    } else {
                        final Intent intent = new Intent();
                        intent.putExtra("toolNo", RenamerUtils.TOOL_REMOVE_CHAR);
                        // New rules return the inserted id; edited rules return dbId and the list
                        // position.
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
     * Fetches the stored row for dbId off the main thread and copies it into the widgets on the UI
     * thread.
     */
    private class Load extends Thread {
        @Override
        public void run() {
            super.run();
            final RemoveChar removeChar = RenamerDB.getInstance(RemoveCharActivity.this).removeCharDao().getById(dbId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nchars.setText(String.valueOf(removeChar.nChar));
                    pos.setText(String.valueOf(removeChar.startPosition));
                    cb_rightToLeft.setChecked(!removeChar.isLeftToRight);
                    cb_includeExtension.setChecked(removeChar.includeExtension);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

}
