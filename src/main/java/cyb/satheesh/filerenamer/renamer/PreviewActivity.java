/*
 * Loads the selected files on a worker thread, loads each rule by tool number and database id, and
 * runs applyRules so every item carries both its original and its computed name, which
 * PreviewAdapter then shows side by side. toolNos and dbIds are parallel arrays: index r of each
 * names one rule, and the rules run in that order on each file, each seeing the name the previous
 * one left. In rename mode the Rename thread renames the files whose names changed, asks
 * FileProcessUtils to refresh media for the old and new paths, and finishes with a count toast. In
 * preview mode the result is set in onCreate before anything loads.
 */
package cyb.satheesh.filerenamer.renamer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;
import cyb.satheesh.filerenamer.files.FileItem;
import cyb.satheesh.filerenamer.files.FileProcessUtils;
import cyb.satheesh.filerenamer.renamerdb.AddNumbers;
import cyb.satheesh.filerenamer.renamerdb.ConvertCase;
import cyb.satheesh.filerenamer.renamerdb.CustomText;
import cyb.satheesh.filerenamer.renamerdb.FindAndReplace;
import cyb.satheesh.filerenamer.renamerdb.RemoveChar;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.SelectedFilesUtils;
import cyb.satheesh.filerenamer.utils.ToolsUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows each selected file's name beside the name the rules give it. Started by a rule editor
 * (isItPreviewMode, toolNo, dbId) it previews that one rule and answers RESULT_OK when accepted
 * or RESULT_CANCELED when left, both with dbId. Started by the rules list (toolNos, dbIds) it
 * applies those rules in order and renames the files.
 */
public class PreviewActivity extends AppCompatActivity {

    /**
     * A selected file and the name the rules have made of it so far.
     */
    public static class Items extends FileItem {
        /**
         * Starts as the file's own name and is overwritten by each rule in turn.
         */
        public String new_name;

        public Items(String name, boolean isDirectory, long size, long lastModified, String path) {
            super(name, isDirectory, size, lastModified, path);
            new_name = name;
        }
    }

