/*
 * Runs a file browser screen that hosts the file list fragment and shows the progress of copy,
 * move and delete jobs run by a bound background service. onStart binds to the service and onStop
 * unbinds it. While bound, the activity registers itself as the service's callback, and every
 * callback posts its work to the UI thread. On each reconnect, doOperation rebuilds the progress
 * dialog and any pending prompt from the service's state. Storage-access settings are read from
 * preferences into static Util fields at creation time, and the external storage menu entry is
 * shown or hidden from them.
 */
package cyb.satheesh.filerenamer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cyb.satheesh.filerenamer.files.FileProcessUtils;
import cyb.satheesh.filerenamer.service.FileOperationService;
import cyb.satheesh.filerenamer.service.ServiceCallback;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.Log;
import cyb.satheesh.filerenamer.utils.ToolsUtils;

import java.io.File;
import java.util.List;

public class FileManagerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,ServiceCallback {
    /**
     * Created once in onCreate and never cleared, so later null checks only matter if a callback
     * arrives before onCreate has finished.
     */
    private FileManager_Fragment fileManager;
    /**
     * Private preferences file "cybapps", which holds the list-or-grid choice, the external
     * storage keys and the splitter help flag.
     */
    private SharedPreferences data;
    private NavigationView navigationView;
    /**
     * Reset to false by doOperation, so the first updateProgress of each job sets the bar's
     * maximum and later calls leave it alone.
     */
    private boolean isProgressMaxSet;
    /**
     * Built once in onCreate and reused for every job; its title is chosen per operation in
     * doOperation.
     */
    private ProgressDialog progressDialog;
    /** The open conflict or failure prompt, if any. */
    private AlertDialog promptDialog;
    /**
     * Not read or written anywhere in this class.
     */
    private boolean showAds;

    /**
     * Passing the activity into the new FileProcessUtils gives the service an activity context. If
     * a job is still running and is not stopping, the activity resumes showing it without starting
     * a new one.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("cyb","FileOperationService Connected");
            FileOperationService.LocalBinder binder=(FileOperationService.LocalBinder)service;
            fileOperationService=binder.getService();
            fileOperationService.setFileProcessUtils(new FileProcessUtils(FileManagerActivity.this));
            mBound=true;
            fileOperationService.setServiceCallback(FileManagerActivity.this);
            if (fileOperationService.isRunning() && !fileOperationService.isStopping())
                doOperation(null,true);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("cyb","FileOperationService Disconnected");
            mBound=false;
        }
    };
    /**
     * Set true on connect, and onStop reads it to decide whether to clear the callback and unbind.
     */
    private boolean mBound;
    private FileOperationService fileOperationService;

