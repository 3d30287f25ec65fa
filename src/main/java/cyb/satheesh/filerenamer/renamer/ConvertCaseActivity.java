/*
 * Lets the user pick one case conversion (upper, lower, title, sentence or invert) and whether the
 * extension is included, and stores that choice as a ConvertCase row. onCreate wires the views. In
 * edit mode it also starts Load, which fills them from the row named by dbId. Save runs off the UI
 * thread: a preview inserts a temporary row and opens PreviewActivity with request code 1, and a
 * real save inserts or updates the row and returns toolNo 5 to the caller. onActivityResult
 * deletes the temporary preview row and, if the preview came back with RESULT_OK, runs a real
 * save.
 */
package cyb.satheesh.filerenamer.renamer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;
import cyb.satheesh.filerenamer.renamerdb.ConvertCase;
import cyb.satheesh.filerenamer.renamerdb.RenamerDB;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.Log;

import java.util.ArrayList;

public class ConvertCaseActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ConvertCase";
    /**
     * Fixed sample that each radio click converts and shows in txt_sample, with "Output: " in
     * front.
     */
    private static String sample_txt = "test File f1.Txt";

    private RadioButton rd_upper, rd_lower, rd_title, rd_sentence, rd_invert;
    private CheckBox cb_includeExtension;

    private FloatingActionButton fab_preview;
    private ProgressBar progressBar;

    private TextView txt_sample;
    /**
     * Filled in onCreate in the order upper, lower, title, sentence, invert. A button's index in
     * this list is the value stored in selectedCase.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<>();

    private RenamerUtils renamerUtils = new RenamerUtils();

    /**
     * Index into radioButtons of the last clicked button; 0 is rd_upper. Only onClick writes it,
     * and Save reads the checked states of the buttons directly instead.
     */
    private int selectedCase = 0;

    /**
     * Edit-mode state comes from the launching intent. dbId is the row to load and update,
     * position is echoed back in the result, and extras are forwarded to PreviewActivity.
     */
    private boolean isEditMode;
    private long dbId;
    private Bundle extras;
    private int position;


    /**
     * Always returns true, so the save and preview paths here never stop at this check.
     */
    private boolean validate() {
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one Save passes when it opens PreviewActivity.
        if (requestCode == 1) {

            // The rule stored only for the preview is no longer needed
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The preview row id comes back as dbId. When the extra is missing, deleteById
                    // is called with -1.
                    if (data != null) {
                        long previewRuleId = data.getLongExtra("dbId", -1L);
                        Log.d(TAG, "Deleted Preview Rule:" + RenamerDB.getInstance(ConvertCaseActivity.this).convertCaseDao().deleteById(previewRuleId));
                    }
                }
            }).start();

            // RESULT_OK from the preview means the choice was accepted, so it is saved for real,
            // and that save finishes this activity.
            if (resultCode == RESULT_OK) {
                new Save(false).start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The five buttons act as one group by hand: every other button is unchecked, and the
        // clicked one's list index becomes selectedCase. For example, clicking rd_title sets
        // selectedCase to 2.
        int i = 0;
        int id = v.getId();
        for (RadioButton radioButton : radioButtons) {
            if (radioButton.getId() != id) {
                radioButton.setChecked(false);
            } else {
                selectedCase = i;
            }
            i++;
        }

        switch (id) {
            case R.id.rd_upper:
                txt_sample.setText(sample_txt.toUpperCase());
                break;
            case R.id.rd_lower:
                txt_sample.setText(sample_txt.toLowerCase());
                break;
            case R.id.rd_title:
                txt_sample.setText(renamerUtils.toTitleCase(sample_txt));
                break;
            case R.id.rd_sentence:
                txt_sample.setText(renamerUtils.toSentenceCase(sample_txt));
                break;
            case R.id.rd_invert:
                txt_sample.setText(renamerUtils.toInvertCase(sample_txt));
                break;
        }

        // The prefix is added after the switch by reading back the text just set, so every case
        // shares one line.
        txt_sample.setText("Output: " + txt_sample.getText());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // layout uses it.
        if (Util.isBlacktheme) {
            setTheme(R.style.DarkBlue);
        } else {
            setTheme(R.style.WhiteBlue);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_renamer_convert_case);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Convert Case");

        if (!Util.isPremium)
            AdsUtils.showAds(this, findViewById(R.id.adView));

        rd_invert = findViewById(R.id.rd_invert);
        rd_upper = findViewById(R.id.rd_upper);
        rd_lower = findViewById(R.id.rd_lower);
        rd_title = findViewById(R.id.rd_title);
        rd_sentence = findViewById(R.id.rd_sentence);
        txt_sample = findViewById(R.id.txt_sample);
        cb_includeExtension = findViewById(R.id.cb_include_extension);

        rd_invert.setOnClickListener(this);
        rd_upper.setOnClickListener(this);
        rd_title.setOnClickListener(this);
        rd_sentence.setOnClickListener(this);
        rd_lower.setOnClickListener(this);

        // This order fixes the index that onClick stores in selectedCase.
        radioButtons.add(rd_upper);
        radioButtons.add(rd_lower);
        radioButtons.add(rd_title);
        radioButtons.add(rd_sentence);
        radioButtons.add(rd_invert);

        fab_preview = findViewById(R.id.fab_preview);
        progressBar = findViewById(R.id.progress_bar);

        fab_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validate()) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                new Save(true).start();
            }
        });

        extras = getIntent().getExtras();
        // Edit mode applies only when the extras carry isEditMode as true; otherwise a save
        // inserts a new row. The progress bar stays visible until Load has filled the views.
        if (extras != null && extras.getBoolean("isEditMode", false)) {
            isEditMode = true;
            position = extras.getInt("position", -1);
            dbId = extras.getLong("dbId", -1L);
            progressBar.setVisibility(View.VISIBLE);
            new Load().start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rules_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_save:
                if (!validate()) {
                    return true;
                }
                progressBar.setVisibility(View.VISIBLE);
                // A real save; on success Save returns the result and finishes this activity.
                new Save(false).start();
                return true;
            case android.R.id.home:
                finish();
                return true;

        }
        return false;
    }

    /**
     * Reads the row for dbId off the UI thread, then posts its flags to the views. Each radio
     * button is set from its own flag, because they are not in a RadioGroup.
     */
    private class Load extends Thread {
        @Override
        public void run() {
            super.run();
            final ConvertCase convertCase = RenamerDB.getInstance(ConvertCaseActivity.this).convertCaseDao().getById(dbId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rd_lower.setChecked(convertCase.isLowerCase);
                    rd_title.setChecked(convertCase.isTitleCase);
                    rd_sentence.setChecked(convertCase.isSentenceCase);
                    rd_upper.setChecked(convertCase.isUpperCase);
                    rd_invert.setChecked(convertCase.isInvertCase);

                    cb_includeExtension.setChecked(convertCase.includeExtension);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * isItPreview chooses between a temporary row opened in PreviewActivity and a stored rule
     * returned to the caller.
     */
    private class Save extends Thread {
        private boolean isItPreview;

        Save(boolean isItPreview) {
            this.isItPreview = isItPreview;
        }

        @Override
        public void run() {
            super.run();
            RenamerDB renamerDB = RenamerDB.getInstance(ConvertCaseActivity.this);

            ConvertCase convertCase;
            // A preview always inserts a fresh row, so a stored rule being edited stays unchanged
            // until a real save. An edit reuses the stored row, so its id stays the same.
            if (!isEditMode || isItPreview) {
                convertCase = new ConvertCase();
            } else {
                convertCase = renamerDB.convertCaseDao().getById(dbId);
            }

            convertCase.isLowerCase = rd_lower.isChecked();
            convertCase.isTitleCase = rd_title.isChecked();
            convertCase.isSentenceCase = rd_sentence.isChecked();
            convertCase.isUpperCase = rd_upper.isChecked();
            convertCase.isInvertCase = rd_invert.isChecked();

            convertCase.includeExtension = cb_includeExtension.isChecked();

            long insertId;
            // For an update, the returned value is only tested for being positive; for edits, dbId
            // is what gets sent back.
            if (!isEditMode || isItPreview) {
                insertId = renamerDB.convertCaseDao().insert(convertCase);
            } else {
                insertId = renamerDB.convertCaseDao().update(convertCase);
            }
            Log.d(TAG, convertCase.toString() + ":" + insertId);
            // Only a positive value counts as success; otherwise the failure is logged and the
            // screen stays open.
            if (insertId > 0L) {
                final long id = insertId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (!isItPreview) {
                            Intent intent = new Intent();
                            // toolNo 5 tags this rule type for the caller. A new rule sends the
                            // inserted id, while an edit sends dbId and the list position it came
                            // from.
                            intent.putExtra("toolNo", RenamerUtils.TOOL_CONVERT_CASE);
                            if (!isEditMode) {
                                intent.putExtra("id", id);
                            } else {
                                intent.putExtra("id", dbId);
                                intent.putExtra("position", position);
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(ConvertCaseActivity.this, PreviewActivity.class);
                            // The caller's extras are forwarded, then dbId is overwritten with the
                            // temporary row id and the preview flag is set. Request code 1 brings
                            // the result back to onActivityResult.
                            if (extras != null)
                                intent.putExtras(extras);
                            intent.putExtra("toolNo", RenamerUtils.TOOL_CONVERT_CASE);
                            intent.putExtra("dbId", id);
                            intent.putExtra("isItPreviewMode", true);
                            AdsUtils.showInterstitialAd(ConvertCaseActivity.this, intent, 1);
                        }
                    }
                });
            } else {
                Log.e(TAG, "DB Not updated");
            }
        }
    }
}
