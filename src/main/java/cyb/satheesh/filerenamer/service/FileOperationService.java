/*
 * Runs copy, move and delete jobs on the IntentService worker thread, chosen by the intent's
 * "action" extra, with a bound client supplying the file utility and answering prompts. Each job
 * expands the chosen paths into a flat list and handles one path per step, reporting progress to
 * the optional ServiceCallback and the foreground notification. When a destination already exists
 * or a step fails, the worker blocks in letsWait until a client sets the conflict flags and calls
 * stopWaiting, or calls stopOperation. isWaiting and stopOperation are volatile because client
 * threads write them while the worker polls them.
 */
package cyb.satheesh.filerenamer.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cyb.satheesh.filerenamer.FileManagerActivity;
import cyb.satheesh.filerenamer.files.FileProcessUtils;
import cyb.satheesh.filerenamer.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileOperationService extends IntentService {

    private boolean isRunning = false;
    private boolean isStopping = false;
    private boolean isFailed = false;
    private volatile boolean isWaiting;
    private volatile boolean stopOperation;

    /**
     * Answers to a destination conflict, set by the client while the worker waits; unless remember
     * is set they are cleared after each file, so the next conflict asks again.
     */
    private boolean overwrite, skip, remember, keepBoth;

    private String errorMsg;
    /** Interface for clients that bind */
    private final IBinder binder = new LocalBinder();
    private final String TAG = "FileOperationService";
    private ServiceUtils serviceUtils;
    private ServiceCallback serviceCallback;
    private String operationName;
    private String operationNameReadable;
    private int progress;
    private int progressMax;
    private String currentStatus;
    /**
     * 1 while waiting on a destination conflict, 2 while paused after a failed step.
     */
    private int waitingMode;
    /**
     * 1 when the file utility reported failure, 2 when copying threw an IOException.
     */
    private int failedMode;

    private FileProcessUtils fileProcessUtils;

    public FileOperationService() {
        super("File Operation");
    }

    /**
     * Destination is whereToCopy plus the file's path below the parent of its chosen item, so a
     * chosen folder is copied with its subfolders.
     */
    private void copyOrMove(Intent intent, boolean isCopy) {


        if (isCopy) {
            operationNameReadable = "Copy Operation";

        } else {
            operationNameReadable = "Move Operation";
        }
        serviceUtils.startForeground(operationNameReadable, "Starting...");
        String[] chosen = intent.getStringArrayExtra("filesToCopy");
        // Expands the chosen paths into every file to process; fileProcessUtils must be set before
        // the intent arrives.
        ArrayList<String> filesToCopy = (ArrayList<String>) fileProcessUtils.listAllFiles(chosen);
        String whereToCopy = intent.getStringExtra("whereToCopy");
        progressMax = filesToCopy.size();

        for (int i = 0; i < progressMax && !stopOperation; i++) {
            String from = filesToCopy.get(i);
            String fileName = from.substring(from.lastIndexOf('/') + 1);
            String to = whereToCopy + "/" + fileName;
            // Example: with chosen "/sdcard/A", whereToCopy "/sdcard/B" and from
            // "/sdcard/A/sub/x.txt", the parent "/sdcard" is 7 characters long, so to becomes
            // "/sdcard/B/A/sub/x.txt"; a chosen plain file matches no prefix and lands directly in
            // whereToCopy.
            for (String item : chosen) {
                File root = new File(item);
                if (from.startsWith(root.getPath() + "/")) {
                    to = whereToCopy + from.substring(root.getParent().length());
                }
            }

            // Set before the work, so the first file reports 0 of progressMax.
            progress = i;
            currentStatus = fileName;

            if (serviceCallback != null) {
                serviceCallback.updateProgress(progressMax, i, fileName);
            }
            serviceUtils.updateNotification(operationNameReadable, "Copying: " + progress + "/" + progressMax);

            // Once remember is set no further prompts are raised, and the saved choice applies to
            // every later conflict.
            if (!remember && fileProcessUtils.isFileExists(to)) {
                Log.d(TAG, "File Exists already:" + to);
                letsWait(1);
            }
            // A stop given during the prompt ends the job before this file is touched.
            if (stopOperation) {
                return;
            }

            Log.d(TAG, "From:" + from + " To:" + to + " Overwrite:" + overwrite + " KeepBoth:" + keepBoth + " Skip:" + skip);
            if (skip && fileProcessUtils.isFileExists(to)) {
                // Without remember only this file is skipped; with it every later conflict is.
                skip = remember;
                continue;
            }

            // The overwrite choice is handed to the utility for every file, so a cleared answer is
            // cleared there too.
            try {
                fileProcessUtils.setOverwrite(overwrite);
                if (!fileProcessUtils.copyTo(from, to, isCopy)) {
                    errorMsg = "File is not available to copy/move.\nFile: " + from;
                    isFailed = true;
                    failedMode = 1;
                    if (serviceCallback != null) {
                        serviceCallback.failed(failedMode, errorMsg);
                    }
                    // After a failure the worker pauses for the client, then moves on to the next
                    // file unless the client stops it.
                    letsWait(2);
                }
            } catch (IOException e) {
                errorMsg = e.getMessage();
                isFailed = true;
                failedMode = 2;
                if (serviceCallback != null) {
                    serviceCallback.failed(failedMode, errorMsg);
                }
                e.printStackTrace();
                letsWait(2);
            }
            // Resetting here means a one-off answer applies only to the file it was given for.
            if (!remember) {
                overwrite = false;
                skip = false;
                keepBoth = false;
            }

        }

    }

    private void delete(Intent intent) {
        operationNameReadable = "Delete Operation";
        serviceUtils.startForeground("Delete Operation", "Starting...");
        // Directories are listed along with files, since they must be removed as well.
        ArrayList<String> filesToDelete = (ArrayList<String>) fileProcessUtils.listFilesAndDirs(intent.getStringArrayExtra("filesToDelete"));
        // Reverse order so that entries inside a directory are deleted before the directory itself
        Collections.sort(filesToDelete, new Comparator<String>() {
            @Override
            public int compare(String path1, String path2) {
                // Reverses natural String order: "/s/d/f" sorts before "/s/d" because a longer
                // string with the same prefix compares greater.
                return path1.compareTo(path2) > 0 ? -1 : (path1.compareTo(path2) < 0 ? 1 : 0);
            }
        });

        progressMax = filesToDelete.size();
        for (int i = 0; i < progressMax && !stopOperation; i++) {
            String path = filesToDelete.get(i);


            progress = i;
            currentStatus = path;
            if (serviceCallback != null) {
                serviceCallback.updateProgress(progressMax, i, path);
            }
            serviceUtils.updateNotification(operationNameReadable, "Deleting: " + progress + "/" + progressMax);
            Log.d(TAG, "Deleting :" + path);
            // A failed delete pauses for the client and then continues with the next path unless
            // stopped.
            if (!fileProcessUtils.delete(path)) {
                errorMsg = "File deletion failed.\nFile: " + path;
                isFailed = true;
                failedMode = 1;
                if (serviceCallback != null) {
                    serviceCallback.failed(failedMode, errorMsg);
                }
                letsWait(2);
            }



        }
    }

    /**
     * Clears every per-run field, including the conflict answers, so a new job never inherits an
     * earlier remember choice.
     */
    private void resetVariables() {
        progress = 0;
        progressMax = 0;
        stopOperation = false;
        currentStatus = null;
        isStopping = false;
        isWaiting = false;
        waitingMode = 0;
        failedMode = 0;
        isFailed = false;
        errorMsg = null;
        overwrite = false;
        skip = false;
        remember = false;
        keepBoth = false;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getFailedMode() {
        return failedMode;
    }

    public String getOperationName() {
        return operationName;
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public int getWaitingMode() {
        return waitingMode;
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
     * Tells the client which prompt is needed, then polls every 240 ms until stopWaiting or
     * stopOperation clears isWaiting; the conflict flags are read only after this returns.
     */
    public void letsWait(int waitingMode) {
        isWaiting = true;
        this.waitingMode = waitingMode;
        if (serviceCallback != null) {
            serviceCallback.needUserInput(waitingMode);
        }
        serviceUtils.updateNotification(operationNameReadable, "Waiting for User Confirmation...");
        while (isWaiting) {
            try {
                Thread.sleep(240);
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
        serviceUtils = new ServiceUtils(this, FileManagerActivity.class);


        operationName = intent.getStringExtra("action");
        Log.d(TAG, "OperationName:" + operationName);
        int mode = 0;
        // A switch on a null String throws, which the null check above prevents; an unknown action
        // leaves mode 0 and only the completion steps run.
        switch (operationName) {
            case "copy":
                mode = 1;
                copyOrMove(intent, true);
                break;
            case "move":
                mode = 2;
                copyOrMove(intent, false);
                break;
            case "delete":
                mode = 3;
                delete(intent);
                break;

        }

        // mode tells the client which job stopped or completed: 1 copy, 2 move, 3 delete.
        if (stopOperation && serviceCallback != null) {
            serviceCallback.stopped(mode);
        }


        serviceUtils.updateNotification(operationNameReadable, "Completed");

        isRunning = false;

        if (serviceCallback != null) {
            serviceCallback.completed(mode);
        }
        stopForeground(true);
        Log.d(TAG, operationName + " Completed");

    }

    public void setFileProcessUtils(FileProcessUtils fileProcessUtils) {
        this.fileProcessUtils = fileProcessUtils;
    }

    public void setKeepBoth(boolean keepBoth) {
        this.keepBoth = keepBoth;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public void setServiceCallback(ServiceCallback serviceCallback) {
        this.serviceCallback = serviceCallback;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    /**
     * Clears isWaiting first so a pending prompt returns at once; copyOrMove then returns right
     * after the prompt, and the loops stop before the next path.
     */
    public void stopOperation() {
        isWaiting = false;
        serviceUtils.updateNotification(operationNameReadable, "Stopping...");
        isStopping = true;
        stopOperation = true;
    }

    /**
     * The worker reads the conflict flags as soon as it wakes, so they take effect only if set
     * before this call.
     */
    public void stopWaiting() {
        isWaiting = false;
        Log.d(TAG, "Stops waiting!");
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the running instance to a bound client in the same process.
         */
        public FileOperationService getService() {
            // Return this instance so clients can call public methods
            return FileOperationService.this;
        }
    }
}
