/*
 * Chooses the theme before the window is created, then shows the getting-started screen while the
 * disclaimer or this version's changelog flag in the "cybapps" preferences is still true.
 * Otherwise it shows the tool list and adds banner and interstitial ads unless `Util.isPremium` is
 * set.
 */
package cyb.satheesh.filerenamer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import cyb.satheesh.filerenamer.gettingstarted.GettingStartedActivity;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.ToolsUtils;

/**
 * The start screen: lists the tools that have screens and opens the file manager for the one
 * picked, with its tool number. The first run, and the first run of a new version, goes through
 * GettingStartedActivity, which opens this screen again when finished.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The row order of the list; a tapped row's position indexes this array, and
     * `ToolsUtils.getToolNo` turns the name into the number the file manager uses.
     */
    private static final String[] TOOLS = {ToolsUtils.TOOL_RENAMER, ToolsUtils.TOOL_DUPLICATE_FINDER,
            ToolsUtils.TOOL_SPLITTER, ToolsUtils.TOOL_IMAGE_RESIZER};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before `super.onCreate`, or the window is already built with the
        // default theme.
        if (Util.isBlacktheme) {
            setTheme(R.style.DarkBlue);
        } else {
            setTheme(R.style.WhiteBlue);
        }
        super.onCreate(savedInstanceState);

        SharedPreferences data = getSharedPreferences("cybapps", MODE_PRIVATE);
        String version = getVersionName();
        boolean showDisclaimer = data.getBoolean("showDisclaimer", true);
        // The changelog flag has its own key per version name, so a new version reads a key never
        // set and shows the getting-started screen once more.
        if (showDisclaimer || data.getBoolean("showChangelog" + version, true)) {
            Intent intent = new Intent(this, GettingStartedActivity.class);
            intent.putExtra("showDisclaimer", showDisclaimer);
            intent.putExtra("version", version);
            startActivity(intent);
            // Finishing keeps this screen off the back stack while the getting-started screen is
            // shown.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, R.id.textView1, TOOLS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, FileManagerActivity.class);
                intent.putExtra("toolNo", ToolsUtils.getToolNo(TOOLS[position]));
                // The intent goes to `AdsUtils.showInterstitialAd` with request code 0 instead of
                // being started directly here.
                AdsUtils.showInterstitialAd(MainActivity.this, intent, 0);
            }
        });

        if (!Util.isPremium) {
            AdsUtils.showAds(this, findViewById(R.id.adView));
            AdsUtils.setupInterstitialAd(this);
        }
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
