/*
 * Saves a list of selected-file strings to an app-private text file, one UTF-8 line per entry, and
 * reads them back into an array of a requested length. Each tool number gets its own file, so
 * tools keep separate selections. When showDialog is true the context must be an Activity, and a
 * non-cancelable progress dialog is shown on the UI thread while each load or save runs.
 */
package cyb.satheesh.filerenamer.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class SelectedFilesUtils {
    private final String TAG = "SelectedFilesUtils";
    private String fileName;
    private Context context;
    private boolean showDialog;
    /**
     * Created on the UI thread by showDialog(boolean) and dismissed by hideDialog; both post in
     * call order, so the dismiss runs after the dialog exists.
     */
    ProgressDialog progressDialog;

    public SelectedFilesUtils(Context context, boolean showDialog, int toolNo) {
        Log.d(TAG, "ToolNo:" + toolNo);
        // A toolNo of 2 gives selection2.txt.
        fileName = "selection" + toolNo + ".txt";
        this.context = context;
        this.showDialog = showDialog;
    }

    private void hideDialog() {
        if (!showDialog) {
            return;
        }
        Activity activity = (Activity) context;
        // A destroyed Activity cannot host or dismiss a dialog, so the UI work is skipped in that
        // case.
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });

        }
    }

    private void showDialog(boolean isItLoading) {
        if (!showDialog) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    if (isItLoading) {
                        progressDialog.setMessage("Loading Selected files...");
                    } else {
                        progressDialog.setMessage("Collecting Selected files...");
                    }
                    progressDialog.show();
                }
            });

        }
    }

    /**
     * Returns an array of exactly length entries: line i of the file fills index i, lines past
     * length are ignored, and once the file runs out readLine gives null. For example, length 3
     * with a file holding a and b yields {a, b, null}.
     */
    public String[] getSelectedFiles(int length) {
        Log.d(TAG, "Loading selection from file...: " + length);
        showDialog(true);
        String[] result = new String[length];
        FileInputStream fis = null;
        try {
            String line;
            fis = context.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(isr);
            line = bufferedReader.readLine();
            for (int i = 0; i < length; i++) {
                result[i] = line;
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            // an unreadable or missing file leaves the remaining entries null
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        hideDialog();
        Log.d(TAG, "Loading selection from file: Done!");
        return result;
    }

    /**
     * Overwrites the file with one line per entry; a null entry is written as the text null, so it
     * reads back as that string and not as null. Returns false on a write error, after closing the
     * dialog.
     */
    public boolean saveSelectedFiles(String[] selectedFiles) {
        Log.d(TAG, "Saving selection to file...: " + selectedFiles.length);
        showDialog(false);
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            for (String selection : selectedFiles)
                outputStreamWriter.write(selection + "\n");
            outputStreamWriter.flush();
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            hideDialog();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        hideDialog();
        Log.d(TAG, "Saving selection to file: Done!");
        return true;
    }
}
