/*
 * Runs on its own thread, walking the file list from a start position and generating a thumbnail
 * for each non-directory item, from its URI when it has one and otherwise from its path. Each
 * thumbnail is handed to the UI thread, which sets it as the item's icon and refreshes that
 * adapter position. setStop(true) ends the walk after the current file and keeps already-posted
 * updates from applying.
 */
package cyb.satheesh.filerenamer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.recyclerview.widget.RecyclerView;

import cyb.satheesh.filerenamer.files.FileListItem;
import cyb.satheesh.filerenamer.files.FileProcessUtils;

import java.io.IOException;
import java.util.ArrayList;

public class ThumbnailLoader extends Thread {
    private Activity context;
    private ArrayList files;
    private boolean isRunning;
    private RecyclerView.Adapter listAdapter;
    /**
     * stop is volatile, so a set from the UI thread is seen by the loop at once.
     */
    private volatile boolean stop;
    private int startPosition;

    public ThumbnailLoader(Context context, ArrayList files, RecyclerView.Adapter listAdapter) {
        this.context = (Activity) context;
        this.files = files;
        this.listAdapter = listAdapter;
        this.startPosition = 0;
    }

    /**
     * Starts the walk at startPosition, leaving earlier items untouched.
     */
    public ThumbnailLoader(Context context, ArrayList files, RecyclerView.Adapter listAdapter, int startPosition) {
        this.context = (Activity) context;
        this.files = files;
        this.listAdapter = listAdapter;
        this.startPosition = startPosition;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void run() {
        isRunning = true;
        for (int i = startPosition; i < files.size(); i++) {
            FileListItem item = (FileListItem) files.get(i);
            if (!item.isDirectory()) {
                final Bitmap thumb;
                try {
                    thumb = getThumbnail(item);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A file that fails to produce a thumbnail is skipped and the walk goes on.
                    continue;
                }
                if (thumb != null && context != null && !stop) {
                    // Copied into a final local so the posted Runnable refreshes the index this
                    // item had when it was posted.
                    final int position = i;
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            // stop is checked again here because it may be set between posting and
                            // running.
                            if (listAdapter != null && !stop) {
                                item.setIcon(new BitmapDrawable(context.getResources(), thumb));
                                listAdapter.notifyItemChanged(position);
                            }
                        }
                    });
                }
                // This check follows only non-directory items, so a run of directories is walked
                // without stopping.
                if (listAdapter == null || stop) {
                    break;
                }
            }
        }
        isRunning = false;
    }

    private Bitmap getThumbnail(FileListItem file) throws IOException {
        Bitmap bitmap;
        if (file.getUri() != null) {
            bitmap = FileProcessUtils.generateThumbnail(file.getUri(), context);
        } else {
            bitmap = FileProcessUtils.generateThumbnail(file.getPath());
        }

        return bitmap;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
