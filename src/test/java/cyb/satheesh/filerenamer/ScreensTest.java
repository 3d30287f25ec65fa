/*
 * Opens single screens of the app under Robolectric and checks what each shows first. One further
 * case has a storage grant return to a screen that was recreated in between, and another checks
 * the notification channel. The database singleton is closed and reset after every test.
 */
package cyb.satheesh.filerenamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @After
    public void closeDatabase() {
        // Clearing the static instance after closing keeps the closed object from carrying over to
        // the next test.
        RenamerDB.getInstance(RuntimeEnvironment.getApplication()).close();
        RenamerDB.instance = null;
    }

    @Test
    public void savedRulesShowsEmptyText() throws Exception {
        SavedRulesActivity activity = Robolectric.setupActivity(SavedRulesActivity.class);
        View empty = activity.findViewById(R.id.list_empty);
        // The empty text can turn visible only after work reaches the main looper. The loop
        // therefore sleeps and idles it up to 100 times, about two seconds, before the assertion.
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
    public void externalStorageOpensWithAVolumeThatIsNotMounted() {
        // With the state set to unknown, the first entry of getExternalFilesDirs is null; the
        // assertion checks that precondition before the screen opens on it.
        ShadowEnvironment.setExternalStorageState("unknown");
        assertNull(RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0]);
        ExternalStorage activity = Robolectric.setupActivity(ExternalStorage.class);
        assertEquals("Set", ((Button) activity.findViewById(R.id.btn_set)).getText().toString());
    }

    @Test
    public void grantReturningToARecreatedScreenIsCheckedAgainstTheChosenLocation() throws Exception {
        // A folder holding one file, which the first result names as the chosen location.
        File card = TestHelper.write(new File(Environment.getExternalStorageDirectory(), "card/a.txt"), new byte[1]).getParentFile();
        ActivityController<ExternalStorage> controller = Robolectric.buildActivity(ExternalStorage.class).setup();
        // The first result passes the path, and after recreate the second brings a tree Uri. The
        // expected toast can only name card's path if the screen kept the choice across
        // recreation.
        controller.get().onActivityResult(123, 1, new Intent().putExtra("data", card.getPath()));
        controller.recreate();
        controller.get().onActivityResult(1234, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildTreeDocumentUri("test.documents", "card")));
        assertEquals("Error: Files count mismatch. Make sure you have provided the permission for the correct location("
                + card.getPath() + ")", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appCreatesTheNotificationChannelTheServicesPostOn() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The channel is looked up on the application alone, with no screen or service started.
        assertNotNull(manager.getNotificationChannel("default"));
    }
}
