/*
 * Edits a custom-text rule: the text to insert (which may contain <<...>> templates), a start
 * position, the direction, and whether the extension is included or the filename removed. A list
 * of templates and current date and time snippets appends the chosen entry to the text. validate
 * checks the inputs before both preview and save. Save, Load and onActivityResult follow one flow:
 * a preview inserts a temporary CustomText row and opens PreviewActivity with request code 1,
 * while a real save inserts or updates the row and returns toolNo 2 with its id.
 */
package cyb.satheesh.filerenamer.renamer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;
import cyb.satheesh.filerenamer.renamerdb.CustomText;
import cyb.satheesh.filerenamer.renamerdb.RenamerDB;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.Log;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomTextActivity extends AppCompatActivity {
    private static final String TAG = "CustomTextActivity";
    private EditText cus_txt;
    private EditText pos;
    /**
     * Display strings in the form "value : description"; a click inserts only the part before the
     * last colon.
     */
    private String[] items;

    private CheckBox cb_rightToLeft;
    private CheckBox cb_includeExtension;
    private CheckBox cb_removeFilename;

    private FloatingActionButton fab_preview;
    private ProgressBar progressBar;

    private boolean isEditMode;
    private long dbId;
    private Bundle extras;
    private int position;

    private boolean validate() {
        // Both the text and the position must be non-empty.
        if (cus_txt.getText().toString().isEmpty() || pos.getText().toString().isEmpty()) {
            Toast.makeText(CustomTextActivity.this, "Some fields are empty", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Known <<...>> templates are removed before checking for invalid filename characters
        String customText = cus_txt.getText().toString();
        // The reluctant .*? makes "<<A>>x<<B>>" give two matches instead of one span covering
        // both.
        Pattern pattern = Pattern.compile("(<<.*?>>)");
        Matcher matcher = pattern.matcher(customText);
        RenamerUtils renamerUtils = new RenamerUtils();

        while (matcher.find()) {
            // The pattern has one group, so the loop runs only for i = 0, the whole match. Matches
            // found in renamerUtils.templates are removed. Unknown <<...>> stays in the text, so
            // its angle brackets fail the check below.
            for (int i = 0; i < matcher.groupCount(); i++) {
                Log.d("RenamerUtils", matcher.group(i));
                if (renamerUtils.templates.contains(matcher.group(i))) {
                    customText = customText.replaceAll(matcher.group(i), "");
                }
            }
        }

        // Fails if any one of ? / < > | * : " { \ } appears anywhere in what is left of the text.
        if (customText.matches(".*[?/<>|*:\"{\\\\}].*")) {
            Toast.makeText(this, "Contains Invalid Character", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

            // The rule stored only for the preview is no longer needed
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (data != null) {
                        long previewRuleId = data.getLongExtra("dbId", -1L);
                        Log.d(TAG, "Deleted Preview Rule:" + RenamerDB.getInstance(CustomTextActivity.this).customTextDao().deleteById(previewRuleId));
                    }
                }
            }).start();

            if (resultCode == RESULT_OK) {
                new Save(false).start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Util.isBlacktheme) {
            setTheme(R.style.DarkBlue);
        } else {
            setTheme(R.style.WhiteBlue);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_renamer_custom_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Custom Text");

        if (!Util.isPremium)
            AdsUtils.showAds(this, findViewById(R.id.adView));

        cus_txt = findViewById(R.id.txt_cus);
        pos = findViewById(R.id.pos);
        cb_rightToLeft = findViewById(R.id.cb_rightToLeft);
        cb_includeExtension = findViewById(R.id.cb_include_extension);
        cb_removeFilename = findViewById(R.id.cb_remove_filename);
        fab_preview = findViewById(R.id.fab_preview);
        progressBar = findViewById(R.id.progress_bar);
        ListView listView = findViewById(R.id.list);

        // The date and time snippets are computed once here, so the list shows the time at which
        // the screen opened.
        Calendar cal = Calendar.getInstance();
        String[] month = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

        String monthName = month[cal.get(Calendar.MONTH)];

        // Calendar.MONTH starts at 0, hence the +1, and values below 10 get a leading zero. For
        // example, March gives MONTH 2, which becomes "03"; day 7 becomes "07".
        String monthNumber = ((cal.get(Calendar.MONTH) + 1) <= 9 ? "0" : "") + (cal.get(Calendar.MONTH) + 1);
        String day = (cal.get(Calendar.DATE) <= 9 ? "0" : "") + cal.get(Calendar.DATE);
        String year = cal.get(Calendar.YEAR) + "";
        // Calendar.HOUR runs from 0 to 11, and 0 is shown as 12 for the 12-hour form. AM_PM 0
        // means AM. Minutes are not padded, so 9:05 AM appears as "9-5 AM".
        int hour = cal.get(Calendar.HOUR);
        hour = hour == 0 ? 12 : hour;
        int ampm = cal.get(Calendar.AM_PM);
        int hour24 = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        items = new String[]{
                "<<FileSizeB>> : File Size in Bytes",
                "<<FileSizeKB>> : File Size in KB",
                "<<FileSizeMB>> : File Size in MB",
                "<<FileSizeGB>> : File Size in GB",
                "<<FileLastModifiedDateDD-MM-YYYY>> : File Last Modified Date dd-mm-yyyy",
                "<<FileLastModifiedDateMM-DD-YYYY>> : File Last Modified Date mm-dd-yyyy",
                "<<FileLastModifiedTimeHH-MM>> : File Last Modified Time in 24 HRs",
                "<<FileLastModifiedTimehh-mm>> : File Last Modified Date in 12 HRs",
                day + "-" + monthNumber + "-" + year + " : dd-mm-yyyy",
                monthNumber + "-" + day + "-" + year + " : mm-dd-yyyy",
                year + monthNumber + day + " : yyyymmdd",
                year + day + monthNumber + " : yyyyddmm",
                monthName + year + " : MMyy",
                hour + "-" + minute + " " + (ampm == Calendar.AM ? "AM" : "PM") + " : Hour Minute AM/PM",
                hour24 + "-" + minute + " : Hour Minute",
        };

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        listView.setAdapter(arrayAdapter);

        // Appends the part of the item before " : " to the custom text
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = cus_txt.getText().toString();
                String item = items[position];
                text = text + item.substring(0, item.lastIndexOf(":") - 1);
                cus_txt.setText(text);
            }
        });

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
        // Edit mode applies only when the extras carry isEditMode as true; the progress bar stays
        // visible until Load has filled the fields.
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
            default:
                break;

        }
        return false;
    }

    /**
     * Reads the row for dbId off the UI thread, then posts its values to the fields.
     */
    private class Load extends Thread {
        @Override
        public void run() {
            super.run();
            final CustomText customText = RenamerDB.getInstance(CustomTextActivity.this).customTextDao().getById(dbId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cus_txt.setText(String.valueOf(customText.customText));
                    pos.setText(String.valueOf(customText.startPosition));
                    // The stored flag is isLeftToRight, so the checkbox shows its inverse.
                    cb_rightToLeft.setChecked(!customText.isLeftToRight);

                    cb_includeExtension.setChecked(customText.includeExtension);
                    cb_removeFilename.setChecked(customText.removeFilename);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private class Save extends Thread {
        private boolean isItPreview;

        Save(boolean isItPreview) {
            this.isItPreview = isItPreview;
        }

        @Override
        public void run() {
            super.run();
            RenamerDB renamerDB = RenamerDB.getInstance(CustomTextActivity.this);

            CustomText customText;
            // A preview always inserts a fresh row, so a stored rule being edited stays unchanged
            // until a real save.
            if (!isEditMode || isItPreview) {
                customText = new CustomText();
            } else {
                customText = renamerDB.customTextDao().getById(dbId);
            }
            customText.customText = cus_txt.getText().toString();
            // The position text is parsed as a decimal int; validate has already made sure it is
            // non-empty.
            customText.startPosition = Integer.parseInt(pos.getText().toString());
            customText.isLeftToRight = !cb_rightToLeft.isChecked();
            customText.includeExtension = cb_includeExtension.isChecked();
            customText.removeFilename = cb_removeFilename.isChecked();

            long insertId;
            if (!isEditMode || isItPreview) {
                insertId = renamerDB.customTextDao().insert(customText);
            } else {
                insertId = renamerDB.customTextDao().update(customText);
            }
            // Only a positive value counts as success; otherwise nothing follows on the UI thread.
            if (insertId > 0L) {
                final long id = insertId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (!isItPreview) {
                            Intent intent = new Intent();
                            // toolNo 2 tags this rule type for the caller. A new rule sends the
                            // inserted id, while an edit sends dbId and the list position.
                            intent.putExtra("toolNo", RenamerUtils.TOOL_CUSTOM_TEXT);
                            if (!isEditMode) {
                                intent.putExtra("id", id);
                            } else {
                                intent.putExtra("id", dbId);
                                intent.putExtra("position", position);
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(CustomTextActivity.this, PreviewActivity.class);
                            // The caller's extras are forwarded, then dbId is overwritten with the
                            // temporary row id. Request code 1 routes the result to
                            // onActivityResult, which deletes that row.
                            if (extras != null)
                                intent.putExtras(extras);
                            intent.putExtra("toolNo", RenamerUtils.TOOL_CUSTOM_TEXT);
                            intent.putExtra("dbId", id);
                            intent.putExtra("isItPreviewMode", true);
                            AdsUtils.showInterstitialAd(CustomTextActivity.this, intent, 1);
                        }
                    }
                });
            }
        }
    }
}
