package cyb.satheesh.filerenamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import cyb.satheesh.filerenamer.renamer.SavedRulesActivity;
import cyb.satheesh.filerenamer.renamerdb.RenamerDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @After
    public void closeDatabase() {
        RenamerDB.getInstance(RuntimeEnvironment.getApplication()).close();
        RenamerDB.instance = null;
    }

    @Test
    public void savedRulesShowsEmptyText() throws Exception {
        SavedRulesActivity activity = Robolectric.setupActivity(SavedRulesActivity.class);
        View empty = activity.findViewById(R.id.list_empty);
        for (int i = 0; i < 100 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void externalStorageOpensWithSetButton() {
        ExternalStorage activity = Robolectric.setupActivity(ExternalStorage.class);
        Button set = activity.findViewById(R.id.btn_set);
        assertEquals("Set", set.getText().toString());
    }

    @Test
    public void appCreatesTheNotificationChannelTheServicesPostOn() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("default"));
    }
}
