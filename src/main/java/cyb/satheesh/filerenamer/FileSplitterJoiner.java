/*
 * Splits one chosen file into numbered parts of a user-set size, or joins such parts back into the
 * file they came from, showing progress in a dialog and a status log. onCreate picks the mode from
 * the path in the launching intent's "selectedFile" extra. The button then either asks where to
 * save and calls startProcess, which starts a Splitter thread, or starts a Joiner thread. Each
 * worker copies data on its own thread and reports through update, which posts to the UI thread;
 * the message "Completed" ends a run. Stopping sets the worker's stop flag, which is checked only
 * after a whole part is done, and the final update deletes what that run wrote.
 */
package cyb.satheesh.filerenamer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cyb.satheesh.filerenamer.files.FileProcessUtils;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class FileSplitterJoiner extends AppCompatActivity {

    private EditText txt_filename;
    private EditText txt_size;
    private TextView txt_status;
    private Button btn;
    /**
     * progressDialog is built once in onCreate and reused by both modes; stopDialog is created
     * anew by a worker's stopProgress and dismissed by that worker's final update.
     */
    private ProgressDialog progressDialog, stopDialog;
    private Splitter splitter;
    private Joiner joiner;
    /**
     * Fixed once in onCreate; it decides which worker the Stop confirmation acts on and which
     * branch the button takes.
     */
    private boolean isSplitmode = true;
    private String selectedFile;
    /**
     * Output folder for split parts, set by startProcess before the Splitter starts; the Joiner
     * ignores it and always writes next to selectedFile.
     */
    private String selectedDir;
    private Spinner sizeUnit;
    private ScrollView scrollView;
    private LinearLayout hide;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 and RESULT_FIRST_USER come from the folder picker started for a
        // "Different location" save, which returns the chosen path in the "data" extra.
        if (resultCode == RESULT_FIRST_USER && requestCode == 1) {
            String filepath = data.getStringExtra("data");
            File file = new File(filepath);
            // The split starts only if the chosen folder passes the writable check; otherwise
            // nothing happens and the button stays enabled for another try.
            if (fileProcessUtils.checkForWritable(file.getPath()))
                startProcess(filepath);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // pick it up.
        if (Util.isBlacktheme) {
            setTheme(R.style.DarkBlue);
        } else {
            setTheme(R.style.WhiteBlue);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_splitter_joiner);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fileProcessUtils = new FileProcessUtils(FileSplitterJoiner.this);

        // The launching intent must carry a file path under "selectedFile"; without one the
        // activity closes at once.
        selectedFile = getIntent().getStringExtra("selectedFile");
        if (selectedFile == null) {
            Toast.makeText(this, "Please select files and try again!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        txt_status = findViewById(R.id.txt_status);
        txt_filename = findViewById(R.id.txt_filename);
        txt_size = findViewById(R.id.txt_size);
        btn = findViewById(R.id.btn);
        sizeUnit = findViewById(R.id.compressionLevel);
        scrollView = findViewById(R.id.scrollView);
        hide = findViewById(R.id.hide);

        progressDialog = new ProgressDialog(FileSplitterJoiner.this);
        // Not cancelable, so the dialog can only be closed by the Stop button or by a worker's
        // final update.
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Stop", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The confirmation is skipped only when the current mode's worker exists and has
                // already finished, so a Stop press after completion does nothing more.
                if (!((isSplitmode && splitter != null && !splitter.isRunning()) || (!isSplitmode && joiner != null && !joiner.isRunning()))) {
                    AlertDialog alertDialog = new AlertDialog.Builder(FileSplitterJoiner.this).create();
                    alertDialog.setTitle("Confirmation");
                    alertDialog.setMessage("Are you sure want to stop?");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (isSplitmode) {
                                splitter.stopProgress();
                            } else {
                                joiner.stopProgress();
                            }
                            d.dismiss();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing Stop closes the progress dialog, so choosing "No" shows it
                            // again while the worker keeps running.
                            progressDialog.show();
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });
        txt_filename.setText(new File(selectedFile).getName());
        // Join mode is chosen only when the name has a dot and the full path ends in "1". For
        // example, "video.mp4.001" joins and "video.mp4" splits. Any other file, including one
        // ending in "2", is split.
        if (!(new File(selectedFile).getName()).contains(".") || !selectedFile.endsWith("1")) {
            txt_filename.setFocusable(false);
            getSupportActionBar().setTitle("Splitter");
            isSplitmode = true;
            btn.setText("Split");
        } else {
            isSplitmode = false;
            getSupportActionBar().setTitle("Joiner");
            btn.setText("Join");
            // The join path never reads the size field or the unit, and the hide layout is
            // collapsed.
            hide.setVisibility(View.GONE);
        }

        // Position 1 gives a multiplier of 1024 * 1024 in startProcess, so a typed 5 means
        // 5,242,880 bytes.
        sizeUnit.setSelection(1);

        if (!Util.isPremium)
            AdsUtils.showAds(FileSplitterJoiner.this, findViewById(R.id.adView));


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text doubles as state: only a successful join sets it to "Open",
                // which turns this button into an opener for the joined file.
                if (!btn.getText().toString().equals("Open")) {
                    if (isSplitmode) {
                        // matches("0+") also rejects entries such as "000", so the part size is
                        // never zero and the split count never divides by zero.
                        if (txt_size.getText().toString().isEmpty() || txt_size.getText().toString().matches("0+")) {
                            Toast.makeText(FileSplitterJoiner.this, "Enter a splitting file size", Toast.LENGTH_LONG).show();
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(FileSplitterJoiner.this).create();
                            alertDialog.setMessage("Where do you want to save files?");
                            alertDialog.setTitle("Confirmation");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Same location", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startProcess(null);
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Different location", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(FileSplitterJoiner.this, "Where do you want to save? Choose your desired folder location.", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(FileSplitterJoiner.this, FileManagerActivity.class);
                                    intent.putExtra("isNewInstance", true);
                                    intent.putExtra("isFolderSelection", true);
                                    intent.putExtra("tip", "Where do you want to save?");
                                    intent.putExtra("actionName", "SAVE HERE");
                                    // Request code 1 is the one onActivityResult checks for before
                                    // it starts the split with the chosen folder.
                                    AdsUtils.showInterstitialAd(FileSplitterJoiner.this, intent, 1);
                                }
                            });
                            alertDialog.show();
                        }
                    } else {
                        String inputfile = new File(selectedFile).getName();
                        String directory = new File(selectedFile).getParent();
                        // The joined file takes the part's name with its last extension removed,
                        // in the same folder; the join is refused if that file already exists, so
                        // nothing is overwritten.
                        File outputfile = new File(directory, inputfile.substring(0, inputfile.lastIndexOf(".")));
                        if (outputfile.exists()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(FileSplitterJoiner.this).create();
                            alertDialog.setTitle("File Exists already");
                            alertDialog.setMessage("Joining Final File Name: " + outputfile.getName() + "\n\nFile exist already in the same location: " + directory + "\n\nPlease delete or backup old file and try again.");

                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            // A new Joiner is built for each press; it finds its folder and parts
                            // from selectedFile, not from the name field.
                            joiner = new Joiner(new File(selectedFile).getName());
                            joiner.start();
                            btn.setEnabled(false);
                            progressDialog.setTitle("Joining...");
                            progressDialog.show();
                        }
                    }
                } else {
                    String inputfile = new File(selectedFile).getName();
                    String directory = new File(selectedFile).getParent();
                    // This rebuilds the same path the Joiner wrote to, so the file just joined is
                    // opened.
                    String outputFileName = directory + "/" + inputfile.substring(0, inputfile.lastIndexOf("."));
                    fileProcessUtils.open(outputFileName, null);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created in onCreate before any button or worker can use it.
     */
    private FileProcessUtils fileProcessUtils;

    public void startProcess(String savedPath) {
        long reqSize = 1024;
        // Each spinner position adds one factor of 1024: position 0 is 1024, position 1 is
        // 1,048,576, and so on. The typed number then multiplies that value.
        for (int i = 0; i < sizeUnit.getSelectedItemPosition(); i++) {
            reqSize = reqSize * 1024;
        }
        // The button handler checked this text as non-empty and not all zeros before either save
        // choice could reach here.
        reqSize = reqSize * Integer.parseInt(txt_size.getText().toString());

        if (savedPath == null)
            savedPath = new File(selectedFile).getParent();
        // When the folder picker was not used, parts go into the folder that holds the source
        // file.
        selectedDir = new File(savedPath).getPath();

        splitter = new Splitter(reqSize);
        splitter.start();
        btn.setEnabled(false);
        txt_size.setEnabled(false);
        progressDialog.setTitle("Splitting...");
        progressDialog.show();
    }

    private class Joiner extends Thread {
        /**
         * buffer, numberOfFiles and i are read by update on the UI thread; i holds the 1-based
         * number of the part being appended.
         */
        int buffer = 8192;
        byte[] dataByte = new byte[buffer];
        String inputFileName;
        String outputFile;
        boolean isError = false;
        String errorMsg;
        int numberOfFiles = 0;
        int i = 0;
        private boolean stop = false;
        boolean isRunning = false;

        public boolean isRunning() {
            return isRunning;
        }

        Joiner(String fileName) {
            this.inputFileName = fileName;
            i = 0;
        }

        public void run() {
            super.run();
            isRunning = true;
            String outputDirectory = new File(selectedFile).getParent();
            // Output path is the first part's path without its last extension, e.g.
            // ".../video.mp4.001" becomes ".../video.mp4".
            outputFile = outputDirectory + "/" + inputFileName.substring(0, inputFileName.lastIndexOf("."));

            BufferedInputStream in = null;
            BufferedOutputStream out = null;

            String lastext = inputFileName.substring(inputFileName.lastIndexOf(".") + 1);
            // The counter width is the number of characters before the last "1" of the extension,
            // plus one. For "001", lastIndexOf("1") is 2, prelength is 2, length is 3, and the
            // format is ".%03d".
            int prelength = lastext.substring(0, lastext.lastIndexOf("1")).length();
            int length = prelength + 1;

            File tmp = null;
            while (true) {
                // Counts parts from 1 upward and stops at the first missing number, so parts after
                // a gap are never joined.
                tmp = new File(outputFile + String.format(".%0" + length + "d", (numberOfFiles + 1)));
                if (tmp.exists()) {
                    numberOfFiles++;
                } else {
                    break;
                }
            }

            try {
                // Without a first part there is nothing to join, and no empty file is made.
                if (numberOfFiles == 0)
                    throw new IOException("No parts found: " + tmp.getName());
                out = new BufferedOutputStream(fileProcessUtils.getOutputStream(outputFile, true));
                for (i = 1; i <= numberOfFiles; i++) {
                    // Each part name is rebuilt with the same width, so ".001", ".002", and so on
                    // match the names counted above.
                    File fileTobeJoin = new File(outputFile + String.format(".%0" + length + "d", i));
                    in = new BufferedInputStream(new FileInputStream(fileTobeJoin));
                    update("Joining: " + fileTobeJoin.getName());

                    int amountRead;
                    while ((amountRead = in.read(dataByte)) != -1) {
                        out.write(dataByte, 0, amountRead);
                        // Every chunk is flushed as it is written, so the output file grows in
                        // step with the reads.
                        out.flush();
                    }
                    in.close();
                    // Stop is checked only once a whole part has been appended; the partial output
                    // is then deleted by update.
                    if (stop)
                        break;
                }

                out.flush();
                out.close();
            } catch (IOException e) {
                isError = true;
                errorMsg = e.getMessage();
                e.printStackTrace();
            } finally {
                try {
                    if (out != null)
                        out.close();
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // Sent on every path, including errors and stops, because this message is what closes
            // the dialogs and reports the result.
            update("Completed");
            isRunning = false;
        }

        public void stopProgress() {
            stop = true;
            // The "Stopping..." dialog only appears while the thread is still copying; it is
            // dismissed by the stop branch of update.
            if (isRunning()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopDialog = new ProgressDialog(FileSplitterJoiner.this);
                        stopDialog.setMessage("Stopping...");
                        stopDialog.setCancelable(false);
                        stopDialog.show();
                    }
                });
            }
        }

        public void update(final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Once stop is set, every later message takes the cleanup branch, which
                    // deletes the output file and dismisses stopDialog. Without stop, ordinary
                    // messages update the progress count and the log, and "Completed" reports the
                    // result.
                    if (!msg.equals("Completed") || stop) {
                        if (stop) {
                            fileProcessUtils.delete(outputFile);
                            stopDialog.dismiss();
                        } else {
                            progressDialog.setMessage("Joining files: " + i + "/" + numberOfFiles);
                            txt_status.append(msg + "\n");
                        }
                    } else {
                        // Only a successful join re-enables the button and relabels it "Open";
                        // after an error the button stays disabled.
                        if (!isError) {
                            btn.setEnabled(true);
                            btn.setText("Open");
                            Toast.makeText(FileSplitterJoiner.this, "Files have been joined.", Toast.LENGTH_LONG).show();
                            txt_status.append("\nJoined files Saved at:" + outputFile);
                            // The finished file is passed to updateMedia only on success.
                            fileProcessUtils.updateMedia(new String[]{outputFile});
                        } else {
                            Toast.makeText(FileSplitterJoiner.this, "Error:" + errorMsg, Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                        if (stopDialog != null && stopDialog.isShowing())
                            stopDialog.dismiss();
                    }
                    // Keeps the newest log line in view.
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    private class Splitter extends Thread {
        /**
         * dataByte is resized in the constructor; remaningByte carries bytes read past one part's
         * end into the next; loopLength is the number of parts; i is read by update for progress.
         */
        int BUFFER = 8192;
        boolean isError = false;
        String errorMsg = "";
        int i = 0;
        byte[] dataByte = new byte[BUFFER];
        byte[] remaningByte = null;
        long requiredSize;
        String fileName;
        long length = 0;
        int loopLength;
        boolean stop = false;
        boolean isRunning = false;

        public boolean isRunning() {
            return isRunning;
        }

        Splitter(long fileSize) {
            this.requiredSize = fileSize;
            // A read never brings more than one part, so the bytes carried past a part's end
            // always fit in the next part.
            dataByte = new byte[(int) Math.min(BUFFER, fileSize)];
            i = 0;
        }

        public void run() {
            super.run();
            isRunning = true;
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(fileProcessUtils.getInputStream(selectedFile));

                File file = new File(selectedFile);
                length = file.length();
                // Ceiling division gives the part count. For example, a 12,000,000-byte file with
                // 5,242,880-byte parts gives 17,242,879 / 5,242,880 = 3 parts, the last holding
                // 1,514,240 bytes. An empty file gives 0 parts.
                loopLength = (int) ((length + requiredSize - 1) / requiredSize);
                fileName = file.getName();
                //split file Name Check
                for (i = 0; i < loopLength; i++) {
                    // Every part name is checked before anything is written, so a clash fails the
                    // run before any part file is created.
                    File fileNameCheck = new File(selectedDir + "/" + fileName + String.format(Locale.US, ".%03d", (i + 1)));
                    if (fileNameCheck.exists())
                        throw new IOException("Splitting file failed! File Name:" + fileNameCheck.getName() + " is exist already!");
                }
                //split file Name Check ends
                for (i = 0; i < loopLength; i++) {

                    String tmpName = selectedDir + "/" + fileName + String.format(Locale.US, ".%03d", (i + 1));
                    Log.e("cyb", tmpName);

                    // The part name uses a fixed three-digit suffix with Locale.US, so the join
                    // side finds them with a width of 3.
                    out = new BufferedOutputStream(fileProcessUtils.getOutputStream(tmpName, true));
                    update("Part " + (i + 1) + ": " + fileName + String.format(Locale.US, ".%03d", (i + 1)));
                    long dcount = 0;

                    // bytes read past the previous part's limit start this part
                    if (remaningByte != null) {
                        out.write(remaningByte);
                        dcount = remaningByte.length;
                        remaningByte = null;
                    }

                    int amountRead;
                    while ((amountRead = in.read(dataByte)) != -1) {
                        // With 10,240-byte parts and 8,192-byte reads, the first read fits and
                        // dcount becomes 8,192. The second read would reach 16,384, so only 2,048
                        // bytes finish the part and 6,144 carry over.
                        if (amountRead + dcount <= requiredSize) {
                            out.write(dataByte, 0, amountRead);
                            out.flush();
                            dcount = dcount + amountRead;
                        } else {
                            int writeBytes = (int) (requiredSize - dcount);
                            // The first writeBytes bytes of the buffer complete this part exactly;
                            // writeBytes is never negative because dcount never exceeds
                            // requiredSize: a read is no longer than a part, so neither is the
                            // carried tail that starts the next one.
                            remaningByte = Arrays.copyOfRange(dataByte, 0, writeBytes);
                            out.write(remaningByte);
                            out.flush();
                            out.close();
                            // The carried tail is the rest of this read, from writeBytes up to
                            // amountRead, and it is written first by the next part.
                            remaningByte = Arrays.copyOfRange(dataByte, writeBytes, amountRead);
                            break;
                        }
                    }
                    out.close();
                    // Each part is passed to updateMedia as soon as it is closed.
                    fileProcessUtils.updateMedia(new String[]{tmpName});
                    // Stop takes effect only between parts, after the current part is closed.
                    if (stop)
                        break;
                }
            } catch (IOException e) {
                isError = true;
                errorMsg = e.getMessage();
                e.printStackTrace();

            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Sent on success, error and stop alike; it is the message that ends the run on the UI
            // thread.
            update("Completed");
            isRunning = false;
        }

        public void stopProgress() {
            stop = true;
            if (isRunning()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopDialog = new ProgressDialog(FileSplitterJoiner.this);
                        stopDialog.setMessage("Stopping...");
                        stopDialog.setCancelable(false);
                        stopDialog.show();
                    }
                });
            }
        }

        public void update(final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!msg.equals("Completed") || stop) {
                        if (stop) {

                            // On stop, parts are deleted from ".001" upward until the first
                            // missing name; with no gaps this removes every part written.
                            for (int i = 0; i < loopLength; i++) {
                                File tmp = new File(selectedDir + "/" + fileName + String.format(Locale.US, ".%03d", (i + 1)));
                                if (tmp.exists()) {
                                    fileProcessUtils.delete(tmp.getPath());
                                } else {
                                    break;
                                }
                            }
                            Toast.makeText(FileSplitterJoiner.this, "Stopped!", Toast.LENGTH_LONG).show();
                            stopDialog.dismiss();
                        } else {
                            // i is the zero-based loop index read when this runnable runs, so the
                            // count shown is the number of parts started before this one.
                            progressDialog.setMessage("Splitting files: " + (i) + "/" + loopLength);
                            txt_status.append(msg + "\n");
                        }
                    } else {
                        if (!isError)
                            Toast.makeText(FileSplitterJoiner.this, "Files have been split.", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(FileSplitterJoiner.this, "Error:" + errorMsg, Toast.LENGTH_LONG).show();

                        progressDialog.dismiss();
                        if (stopDialog != null && stopDialog.isShowing())
                            stopDialog.dismiss();
                        // On success, the log reports loopLength, the number of parts planned; a
                        // stop that skips the remaining parts takes the branch above instead.
                        if (!isError)
                            txt_status.append("\nCompleted. Selected file has been splitted into " + loopLength + " files.\n");
                        else
                            txt_status.append("\nError:" + errorMsg);
                    }
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }
}
