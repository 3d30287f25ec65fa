/*
 * Keeps an ordered list of rule items, each pointing at one stored rule row by tool number and
 * database id, and shows it in a RecyclerView. Editors report back a tool number, row id and list
 * position; the row is read on a worker thread and the item is placed into the list on the UI
 * thread. Renaming hands the checked items to PreviewActivity as two parallel arrays. Saving
 * writes one SavedRules row per item under a shared save_id and clears each rule row's temporary
 * flag, while every start deletes rows still marked temporary. The rules list and openedUUID are
 * the state all these paths share.
 */
package cyb.satheesh.filerenamer.renamer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;
import cyb.satheesh.filerenamer.renamerdb.AddNumbers;
import cyb.satheesh.filerenamer.renamerdb.ConvertCase;
import cyb.satheesh.filerenamer.renamerdb.CustomText;
import cyb.satheesh.filerenamer.renamerdb.FindAndReplace;
import cyb.satheesh.filerenamer.renamerdb.RemoveChar;
import cyb.satheesh.filerenamer.renamerdb.RenamerDB;
import cyb.satheesh.filerenamer.renamerdb.SavedRules;
import cyb.satheesh.filerenamer.utils.AdsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The renamer's rules list for the files chosen in the file manager (selectedCount). Rules are
 * added and edited in their editors, which get this screen's extras to preview with; the checked
 * rules, in list order, rename the files through PreviewActivity. Rules can be saved as a named
 * set and opened again through SavedRulesActivity.
 */
public class RenamerActivity extends AppCompatActivity {
    /**
     * Request codes that tell onActivityResult which of its three branches a reply belongs to: a
     * new or edited rule, a finished rename, or a saved-set choice.
     */
    private static final int REQUEST_RULE = 1, REQUEST_RENAME = 2, REQUEST_SAVED_RULES = 3;
    /**
     * Indexed by RenamerUtils' TOOL_ numbers.
     */
    private static final String[] TITLES = {null, "Add Numbers", "Custom Text", "Find & Replace", "Remove Character", "Convert Case"};
    /**
     * Editor screens in the same order as TITLES, so one tool number picks both a rule's title and
     * the screen that edits it; slot 0 is empty, which is why the add dialog adds 1 to the chosen
     * row.
     */
    private static final Class<?>[] EDITORS = {null, AddNumbersActivity.class, CustomTextActivity.class,
            FindAndReplaceActivity.class, RemoveCharActivity.class, ConvertCaseActivity.class};

    /**
     * Shared by the adapter, rename and save; its order is the order in which checked rules are
     * passed on to PreviewActivity.
     */
    private final ArrayList<RuleItem> rules = new ArrayList<>();
    private RuleAdapter adapter;
    private TextView txt_empty;
    /**
     * save_id of the saved set opened last; null when none is open.
     */
    private String openedUUID;

    /**
     * The stored rule of a tool, or null when its row is gone.
     */
    static Object loadRule(Context context, int toolNo, long id) {
        // Looks the row up through the tool's own DAO, so it does database work and is only called
        // from worker threads here. A tool number outside the five cases, such as the -1
        // onActivityResult uses when the extra is absent, gives null.
        RenamerDB db = RenamerDB.getInstance(context);
        switch (toolNo) {
            case RenamerUtils.TOOL_ADD_NUMBERS:
                return db.addNumbersDao().getById(id);
            case RenamerUtils.TOOL_CUSTOM_TEXT:
                return db.customTextDao().getById(id);
            case RenamerUtils.TOOL_FIND_AND_REPLACE:
                return db.findAndReplaceDao().getById(id);
            case RenamerUtils.TOOL_REMOVE_CHAR:
                return db.removeCharDao().getById(id);
            case RenamerUtils.TOOL_CONVERT_CASE:
                return db.convertCaseDao().getById(id);
            default:
                return null;
        }
    }

