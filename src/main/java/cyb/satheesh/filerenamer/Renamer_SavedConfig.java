/*
 * Lists saved rename configurations from the savedconfig table and lets the user reload or delete
 * them. refresh fills four parallel lists (savedconfig row id, mode table id, mode and name) in
 * cursor order. The adapter and both click handlers index these lists by list position, so they
 * must keep the same length and order. A tap reads the matching row from the table for that mode,
 * packs its columns into Intent extras and hands the mode and intent to the hosting
 * RenamerActivity. A long press asks for confirmation, deletes the savedconfig row and rebuilds
 * the lists.
 */
package cyb.satheesh.filerenamer;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cyb.satheesh.filerenamer.database.DatabaseHelper;
import cyb.satheesh.filerenamer.utils.AdsUtils;

import java.util.ArrayList;

public class Renamer_SavedConfig extends Fragment {
    private SQLiteDatabase db;
    private ListView list;
    private LinearLayout linearLayout;
    private TextView txt_status;

    /**
     * Names shown in each list row and repeated in the delete prompt.
     */
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Row id inside the table chosen by the mode; the tap handler queries by it and getItemId
     * returns it.
     */
    private ArrayList<Integer> tableIds = new ArrayList<>();
    /**
     * Primary key of the savedconfig row, used only by delete.
     */
    private ArrayList<Integer> ids = new ArrayList<>();
    /**
     * Mode code per row: 1 addnumbers, 2 customtext, 3 findreplace, 4 removechars, as the tap
     * handler's switch maps them.
     */
    private ArrayList<Integer> modes = new ArrayList<>();

    public Renamer_SavedConfig() {
        // Required empty public constructor
    }

    public static Renamer_SavedConfig newInstance() {
        return new Renamer_SavedConfig();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_renamer_saved_config, container, false);
        txt_status = view.findViewById(R.id.txt_status);
        list = view.findViewById(R.id.list);
        linearLayout = view.findViewById(R.id.panel);

        // Must be opened before refresh, which queries it at once; both listeners reuse the same
        // handle.
        db = new DatabaseHelper(getContext()).getWritableDatabase();

        refresh();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                int mode = modes.get(pos);
                Cursor cursor = null;
                // The intent names no target and only carries extras; for a mode outside 1 to 4 it
                // goes out empty and cursor stays null.
                Intent intent = new Intent();
                switch (mode) {
                    case 1:
                        // The selection is built by concatenating the integer id, so a stored
                        // table id of 5 gives " id = 5".
                        cursor = db.query("addnumbers", null, " id = " + tableIds.get(pos), null, null, null, null);
                        // If the referenced row no longer exists, no extras are added and the
                        // empty intent is still passed on.
                        if (cursor.moveToFirst()) {
                            intent.putExtra("start", cursor.getInt(cursor.getColumnIndexOrThrow("start_value")));
                            intent.putExtra("end", cursor.getInt(cursor.getColumnIndexOrThrow("reset_at")));
                            intent.putExtra("by", cursor.getInt(cursor.getColumnIndexOrThrow("by")));
                            intent.putExtra("pos", cursor.getInt(cursor.getColumnIndexOrThrow("insert_at")));
                            intent.putExtra("zero", cursor.getInt(cursor.getColumnIndexOrThrow("leading_zero")));
                            intent.putExtra("deli", cursor.getString(cursor.getColumnIndexOrThrow("separator")));
                            // Flags such as is_increment and from_starting are put as ints, not
                            // booleans, so the receiver must read them with int getters.
                            intent.putExtra("incr", cursor.getInt(cursor.getColumnIndexOrThrow("is_increment")));
                            intent.putExtra("pstart", cursor.getInt(cursor.getColumnIndexOrThrow("from_starting")));
                        }
                        break;
                    case 2:
                        cursor = db.query("customtext", null, " id = " + tableIds.get(pos), null, null, null, null);
                        if (cursor.moveToFirst()) {
                            intent.putExtra("cs", cursor.getString(cursor.getColumnIndexOrThrow("customtext")));
                            intent.putExtra("pos", cursor.getInt(cursor.getColumnIndexOrThrow("insert_at")));
                            intent.putExtra("pstart", cursor.getInt(cursor.getColumnIndexOrThrow("from_starting")));
                        }
                        break;
                    case 3:
                        cursor = db.query("findreplace", null, " id = " + tableIds.get(pos), null, null, null, null);
                        if (cursor.moveToFirst()) {
                            intent.putExtra("find", cursor.getString(cursor.getColumnIndexOrThrow("find")));
                            intent.putExtra("replace", cursor.getString(cursor.getColumnIndexOrThrow("replace")));
                            intent.putExtra("isRegex", cursor.getInt(cursor.getColumnIndexOrThrow("is_regex")));
                        }
                        break;
                    case 4:
                        cursor = db.query("removechars", null, " id = " + tableIds.get(pos), null, null, null, null);
                        if (cursor.moveToFirst()) {
                            intent.putExtra("nchars", cursor.getInt(cursor.getColumnIndexOrThrow("no_of_char")));
                            intent.putExtra("pos", cursor.getInt(cursor.getColumnIndexOrThrow("insert_at")));
                            intent.putExtra("pstart", cursor.getInt(cursor.getColumnIndexOrThrow("from_starting")));
                        }
                        break;
                }
                ((RenamerActivity) getActivity()).changeSpinner(mode, intent);
                // Closed only after the extras have been copied out; null when no case matched.
                if (cursor != null) cursor.close();
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
                AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setTitle("Confirmation");
                dialog.setMessage("Do you want to delete this item?\n" + items.get(pos));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the savedconfig row is removed by this call; the toast and refresh
                        // happen only when at least one row was deleted.
                        if (db.delete("savedconfig", "id = ?", new String[]{"" + ids.get(pos)}) >= 1) {
                            Toast.makeText(getContext(), "Deleted!", Toast.LENGTH_SHORT).show();
                            refresh();
                        }
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });


        // Ads load into the adView frame only for non-premium users.
        if (!Util.isPremium) {
            FrameLayout frameLayout = view.findViewById(R.id.adView);
            AdsUtils.showAds(getActivity(), frameLayout);
        }
        return view;
    }

    /**
     * Rebuilds all four lists from scratch, so positions always match the current table contents.
     */
    private void refresh() {
        tableIds.clear();
        ids.clear();
        modes.clear();
        items.clear();
        // No ordering is requested, so the list shows rows in the order SQLite returns them.
        Cursor cursor = db.query("savedconfig", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                tableIds.add(cursor.getInt(cursor.getColumnIndex("table_id")));
                ids.add(cursor.getInt(cursor.getColumnIndex("id")));
                modes.add(cursor.getInt(cursor.getColumnIndex("mode")));
                items.add(cursor.getString(cursor.getColumnIndex("name")));
            } while (cursor.moveToNext());
            // A fresh adapter is attached on each non-empty refresh, so the ListView picks up the
            // new lists.
            list.setAdapter(new CustomAdapter());
        } else {
            // With no saved rows, the list panel is hidden and the status text is shown.
            linearLayout.setVisibility(View.GONE);
            txt_status.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }


    private class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the mode table id rather than the savedconfig id, which is why the handlers
            // look things up by position.
            return tableIds.get(position);
        }

        class ViewHolder {
            TextView text;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The ViewHolder caches the TextView on recycled rows, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_saved_config, null);
                holder = new ViewHolder();
                holder.text = convertView.findViewById(R.id.txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(items.get(position));
            return convertView;
        }
    }

}
