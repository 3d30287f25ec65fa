/*
 * Lists the saved rule sets read from the database and returns the one the user taps to the
 * calling screen. The list is loaded on a background thread, and savedItems and the adapter are
 * then updated on the UI thread. Deleting a set removes its saved-rule rows, then each tool row it
 * points to, and then its list entry. The set the caller had open is passed in as "uuid"; if that
 * set is deleted, the result says so even when the user leaves by the Up arrow.
 */
package cyb.satheesh.filerenamer.renamer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;
import cyb.satheesh.filerenamer.renamerdb.RenamerDB;
import cyb.satheesh.filerenamer.renamerdb.ToolNoAndIds;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.Log;

import java.util.ArrayList;

public class SavedRulesActivity extends AppCompatActivity {

    private static final String TAG = "SavedRules";
    /**
     * Taken from the "uuid" intent extra; it is null when the caller passes none, and then
     * deleting never sets the flag.
     */
    private String openedUUID;

    private RenamerDB renamerDB;
    private TextView txt_empty;
    private ProgressBar progressBar;
    private RecyclerView list;
    /**
     * Set by deleteSavedRules on its background thread; it is sent back both with a deletion
     * result and with a chosen set.
     */
    private boolean isOpenedUUIDDeleted = false;

    /**
     * Backs the adapter; it is only changed inside runOnUiThread blocks, each followed by an
     * adapter notification.
     */
    private ArrayList<SavedItem> savedItems = new ArrayList<>();

    private CustomAdapter customAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views use it.
        if (Util.isBlacktheme) setTheme(R.style.DarkBlue);
        else setTheme(R.style.WhiteBlue);

        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Saved Rules");
        setContentView(R.layout.activity_renamer_saved_rules);

        openedUUID = getIntent().getStringExtra("uuid");
        txt_empty = findViewById(R.id.list_empty);
        list = findViewById(R.id.list);
        progressBar = findViewById(R.id.progress_bar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);

        customAdapter = new CustomAdapter();
        list.setAdapter(customAdapter);

        progressBar.setVisibility(View.VISIBLE);

        renamerDB = RenamerDB.getInstance(this);
        // Database reads run off the main thread. The sets are read into a list of their own and
        // handed to savedItems on the UI thread, where the adapter is notified.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each id is one saved set, and three more queries are run for each one to fill in
                // its entry.
                String[] savedIds = renamerDB.savedRulesDao().getSavedIds();
                final ArrayList<SavedItem> loaded = new ArrayList<>();

