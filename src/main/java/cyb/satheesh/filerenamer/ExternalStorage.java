/*
 * Lets the user pick an external storage root, then records it both in Util's static fields and in
 * the "cybapps" shared preferences. On API 24 and later, onCreate matches each storage volume's
 * bracketed name against the app's external files directories to build a list of volume roots; the
 * button offers these in a context menu, or opens the FileManagerActivity folder picker when there
 * are none. request checks whether the chosen path is writable and either confirms it at once or
 * walks the user through a three-step guide that ends in the system document-tree picker.
 * onActivityResult handles the folder picker's path (code 123) and the granted tree URI (code
 * 1234), reading externalLocation, which request sets and onSaveInstanceState keeps across
 * recreation.
 */
package cyb.satheesh.filerenamer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.Log;

import java.io.File;
import java.util.ArrayList;

public class ExternalStorage extends AppCompatActivity {

    private static final String TAG = "ExternalStorage";
    /**
     * storageVolumes and extRootPaths are filled together in onCreate, so index i means the same
     * volume in both lists, and context-menu item ids are these indices.
     */
    ArrayList<StorageVolume> storageVolumes = new ArrayList<StorageVolume>();
    ArrayList<String> extRootPaths = new ArrayList<String>();
    private Button btn_set;
    private TextView txt_location, txt_help;
    /**
     * Tracks which page of the three-step guide dialog is showing; onShow resets it to 1 each time
     * the dialog appears.
     */
    private int stepCount = 1;
    /**
     * Set by request before any picker launches, because the result for code 1234 arrives later
     * and is checked against this path.
     */
    private File externalLocation;

