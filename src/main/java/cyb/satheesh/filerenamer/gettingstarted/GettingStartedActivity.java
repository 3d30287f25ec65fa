/*
 * Runs a short first-run flow in three steps on one screen: a terms notice with an Agree button, a
 * storage permission request, and a changelog with a Finish button. The integer sectionNo holds
 * the current step. The button's click handler moves it forward, and next() redraws the text and
 * button label for whichever step is set. onRequestPermissionsResult picks the flow up again after
 * the system dialog. Finish clears the first-run flags in shared preferences before opening
 * MainActivity.
 */
package cyb.satheesh.filerenamer.gettingstarted;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import cyb.satheesh.filerenamer.MainActivity;
import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;

public class GettingStartedActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_WRITE_SD = 120;
    private TextView txt_content;
    private Button btn_next;
    /**
     * Current step: 1 is the terms, 2 the permission explanation and 3 the changelog; next()
     * renders whichever value is set here.
     */
    private int sectionNo = 1;
    private boolean showDisclaimer;
    private boolean isBeta;
    private String version = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up.
        if (Util.isBlacktheme)
            setTheme(R.style.DarkBlue_NoActionBar);
        else
            setTheme(R.style.WhiteBlue_NoActionBar);
        setContentView(R.layout.activity_getting_started);

        showDisclaimer = getIntent().getBooleanExtra("showDisclaimer",false);
        isBeta = getIntent().getBooleanExtra("isBeta",false);
        // getStringExtra returns null when the extra is absent; the changelog then shows "null"
        // and the preference key written on Finish becomes "showChangelognull".
        version = getIntent().getStringExtra("version");
        txt_content = findViewById(R.id.txt_content);
        btn_next = findViewById(R.id.btn_next);
        // Callers that pass showDisclaimer start at the terms step, while all others go straight
        // to the changelog and never reach the permission step.
        if (showDisclaimer) {
            sectionNo = 1;
        }else
        {
            sectionNo = 3;
        }

        next();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the terms step, the permission explanation appears only if either storage
                // permission is still missing. Before Android 6.0 (API 23) storage permissions are
                // granted at install, so the flow jumps straight to the changelog.
                if (sectionNo == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int grantedReadPermission = ContextCompat.checkSelfPermission(GettingStartedActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        int grantedWritePermission = ContextCompat.checkSelfPermission(GettingStartedActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (grantedReadPermission == PackageManager.PERMISSION_GRANTED && grantedWritePermission == PackageManager.PERMISSION_GRANTED) {
                            sectionNo = 3;
                            next();
                        } else {
                            sectionNo = 2;
                            next();
                        }
                    } else {
                        sectionNo = 3;
                        next();
                    }

                } else if (sectionNo == 2) {
                    // The answer arrives later in onRequestPermissionsResult, which either
                    // advances or closes the screen; sectionNo stays 2 until then, so tapping
                    // again re-requests.
                    ActivityCompat.requestPermissions(GettingStartedActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_WRITE_SD);
                } else if (sectionNo == 3) {
                    // Finish sets both flags to false in the "cybapps" preferences file. finish()
                    // then removes this screen, so Back from MainActivity does not return to it.
                    SharedPreferences sharedPreferences = getSharedPreferences("cybapps", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("showChangelog"+version, false).apply();
                    sharedPreferences.edit().putBoolean("showDisclaimer", false).apply();
                    Intent intent = new Intent(GettingStartedActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });


    }

    private void next() {
        switch (sectionNo) {
            case 1:
                btn_next.setText("Agree");
                txt_content.setText(HtmlCompat.fromHtml("Thanks for downloading the File Tools Application. This application is for advanced users who want to do batch operations on files like Renaming,Searching,Finding Duplicate files,Resizing etc…So make sure you are using this application with correct settings otherwise you might lose your files.\n" +
                        "<br/><br/>\n" +
                        "I'm developing this application on my Free Time.If you find any bugs, please let me know through the feedback menu in the application before rating it bad in the Play Store.\n" +
                        "<br/><br/>\n" +
                        "By using this application, you are <strong>agreeing to <a " +
                        "href=\"https://www.tools-vendor.example/file-tools-terms-conditions/\">Terms &amp; Conditions</a> and <a href=\"https://www.tools-vendor.example/file-tools-privacy-policy/\">Privacy Policy</a>  of this application.</strong>\n", HtmlCompat.FROM_HTML_MODE_LEGACY));
                // LinkMovementMethod makes the anchors in the HTML respond to taps; without it the
                // links render as text but do nothing.
                txt_content.setMovementMethod(LinkMovementMethod.getInstance());

                break;
            case 2:
                btn_next.setText("Next");
                txt_content.setText("This application needs Storage Access permission to do Batch File Operation. Tap on next to provide access.");
                break;

            case 3:
                btn_next.setText("Finish");
                // The version line comes from the launching intent, and the beta note is appended
                // only when isBeta was passed as true.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Change Log:").append("\n");
                stringBuilder.append("Version: ").append(version).append("\n\n");
                stringBuilder.append("• Filemanager - Fixed: Not able to set External Storage on few Android Phones. Now it will show you a list of available External Storage Volumes." +
                        "\nPrevious Changelog:\n" +
                        "• Filemanager - Fixed: Folders are not opening sometimes.\n" +
                        "• Filemanager - Fixed: Refresh files/folders when there is a change made by any tools.\n" +
                        "• File/Folder Searcher - Fixed: Progress bar not getting dismissed when search is completed.\n" +
                        "• Renamer - Now you can preview the rule before adding the rule to list.\n" +
                        "• Image Resizer - Now you can share Images from Gallery for resizing.\n" +
                        "• Image Resizer - Fixed:Resized images are not showing in the gallery.\n" +
                        "• Other Bug fixes and Improvements.\n");
                if (isBeta)
                    stringBuilder.append("\n\n").append("BETA NOTE: " +
                            " Beta release may contain Bugs or features " +
                            "which may not work properly." +
                            "So please bear in the mind that " +
                            "you are using it at own risk.");
                stringBuilder.append("\n\n");

                txt_content.setText(stringBuilder.toString());
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_WRITE_SD:
                // Both read and write results must be granted to reach the changelog. An empty
                // result array, as when the request is interrupted, falls to the else branch,
                // which shows a toast and closes the screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    sectionNo = 3;
                    next();
                } else {
                    Toast.makeText(this, "Storage access permission has been denied." +
                            "You can not use this application without access permission.", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }
}
