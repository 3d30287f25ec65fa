/*
 * Collects a list of images, lets the user tick which to resize and choose width, height, units,
 * ratio, format and output folder, then hands the whole job to ResizeOperationService and mirrors
 * its progress in a dialog. The service is bound in onCreate whatever the source of the images.
 * onServiceConnected registers this screen as the callback and, when a job is already running,
 * rebuilds the list from the service's own arrays. resize() pushes files, uris and ticks into the
 * service by setters before starting it with an intent carrying the size options, so the binding
 * must exist first. Progress and completion come in through ServiceCallback and are posted to the
 * UI thread; onDestroy clears the callback before unbinding.
 */
package cyb.satheesh.filerenamer.imageprocessing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyb.satheesh.filerenamer.FileManagerActivity;
import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;
import cyb.satheesh.filerenamer.files.FileListItem;
import cyb.satheesh.filerenamer.files.FileProcessUtils;
import cyb.satheesh.filerenamer.service.ResizeOperationService;
import cyb.satheesh.filerenamer.service.ServiceCallback;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.SelectedFilesUtils;
import cyb.satheesh.filerenamer.utils.ThumbnailLoader;
import cyb.satheesh.filerenamer.utils.ToolsUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The image resizer's screen and the client of ResizeOperationService. Images come from the file
 * manager (selectedCount), from another app sharing them (content uris), or, when the service's
 * notification is tapped (isResume), from the resize that is running.
 */
public class ImageResizerActivity extends AppCompatActivity implements ServiceCallback {
    /**
     * Request code for the folder picker; onActivityResult matches it to tell that answer apart
     * from any other result.
     */
    private static final int REQUEST_LOCATION = 1;

    /**
     * The list the adapter shows, filled by loadSharedImages, LoadSelectedFiles or
     * showServiceFiles; its order is the index order of the parallel arrays that resize() gives
     * the service.
     */
    private final ArrayList<FileListItem> images = new ArrayList<>();
    /**
     * Set only for shared content or when restored from a running service; for a file-manager
     * selection it stays null, and resize() passes it to the service as it is.
     */
    private ArrayList<Uri> imageUris;
    /**
     * When true, showServiceFiles pairs each file entry with the uri at the same index of
     * imageUris.
     */
    private boolean isItFromExternalApplication;
    /**
     * Ends with "/", since the service joins the file name straight to it.
     */
    private String saveLocation;

    private EditText txt_width, txt_height;
    private RadioButton rb_percent, rb_png;
    private CheckBox cb_keep_ratio;
    private TextView txt_location;
    private ImageAdapter adapter;
    private ThumbnailLoader thumbnailLoader;
    private ProgressDialog progressDialog;
    private FileProcessUtils fileProcessUtils;