    @Override
    public void completed(final int mode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (mode) {
                    case 1:
                        Toast.makeText(FileManagerActivity.this, "File(s) Copied Successfully", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(FileManagerActivity.this, "File(s) Moved Successfully", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(FileManagerActivity.this, "File(s) Deleted Successfully", Toast.LENGTH_SHORT).show();
                        break;
                }
                progressDialog.dismiss();
                fileManager.refresh();
                fileManager.changeActionName("NEXT");
            }
        });
    }

    /**
     * Has two paths. With isServicerunning false, the operation name comes from the intent's
     * "action" extra and the intent itself starts the service. With true, the intent is ignored
     * and the dialog is refilled from the service's max, progress and current file, and a pending
     * prompt is shown again. For example, if the activity stops while a conflict prompt is open,
     * onStop dismisses it, and on reconnect isWaiting() without isFailed() leads back to
     * needUserInput.
     */
    public void doOperation(Intent data,boolean isServicerunning){
        String operation;
        if(!isServicerunning){
            operation=data.getStringExtra("action");
        }else{
            operation=fileOperationService.getOperationName();
        }
        // Names other than copy, move and delete leave the previous title in place.
        switch(operation){
            case "copy":
                progressDialog.setTitle("Copying...");
                break;
            case "move":
                progressDialog.setTitle("Moving...");
                break;
            case "delete":
                progressDialog.setTitle("Deleting...");
                break;
        }
        // Must be cleared before the service sends its first progress update, or a new job would
        // keep the old job's maximum.
        isProgressMaxSet=false;
        if(!isServicerunning){
            startService(data);
        }else{
            progressDialog.setMax(fileOperationService.getProgressMax());
            progressDialog.setMessage("File Name:"+fileOperationService.getCurrentStatus());
            progressDialog.show();
            progressDialog.setProgress(fileOperationService.getProgress());
            // Failure is checked before the general waiting state, because a failed job also
            // reports isWaiting().
            if(fileOperationService.isWaiting() && fileOperationService.isFailed()){
                failed(fileOperationService.getFailedMode(),fileOperationService.getErrorMsg());
            }else if(fileOperationService.isWaiting()){
                needUserInput(fileOperationService.getWaitingMode());
            }
        }
    }

    @Override
    public void failed(final int failedMode, final String errorMsg) {
        FileManagerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(FileManagerActivity.this).create();
                alertDialog.setTitle("Failed Confirmation");
                alertDialog.setMessage("Error message: " + errorMsg + "\n\nDo you want to continue?");
                // Only Yes or No lets the waiting service go on.
                alertDialog.setCancelable(false);
                // Kept so onStop can close this prompt if the activity leaves the screen while it
                // is still open.
                promptDialog = alertDialog;
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fileOperationService.stopWaiting();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fileOperationService.stopOperation();
                        fileManager.refresh();
                    }
                });
                alertDialog.show();
            }
        });
    }

    @Override
    public void needUserInput(final int mode) {
        // Mode 1: a file with the same name already exists at the destination
        if (mode == 1) {
            FileManagerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog alertDialog = new AlertDialog.Builder(FileManagerActivity.this).create();
                    alertDialog.setTitle("Confirmation");
                    View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_file_exist, null, false);
                    final TextView message = dialogLayout.findViewById(R.id.txt_message);
                    final RadioGroup rbGroup = dialogLayout.findViewById(R.id.rb_group);
                    final CheckBox remember = dialogLayout.findViewById(R.id.cb_remember);
                    alertDialog.setCancelable(false);
                    promptDialog = alertDialog;
                    alertDialog.setView(dialogLayout);
                    message.setText("Another file with the same name exist already in " + fileOperationService.getCurrentStatus() + ". \nWhat do you want to do?");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Exactly one of the keep-both, overwrite or skip flags is set from
                            // the radio choice. If no button is checked, none is set and the
                            // service is released with its flags unchanged.
                            switch (rbGroup.getCheckedRadioButtonId()) {
                                case R.id.rb_keep:
                                    fileOperationService.setKeepBoth(true);
                                    break;
                                case R.id.rb_overwrite:
                                    fileOperationService.setOverwrite(true);
                                    break;
                                case R.id.rb_skip:
                                    fileOperationService.setSkip(true);
                                    break;
                            }
                            // Remember is only ever set to true here, never reset, so clearing it
                            // is left to the service.
                            if (remember.isChecked()) {
                                fileOperationService.setRemember(true);
                            }
                            fileOperationService.stopWaiting();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fileOperationService.stopOperation();
                        }
                    });
                    alertDialog.show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code passed when launching ExternalStorage from the drawer. On
        // success the external entry is shown and the fragment rebuilds its file utilities to use
        // the new location.
        if(requestCode==123 && resultCode==RESULT_OK) {
            navigationView.getMenu().findItem(R.id.nav_external).setVisible(true);
            fileManager.resetFileUtils();
        }
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(fileManager != null) {
            fileManager.onBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(fileManager!=null) {
            // Gives five grid columns in landscape and three in any other orientation.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fileManager.setGridViewColumns(5);
            } else {
                fileManager.setGridViewColumns(3);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views are inflated with it.
        if(Util.isBlacktheme) {
            setTheme(R.style.DarkBlue_NoActionBar);
        }else{
            setTheme(R.style.WhiteBlue_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filemanager);
        navigationView=findViewById(R.id.nav_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        fileManager=FileManager_Fragment.newInstance();
        data = getSharedPreferences("cybapps", MODE_PRIVATE);
        int toolNo=getIntent().getIntExtra("toolNo",-1);
        // Extras are read only when the launcher marks this as a new instance. Without folder
        // selection, "dir" names a file or folder whose parent becomes the start, for example
        // "/sdcard/Music/a.mp3" starts at "/sdcard/Music/" with that path passed as the second
        // argument. With folder selection, the activity opens in selection mode with the caller's
        // action label.
        if(getIntent().getBooleanExtra("isNewInstance",false)) {
            if (!getIntent().getBooleanExtra("isFolderSelection",false)) {
                // Expects "dir" to be present whenever isNewInstance is true and isFolderSelection
                // is false.
                File dest = new File(getIntent().getStringExtra("dir"));
                fileManager.setStartingDir(dest.getParent() + "/", dest.getPath());
                fileManager.hideActionButton(true);
            } else {
                String startingDir=getIntent().getStringExtra("startingDir");
                if(startingDir!=null){
                    fileManager.setStartingDir(startingDir+"/",null);
                }
                fileManager.setFolderSelectionMode();
                fileManager.setSelectionMode();
                fileManager.changeActionName(getIntent().getStringExtra("actionName"));
            }
        }
        // "-1" is stored when no external location has been saved.
        Util.ext_path=data.getString("SAF_location","-1");
        Util.hasSdcard=data.getBoolean("SAF_hasSdcard",false);
        Util.isSdcardwritable=data.getBoolean("SAF_isSdcardwritable",false);
        fileManager.setListview(data.getBoolean("useListview", false));
        if(Util.hasSdcard) {
            boolean fault=false;
            // On Lollipop and later, an SD card that is not directly writable needs a persisted
            // URI grant. Having no grant at all is treated as the grant being revoked from system
            // settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Util.isSdcardwritable) {
                List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
                if (persistedUriPermissions.size() == 0) {
                    fault = true;
                }
            }
            // With no saved URI and no direct write access, the stored storage-access settings are
            // reset.
            if(data.getString("SAF_uri",null)==null && !Util.isSdcardwritable){
                new FileProcessUtils(this).resetSAF();
            }
            // With no fault, the external entry follows hasSdcard, which is true inside this
            // block. With a fault, the entry stays in its default state, the path is logged to
            // Crashlytics, the settings are reset, and the user is asked to choose the location
            // again.
            if(!fault) {
                navigationView.getMenu().findItem(R.id.nav_external).setVisible(Util.hasSdcard);
            }else {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("Ext_path:"+Util.ext_path));
                //Clear SAF stuffs
                new FileProcessUtils(this).resetSAF();
                final AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setCancelable(false);
                alert.setTitle("Information");
                alert.setMessage("Seems like External Storage access permission was cleared from Android Settings. " +
                        "Set external storage location again from side menu.\n\n" +
                        "If you face this issue again,please report it through feedback menu.");
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                alert.show();
            }
        }
        // The tool number is given to the fragment before the transaction commits, so it is in
        // place when the fragment starts.
        fileManager.setToolNo(toolNo);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fileManager).commit();
        // The splitter hint is shown each time until the "helpmenu_join" preference is set to
        // false; it is true by default.
        if (toolNo == ToolsUtils.getToolNo(ToolsUtils.TOOL_SPLITTER) && data.getBoolean("helpmenu_join", true)) {
            Toast.makeText(this, "To Split files, Select your desired file.\n" +
                    "To Join Files, Select a file extension ending with .001", Toast.LENGTH_LONG).show();
        }
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog closes only through completed, onStop or the Cancel button
        // below.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only asks the service to stop and does not close the dialog here. The
                // service reports the end later through stopped.
                fileOperationService.stopOperation();
                Toast.makeText(FileManagerActivity.this, "Stopping...",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_set_external) {
            // Goes through an interstitial ad helper, and the result returns to onActivityResult
            // with request code 123.
            AdsUtils.showInterstitialAd(this,new Intent(this,ExternalStorage.class),123);
        } else if (id == R.id.nav_listview) {
            data.edit().putBoolean("useListview",true).apply();
            fileManager.changeListview(true);
        } else if (id == R.id.nav_gridview) {
            data.edit().putBoolean("useListview",false).apply();
            fileManager.changeListview(false);
        } else if (id == R.id.nav_favorite) {
            fileManager.showFavourite();
        } else if (id == R.id.nav_sort) {
            fileManager.setSorting();
        } else if (id == R.id.nav_internal) {
            fileManager.change_dir(Environment.getExternalStorageDirectory().getPath() + "/");
        } else if (id == R.id.nav_external) {
            // Uses the path stored in Util.ext_path by onCreate, with a trailing slash added.
            fileManager.change_dir(Util.ext_path + "/");
        } else if (id == R.id.nav_close) {
            finish();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent service=new Intent(this,FileOperationService.class);
        // BIND_AUTO_CREATE creates the service if needed, so a bind can succeed even when no job
        // is running. The connection callback then checks isRunning.
        bindService(service,connection,BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mBound){
            // The callback is cleared before unbinding so the service does not call into an
            // activity that is no longer on screen.
            fileOperationService.setServiceCallback(null);
            unbindService(connection);
        }
        // The dialogs are closed here and rebuilt in doOperation when the service reconnects.
        if(progressDialog.isShowing())
            progressDialog.dismiss();
        if(promptDialog != null && promptDialog.isShowing())
            promptDialog.dismiss();
    }

    @Override
    public void stopped(final int mode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (mode) {
                    case 1:
                        Toast.makeText(FileManagerActivity.this, "File Copying stopped!", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(FileManagerActivity.this, "File Moving stopped!", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(FileManagerActivity.this, "File Deleting stopped!", Toast.LENGTH_SHORT).show();
                        break;
                }
                fileManager.refresh();
            }
        });
    }

    @Override
    public void updateProgress(final int progressMax, final int progress, final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isProgressMaxSet) {
                    progressDialog.setMax(progressMax);
                    isProgressMaxSet = true;
                }
                progressDialog.setMessage("File Name: " + status);
                if (!progressDialog.isShowing())
                    progressDialog.show();
                progressDialog.setProgress(progress);
            }
        });
    }
}