                if (savedIds.length != 0) {
                    for (String id : savedIds) {
                        SavedItem item = new SavedItem();
                        item.uuid = id;
                        item.name = renamerDB.savedRulesDao().getNameBySaveId(id);
                        item.ids = renamerDB.savedRulesDao().getIdsBySavedId(id);
                        // The tool-number and row-id pairs are kept so that deleteSavedRules can
                        // later remove each tool's own row without querying again.
                        item.toolNoAndIds = new ArrayList<>(renamerDB.savedRulesDao().getToolNoAndIdsBySavedId(id));

                        loaded.add(item);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            savedItems.addAll(loaded);
                            customAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txt_empty.setVisibility(View.VISIBLE);
                        }
                    });
                }


                // Runs whether or not any sets were found, so the spinner is always hidden once
                // loading ends.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (!Util.isPremium)
                            AdsUtils.showAds(SavedRulesActivity.this, findViewById(R.id.adView));
                    }
                });

            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing here sets no result of its own, so the caller gets the deletion result set
        // earlier, if there was one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    private class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(getLayoutInflater().inflate(R.layout.list_card_saved_rules, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, int position) {
            final SavedItem item = savedItems.get(position);
            holder.textView1.setText(item.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read again at click time because earlier removals may have
                    // shifted this holder; NO_POSITION means the holder is no longer bound.
                    final int position = holder.getAdapterPosition();

                    if (position == RecyclerView.NO_POSITION) return;

                    SavedItem item = savedItems.get(position);
                    Intent data = new Intent();
                    data.putExtra("name", item.name);
                    data.putExtra("uuid", item.uuid);
                    // The set's rule ids go back as a long array together with its name and uuid.
                    data.putExtra("ids", item.ids);
                    data.putExtra("isOpenedUUIDDeleted", isOpenedUUIDDeleted);
                    setResult(RESULT_OK, data);

                    finish();
                }
            });

            holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = holder.getAdapterPosition();

                    if (position == RecyclerView.NO_POSITION) return;
                    final SavedItem clicked = savedItems.get(position);

                    // The dialog is configured first and appears only when show() is called at the
                    // end of this listener.
                    final AlertDialog alertDialog = new AlertDialog.Builder(SavedRulesActivity.this).create();

                    alertDialog.setTitle("Delete Confirmation");
                    alertDialog.setMessage("Are you sure want to delete this saved rules?");

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The set shown when the dialog opened, wherever it is now.
                            deleteSavedRules(clicked);
                        }
                    });

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return savedItems.size();
        }

        private class Holder extends RecyclerView.ViewHolder {
            TextView textView1;
            ImageView btn_delete;

            public Holder(@NonNull View itemView) {
                super(itemView);

                textView1 = itemView.findViewById(R.id.textView1);
                btn_delete = itemView.findViewById(R.id.btn_delete);
            }
        }
    }

    /**
     * One saved set: its uuid key, display name, rule ids for the caller, and tool and row pairs
     * used for deletion.
     */
    private class SavedItem implements Comparable {
        private String uuid;
        public long[] ids;
        private String name;
        private ArrayList<ToolNoAndIds> toolNoAndIds;

        @Override
        public int compareTo(Object o) {
            if (o instanceof SavedItem) {
                SavedItem savedItem = (SavedItem) o;
                if (savedItem.uuid.equals(uuid)) return 1;
            }
            return 0;
        }

    }

    /**
     * Order of work: the opened-set flag and result are set first, then the saved-rule rows are
     * deleted by uuid, and only if at least one row went are the tool rows deleted and the entry
     * removed from the list. If nothing was deleted, an error is logged and the list is left as it
     * is.
     */
    private void deleteSavedRules(final SavedItem savedItem) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (openedUUID != null) {
                    if (openedUUID.equals(savedItem.uuid)){
                        Log.d(TAG, "Opened ID deleted!");
                        isOpenedUUIDDeleted = true;
                        Intent result = new Intent();
                        result.putExtra("isOpenedUUIDDeleted", isOpenedUUIDDeleted);
                        // The result is replaced at once, so leaving the screen now tells the
                        // caller that its open set is gone.
                        setResult(RESULT_OK, result);
                    }
                }

                long deletedRows = renamerDB.savedRulesDao().deleteBySavedId(savedItem.uuid);

                if (deletedRows > 0) {
                    for (ToolNoAndIds item : savedItem.toolNoAndIds) {
                        // There is no default case, so a tool number outside the five TOOL_
                        // constants deletes nothing for that pair.
                        switch (item.getToolNo()) {
                            case RenamerUtils.TOOL_ADD_NUMBERS:
                                renamerDB.addNumbersDao().deleteById(item.getDbId());
                                break;
                            case RenamerUtils.TOOL_CUSTOM_TEXT:
                                renamerDB.customTextDao().deleteById(item.getDbId());
                                break;
                            case RenamerUtils.TOOL_FIND_AND_REPLACE:
                                renamerDB.findAndReplaceDao().deleteById(item.getDbId());
                                break;
                            case RenamerUtils.TOOL_REMOVE_CHAR:
                                renamerDB.removeCharDao().deleteById(item.getDbId());
                                break;
                            case RenamerUtils.TOOL_CONVERT_CASE:
                                renamerDB.convertCaseDao().deleteById(item.getDbId());
                                break;
                        }
                    }

                    // The list is changed on the UI thread, where the set's current place is found.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // SavedItem does not override equals, so indexOf finds the exact
                            // object captured when delete was tapped.
                            int position = savedItems.indexOf(savedItem);
                            savedItems.remove(position);
                            customAdapter.notifyItemRemoved(position);
                            // Once the last set is removed, the empty message is shown, as it is
                            // when loading finds none.
                            if (savedItems.size() == 0)
                                txt_empty.setVisibility(View.VISIBLE);
                        }
                    });

                } else Log.e(TAG, "Not deleted:" + savedItem.uuid);

            }
        }).start();
    }
}
