/*
 * Shows one folder in a RecyclerView, as a grid or a list, and keeps the shared `files` list as
 * the only data behind the adapter. `refresh` rebuilds that list in place from disk, sorts it and
 * restarts the thumbnail loader. `refresh` needs the views from `onCreateView`, so it does nothing
 * before them and runs again on every `onResume`. The action button and the options menu read the
 * check marks from `files`. From them they start a paste, return a folder, hand the selection to a
 * tool, or queue copy, move or delete work for `FileOperationService`.
 */
package cyb.satheesh.filerenamer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyb.satheesh.filerenamer.database.Database;
import cyb.satheesh.filerenamer.database.DatabaseHelper;
import cyb.satheesh.filerenamer.duplicatefinder.DuplicateFinderActivity;
import cyb.satheesh.filerenamer.files.FileListItem;
import cyb.satheesh.filerenamer.files.FileProcessUtils;
import cyb.satheesh.filerenamer.imageprocessing.ImageResizerActivity;
import cyb.satheesh.filerenamer.renamer.RenamerActivity;
import cyb.satheesh.filerenamer.service.FileOperationService;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.SelectedFilesUtils;
import cyb.satheesh.filerenamer.utils.ThumbnailLoader;
import cyb.satheesh.filerenamer.utils.ToolsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * The file manager's folder view. It lists one folder, folders first, and hands the checked items
 * to the tool (toolNo), returns the shown folder in folder-selection mode, and copies, moves and
 * deletes through FileManagerActivity.doOperation. The setters are called before the fragment is
 * attached, so they only keep their values until the views exist.
 */
public class FileManager_Fragment extends Fragment {
    /**
     * Indices match the `sortBy` values: 0 name, 1 date, 2 size; size has no constant of its own,
     * and any value other than 0 or 1 sorts by size in `refresh`.
     */
    private static final String[] SORT_NAMES = {"Name", "Date", "Size"};
    private static final int SORT_NAME = 0, SORT_DATE = 1;

    /**
     * The shown folder, without a trailing "/".
     */
    private String currentDir;
    /**
     * A file that "open location" marks once its folder is shown.
     */
    private String markedFile;
    /**
     * `isActionButtonHidden` only hides the button while no paste is waiting; `isSelectionMode`
     * must be set before `onCreate`, because the options menu is decided there.
     */
    private boolean isActionButtonHidden, isFolderSelection, isSelectionMode, useListview;
    /**
     * Label of the action button; Copy and Move switch it to "PASTE" through `changeActionName`.
     */
    private String actionName = "NEXT";
    /**
     * -1 means no tool: tapping a file opens it in another app instead of toggling its check, and
     * `onAction` returns without effect after the checks.
     */
    private int toolNo = -1;
    /**
     * Used whenever a grid layout is built; `onCreate` replaces it with 5 in landscape, even over
     * a value given earlier through `setGridViewColumns`.
     */
    private int gridColumns = 3;
    private int sortBy = SORT_NAME;
    /**
     * Paths waiting for a paste after Copy or Move; null when nothing waits.
     */
    private String[] filesToPaste;
    /**
     * Chooses the "copy" or "move" action sent with the waiting paste.
     */
    private boolean isCopy;

    /**
     * Created in `onCreate`, because it needs the activity; `resetFileUtils` swaps in a fresh one.
     */
    private FileProcessUtils fileProcessUtils;
    /**
     * Rebuilt in place by `refresh`, so the adapter and `getCheckedPaths` always see the same list
     * the user sees.
     */
    private final ArrayList<FileListItem> files = new ArrayList<>();
    /**
     * These view fields stay null until `onCreateView`; `refresh` and `updateActionButton` check
     * for that.
     */
    private RecyclerView list;
    private TextView txt_path;
    private Button btn_action;
    private FileAdapter adapter;
    private ThumbnailLoader thumbnailLoader;

    public static FileManager_Fragment newInstance() {
        return new FileManager_Fragment();
    }

