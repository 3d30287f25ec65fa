/*
 * Scans the files under a client-chosen selection and groups those that look like duplicates,
 * either by identical byte content or by one name containing another's base name. A bound client
 * injects the file utility and selection through setters, then starts the service with an intent
 * whose "action" extra is "duplicate"; the scan runs on the IntentService worker thread. Progress
 * is pushed to the optional ServiceCallback and the foreground notification, and clients may also
 * poll the getters. Results are kept as two parallel lists: each group's first file, and the files
 * found to match it. Client stop and wait requests reach the worker through volatile flags.
 */
package cyb.satheesh.filerenamer.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cyb.satheesh.filerenamer.duplicatefinder.DuplicateFinder;
import cyb.satheesh.filerenamer.files.FileItem;
import cyb.satheesh.filerenamer.files.FileListItem;
import cyb.satheesh.filerenamer.files.FileProcessUtils;
import cyb.satheesh.filerenamer.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DuplicateFinderOperationService extends IntentService {

    /**
     * Set at the start of onHandleIntent and cleared at its end, so clients can tell whether a
     * scan or its closing wait is still in progress.
     */
    private boolean isRunning = false;
    private boolean isCompareByByte;
    private boolean isStopping = false;
    private boolean isFailed = false;
    /**
     * Written by client threads through stopWaiting or stopOperation and polled by letsWait on the
     * worker thread, hence volatile.
     */
    private volatile boolean isWaiting;
    /**
     * Checked by both outer scan loops before each file; once set, the scan ends after the current
     * file's candidates are done.
     */
    private volatile boolean stopOperation;

    private StringBuilder errorMsg;
    /** Interface for clients that bind */
    private final IBinder binder = new LocalBinder();
    private final String TAG = "DuplicateFinderService";
    private ServiceUtils serviceUtils;
    private ServiceCallback serviceCallback;
    private String operationName;
    private String operationNameReadable;
    private int progress;
    private int progressMax;
    /**
     * Counts every file added to a duplicate group, in either comparison mode.
     */
    private int duplicateFileCount = 0;
    private String currentStatus;
    private boolean isActivityVisible;

    // DFinder Specific
    private String[] selectedFiles;
    /**
     * Must be set before a "duplicate" intent is handled, since the scan lists its files through
     * it from selectedFiles.
     */
    private FileProcessUtils fileProcessUtils;
    /**
     * Non-empty files from the selection; the scan rewrites a matched item's size to -1, so after
     * a run those sizes are no longer real lengths.
     */
    private ArrayList<FileItem> listedFiles;
    /**
     * Parallel to dfiles: the item at index i heads a group and dfiles at index i holds the files
     * matched to it; both lists gain an entry only when at least one match was found.
     */
    private ArrayList<FileListItem> orginalFiles;
    private ArrayList<ArrayList<FileItem>> dfiles;

    public DuplicateFinderOperationService() {
        super("DuplicateFinderService");
    }

    /**
     * Clears per-run state, including a fresh error buffer, before each handled intent.
     */
    private void resetVariables() {


        progress = 0;
        stopOperation = false;
        currentStatus = null;
        isStopping = false;
        isWaiting = false;

        isFailed = false;
        errorMsg = new StringBuilder();
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public ArrayList<ArrayList<FileItem>> getDfiles() {
        return dfiles;
    }

    public int getDuplicateFileCount() {
        return duplicateFileCount;
    }

    public String getErrorMsg() {
        return errorMsg.toString();
    }

    public ArrayList<FileItem> getListedFiles() {
        return listedFiles;
    }

    public String getOperationName() {
        return operationName;
    }

    public ArrayList<FileListItem> getOrginalFiles() {
        return orginalFiles;
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public String[] getSelectedFiles() {
        return selectedFiles;
    }

    public boolean isCompareByByte() {
        return isCompareByByte;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public boolean isStopping() {
        return isStopping;
    }

    public boolean isWaiting() {
        return isWaiting;
    }

    /**
     * Blocks the worker thread, checking once a second, until a client calls stopWaiting or
     * stopOperation; until then onHandleIntent cannot finish, so the results stay readable through
     * the getters. An interrupt is printed and the loop keeps waiting.
     */
    public void letsWait() {
        isWaiting = true;
        serviceUtils.updateNotification(operationNameReadable, "Tap to see the result!");
        while (isWaiting) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroyed");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        isRunning = true;
        // stopSelf does not end this call, so it returns here before the extras are read.
        if (intent == null || intent.getStringExtra("action") == null) {
            stopSelf();
            isRunning = false;
            return;
        }

        resetVariables();
        serviceUtils = new ServiceUtils(this, DuplicateFinder.class);
        // Byte comparison is the default when the extra is absent.
        isCompareByByte = intent.getBooleanExtra("isCompareByByte", true);

        operationName = intent.getStringExtra("action");
        Log.d(TAG, "OperationName:" + operationName);
        int resultCode = 0;

        // DFinder Variable
        byte[] buffer1;
        byte[] buffer2;
        BufferedInputStream fis1 = null;
        BufferedInputStream fis2 = null;
        int progress1, progress2;
        File file1, file2;

        // Any other action skips the scan, leaves resultCode at 0 and goes straight to the
        // completion steps.
        if ("duplicate".equals(operationName)) {
            resultCode = 1;
            operationNameReadable = "Duplicate Finder";
            serviceUtils.startForeground("Duplicate Finder", "Loading files...");
            currentStatus = "Loading files...";
            if (serviceCallback != null) {
                serviceCallback.updateProgress(progressMax, progress, currentStatus);
            }
            listedFiles = new ArrayList<>();
            File file;
            // Each path becomes one FileItem unless its length is zero; a path that no longer
            // exists also reports length 0 and is dropped here.
            for (String s : fileProcessUtils.listAllFiles(selectedFiles)) {
                file = new File(s);

                // Empty files are not compared
                if (file.length() == 0) {
                    continue;
                }

                listedFiles.add(new FileItem(file.getName(), false, file.length(), file.lastModified(), file.getPath()));
            }

            buffer1 = new byte[8192];
            buffer2 = new byte[8192];

            // Progress counts outer-loop files, so its maximum is the number of listed files.
            progressMax = listedFiles.size();
            currentStatus = "Checking files...";
            if (serviceCallback != null) {
                serviceCallback.updateProgress(progressMax, progress, currentStatus);
            }
            orginalFiles = new ArrayList<>();
            dfiles = new ArrayList<>();
            // Both modes compare each file only with the files after it, so n files give at most
            // n*(n-1)/2 pairs; a file claimed by an earlier group is marked and joins no later
            // group.
            if (isCompareByByte) {
                for (progress1 = 0; progress1 < listedFiles.size() && !stopOperation; progress1++) {
                    FileItem fl = listedFiles.get(progress1);
                    currentStatus = "Checking file: " + fl.getName();
                    if (serviceCallback != null) {
                        serviceCallback.updateProgress(progressMax, progress, currentStatus);
                    }
                    serviceUtils.updateNotification(operationNameReadable, currentStatus);
                    // Incremented after the report, so the value sent for a file is the number of
                    // files already finished.
                    progress++;
                    Log.d(TAG, currentStatus);
                    ArrayList<FileItem> dFiles = new ArrayList<>();
                    file1 = new File(fl.getPath());
                    // If this outer file was marked -1 by an earlier group, every candidate left
                    // unmarked has a positive size, so none can match and it starts no group.
                    long size1 = fl.getSize();
                    for (progress2 = progress1 + 1; progress2 < listedFiles.size(); progress2++) {
                        // An unreadable candidate is skipped; the others are still compared.
                        try {
                            FileItem fl2 = listedFiles.get(progress2);
                            // Size -1 marks a file already found as a duplicate
                            if (fl2.getSize() == -1) {
                                continue;
                            }
                            long size2 = fl2.getSize();
                            // Files of different length cannot be byte-identical, so only equal
                            // sizes are opened and read.
                            if (size1 == size2) {
                                file2 = new File(fl2.getPath());


                                fis1 = new BufferedInputStream(new FileInputStream(file1));

                                fis2 = new BufferedInputStream(new FileInputStream(file2));

                                int read1 = -1, read2 = -1;
                                boolean isSame = false;

                                // Reads both streams chunk by chunk into the 8192-byte buffers;
                                // for example, if both reads return 8192 and then 1808 equal
                                // bytes, the third round returns -1 on both and leaves isSame
                                // true.
                                while (true) {
                                    read1 = fis1.read(buffer1);
                                    read2 = fis2.read(buffer2);
                                    // Only the bytes this read returned are compared: past the
                                    // read count the shared buffers still hold an earlier pair's
                                    // bytes.
                                    isSame = (read1 == read2) && (read1 == -1 || ByteBuffer.wrap(buffer1, 0, read1).equals(ByteBuffer.wrap(buffer2, 0, read2)));
                                    // Stops at the first mismatch, or at the end of both streams,
                                    // where isSame is still true.
                                    if (!(isSame && read1 != -1)) {
                                        break;
                                    }
                                }
                                if (isSame) {
                                    duplicateFileCount++;
                                    dFiles.add(fl2);
                                    // Marks the candidate so later outer iterations skip it both
                                    // as a candidate and as a group head.
                                    fl2.setSize(-1);
                                }
                                fis1.close();
                                fis2.close();

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fis1 != null)
                                    fis1.close();
                                if (fis2 != null)
                                    fis2.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Only files with at least one match get an entry, keeping orginalFiles and
                    // dfiles aligned.
                    if (dFiles.size() > 0) {
                        orginalFiles.add(new FileListItem(fl));
                        dfiles.add(dFiles);
                    }

                }
            } else {
                String prefix;
                for (progress1 = 0; progress1 < progressMax && !stopOperation; progress1++) {
                    FileItem fl = listedFiles.get(progress1);
                    currentStatus = "Checking file: " + fl.getName();
                    if (serviceCallback != null) {
                        serviceCallback.updateProgress(progressMax, progress, currentStatus);
                    }
                    serviceUtils.updateNotification(operationNameReadable, currentStatus);
                    progress++;
                    Log.d(TAG, currentStatus);
                    ArrayList<FileItem> dFiles = new ArrayList<>();
                    // Base name for the name mode: "photo.jpg" gives "photo", so a later "photo
                    // (1).png" counts as its duplicate; size and content are not checked.
                    prefix = fl.getName();
                    // A leading dot starts a hidden name, not an extension, so ".nomedia" stays
                    // whole instead of giving an empty prefix that every name contains.
                    if (prefix.lastIndexOf(".") > 0) {

                        prefix = prefix.substring(0, prefix.lastIndexOf("."));
                    }
                    for (progress2 = progress1 + 1; progress2 < listedFiles.size(); progress2++) {
                        FileItem fl2 = listedFiles.get(progress2);
                        // Here the outer file's own mark is tested too, so a marked file never
                        // starts a group in this mode.
                        if (fl.getSize() == -1 || fl2.getSize() == -1) {
                            continue;
                        }
                        // The match is a case-sensitive substring test against the whole file
                        // name.
                        if (new File(fl2.getPath()).getName().contains(prefix)) {
                            duplicateFileCount++;
                            dFiles.add(fl2);
                            fl2.setSize(-1);
                        }
                    }
                    if (dFiles.size() > 0) {
                        orginalFiles.add(new FileListItem(fl));
                        dfiles.add(dFiles);
                    }

                }

            }

        }

        // resultCode tells the client which operation stopped or completed; 1 means the duplicate
        // scan.
        if (stopOperation && serviceCallback != null) {
            serviceCallback.stopped(resultCode);
        }


        // With the activity showing, the result can be shown at once; otherwise the worker holds
        // in letsWait so the service and its results stay alive until a client ends the wait.
        if (isActivityVisible) {
            serviceUtils.updateNotification(operationNameReadable, "Completed");
        } else {

            letsWait();
        }

        if (serviceCallback != null) {
            serviceCallback.completed(resultCode);
        }
        // Cleared only after completed() is sent, so a client reacting to it still sees the
        // service as running.
        isRunning = false;
        stopForeground(true);
        Log.d(TAG, operationName + " Completed");

    }

    public void setActivityVisible(boolean isActivityVisible) {
        this.isActivityVisible = isActivityVisible;
    }

    public void setCompareByByte(boolean compareByByte) {
        isCompareByByte = compareByByte;
    }

    public void setDfiles(ArrayList<ArrayList<FileItem>> dfiles) {
        this.dfiles = dfiles;
    }

    public void setDuplicateFileCount(int duplicateFileCount) {
        this.duplicateFileCount = duplicateFileCount;
    }

    public void setFileProcessUtils(FileProcessUtils fileProcessUtils) {
        this.fileProcessUtils = fileProcessUtils;
    }

    public void setListedFiles(ArrayList<FileItem> listedFiles) {
        this.listedFiles = listedFiles;
    }

    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
    }

    public void setSelectedFiles(String[] selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    public void setServiceCallback(ServiceCallback serviceCallback) {
        this.serviceCallback = serviceCallback;
    }

    /**
     * Clears isWaiting first so a blocked letsWait returns, then sets the flag the scan loops
     * check; it uses serviceUtils, which exists only once onHandleIntent has started handling an
     * intent.
     */
    public void stopOperation() {
        isWaiting = false;
        serviceUtils.updateNotification(operationNameReadable, "Stopping...");
        isStopping = true;
        stopOperation = true;
    }

    public void stopWaiting() {
        isWaiting = false;
    }

    public class LocalBinder extends Binder {
        /**
         * Gives a bound client in the same process direct access to this service's setters and
         * getters.
         */
        public DuplicateFinderOperationService getService() {
            // Return this instance so clients can call public methods
            return DuplicateFinderOperationService.this;
        }
    }
}