    /**
     * Chooses the flow from File.canWrite: a writable path is confirmed directly and stored with
     * no URI; an unwritable one needs a tree grant on Lollipop and later, gets only a toast on
     * KitKat, and does nothing on older versions.
     */
    private void request(String location) {
        externalLocation = new File(location);
        // This overwrites the shared flag before the user confirms, so answering "No" leaves it at
        // the probed value.
        Util.isSdcardwritable = new File(location).canWrite();
        if (!Util.isSdcardwritable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The positive button is built with a null listener, and its own click listener is
                // set in onShow instead, because the dialog's default button handling would
                // dismiss it after the first tap.
                final AlertDialog dialog = new AlertDialog.Builder(ExternalStorage.this).setPositiveButton("Next", null).create();
                dialog.setTitle("Access");
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_external_storage, null);
                final ImageView img = dialogView.findViewById(R.id.image);
                final TextView txt = dialogView.findViewById(R.id.txt);
                txt.setText("Tap on menu and choose Show SD Card or External Storage");
                img.setImageResource(R.drawable.help1);
                dialog.setView(dialogView);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        stepCount = 1;
                        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each tap advances one page: step 1 shows the second image, step
                                // 2 shows the third image and relabels the button "Set", and step
                                // 3 launches the picker with code 1234 and closes the dialog.
                                if (stepCount == 1) {
                                    img.setImageResource(R.drawable.help2);
                                    txt.setText("Select your External Storage (SD Card/USB Storage).");
                                    stepCount++;
                                } else if (stepCount == 2) {
                                    img.setImageResource(R.drawable.help3);
                                    txt.setText("Tap on Allow Access or Select SD Card/USB Storage.");
                                    stepCount++;
                                    ((Button) view).setText("Set");
                                } else if (stepCount == 3) {
                                    // The system tree picker returns the chosen tree URI in
                                    // data.getData(), which onActivityResult reads.
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    AdsUtils.showInterstitialAd(ExternalStorage.this, intent, 1234);
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
                dialog.show();
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                Toast.makeText(ExternalStorage.this, "Your android version (Kitkat 4.4) does not allow this application to use External Storage.Please upgrade your android version.", Toast.LENGTH_LONG).show();
            }
        } else {
            // No document-tree grant is needed here, so no SAF_uri is saved and the writable flag
            // is stored as true.
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle("Confirmation");
            dialog.setMessage("This location has already write access.Do you want to set this location as your external storage?");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Each key is written through its own editor and applied on its own.
                    SharedPreferences sharedPreferences = ExternalStorage.this.getSharedPreferences("cybapps", Activity.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("SAF_hasSdcard", true).apply();
                    sharedPreferences.edit().putString("SAF_location", externalLocation.getPath()).apply();
                    sharedPreferences.edit().putBoolean("SAF_isSdcardwritable", true).apply();
                    Util.ext_path = externalLocation.getPath();
                    Util.hasSdcard = true;
                    Util.isSdcardwritable = true;
                    txt_location.setText(location);
                    // Reports success to the caller before finishing, so the caller can refresh
                    // its storage list.
                    setResult(Activity.RESULT_OK);
                    ExternalStorage.this.finish();


                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            // Not cancelable, so the dialog closes only through Yes or No.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 123 is the in-app folder picker; RESULT_FIRST_USER is its own success code,
        // not Activity.RESULT_OK, and the chosen path arrives in the "data" extra.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                // The picker's chosen folder goes through the same writability check as a detected
                // volume.
                request(data.getStringExtra("data"));
            }
        } else if (requestCode == 1234) {
            String error = "";
            DocumentFile documentFile = null;
            // Any other result, such as backing out of the picker, is ignored and the activity
            // stays open.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                // A missing URI shows the error and closes the activity rather than letting the
                // user retry here.
                if (uri == null) {
                    error = "Permission error. Try again!";
                } else {
                    documentFile = DocumentFile.fromTreeUri(this, uri);
                }
                if (!error.equals("")) {
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    try {
                        // Checks that the grant covers the intended folder by comparing entry
                        // counts: if the user granted a subfolder with 5 entries while the root
                        // lists 12, the counts differ and the grant is rejected. A null anywhere
                        // in this chain is caught below and treated as the same mismatch.
                        if (documentFile == null || externalLocation.listFiles() == null || documentFile.listFiles().length != externalLocation.listFiles().length) {
                            error = "Error: Files count mismatch. Make sure you have provided the permission for the correct location(" + externalLocation.getPath() + ")";
                        }
                    } catch (NullPointerException e) {
                        error = "Error: Files count mismatch. Make sure you have provided the permission for the correct location(" + externalLocation.getPath() + ")";
                    }
                    if (!error.equals("")) {
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    } else {
                        // Stored as not writable, since writes to this location go through the
                        // persisted tree URI saved as SAF_uri.
                        String path = externalLocation.getPath();
                        txt_location.setText(path);
                        btn_set.setText("Change");
                        Util.hasSdcard = true;
                        Util.ext_path = path;
                        Util.isSdcardwritable = false;
                        Toast.makeText(this, "External Storage Set successfully. Now you can see it the File Manager side menu.", Toast.LENGTH_LONG).show();
                        setResult(Activity.RESULT_OK);
                        SharedPreferences sharedPreferences = getSharedPreferences("cybapps", Activity.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean("SAF_hasSdcard", true).apply();
                        sharedPreferences.edit().putString("SAF_location", path).apply();
                        sharedPreferences.edit().putBoolean("SAF_isSdcardwritable", false).apply();
                        sharedPreferences.edit().putString("SAF_uri", uri.toString()).apply();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Taking the persistable permission keeps read and write access to the
                            // tree after the app restarts.
                            this.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a location already passed to request is saved; onCreate restores it on recreation.
        if (externalLocation != null) {
            outState.putString("externalLocation", externalLocation.getPath());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids below the volume count pick a detected root; the "Set Manually" item's id equals the
        // list size, so it falls to the folder picker.
        if (item.getItemId() < storageVolumes.size()) {
            String path = extRootPaths.get(item.getItemId());
            request(path);
        } else {
            Intent intent = new Intent(this.getApplicationContext(), FileManagerActivity.class);
            intent.putExtra("isNewInstance", true);
            intent.putExtra("isFolderSelection", true);
            intent.putExtra("tip", "Select the root of external storage location.");
            intent.putExtra("actionName", "SET");
            AdsUtils.showInterstitialAd(this, intent, 123);

        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it.
        if (Util.isBlacktheme) {
            setTheme(R.style.DarkBlue);
        } else {
            setTheme(R.style.WhiteBlue);
        }
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_external_storage);
        // The location being granted outlives a recreation while the system picker is open.
        if (savedInstanceState != null && savedInstanceState.getString("externalLocation") != null) {
            externalLocation = new File(savedInstanceState.getString("externalLocation"));
        }
        btn_set = findViewById(R.id.btn_set);
        txt_location = findViewById(R.id.txt_location);
        txt_help = findViewById(R.id.txt_help);
        setTitle(getString(R.string.string_external_storage));
        // Shows the location saved earlier, and the button now reads "Change".
        if (Util.hasSdcard) {
            btn_set.setText("Change");
            txt_location.setText(Util.ext_path);
        }
        // getStorageVolumes needs API 24; on older versions both lists stay empty and only the
        // manual picker is offered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);

            // getExternalFilesDirs returns one app directory per shared storage volume, and these
            // paths reveal where each volume is mounted.
            File[] externalFilesDirs = getExternalFilesDirs(null);
            StringBuilder sb = new StringBuilder();
            for (File file : externalFilesDirs) {
                // A volume that is not mounted has a null entry.
                if (file == null) continue;
                // The builder collects these paths and the volume descriptions into a single
                // diagnostic report.
                sb.append(file.getPath()).append("\n");
            }
            for (StorageVolume storageVolume : storageManager.getStorageVolumes()) {
                String desc = storageVolume.toString();
                sb.append(desc).append("\n");
                Log.d(TAG, desc);
                // If a description has no '(' the start index becomes 0 and the end index is -1,
                // so substring throws and the volume is skipped.
                String extVolumeKnownName = "";
                try {
                    // The volume name is the text between the parentheses of the description
                    extVolumeKnownName = desc.substring(desc.indexOf('(') + 1, desc.indexOf(')'));
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    continue;
                }
                for (File file : externalFilesDirs) {
                    // A volume counts as external when an app files directory lies under /storage/<volume name>
                    String volumePath = "/storage/" + extVolumeKnownName;
                    // For example, a parsed name "sd1" gives "/storage/sd1", which matches a files
                    // directory such as "/storage/sd1/Android/data/...".
                    if (file != null && file.getPath().startsWith(volumePath)) {
                        //GET ONLY EXTERNAL VOLUMES AND ADD IT TO THE ARRAY.
                        storageVolumes.add(storageVolume);
                        extRootPaths.add(volumePath);
                        Log.d(TAG, "Ext:" + extVolumeKnownName);
                        Log.d(TAG, "Ext Path:" + volumePath);
                    }

                }
            }
            // The collected text is sent as a non-fatal Crashlytics report on every launch on API
            // 24 and later.
            FirebaseCrashlytics.getInstance().recordException(new Throwable(sb.toString()));
        }
        // With at least one detected volume the button gets a context menu, and the help text
        // describes that choice.
        if (storageVolumes.size() >= 1) {

            registerForContextMenu(btn_set);
            txt_help.setText("1. Tap on above button.\n2." +
                    "Choose your External Storage Volume or Set External Storage Location Manually.\n3." +
                    "On next screen, Tap on Allow Access.");
        } else {

            txt_help.setText("1. Tap on above button.\n2." +
                    "Select the root of External Storage Location.\n3." +
                    "On next screen, Navigate to root location and Tap on Allow Access.");
        }
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no detected volumes the button goes straight to the folder picker, whose
                // result returns under code 123.
                if (storageVolumes.size() == 0) {
                    Toast.makeText(ExternalStorage.this, "Navigate to root location of SDCARD and select as a External Storage.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ExternalStorage.this.getApplicationContext(), FileManagerActivity.class);
                    intent.putExtra("isNewInstance", true);
                    intent.putExtra("isFolderSelection", true);
                    intent.putExtra("tip", "Select the root of external storage location.");
                    intent.putExtra("actionName", "SET");
                    AdsUtils.showInterstitialAd(ExternalStorage.this, intent, 123);
                } else {
                    btn_set.showContextMenu();
                }
            }
        });
        if (!Util.isPremium) {
            // The ad view is filled only for users without premium.
            AdsUtils.showAds(ExternalStorage.this, findViewById(R.id.adView));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        for (int i = 0; i < storageVolumes.size(); i++) {
            String desc = storageVolumes.get(i).toString();
            // The label is the description after its first ':'; with no ':' the index is -1, so
            // the whole description is shown.
            menu.add(0, i, 0, desc.substring(desc.indexOf(':') + 1));
        }
        // This id equals storageVolumes.size() because both lists grow together, which places it
        // past every volume id.
        menu.add(0, extRootPaths.size(), 0, "Set Manually");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the action-bar up arrow enabled in onCreate, and it simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