    /**
     * `getPath` drops a trailing separator, so "/storage/x/" becomes "/storage/x" and matches
     * paths built from `File` later. `markedFile` stays set until `change_dir`, so each refresh of
     * this folder checks it again.
     */
    public void setStartingDir(String dir, String file) {
        currentDir = new File(dir).getPath();
        markedFile = file;
    }

    public void hideActionButton(boolean hide) {
        isActionButtonHidden = hide;
        // Safe before the views exist, since `updateActionButton` skips a null button.
        updateActionButton();
    }

    public void setFolderSelectionMode() {
        isFolderSelection = true;
    }

    /**
     * Choosing for another screen: items get no check boxes and no file operations.
     */
    public void setSelectionMode() {
        isSelectionMode = true;
    }

    public void changeActionName(String name) {
        actionName = name;
        updateActionButton();
    }

    public void setListview(boolean useListview) {
        this.useListview = useListview;
    }

    /**
     * Needs the views. Setting the same adapter again throws away the old holders, so
     * `onCreateViewHolder` inflates the layout of the new mode.
     */
    public void changeListview(boolean useListview) {
        this.useListview = useListview;
        setLayoutManager();
        list.setAdapter(adapter);
    }

    public void setToolNo(int toolNo) {
        this.toolNo = toolNo;
    }

    public void resetFileUtils() {
        fileProcessUtils = new FileProcessUtils(getActivity());
    }

