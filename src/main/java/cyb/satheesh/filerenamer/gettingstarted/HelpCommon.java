/*
 * Shows a help screen whose image is picked by an integer code in the launching intent, and whose
 * intent message pops up as a long toast each time the screen comes to the foreground.
 */
package cyb.satheesh.filerenamer.gettingstarted;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cyb.satheesh.filerenamer.R;

public class HelpCommon extends AppCompatActivity {
    private String helpMsg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_common);
        // A missing extra reads as 0, which falls to the default case and shows the same image as
        // code 1.
        int helpImg=getIntent().getIntExtra("helpImg",0);
        helpMsg=getIntent().getStringExtra("helpMsg");
        ImageView helpImage=findViewById(R.id.help);
        switch (helpImg){
            case 1:
                helpImage.setImageResource(R.drawable.help_common);
                break;
            case 2:
                helpImage.setImageResource(R.drawable.help_filemanager);
                break;
            case 3:
                helpImage.setImageResource(R.drawable.help_join);
                break;
            case 4:
                helpImage.setImageResource(R.drawable.help_renaming);
                break;
            default:
                helpImage.setImageResource(R.drawable.help_common);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the message shows again after returning
        // from another screen.
        Toast.makeText(HelpCommon.this, helpMsg, Toast.LENGTH_LONG).show();
    }
}