    /**
     * Filled by Load on a worker thread; the adapter is attached only after Load posts back, so
     * the list is not read while it grows.
     */
    private final ArrayList<Items> items = new ArrayList<>();
    private boolean isItPreviewMode;
    private int[] toolNos;
    private long[] dbIds;
    private RecyclerView list;
    private ProgressBar progressBar;
    private Button btn_action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Util.isBlacktheme) {
            setTheme(R.style.DarkBlue);
        } else {
            setTheme(R.style.WhiteBlue);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Preview");

        list = findViewById(R.id.list);
        progressBar = findViewById(R.id.progress_bar);
        btn_action = findViewById(R.id.btn_action);
        list.setLayoutManager(new LinearLayoutManager(this));

        isItPreviewMode = getIntent().getBooleanExtra("isItPreviewMode", false);
        if (isItPreviewMode) {
            // The single rule becomes one-element arrays so Load and applyRules treat both modes
            // alike; a missing toolNo or dbId defaults to -1.
            toolNos = new int[]{getIntent().getIntExtra("toolNo", -1)};
            dbIds = new long[]{getIntent().getLongExtra("dbId", -1L)};
            btn_action.setText("Add Rule");
            // Leaving without accepting still hands the preview row back, so the editor deletes it.
            setResult(RESULT_CANCELED, previewResult());
        } else {
            // Either array is null when its extra is missing; the check below then closes the
            // screen.
            toolNos = getIntent().getIntArrayExtra("toolNos");
            dbIds = getIntent().getLongArrayExtra("dbIds");
            btn_action.setText("Rename");
        }
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isItPreviewMode) {
                    // Accepting replaces the earlier RESULT_CANCELED with RESULT_OK and the same
                    // dbId.
                    setResult(RESULT_OK, previewResult());
                    finish();
                } else {
                    // Disabled so a second tap cannot start another Rename thread; it is not
                    // re-enabled, since Rename finishes the activity.
                    btn_action.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    new Rename().start();
                }
            }
        });

        if (!Util.isPremium) {
            AdsUtils.showAds(this, findViewById(R.id.adView));
        }

        int selectedCount = getIntent().getIntExtra("selectedCount", -1);
        // Closes the screen when there is no selection or no rules to apply.
        if (selectedCount == -1 || toolNos == null || dbIds == null) {
            Toast.makeText(this, "Please select files and try again!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        new Load(selectedCount).start();
    }

    private Intent previewResult() {
        Intent data = new Intent();
        // In preview mode dbIds holds exactly the one rule the editor passed in.
        data.putExtra("dbId", dbIds[0]);
        return data;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the rules, in order, to every item's new name; index is the item's position, which
     * Add Numbers counts with.
     */
    private void applyRules(Object[] rules) {
        // Called from Load's worker thread; it rewrites each item's new_name in place.
        RenamerUtils renamerUtils = new RenamerUtils();
        for (int index = 0; index < items.size(); index++) {
            Items item = items.get(index);
            for (int r = 0; r < rules.length; r++) {
                // A rule that loadRule returned as null is skipped and the rest still apply.
                if (rules[r] == null) {
                    continue;
                }
                // toolNos[r] decides the cast of rules[r]; a tool number not listed here leaves
                // the name unchanged.
                switch (toolNos[r]) {
                    case RenamerUtils.TOOL_ADD_NUMBERS:
                        // index counts every item in list order, including ones whose name ends up
                        // unchanged: the third file gets index 2.
                        item.new_name = renamerUtils.addNumbers(item.new_name, (AddNumbers) rules[r], index);
                        break;
                    case RenamerUtils.TOOL_CUSTOM_TEXT:
                        CustomText customText = (CustomText) rules[r];
                        // Custom Text gets the whole item and the rule's fields, not just the name
                        // built so far.
                        item.new_name = renamerUtils.customText(item, customText.customText, customText.startPosition,
                                customText.isLeftToRight, customText.includeExtension, customText.removeFilename);
                        break;
                    case RenamerUtils.TOOL_FIND_AND_REPLACE:
                        item.new_name = renamerUtils.findAndReplace(item.new_name, (FindAndReplace) rules[r]);
                        break;
                    case RenamerUtils.TOOL_REMOVE_CHAR:
                        item.new_name = renamerUtils.removeChars(item.new_name, (RemoveChar) rules[r]);
                        break;
                    case RenamerUtils.TOOL_CONVERT_CASE:
                        item.new_name = renamerUtils.convertCase(item.new_name, (ConvertCase) rules[r]);
                        break;
                }
            }
        }
    }

    /**
     * Reads the selection and the rules off the UI thread and works out the new names.
     */
    private class Load extends Thread {
        private final int selectedCount;

        Load(int selectedCount) {
            this.selectedCount = selectedCount;
        }

        @Override
        public void run() {
            // Null paths in the selection are skipped below.
            String[] paths = new SelectedFilesUtils(PreviewActivity.this, true, ToolsUtils.getToolNo(ToolsUtils.TOOL_RENAMER)).getSelectedFiles(selectedCount);
            for (String path : paths) {
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                items.add(new Items(file.getName(), file.isDirectory(), file.length(), file.lastModified(), path));
            }
            // rules[r] lines up with toolNos[r] and dbIds[r].
            final Object[] rules = new Object[toolNos.length];
            for (int r = 0; r < toolNos.length; r++) {
                rules[r] = RenamerActivity.loadRule(PreviewActivity.this, toolNos[r], dbIds[r]);
            }
            applyRules(rules);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    // The adapter is attached only now, after all names are computed.
                    list.setAdapter(new PreviewAdapter());
                    btn_action.setEnabled(true);
                }
            });
        }
    }

    /**
     * Renames each item whose name changes; a name that is taken already is left alone and
     * counts as failed.
     */
    private class Rename extends Thread {
        @Override
        public void run() {
            FileProcessUtils fileProcessUtils = new FileProcessUtils(PreviewActivity.this);
            ArrayList<String> changed = new ArrayList<>();
            int renamed = 0, failed = 0;
            for (Items item : items) {
                // Unchanged names are skipped and counted as neither renamed nor failed.
                if (item.new_name.equals(item.getName())) {
                    continue;
                }
                // The new name in the same folder; used for the exists check and for the media
                // refresh.
                String target = new File(new File(item.getPath()).getParent(), item.new_name).getPath();
                // The checks short-circuit: an empty name or one with "/" fails without touching
                // disk, an existing target fails before rename is tried, and rename runs only
                // last. Renaming a.jpg to b.jpg when b.jpg exists counts as failed.
                if (item.new_name.isEmpty() || item.new_name.contains("/") || fileProcessUtils.isFileExists(target)
                        || !fileProcessUtils.rename(item.getPath(), item.new_name)) {
                    failed++;
                } else {
                    renamed++;
                    // Old and new paths are added as a pair for the media refresh.
                    changed.add(item.getPath());
                    changed.add(target);
                }
            }
            if (!changed.isEmpty()) {
                // One updateMedia call covers every successful rename, after the loop.
                fileProcessUtils.updateMedia(changed.toArray(new String[0]));
            }
            final String message = "Renamed: " + renamed + ", Failed: " + failed;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PreviewActivity.this, message, Toast.LENGTH_LONG).show();
                    // RESULT_OK is returned even when some renames failed; the counts are shown
                    // only in the toast.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            });
        }
    }

    private class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(getLayoutInflater().inflate(R.layout.list_item_preview, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Items item = items.get(position);
            holder.textView1.setText(item.getName());
            holder.textView2.setText(item.new_name);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class Holder extends RecyclerView.ViewHolder {
            private final TextView textView1, textView2;

            Holder(View view) {
                super(view);
                textView1 = view.findViewById(R.id.textView1);
                textView2 = view.findViewById(R.id.textView2);
            }
        }
    }
}