    public void setGridViewColumns(int columns) {
        gridColumns = columns;
        // In list mode only the field changes; the value is used the next time a grid is built.
        if (list != null && list.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) list.getLayoutManager()).setSpanCount(columns);
        }
    }

    public void change_dir(String dir) {
        currentDir = new File(dir).getPath();
        // Clearing the mark stops the new folder from checking and scrolling to a file of the old
        // one.
        markedFile = null;
        refresh();
    }

    /**
     * Goes up one folder; at the top of a storage the screen is left.
     */
    public void onBack() {
        // `getParent` is null at "/". The screen also closes at the primary storage root or at
        // `Util.ext_path`, so navigation never climbs above a storage root; "-1" never equals a
        // real path.
        String parent = new File(currentDir).getParent();
        if (parent == null || currentDir.equals(Environment.getExternalStorageDirectory().getPath())
                || currentDir.equals(Util.ext_path)) {
            getActivity().finish();
        } else {
            change_dir(parent);
        }
    }

    public void setSorting() {
        // The checked row comes from `sortBy`; picking one re-lists through `refresh`, which keeps
        // the check marks.
        new AlertDialog.Builder(getActivity()).setTitle("Sort by")
                .setSingleChoiceItems(SORT_NAMES, sortBy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sortBy = which;
                        dialog.dismiss();
                        refresh();
                    }
                }).show();
    }

    public void showFavourite() {
        final ArrayList<String> favourites = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(getActivity()).getReadableDatabase();
        // Ordered by the directory column; try-with-resources closes the cursor before the
        // database is closed below.
        try (Cursor cursor = db.query(Database.table_favorite, new String[]{Database.directory}, null, null, null, null, Database.directory)) {
            while (cursor.moveToNext()) {
                favourites.add(cursor.getString(0));
            }
        }
        db.close();
        // An empty table gives a hint instead of an empty dialog.
        if (favourites.isEmpty()) {
            Toast.makeText(getActivity(), "No favourites yet. Add a folder from the menu.", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getActivity()).setTitle("Favourites")
                .setItems(favourites.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        change_dir(favourites.get(which));
                    }
                }).show();
    }

    private void addFavourite() {
        SQLiteDatabase db = new DatabaseHelper(getActivity()).getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stores the folder as shown, already without a trailing separator.
        values.put(Database.directory, currentDir);
        db.insert(Database.table_favorite, null, values);
        db.close();
        Toast.makeText(getActivity(), "Added to favourites: " + currentDir, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lists the shown folder again; checked items that are still there stay checked.
     */
    public void refresh() {
        // Called from `change_dir` or `setSorting` before the views exist, this returns quietly;
        // `onResume` lists the folder later.
        if (list == null) {
            return;
        }
        // Check marks are gathered before the list is cleared, so items that still exist come back
        // checked.
        HashSet<String> checked = new HashSet<>();
        for (FileListItem item : files) {
            if (item.isSelected()) {
                checked.add(item.getPath());
            }
        }
        if (markedFile != null) {
            // The marked file joins the checked set; normalizing its path lets it match
            // `child.getPath()` below.
            checked.add(new File(markedFile).getPath());
        }
        files.clear();
        // `listFiles` is null for a missing or unreadable folder; the list is then shown empty
        // rather than failing.
        File[] children = new File(currentDir).listFiles();
        if (children != null) {
            for (File child : children) {
                // In folder-selection mode files are skipped, so only folders can be opened or
                // returned.
                if (isFolderSelection && !child.isDirectory()) {
                    continue;
                }
                FileListItem item = new FileListItem(child.getName(), child.isDirectory(), child.length(), child.lastModified(), child.getPath());
                item.setIcon(fileProcessUtils.findImageByFileType(child.getPath()));
                item.setSelected(checked.contains(child.getPath()));
                files.add(item);
            }
        }
        // Folders always come first; within each group it is name (case ignored), or date or size
        // ascending.
        Collections.sort(files, new Comparator<FileListItem>() {
            @Override
            public int compare(FileListItem a, FileListItem b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                if (sortBy == SORT_NAME) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
                long difference = sortBy == SORT_DATE ? a.getLastModified() - b.getLastModified() : a.getSize() - b.getSize();
                // `Long.signum` keeps the sign of a long difference. Casting a difference such as
                // 5,000,000,000 bytes to int would give a wrong result.
                return Long.signum(difference);
            }
        });
        txt_path.setText(currentDir);
        adapter.notifyDataSetChanged();
        if (markedFile != null) {
            // When `indexOf` finds no match it returns -1, and `Math.max` turns that into the top
            // of the list.
            list.scrollToPosition(Math.max(files.indexOf(new FileListItem(markedFile)), 0));
        }
        if (thumbnailLoader != null) {
            // The old loader is told to stop first, so two loaders never update the adapter at
            // once.
            thumbnailLoader.setStop(true);
        }
        // The loader gets its own list, so a later refresh cannot change it under its feet.
        thumbnailLoader = new ThumbnailLoader(getActivity(), new ArrayList<>(files), adapter);
        thumbnailLoader.start();
    }

    /**
     * Paths come out in the order shown on screen, not in the order they were checked.
     */
    private String[] getCheckedPaths() {
        List<String> paths = new ArrayList<>();
        for (FileListItem item : files) {
            if (item.isSelected()) {
                paths.add(item.getPath());
            }
        }
        return paths.toArray(new String[0]);
    }

    private void updateActionButton() {
        if (btn_action != null) {
            btn_action.setText(actionName);
            // A waiting paste overrides hiding. For example, after Copy on a screen with the
            // button hidden, it appears so the paste can be made.
            btn_action.setVisibility(isActionButtonHidden && filesToPaste == null ? View.GONE : View.VISIBLE);
        }
    }

    private void onAction() {
        // A waiting paste wins over everything else; it is cleared before the operation is queued,
        // so a second tap cannot paste the same files twice.
        if (filesToPaste != null) {
            Intent intent = new Intent(getActivity(), FileOperationService.class);
            intent.putExtra("action", isCopy ? "copy" : "move");
            intent.putExtra("filesToCopy", filesToPaste);
            intent.putExtra("whereToCopy", currentDir);
            filesToPaste = null;
            ((FileManagerActivity) getActivity()).doOperation(intent, false);
            return;
        }
        if (isFolderSelection) {
            Intent data = new Intent();
            data.putExtra("data", currentDir);
            // The caller receives `RESULT_FIRST_USER` (1) rather than `RESULT_OK`, with the folder
            // under "data".
            getActivity().setResult(Activity.RESULT_FIRST_USER, data);
            getActivity().finish();
            return;
        }
        final String[] checked = getCheckedPaths();
        if (checked.length == 0) {
            Toast.makeText(getActivity(), "Please select files and try again!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (toolNo == ToolsUtils.getToolNo(ToolsUtils.TOOL_SPLITTER)) {
            // The splitter takes exactly one file; zero folders and one file pass, and two files
            // or a folder are refused.
            if (checked.length != 1 || new File(checked[0]).isDirectory()) {
                Toast.makeText(getActivity(), "Select one file to split or join.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getActivity(), FileSplitterJoiner.class);
            intent.putExtra("selectedFile", checked[0]);
            AdsUtils.showInterstitialAd(this, intent, 0);
            return;
        }
        final Class<?> tool;
        if (toolNo == ToolsUtils.getToolNo(ToolsUtils.TOOL_RENAMER)) {
            tool = RenamerActivity.class;
        } else if (toolNo == ToolsUtils.getToolNo(ToolsUtils.TOOL_DUPLICATE_FINDER)) {
            tool = DuplicateFinderActivity.class;
        } else if (toolNo == ToolsUtils.getToolNo(ToolsUtils.TOOL_IMAGE_RESIZER)) {
            tool = ImageResizerActivity.class;
        } else {
            // An unknown tool number ends here with no message.
            return;
        }
        // The selection can be long, so it is written off the UI thread and only its count
        // travels in the intent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The selection is stored under the tool number; the tool reads it back, and the
                // intent carries only the count.
                new SelectedFilesUtils(getActivity(), true, toolNo).saveSelectedFiles(checked);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), tool);
                        intent.putExtra("selectedCount", checked.length);
                        AdsUtils.showInterstitialAd(FileManager_Fragment.this, intent, 0);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selection mode has no menu, so no copy, move, delete or favourites.
        setHasOptionsMenu(!isSelectionMode);
        fileProcessUtils = new FileProcessUtils(getActivity());
        if (currentDir == null) {
            // With no starting folder given, the primary external storage root is shown.
            currentDir = Environment.getExternalStorageDirectory().getPath();
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridColumns = 5;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filemanager, container, false);
        list = view.findViewById(R.id.list);
        txt_path = view.findViewById(R.id.txt_path);
        btn_action = view.findViewById(R.id.btn_action);
        String tip = getActivity().getIntent().getStringExtra("tip");
        // The tip comes from the host activity's intent and appears only when choosing a folder.
        if (isFolderSelection && tip != null) {
            TextView txt_tip = view.findViewById(R.id.txt_tip);
            txt_tip.setText(tip);
            txt_tip.setVisibility(View.VISIBLE);
        }
        adapter = new FileAdapter();
        setLayoutManager();
        list.setAdapter(adapter);
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
        // Applies the label and visibility that setters stored before the button existed.
        updateActionButton();
        return view;
    }

    /**
     * Tools change files, so the folder is listed again whenever the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Also gives the first listing, because `refresh` could not run before the views existed.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the background loader so it no longer posts to this adapter.
        if (thumbnailLoader != null) {
            thumbnailLoader.setStop(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filemanager, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_favourite) {
            addFavourite();
            return true;
        }
        if (id == R.id.action_select_all) {
            // Acts as a toggle: with 3 of 5 checked all 5 become checked, and with 5 of 5 all are
            // cleared. An empty folder gives 0 == 0, so nothing changes.
            boolean select = getCheckedPaths().length != files.size();
            for (FileListItem file : files) {
                file.setSelected(select);
            }
            adapter.notifyDataSetChanged();
            return true;
        }
        // Captured once, so confirming delete later acts on the paths checked when the menu item
        // was chosen.
        final String[] checked = getCheckedPaths();
        if (checked.length == 0 && (id == R.id.action_copy || id == R.id.action_move || id == R.id.action_delete)) {
            Toast.makeText(getActivity(), "Please select files and try again!", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (id == R.id.action_copy || id == R.id.action_move) {
            // Only the paths are remembered here; the user then opens the target folder, and
            // `onAction` sends the work when PASTE is tapped.
            filesToPaste = checked;
            isCopy = id == R.id.action_copy;
            for (FileListItem file : files) {
                // Marks are cleared so a tool or a second Copy does not pick up the same files by
                // accident.
                file.setSelected(false);
            }
            adapter.notifyDataSetChanged();
            changeActionName("PASTE");
            Toast.makeText(getActivity(), "Open the folder to paste into and tap PASTE.", Toast.LENGTH_LONG).show();
            return true;
        }
        if (id == R.id.action_delete) {
            new AlertDialog.Builder(getActivity()).setTitle("Delete Confirmation")
                    .setMessage("Are you sure want to delete " + checked.length + " item(s)?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only after "Yes"; "No" just closes the dialog.
                            Intent intent = new Intent(getActivity(), FileOperationService.class);
                            intent.putExtra("action", "delete");
                            intent.putExtra("filesToDelete", checked);
                            ((FileManagerActivity) getActivity()).doOperation(intent, false);
                        }
                    }).setNegativeButton("No", null).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setLayoutManager() {
        if (useListview) {
            // The grid is built with the current `gridColumns`, so landscape or
            // `setGridViewColumns` values take effect here.
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            list.setLayoutManager(new GridLayoutManager(getActivity(), gridColumns));
        }
    }

    private class FileAdapter extends RecyclerView.Adapter<FileAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The two layouts differ; `textView2` may be absent from one of them, which is why
            // binding checks it for null.
            int layout = useListview ? R.layout.list_item_file : R.layout.grid_item_file;
            return new Holder(getLayoutInflater().inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, int position) {
            final FileListItem item = files.get(position);
            holder.imageView.setImageDrawable(item.getIcon());
            holder.textView1.setText(item.getName());
            if (holder.textView2 != null) {
                String size = item.isDirectory() ? "Folder" : Formatter.formatFileSize(getActivity(), item.getSize());
                // Folders show "Folder" instead of a size, followed by the modified time in the
                // "dd-MM-yyyy HH:mm" pattern.
                holder.textView2.setText(size + "  " + DateFormat.format("dd-MM-yyyy HH:mm", item.getLastModified()));
            }
            // Holders are recycled, so visibility, check state and both listeners are set again on
            // every bind for this item.
            holder.checkBox.setVisibility(isSelectionMode ? View.GONE : View.VISIBLE);
            holder.checkBox.setChecked(item.isSelected());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the box state into the item, because `getCheckedPaths` and `refresh`
                    // read the selection from `files`, not from the views.
                    item.setSelected(holder.checkBox.isChecked());
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens a folder. With a tool and no selection mode it toggles the
                    // file's check; otherwise the file opens in another app, typed from its
                    // extension.
                    if (item.isDirectory()) {
                        change_dir(item.getPath());
                    } else if (toolNo != -1 && !isSelectionMode) {
                        item.setSelected(!item.isSelected());
                        holder.checkBox.setChecked(item.isSelected());
                    } else {
                        fileProcessUtils.open(item.getPath(), null);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the same `files` list that `refresh` rebuilds, so counts stay in step after
            // `notifyDataSetChanged`.
            return files.size();
        }

        private class Holder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final TextView textView1, textView2;
            private final CheckBox checkBox;

            Holder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imageView);
                textView1 = view.findViewById(R.id.textView1);
                textView2 = view.findViewById(R.id.textView2);
                checkBox = view.findViewById(R.id.checkbox);
            }
        }
    }
}