    /**
     * Wraps a stored rule for the list: the title comes from TITLES at the tool number and the
     * description is the rule's toString. Returns null when the row is missing, so callers drop
     * that rule instead of listing an empty entry.
     */
    private RuleItem loadRuleItem(int toolNo, long id) {
        Object rule = loadRule(this, toolNo, id);
        if (rule == null) {
            return null;
        }
        RuleItem item = new RuleItem();
        item.setTitle(TITLES[toolNo]);
        item.setDescription(rule.toString());
        item.setToolNo(toolNo);
        item.setDBId(id);
        return item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the layout is
        // inflated with it.
        if (Util.isBlacktheme) {
            setTheme(R.style.DarkBlue);
        } else {
            setTheme(R.style.WhiteBlue);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renamer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Renamer");

        // Without a selectedCount extra there are no chosen files to work on, so the screen
        // closes; the return keeps the list, the ads and the temporary-row cleanup below from
        // being set up at all.
        if (getIntent().getIntExtra("selectedCount", -1) == -1) {
            Toast.makeText(this, "Please select files and try again!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        txt_empty = findViewById(R.id.list_empty);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RuleAdapter();
        list.setAdapter(adapter);

        FloatingActionButton fab_add = findViewById(R.id.fab_add);
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists the five titles without the empty slot 0, so row which maps to
                // tool which + 1; choosing Find & Replace, row 2, opens EDITORS[3].
                String[] kinds = {TITLES[1], TITLES[2], TITLES[3], TITLES[4], TITLES[5]};
                new AlertDialog.Builder(RenamerActivity.this).setTitle("Add Rule")
                        .setItems(kinds, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(RenamerActivity.this, EDITORS[which + 1]);
                                // All of this screen's extras, selectedCount included, go to the
                                // editor so it previews against the same selection; they are not
                                // null here because onCreate already found selectedCount.
                                intent.putExtras(getIntent().getExtras());
                                // The editor's answer is expected back in onActivityResult under
                                // REQUEST_RULE, where position tells a new rule from an edited
                                // one.
                                AdsUtils.showInterstitialAd(RenamerActivity.this, intent, REQUEST_RULE);
                            }
                        }).show();
            }
        });

        if (!Util.isPremium) {
            AdsUtils.showAds(this, findViewById(R.id.adView));
        }

        // Rows left temporary by an earlier visit belong to no list any more.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread because each call is a DAO database call; the five calls
                // cover the same five tools that loadRule and keep handle.
                RenamerDB db = RenamerDB.getInstance(RenamerActivity.this);
                db.addNumbersDao().deleteAllTemps();
                db.customTextDao().deleteAllTemps();
                db.findAndReplaceDao().deleteAllTemps();
                db.removeCharDao().deleteAllTemps();
                db.convertCaseDao().deleteAllTemps();
            }
        }).start();
    }

    /**
     * Called after every change to rules, so the empty message shows exactly when the list has no
     * items.
     */
    private void updateEmptyText() {
        txt_empty.setVisibility(rules.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_renamer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every handled item reaches the final return true; only unknown ids go to the superclass.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_rename) {
            rename();
        } else if (id == R.id.action_save_rules) {
            askNameAndSave();
        } else if (id == R.id.action_open_rules) {
            Intent intent = new Intent(this, SavedRulesActivity.class);
            // Passes the open set's save_id, null when none is open; the reply's
            // isOpenedUUIDDeleted flag read in onActivityResult refers to this set.
            intent.putExtra("uuid", openedUUID);
            AdsUtils.showInterstitialAd(this, intent, REQUEST_SAVED_RULES);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The checked rules, in list order, go to PreviewActivity with the selection.
     */
    private void rename() {
        // Filtering keeps list order, so the rules are passed on in the order they appear on
        // screen, not the order they were checked.
        ArrayList<RuleItem> checked = new ArrayList<>();
        for (RuleItem rule : rules) {
            if (rule.isSelected()) {
                checked.add(rule);
            }
        }
        // Unchecked rules are ignored, so a list that has rules but none checked still stops here.
        if (checked.isEmpty()) {
            Toast.makeText(this, "Add or check a rule first.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Parallel arrays: index i of both describes the same rule. A checked Custom Text rule
        // with row 7 above a checked Convert Case rule with row 3 gives toolNos TOOL_CUSTOM_TEXT
        // then TOOL_CONVERT_CASE, and dbIds 7 then 3.
        int[] toolNos = new int[checked.size()];
        long[] dbIds = new long[checked.size()];
        for (int i = 0; i < checked.size(); i++) {
            toolNos[i] = checked.get(i).getToolNo();
            dbIds[i] = checked.get(i).getDBId();
        }
        Intent intent = new Intent(this, PreviewActivity.class);
        // The selection extras travel on, so PreviewActivity works on the same files this screen
        // was opened with.
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("toolNos", toolNos);
        intent.putExtra("dbIds", dbIds);
        AdsUtils.showInterstitialAd(this, intent, REQUEST_RENAME);
    }

    /**
     * Saves the whole list, checked or not; an empty list is refused before the name dialog opens.
     */
    private void askNameAndSave() {
        if (rules.isEmpty()) {
            Toast.makeText(this, "Add a rule first.", Toast.LENGTH_SHORT).show();
            return;
        }
        final EditText name = new EditText(this);
        name.setHint("Name");
        new AlertDialog.Builder(this).setTitle("Save Rules").setView(name)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A name of only spaces counts as empty; the trimmed name is what gets
                        // stored and shown as the title.
                        if (name.getText().toString().trim().isEmpty()) {
                            Toast.makeText(RenamerActivity.this, "Enter a name to save the rules.", Toast.LENGTH_SHORT).show();
                        } else {
                            // A copy goes to the worker thread, so adding or deleting rules while
                            // it runs does not change the list it walks.
                            save(name.getText().toString().trim(), new ArrayList<>(rules));
                        }
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    /**
     * Stores the rules as one set under a new save_id; their rows stop being temporary.
     */
    private void save(final String name, final List<RuleItem> toSave) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RenamerDB db = RenamerDB.getInstance(RenamerActivity.this);
                // One fresh id per save, shared by every row of this set; saving the same rules
                // again makes a second, separate set rather than updating the first.
                String uuid = UUID.randomUUID().toString();
                for (RuleItem rule : toSave) {
                    SavedRules savedRules = new SavedRules();
                    savedRules.save_id = uuid;
                    savedRules.name = name;
                    savedRules.toolNo = rule.getToolNo();
                    savedRules.dbId = rule.getDBId();
                    // The returned row id is kept on the object, which is then linked to the item
                    // so a later delete of this set can find the item by its save_id.
                    savedRules.id = db.savedRulesDao().insert(savedRules);
                    rule.setSavedRules(savedRules);
                    // Clears the rule row's temporary flag, so the row is no longer among the
                    // temporary rows onCreate removes.
                    keep(db, rule.getToolNo(), rule.getDBId());
                }
                // The new set becomes the opened one: SavedRulesActivity receives it next time,
                // and the deleted-set branch of onActivityResult compares against it.
                openedUUID = uuid;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The title shows the set's name, the same way openSavedRules does when a
                        // set is opened.
                        setTitle(name);
                        Toast.makeText(RenamerActivity.this, "Rules saved as " + name, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Re-reads the rule row, sets isTemp to false and writes it back through the matching DAO;
     * when the row is gone loadRule returns null, no branch matches and nothing is written.
     */
    private void keep(RenamerDB db, int toolNo, long id) {
        Object rule = loadRule(this, toolNo, id);
        if (rule instanceof AddNumbers) {
            ((AddNumbers) rule).isTemp = false;
            db.addNumbersDao().update((AddNumbers) rule);
        } else if (rule instanceof CustomText) {
            ((CustomText) rule).isTemp = false;
            db.customTextDao().update((CustomText) rule);
        } else if (rule instanceof FindAndReplace) {
            ((FindAndReplace) rule).isTemp = false;
            db.findAndReplaceDao().update((FindAndReplace) rule);
        } else if (rule instanceof RemoveChar) {
            ((RemoveChar) rule).isTemp = false;
            db.removeCharDao().update((RemoveChar) rule);
        } else if (rule instanceof ConvertCase) {
            ((ConvertCase) rule).isTemp = false;
            db.convertCaseDao().update((ConvertCase) rule);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a reply without data changes nothing in any branch.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_RENAME) {
            // The files have new names now, so the selection this list was opened with is gone.
            finish();
        } else if (requestCode == REQUEST_RULE) {
            // Absent extras come back as -1: toolNo -1 makes loadRuleItem return null, and
            // position -1 marks a new rule.
            final int toolNo = data.getIntExtra("toolNo", -1);
            final long id = data.getLongExtra("id", -1);
            final int position = data.getIntExtra("position", -1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The row is read on this worker thread; if it no longer exists the reply is
                    // dropped and the list stays as it was.
                    final RuleItem item = loadRuleItem(toolNo, id);
                    if (item == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An in-range position means an edit: the new item replaces the old
                            // one in place and inherits its saved-set link and checked state.
                            // Anything else appends, so editing index 2 of a four-rule list
                            // replaces index 2, while a new rule with position -1 becomes index 4.
                            if (position >= 0 && position < rules.size()) {
                                item.setSavedRules(rules.get(position).getSavedRules());
                                item.setSelected(rules.get(position).isSelected());
                                rules.set(position, item);
                                adapter.notifyItemChanged(position);
                            } else {
                                rules.add(item);
                                adapter.notifyItemInserted(rules.size() - 1);
                            }
                            updateEmptyText();
                        }
                    });
                }
            }).start();
        } else if (requestCode == REQUEST_SAVED_RULES) {
            // Checked before the ids below, so one reply can both drop the deleted set's rules and
            // open another set.
            if (data.getBooleanExtra("isOpenedUUIDDeleted", false)) {
                // The rows of the deleted set are gone, so its rules leave the list.
                for (int i = rules.size() - 1; i >= 0; i--) {
                    // Walking backwards keeps each removal from shifting indices still to be
                    // visited; rules never saved have no SavedRules and are kept.
                    SavedRules savedRules = rules.get(i).getSavedRules();
                    // When openedUUID is null, equals returns false and no rule is removed.
                    if (savedRules != null && savedRules.save_id.equals(openedUUID)) {
                        rules.remove(i);
                    }
                }
                openedUUID = null;
                setTitle("Renamer");
                adapter.notifyDataSetChanged();
                updateEmptyText();
            }
            // When the reply carries ids, the set they belong to is opened with the name and uuid
            // sent alongside.
            final long[] ids = data.getLongArrayExtra("ids");
            if (ids != null) {
                openSavedRules(data.getStringExtra("name"), data.getStringExtra("uuid"), ids);
            }
        }
    }

    /**
     * Reads the SavedRules rows on a worker thread and turns each into a list item, skipping rows
     * whose rule row is missing. The items are appended after the rules already listed rather than
     * replacing them: a list of 2 plus a set of 3 gives 5 rules, the set's at indices 2 to 4.
     */
    private void openSavedRules(final String name, final String uuid, final long[] ids) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<RuleItem> items = new ArrayList<>();
                for (SavedRules savedRules : RenamerDB.getInstance(RenamerActivity.this).savedRulesDao().getByIds(ids)) {
                    RuleItem item = loadRuleItem(savedRules.toolNo, savedRules.dbId);
                    if (item != null) {
                        item.setSavedRules(savedRules);
                        items.add(item);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // openedUUID now names this set, even though rules listed earlier from
                        // elsewhere stay in the list.
                        openedUUID = uuid;
                        setTitle(name);
                        rules.addAll(items);
                        adapter.notifyDataSetChanged();
                        updateEmptyText();
                    }
                });
            }
        }).start();
    }

    /**
     * Shows each RuleItem as a card with title, description, check box and delete button, all
     * reading from and writing to rules.
     */
    private class RuleAdapter extends RecyclerView.Adapter<RuleAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(getLayoutInflater().inflate(R.layout.list_card_rule, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, int position) {
            final RuleItem rule = rules.get(position);
            holder.textView1.setText(rule.getTitle());
            holder.textView2.setText(rule.getDescription());
            holder.checkBox.setChecked(rule.isSelected());
            // A click listener rather than a change listener, so setChecked during rebinding
            // writes nothing back; only a user tap updates the selected flag that rename reads.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rule.setSelected(holder.checkBox.isChecked());
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current adapter position is used, since the bound position goes
                    // stale after deletions above it; NO_POSITION means the row is on its way out
                    // and the tap is ignored.
                    int p = holder.getAdapterPosition();
                    if (p == RecyclerView.NO_POSITION) return;
                    Intent intent = new Intent(RenamerActivity.this, EDITORS[rule.getToolNo()]);
                    intent.putExtras(getIntent().getExtras());
                    // Edit mode carries the list position and the rule's row id; when the editor
                    // returns that position, onActivityResult replaces the item in place.
                    intent.putExtra("isEditMode", true);
                    intent.putExtra("position", p);
                    intent.putExtra("dbId", rule.getDBId());
                    AdsUtils.showInterstitialAd(RenamerActivity.this, intent, REQUEST_RULE);
                }
            });
            holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = holder.getAdapterPosition();
                    if (p == RecyclerView.NO_POSITION) return;
                    // Removes the item from this list only; no database row or saved set is
                    // changed here.
                    rules.remove(p);
                    notifyItemRemoved(p);
                    updateEmptyText();
                }
            });
        }

        @Override
        public int getItemCount() {
            return rules.size();
        }

        /**
         * Looks up the card's views once, so binding does not search the layout again.
         */
        private class Holder extends RecyclerView.ViewHolder {
            private final TextView textView1, textView2;
            private final CheckBox checkBox;
            private final ImageView btn_delete;

            Holder(View view) {
                super(view);
                textView1 = view.findViewById(R.id.textView1);
                textView2 = view.findViewById(R.id.textView2);
                checkBox = view.findViewById(R.id.checkbox);
                btn_delete = view.findViewById(R.id.btn_delete);
            }
        }
    }
}
