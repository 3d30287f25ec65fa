/*
 * Screen that runs a duplicate-file search in DuplicateFinderOperationService and lists what it
 * finds. onCreate binds to the service. On first connection a LoadSelectedFiles thread reads the
 * user's selection, hands it to the service and starts it. The service then reports back through
 * the ServiceCallback methods, which hop to the UI thread. completed() pulls two parallel lists,
 * orginalFiles and dfiles, and shows one card per original with its duplicates. Tapping a card
 * opens DuplicateFinderResult with request code 1, and onActivityResult re-checks which files
 * still exist.
 */
package cyb.satheesh.filerenamer.duplicatefinder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;
import cyb.satheesh.filerenamer.files.FileItem;
import cyb.satheesh.filerenamer.files.FileListItem;
import cyb.satheesh.filerenamer.files.FileProcessUtils;
import cyb.satheesh.filerenamer.service.DuplicateFinderOperationService;
import cyb.satheesh.filerenamer.service.ServiceCallback;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.Log;
import cyb.satheesh.filerenamer.utils.SelectedFilesUtils;
import cyb.satheesh.filerenamer.utils.ThumbnailLoader;
import cyb.satheesh.filerenamer.utils.ToolsUtils;

import java.io.File;
import java.util.ArrayList;

public class DuplicateFinder extends AppCompatActivity implements ServiceCallback
{
    private static final String TAG="DuplicateFinder";
    FileProcessUtils fileProcessUtils;
    /**
     * isCompareByByte defaults to true and is read from the intent only on a fresh start; isResume
     * marks reopening while a search may already be running; isServiceBound is set once
     * onServiceConnected has run.
     */
    private boolean isCompareByByte=true, isResume, isServiceBound;
    private DuplicateFinderOperationService duplicateFinderOperationService;
    private ServiceConnection serviceConnection;
    private RecyclerView list;
    private ProgressDialog progressDialog;
    private TextView txt;
    private ArrayList<FileItem> listedFiles;
    /**
     * dfiles.get(i) is the list of duplicates of orginalFiles.get(i); both come from the service
     * and are always indexed by the same adapter position.
     */
    private ArrayList<ArrayList<FileItem>> dfiles;
    private ArrayList<FileListItem> orginalFiles;
    private ThumbnailLoader thumbnailLoader;
    private String[] sfiles;
    private MyAdapter myAdapter;
    /**
     * Called by the service when the search ends, and also directly with 0 when the service is
     * found waiting with finished results, so it must run on the UI thread. A zero count closes
     * the screen; otherwise it fetches the result lists, gives each original a file-type icon, and
     * starts ThumbnailLoader, which refreshes myAdapter as thumbnails arrive.
     */
    @Override
    public void completed(final int resultCode)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                final int duplicateFileCount=duplicateFinderOperationService.getDuplicateFileCount();
                // Clearing the waiting state here means a later onNewIntent or reconnection does
                // not call completed() a second time.
                if(duplicateFinderOperationService.isWaiting())
                    duplicateFinderOperationService.stopWaiting();
                if(duplicateFileCount==0) {
                    Toast.makeText(DuplicateFinder.this,"No Duplicate files found in your selection.",
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                else{
                    Toast.makeText(DuplicateFinder.this,duplicateFileCount+" Duplicate files found.",
                            Toast.LENGTH_LONG).show();
                    dfiles=duplicateFinderOperationService.getDfiles();
                    orginalFiles=duplicateFinderOperationService.getOrginalFiles();
                    for(FileListItem fileListItem:orginalFiles)
                        fileListItem.setIcon(fileProcessUtils.findImageByFileType(fileListItem.getPath()));
                    myAdapter=new MyAdapter();
                    list.setAdapter(myAdapter);
                    thumbnailLoader=new ThumbnailLoader(DuplicateFinder.this,orginalFiles,myAdapter);
                    thumbnailLoader.start();
                    txt.setText("Duplicate Files: "+duplicateFileCount);
                }
            }
        });
    }

    @Override
    public void failed(int resultCode, String failedMessage)
    {

    }

    @Override
    public void needUserInput(int inputRequestCode)
    {

    }

    /**
     * Request code 1 matches the one passed to AdsUtils.showInterstitialAd when a card is opened.
     * The position is read back from the returned data, and each duplicate plus the original at
     * that position is re-checked on disk. For example, if two of three duplicates were removed,
     * those two are flagged deleted and only that one card is redrawn; nothing is redrawn when
     * every file still exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Mark files removed on the result screen as deleted
        if(requestCode==1 && resultCode==RESULT_OK && data!=null){
            int position=data.getIntExtra("original_position",-1);
            boolean status=false;
            for(FileItem fileItem:dfiles.get(position)){
                if(!new File(fileItem.getPath()).exists())
                {
                    status=true;
                    fileItem.setDeleted(true);
                }
            }
            if(!new File(orginalFiles.get(position).getPath()).exists()){
                status=true;
                orginalFiles.get(position).setDeleted(true);
            }
            if(status)
                myAdapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so the views are inflated
        // with it.
        if(Util.isBlacktheme)
            setTheme(R.style.DarkBlue);
        else
            setTheme(R.style.WhiteBlue);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_finder);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isResume=getIntent().getBooleanExtra("isResume",false);
        // When resuming, the running service already has its comparison mode, so the extra is read
        // only on a fresh start.
        if(!isResume)
            isCompareByByte=getIntent().getBooleanExtra("isCompareByByte",true);
        if(!Util.isPremium)
        {
            AdsUtils.showAds(this,findViewById(R.id.adView));
        }
        fileProcessUtils=new FileProcessUtils(this);
        progressDialog=new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("Finding Duplicate Files...");
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // Pressing a dialog button dismisses the progress dialog, so the No branch re-shows it,
        // while Yes swaps it for an indeterminate Stopping dialog that stopped() later dismisses.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Stop", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the search has already finished, the click just leaves the dialog dismissed.
                if(!duplicateFinderOperationService.isRunning())
                    return;
                final AlertDialog alertDialog=new AlertDialog.Builder(DuplicateFinder.this).create();
                alertDialog.setTitle("Confirmation");
                alertDialog.setMessage("Are you sure want to stop?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                        duplicateFinderOperationService.stopOperation();
                        progressDialog=new ProgressDialog(DuplicateFinder.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage("Stopping...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.show();
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        list=findViewById(R.id.list);
        txt=findViewById(R.id.txt);
        progressDialog.show();
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(DuplicateFinder.this,LinearLayoutManager.VERTICAL,false);
        list.setLayoutManager(linearLayoutManager);
        // On connection the activity hands the service its FileProcessUtils and itself as callback
        // before anything else, so progress and completion can reach it. A running search with no
        // resume flag means another run owns the service and this screen closes. On resume it
        // either shows waiting results at once or restores the progress bar. An idle service
        // starts a new load.
        serviceConnection= new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder)
            {
                Log.d(TAG,"DuplicateFinderService Connected");
                DuplicateFinderOperationService.LocalBinder binder=(DuplicateFinderOperationService.LocalBinder)iBinder;
                duplicateFinderOperationService=binder.getService();
                duplicateFinderOperationService.setFileProcessUtils(fileProcessUtils);
                isServiceBound=true;
                duplicateFinderOperationService.setServiceCallback(DuplicateFinder.this);

                duplicateFinderOperationService.setActivityVisible(true);

                if(duplicateFinderOperationService.isRunning())
                {
                    if(!isResume){
                        Toast.makeText(DuplicateFinder.this,"Already one process is running! Try after its completed.",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else{
                        if(duplicateFinderOperationService.isWaiting())
                            completed(0);
                        else{
                            progressDialog.setMax(duplicateFinderOperationService.getProgressMax());
                            progressDialog.setProgress(duplicateFinderOperationService.getProgress());
                            progressDialog.setMessage(duplicateFinderOperationService.getCurrentStatus());
                        }
                        if(duplicateFinderOperationService.isStopping())
                        {
                            progressDialog.setMessage("Stopping...");
                        }
                    }
                }
                else{
                    Log.d(TAG,"Load and find duplicates...");
                    // selectedCount falls back to -1 when the intent lacks it, which
                    // LoadSelectedFiles treats as no selection.
                    new LoadSelectedFiles(getIntent().getIntExtra("selectedCount",-1)).start();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.d(TAG,"DuplicateFinderService Disconnected");
                isServiceBound=false;
            }
        };
        Intent serviceIntent=new Intent(DuplicateFinder.this,DuplicateFinderOperationService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; LoadSelectedFiles also starts
        // it with startService, so the search keeps running after this activity unbinds.
        bindService(serviceIntent,serviceConnection,BIND_AUTO_CREATE);
    }

    /**
     * The thumbnail thread is told to stop, the dialog is dismissed before its window goes away,
     * and the callback is cleared before unbinding so the service stops calling into this
     * destroyed activity.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(thumbnailLoader!=null && thumbnailLoader.isRunning())
            thumbnailLoader.setStop(true);
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
        if(isServiceBound){
            duplicateFinderOperationService.setServiceCallback(null);
            unbindService(serviceConnection);
        }
    }

    /**
     * When the activity is brought back with a new intent while the service holds finished
     * results, the results are shown at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(duplicateFinderOperationService!=null){
            duplicateFinderOperationService.setActivityVisible(true);
            if(duplicateFinderOperationService.isWaiting()){
                duplicateFinderOperationService.stopWaiting();
                completed(0);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()==android.R.id.home)
        {
            finish();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * The visibility flag lets the service know whether this screen is in the foreground; the
     * isServiceBound guard covers pauses before the connection completes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(isServiceBound)
            duplicateFinderOperationService.setActivityVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isServiceBound)
            duplicateFinderOperationService.setActivityVisible(true);
    }

    /**
     * Closes whichever progress dialog is showing, including the Stopping dialog shown after the
     * user confirms stop.
     */
    @Override
    public void stopped(int resultCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * A progressMax of 0 keeps the current maximum and only updates progress and message.
     */
    @Override
    public void updateProgress(final int progressMax, final int progress, final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressMax!=0)
                    progressDialog.setMax(progressMax);
                progressDialog.setProgress(progress);
                progressDialog.setMessage(status);
            }
        });
    }

    /**
     * Reads the selected file paths off the UI thread and passes them to the service. It is only
     * started from onServiceConnected, so duplicateFinderOperationService is already set. Missing
     * input, a count of -1 or a null file list, shows a toast and closes the screen without
     * starting the service.
     */
    private class LoadSelectedFiles extends Thread
    {
        private int selectedCount;
        LoadSelectedFiles(int c)
        {
            selectedCount=c;
        }
        @Override
        public void run() {
            super.run();
            if (selectedCount == -1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DuplicateFinder.this, "Please select files and try again!", Toast.LENGTH_SHORT).show();
                    }
                });
                finish();
                return;
            }
            SelectedFilesUtils utils = new SelectedFilesUtils(DuplicateFinder.this, true, ToolsUtils.getToolNo(ToolsUtils.TOOL_DUPLICATE_FINDER));
            sfiles = utils.getSelectedFiles(selectedCount);
            if (sfiles == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DuplicateFinder.this, "Please select files and try again!", Toast.LENGTH_SHORT).show();
                    }
                });
                finish();
                return;
            }
            // The file list is set on the bound service before startService, because the start
            // intent carries only the comparison mode and the action.
            duplicateFinderOperationService.setSelectedFiles(sfiles);
            Intent intent = new Intent(DuplicateFinder.this, DuplicateFinderOperationService.class);
            intent.putExtra("isCompareByByte", isCompareByByte);
            intent.putExtra("action", "duplicate");
            startService(intent);
        }
    }

    /**
     * Shows one card per original file: its name as the title and the names of its duplicates, one
     * per line, as the body.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>
    {
        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView textView1,textView2;
            public ImageView imageView;
            public ViewHolder(View itemView) {
                super(itemView);
                textView1=itemView.findViewById(R.id.textView1);
                textView2=itemView.findViewById(R.id.textView2);
                imageView=itemView.findViewById(R.id.imageView);
            }
        }
        @Override
        public int getItemCount() {
            return orginalFiles.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final FileListItem fileListItem=orginalFiles.get(position);
            String title=fileListItem.getName();
            // For example, an original a.jpg with duplicates b.jpg and c.jpg where c.jpg was
            // removed shows title "a.jpg" and body "b.jpg\nc.jpg (Deleted)\n".
            if(fileListItem.isDeleted())
                title+=" (Deleted)";
            holder.textView1.setText(title);
            StringBuilder msg=new StringBuilder();
            final ArrayList<FileItem> dfileslist=dfiles.get(position);
            for(FileItem fileItem:dfileslist){
                msg.append(fileItem.getName());
                if(fileItem.isDeleted())
                    msg.append(" (Deleted)");
                msg.append("\n");
            }
            holder.textView2.setText(msg);
            holder.imageView.setImageDrawable(fileListItem.getIcon());
            final ViewHolder viewHolder=holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, since
                    // items can move after binding; NO_POSITION means the holder is no longer bound
                    // to an item.
                    final int p= viewHolder.getAdapterPosition();
                    if(p==RecyclerView.NO_POSITION)
                        return;
                    // Saving the duplicate paths through SelectedFilesUtils happens on a
                    // background thread; only the launch returns to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Intent intent = new Intent(DuplicateFinder.this, DuplicateFinderResult.class);
                            intent.putExtra("original_position", p);
                            intent.putExtra("original_file", fileListItem.getPath());
                            SelectedFilesUtils selectedFilesUtils = new SelectedFilesUtils(DuplicateFinder.this, true, ToolsUtils.TOOL_DUPLICATE_FINDER_RESULT);
                            String[] paths = new String[dfileslist.size()];
                            for (int i = 0; i < dfileslist.size(); i++)
                                paths[i] = dfileslist.get(i).getPath();
                            selectedFilesUtils.saveSelectedFiles(paths);
                            // The result screen gets the paths through SelectedFilesUtils rather
                            // than the intent, so only their count travels in the extras.
                            intent.putExtra("file_count", paths.length);
                            // The launch is skipped if the activity began closing while the paths
                            // were being saved.
                            if (!isFinishing())
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdsUtils.showInterstitialAd(DuplicateFinder.this, intent, 1);
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(DuplicateFinder.this).inflate(R.layout.card_duplicate_file,parent,false));
        }
    }
}