    /**
     * Usable only after onServiceConnected has run; isServiceBound guards resize() and onDestroy.
     */
    private ResizeOperationService resizeService;
    private boolean isServiceBound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the service's LocalBinder, so the service object is reached directly
            // in this process rather than through messages.
            resizeService = ((ResizeOperationService.LocalBinder) service).getService();
            isServiceBound = true;
            resizeService.setFileProcessUtils(fileProcessUtils);
            // Registering this activity is what makes updateProgress and completed reach the
            // screen; onDestroy sets it back to null.
            resizeService.setServiceCallback(ImageResizerActivity.this);
            if (resizeService.isRunning()) {
                // The list is empty when the screen was opened from the notification, so it is
                // filled from the service; a list that is already loaded is kept.
                if (images.isEmpty()) {
                    showServiceFiles();
                }
                // showProgress builds a fresh dialog sized to the running job, and the next line
                // brings its bar up to what the service has done so far.
                showProgress(resizeService.getProgressMax());
                progressDialog.setProgress(resizeService.getProgress());
                // A failed resize with no screen to tell waits for one; this screen tells it now.
                if (resizeService.isWaiting()) {
                    resizeService.stopOperation();
                }
            } else if (images.isEmpty() && getIntent().getBooleanExtra("isResume", false)) {
                // Opened from the notification but the job has already ended: there is nothing to
                // show, so the screen closes.
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceBound = false;
        }
    };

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
        setContentView(R.layout.activity_image_resizer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Image Resizer");

        fileProcessUtils = new FileProcessUtils(this);
        txt_width = findViewById(R.id.txt_width);
        txt_height = findViewById(R.id.txt_height);
        rb_percent = findViewById(R.id.rb_percent);
        rb_png = findViewById(R.id.rb_png);
        cb_keep_ratio = findViewById(R.id.cb_keep_ratio);
        txt_location = findViewById(R.id.txt_location);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ImageAdapter();
        list.setAdapter(adapter);

        findViewById(R.id.btn_resize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resize();
            }
        });
        findViewById(R.id.btn_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These extras turn FileManagerActivity into a folder picker; its answer arrives
                // in onActivityResult under REQUEST_LOCATION.
                Intent intent = new Intent(ImageResizerActivity.this, FileManagerActivity.class);
                intent.putExtra("isNewInstance", true);
                intent.putExtra("isFolderSelection", true);
                intent.putExtra("tip", "Where do you want to save the resized images?");
                intent.putExtra("actionName", "SAVE HERE");
                if (saveLocation != null) {
                    // Starts the picker in the current save folder; File.getPath drops the
                    // trailing "/" that saveLocation carries.
                    intent.putExtra("startingDir", new File(saveLocation).getPath());
                }
                AdsUtils.showInterstitialAd(ImageResizerActivity.this, intent, REQUEST_LOCATION);
            }
        });

        if (!Util.isPremium) {
            AdsUtils.showAds(this, findViewById(R.id.adView));
        }

        Intent intent = getIntent();
        // Three ways in: a share from another app (SEND or SEND_MULTIPLE), a resume from the
        // notification (isResume, whose list is filled when the service connects), or the file
        // manager's selection (selectedCount).
        if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            loadSharedImages(intent);
        } else if (!intent.getBooleanExtra("isResume", false)) {
            // -1 is the default when the extra is missing, meaning no selection was passed in.
            int selectedCount = intent.getIntExtra("selectedCount", -1);
            if (selectedCount == -1) {
                Toast.makeText(this, "Please select files and try again!", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The selection is read on a worker thread; binding below happens at once and does not
            // wait for it.
            new LoadSelectedFiles(selectedCount).start();
        }
        // Binding, not starting, lets the screen read the service's state; BIND_AUTO_CREATE
        // creates the service if needed, and only resize() actually starts it.
        bindService(new Intent(this, ResizeOperationService.class), connection, BIND_AUTO_CREATE);
    }

    private void loadSharedImages(Intent intent) {
        imageUris = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            // SEND carries one uri in EXTRA_STREAM, SEND_MULTIPLE a list; a missing extra just
            // leaves imageUris empty.
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                imageUris.add(uri);
            }
        } else {
            ArrayList<Parcelable> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Parcelable uri : uris) {
                    imageUris.add((Uri) uri);
                }
            }
        }
        isItFromExternalApplication = true;
        for (Uri uri : imageUris) {
            // Shared content has no file path, so the uri string fills the path slot, and that is
            // what resize() later sends as the file list; size and date are 0.
            FileListItem item = new FileListItem(fileProcessUtils.getFileName(uri), false, 0L, 0L, uri.toString());
            item.setUri(uri);
            // Every shared image starts ticked.
            item.setSelected(true);
            images.add(item);
        }
        // Shared images have no folder of their own, so output defaults to a Resized folder under
        // the public Pictures directory, with the trailing "/" saveLocation needs.
        setSaveLocation(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/Resized/");
        showImages();
    }

    /**
     * Shows the files of the resize that is running, when the notification brought the user here.
     */
    private void showServiceFiles() {
        isItFromExternalApplication = resizeService.isItFromExternalApplication();
        imageUris = resizeService.getImageUris();
        String[] files = resizeService.getAllFiles();
        boolean[] selected = resizeService.getSelectedFiles();
        // files and selected are parallel arrays from the service, so index i names one image in
        // both.
        for (int i = 0; i < files.length; i++) {
            FileListItem item = new FileListItem(new File(files[i]).getName(), false, 0L, 0L, files[i]);
            if (isItFromExternalApplication) {
                // imageUris.get(i) relies on the uri list having the same length and order as
                // files, which holds when resize() built both from the same images list.
                item.setUri(imageUris.get(i));
            }
            item.setSelected(selected[i]);
            images.add(item);
        }
        setSaveLocation(resizeService.getSave_location());
        showImages();
    }

    private void setSaveLocation(String location) {
        saveLocation = location;
        txt_location.setText("Save to: " + location);
    }

    /**
     * A new ThumbnailLoader is started on every call; only the latest is kept, and that is the one
     * onDestroy stops.
     */
    private void showImages() {
        adapter.notifyDataSetChanged();
        thumbnailLoader = new ThumbnailLoader(this, images, adapter);
        thumbnailLoader.start();
    }

    private void resize() {
        String width = txt_width.getText().toString(), height = txt_height.getText().toString();
        boolean isItPercent = rb_percent.isChecked(), keepRatio = cb_keep_ratio.isChecked();
        // In percent with the ratio kept, the width's percent serves for both sides.
        if (width.isEmpty() || height.isEmpty() && !(isItPercent && keepRatio)) {
            Toast.makeText(this, "Enter the width and height.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both arrays cover every item, ticked or not, so indices match the service's view; count,
        // the ticked ones, becomes the progress maximum.
        boolean[] selected = new boolean[images.size()];
        String[] files = new String[images.size()];
        int count = 0;
        for (int i = 0; i < images.size(); i++) {
            selected[i] = images.get(i).isSelected();
            files[i] = images.get(i).getPath();
            count += selected[i] ? 1 : 0;
        }
        if (count == 0) {
            Toast.makeText(this, "Select at least one image.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without the binding none of the setters below can be called, so the tap does nothing
        // until the service has connected.
        if (!isServiceBound) {
            return;
        }
        // These setters must come before startService, since the "resize" intent carries only the
        // size options and the service takes the file list from this state.
        resizeService.setAllFiles(files);
        resizeService.setImageUris(imageUris);
        resizeService.setSelectedFiles(selected);
        resizeService.setProgressMax(count);
        resizeService.setItFromExternalApplication(isItFromExternalApplication);

        Intent intent = new Intent(this, ResizeOperationService.class);
        intent.putExtra("action", "resize");
        intent.putExtra("width", Integer.parseInt(width));
        // An empty height gets past the check only in percent-with-ratio mode and is sent as 0;
        // getWidthAndHeightWAR ignores height there and uses the width's percent for both sides.
        intent.putExtra("height", height.isEmpty() ? 0 : Integer.parseInt(height));
        intent.putExtra("isItPercent", isItPercent);
        intent.putExtra("keep_ratio", keepRatio);
        // 2 when PNG is chosen, 1 otherwise.
        intent.putExtra("saveType", rb_png.isChecked() ? 2 : 1);
        intent.putExtra("save_location", saveLocation);
        startService(intent);
        showProgress(count);
    }

    private void showProgress(int max) {
        // Each call builds a new dialog; the field keeps the latest, which the callbacks update
        // and onDestroy dismisses.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Resizing...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so back cannot hide it; it goes away through its Stop button or through
        // completed().
        progressDialog.setCancelable(false);
        progressDialog.setMax(max);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Stop", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks the service to end the job; the outcome is still reported through
                // completed().
                resizeService.stopOperation();
            }
        });
        progressDialog.show();
    }

    @Override
    public void updateProgress(final int progressMax, final int progress, final String status) {
        // The callback may be called off the UI thread, so the dialog changes are posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null until a resize starts here or the connection finds a running job.
                if (progressDialog != null) {
                    progressDialog.setMax(progressMax);
                    progressDialog.setProgress(progress);
                    progressDialog.setMessage(status);
                }
            }
        });
    }

    @Override
    public void completed(int operation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Checked in this order: a failure shows the service's error text in a dialog even
                // if the job was also stopping, then a stop, then success with the save folder.
                if (resizeService.isFailed()) {
                    new AlertDialog.Builder(ImageResizerActivity.this).setTitle("Some images are not resized")
                            .setMessage(resizeService.getErrorMsg()).setPositiveButton("Close", null).show();
                } else if (resizeService.isStopping()) {
                    Toast.makeText(ImageResizerActivity.this, "Resizing stopped!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ImageResizerActivity.this, "Images resized. Saved at " + saveLocation, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Left empty: this screen learns the outcome in completed() by asking the service.
     */
    @Override
    public void stopped(int operation) {
    }

    @Override
    public void failed(int operation, String message) {
    }

    @Override
    public void needUserInput(int operation) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The folder picker answers with its own RESULT_FIRST_USER and the folder in "data".
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_FIRST_USER && data != null) {
            // The picked folder comes without a trailing separator, so "/" is added for the
            // service to join file names straight on.
            setSaveLocation(data.getStringExtra("data") + "/");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thumbnailLoader != null) {
            // Asks the thumbnail thread to stop so it does not keep working for a screen that is
            // gone.
            thumbnailLoader.setStop(true);
        }
        // A dialog still showing when the activity is destroyed would leak its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (isServiceBound) {
            // The service may go on after unbinding because it was started, so the callback is
            // cleared first to keep it from calling into this destroyed activity.
            resizeService.setServiceCallback(null);
            unbindService(connection);
        }
    }

    /**
     * Reads the file manager's selection off the UI thread.
     */
    private class LoadSelectedFiles extends Thread {
        private final int selectedCount;

        LoadSelectedFiles(int selectedCount) {
            this.selectedCount = selectedCount;
        }

        @Override
        public void run() {
            // The selection comes back as paths, possibly with null entries, which the loop skips.
            String[] files = new SelectedFilesUtils(ImageResizerActivity.this, true,
                    ToolsUtils.getToolNo(ToolsUtils.TOOL_IMAGE_RESIZER)).getSelectedFiles(selectedCount);
            final ArrayList<FileListItem> loaded = new ArrayList<>();
            for (String path : files) {
                if (path != null) {
                    File file = new File(path);
                    FileListItem item = new FileListItem(file.getName(), false, file.length(), file.lastModified(), path);
                    item.setSelected(true);
                    loaded.add(item);
                }
            }
            // images and the views are touched only on the UI thread, so the loaded items are
            // handed over there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Nothing usable in the selection: the screen tells the user and closes.
                    if (loaded.isEmpty()) {
                        Toast.makeText(ImageResizerActivity.this, "Please select files and try again!", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    images.addAll(loaded);
                    // Output defaults to the folder of the first selected file, with the trailing
                    // "/".
                    setSaveLocation(new File(loaded.get(0).getPath()).getParent() + "/");
                    showImages();
                }
            });
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(getLayoutInflater().inflate(R.layout.list_item_file, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, int position) {
            final FileListItem item = images.get(position);
            // Until an icon is present on the item, a generic image icon is shown.
            if (item.getIcon() != null) {
                holder.imageView.setImageDrawable(item.getIcon());
            } else {
                holder.imageView.setImageResource(R.drawable.ic_image);
            }
            holder.textView1.setText(item.getName());
            holder.textView2.setText(item.getPath());
            holder.checkBox.setChecked(item.isSelected());
            // A new listener on each bind ties the recycled checkbox to this position's item; the
            // tick is stored on the item, which is what resize() reads.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setSelected(holder.checkBox.isChecked());
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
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
