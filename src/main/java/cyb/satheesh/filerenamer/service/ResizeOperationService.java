/*
 * Runs a batch image resize on the IntentService worker thread. A client in the same process binds
 * through LocalBinder and supplies the file list, selection flags, FileProcessUtils and callback
 * through the setters, then starts the service with an intent carrying the size settings.
 * onHandleIntent decodes each selected image, rotates it by its stored orientation, scales it,
 * rotates it back, writes it under save_location and copies EXIF, recording per-file failures in
 * errorMsg instead of aborting. Progress goes both to the notification through ServiceUtils and to
 * the optional ServiceCallback, while stopOperation, called from another thread, ends the loop or
 * a failure wait.
 */
package cyb.satheesh.filerenamer.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cyb.satheesh.filerenamer.files.FileProcessUtils;
import cyb.satheesh.filerenamer.imageprocessing.ImageProcessingUtils;
import cyb.satheesh.filerenamer.imageprocessing.ImageResizerActivity;
import cyb.satheesh.filerenamer.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ResizeOperationService extends IntentService {

	private String currentStatus;
	private String operationName;
	private String operationNameReadable;
	/**
	 * Set by stopOperation on the client's thread and polled by the worker before each file;
	 * volatile so the worker sees the change.
	 */
	private volatile boolean stopOperation;
	/**
	 * False reads paths from allFiles; true reads content URIs from imageUris at the same index.
	 */
	private boolean isItFromExternalApplication;
	private final String TAG = "ResizeOperationService";

	/**
	 * Counts selected files started so far; progressMax comes from the client and is the total
	 * shown, as in "Resizing: 3/10".
	 */
	private int progress;
	private int progressMax;

	/**
	 * Prefixed directly to the output name with no separator added, so it must end with one.
	 */
	private String save_location;

	private FileProcessUtils fileProcessUtils;
	private String[] allFiles;
	private ArrayList<Uri> imageUris;
	private StringBuilder errorMsg;
	private ServiceUtils serviceUtils;
	private ServiceCallback serviceCallback;

	/**
	 * Indexed in parallel with allFiles and imageUris; the loop length comes from allFiles in both
	 * modes, so allFiles must be set even for URI input.
	 */
	private boolean[] selectedFiles;
	private boolean isRunning = false;
	private boolean isStopping = false;
	/**
	 * Spun on by failedLetsWait and cleared from another thread by stopOperation.
	 */
	private volatile boolean isWaiting;
	private boolean isFailed = false;

	private int saveType;
	private boolean isItPercent;
	private int width, height;
	private boolean keep_ratio;

	private final IBinder binder = new LocalBinder();

	public ResizeOperationService() {
		super("ResizeOperationService");
	}

	/**
	 * Clears per-run state at the start of each intent; progressMax, the input lists and the
	 * callback are kept from the setters.
	 */
	private void resetVariables(){
		progress = 0;
		stopOperation = false;
		currentStatus = null;
		isStopping = false;
		isWaiting = false;
		isFailed = false;
		errorMsg = new StringBuilder();
	}

	/**
	 * Blocks the worker, polling every 240 ms, until stopOperation clears isWaiting, leaving the
	 * "Failed!" notification and errorMsg in place until then.
	 */
	public void failedLetsWait() {
		isWaiting = true;
		serviceUtils.updateNotification(operationNameReadable, "Failed!" );
		while (isWaiting) {
			try {
				Thread.sleep(240);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public String[] getAllFiles() {
		return allFiles;
	}

	public String getCurrentStatus() {
		return currentStatus;
	}

	/**
	 * One line per failed file, in the form "name: reason".
	 */
	public String getErrorMsg() {
		return errorMsg.toString();
	}

	public int getHeight() {
		return height;
	}

	public ArrayList<Uri> getImageUris() {
		return imageUris;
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

	public int getSaveType() {
		return saveType;
	}

	public String getSave_location() {
		return save_location;
	}

	public boolean[] getSelectedFiles() {
		return selectedFiles;
	}

	public int getWidth() {
		return width;
	}

	public boolean isFailed() {
		return isFailed;
	}

	public boolean isItFromExternalApplication() {
		return isItFromExternalApplication;
	}

	public boolean isItPercent() {
		return isItPercent;
	}

	public boolean isKeep_ratio() {
		return keep_ratio;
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
		// stopSelf does not return here, so a null intent returns before the reads below.
		if (intent == null) {
			stopSelf();
			isRunning = false;
			return;
		} else {
			// A missing action only requests a stop; processing goes on and, since the name is not
			// "resize", reaches completion with operation 0.
			if (intent.getStringExtra("action") == null) {
				stopSelf();
			}
		}

		resetVariables();

		serviceUtils = new ServiceUtils(this, ImageResizerActivity.class);

		isItPercent = intent.getBooleanExtra("isItPercent", false);
		keep_ratio = intent.getBooleanExtra("keep_ratio", false);
		saveType = intent.getIntExtra("saveType", 0);
		width = intent.getIntExtra("width", 0);
		height = intent.getIntExtra("height", 0);

		save_location = intent.getStringExtra("save_location");

		operationName = intent.getStringExtra("action");
		Log.d(TAG, "OperationName:" + operationName);
		// Stays 0 unless the resize branch runs, then becomes 1; this is the code passed to the
		// callback.
		int operation = 0;
		if ("resize".equals(operationName)) {

			operationNameReadable = "Image Resize Operation";
			serviceUtils.startForeground(operationNameReadable, "Starting...");


			Bitmap bitmap;
			int orientation;
			int newWidth = 0, newHeight = 0;
			for (int i = 0; i < allFiles.length; i++) {
				// Checked only between files, so a stop takes effect after the current file
				// finishes.
				if (stopOperation) break;
				if (selectedFiles[i]) {
					String file, displayName;
					Uri img_uri = null;
					if (!isItFromExternalApplication) {
						displayName = file = allFiles[i];
						// Keeps the part after the last '/'; with no slash lastIndexOf gives -1
						// and the whole path is kept.
						displayName = displayName.substring(displayName.lastIndexOf("/") + 1);
					} else {
						img_uri = imageUris.get(i);
						displayName = file = fileProcessUtils.getFileName(img_uri);
					}

					// The callback gets the count before this file and the notification the count
					// after it, so on the third file of 10 the callback sees 2 and the
					// notification shows "Resizing: 3/10".
					currentStatus = "File Name: " + displayName;
					if (serviceCallback != null)
						serviceCallback.updateProgress(progressMax, progress, currentStatus);
					progress++;
					serviceUtils.updateNotification(operationNameReadable, "Resizing: " + progress + "/" + progressMax);

					Log.d(TAG, "Resizing:" + file);

					OutputStream fileOutputStream = null;
					try {

						if (!isItFromExternalApplication) {
							orientation = ImageProcessingUtils.getRotateOrientation(file);
							bitmap = BitmapFactory.decodeFile(file);
						} else {
							// Orientation and pixels are read from separate streams because each
							// read consumes its stream.
							orientation = ImageProcessingUtils.getRotateOrientation(getContentResolver().openInputStream(img_uri));
							try (InputStream imageSource = getContentResolver().openInputStream(img_uri)) {
								bitmap = BitmapFactory.decodeStream(imageSource);
							}
						}
						Log.d(TAG, "Rotation: " + orientation);

						// A null result from the decoder means unreadable data; the file is logged
						// as invalid and the loop moves on.
						if (bitmap == null) {
							isFailed = true;
							errorMsg.append(file + ": Failed - Invalid Image.\n");
							continue;
						}

						int w = bitmap.getWidth(), h = bitmap.getHeight();
						Log.d(TAG, "Original Size:" + w + ":" + h);

						// Rotating first gives the displayed dimensions, so a 4000x3000 image with
						// orientation 90 becomes 3000x4000 before the target size is computed.
						if (orientation > 0) {
							Matrix m = new Matrix();
							m.preRotate(orientation);
							Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
							w = rotated.getWidth();
							h = rotated.getHeight();
							Log.d(TAG, "Rotated Original Size:" + w + ":" + h);
							bitmap.recycle();
							bitmap = rotated;
						}

						int[] newSize = ImageProcessingUtils.getWidthAndHeightWAR(w, h, width, height, isItPercent, keep_ratio);
						newWidth = newSize[0];
						newHeight = newSize[1];

						// A zero in either dimension from the size helper means the file is
						// skipped as invalid.
						if (newWidth == 0 || newHeight == 0) {
							isFailed = true;
							errorMsg.append(file + ": Failed - Invalid size\n");
							continue;
						}

						// Drops only the last extension: "photo.jpg" becomes "photo", "a.tar.gz"
						// becomes "a.tar".
						if (displayName.contains(".")) {
							displayName = displayName.substring(0, displayName.lastIndexOf('.'));
						}

						String outputFileName = save_location + displayName;

						// saveType 2 forces PNG; otherwise the source file's type decides
						Bitmap.CompressFormat format;
						// The suffix test is case-sensitive, so with saveType 0 a file named
						// "a.PNG" is written as JPEG with ".jpg".
						if (saveType != 2 && !file.endsWith("png")) {
							if (file.endsWith("webp")) {
								format = Bitmap.CompressFormat.WEBP;
								outputFileName += ".webp";
							} else {
								format = Bitmap.CompressFormat.JPEG;
								outputFileName += ".jpg";
							}
						} else {
							format = Bitmap.CompressFormat.PNG;
							outputFileName += ".png";
						}

						outputFileName = fileProcessUtils.getNewFileNameIfExist(outputFileName);

						File outputImgFile = new File(outputFileName);

						// With filter false, scaling uses no bilinear filtering.
						bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
						Log.d(TAG, "Resized Size:" + bitmap.getWidth()+ ":"+bitmap.getHeight());

						// undo the rotation after the resize
						if (orientation > 0) {
							Matrix m = new Matrix();
							// Rotating by 360 minus the orientation undoes the earlier turn, so a
							// 90 degree image scaled to 3000x4000 is stored as 4000x3000 again.
							m.postRotate(360 - orientation);
							Bitmap restored = Bitmap.createBitmap(bitmap, 0, 0, newWidth, newHeight, m, true);
							Log.d(TAG, "Rotated Resized Size:" + restored.getWidth()+ ":"+restored.getHeight());
							bitmap.recycle();
							bitmap = restored;
						}

						fileOutputStream = fileProcessUtils.getOutputStream(outputImgFile.getPath(), true);

						// Quality 100 applies to JPEG and WEBP; PNG ignores it.
						bitmap.compress(format, 100, fileOutputStream);
						fileOutputStream.flush();
						fileOutputStream.close();
						bitmap.recycle();

						// The media scan runs only after the stream is flushed and closed.
						fileProcessUtils.updateMedia(new String[]{outputFileName});

						if (!isItFromExternalApplication) {
							ImageProcessingUtils.copyExif(allFiles[i], outputImgFile.getPath());
						} else {
							// EXIF for URI input is read from a third stream; a failure here only
							// logs and keeps the written image.
							try (InputStream exifSource = getContentResolver().openInputStream(img_uri)) {
								ImageProcessingUtils.copyExif(exifSource, outputImgFile.getPath());
							} catch (IOException e) {
								Log.e(TAG, "Saving EXIF Failed");
								e.printStackTrace();
							}
						}

					} catch (IOException | OutOfMemoryError e) {
						e.printStackTrace();
						isFailed = true;
						// A null message is treated as out of memory and reported with the
						// requested size, such as "OOM: 8000:6000".
						if (e.getMessage() == null) {
							FirebaseCrashlytics.getInstance().recordException(new Throwable(String.format("OOM: %d:%d", newWidth, newHeight)));
							errorMsg.append(file).append(":").append("Out of Memory!").append("\n");
						} else {
							errorMsg.append(file).append(":").append(e.getMessage()).append("\n");
						}
						// Closes the output stream when the failure came after it was opened.
						if (fileOutputStream != null) {
							try {
								fileOutputStream.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			}
			// With no callback to receive the outcome, the worker parks in failedLetsWait until
			// stopOperation is called.
			if (isFailed && serviceCallback == null) failedLetsWait();
			operation = 1;
		}

		// stopped is sent before completed, so a stopped run reports both.
		if (stopOperation && serviceCallback != null)
			serviceCallback.stopped(operation);
		serviceUtils.updateNotification(operationNameReadable, "Completed" );
		isRunning = false;

		if (serviceCallback != null)
			serviceCallback.completed(operation);

		stopForeground(true);
		Log.d(TAG, operationName + " Completed");
	}

	public void setAllFiles(String[] allFiles) {
		this.allFiles = allFiles;
	}

	public void setFileProcessUtils(FileProcessUtils fileProcessUtils) {
		this.fileProcessUtils = fileProcessUtils;
	}

	public void setImageUris(ArrayList<Uri> imageUris) {
		this.imageUris = imageUris;
	}

	public void setItFromExternalApplication(boolean itFromExternalApplication) {
		isItFromExternalApplication = itFromExternalApplication;
	}

	public void setProgressMax(int progressMax) {
		this.progressMax = progressMax;
	}

	public void setSelectedFiles(boolean[] selectedFiles) {
		this.selectedFiles = selectedFiles;
	}

	public void setServiceCallback(ServiceCallback serviceCallback) {
		this.serviceCallback = serviceCallback;
	}

	/**
	 * Clears isWaiting first so a worker parked in failedLetsWait returns; serviceUtils is only
	 * set by onHandleIntent, so this must follow the start of a run.
	 */
	public void stopOperation() {
		isWaiting = false;
		serviceUtils.updateNotification(operationNameReadable, "Stopping..." );
		isStopping = true;
		stopOperation = true;
	}

	/**
	 * Gives clients in the same process the service instance itself, so the setters can be called
	 * before the intent is handled.
	 */
	public class LocalBinder extends Binder {
		public ResizeOperationService getService() {
			return ResizeOperationService.this;
		}
	}
}
