package cyb.satheesh.filerenamer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import cyb.satheesh.filerenamer.gettingstarted.GettingStartedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on its host, Robolectric, as a launcher would (README: the start command): the
 * first run goes through the getting-started screen, then the start screen's tool list is printed
 * and drawn to target/start-screen.png. It is no test, and the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(application).getNextStartedActivity();
        if (next != null) {
            // The first run: agree to the terms, allow storage at the system prompt, finish.
            shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Activity gettingStarted = Robolectric.buildActivity(GettingStartedActivity.class, next).setup().get();
            View button = gettingStarted.findViewById(R.id.btn_next);
            while (!gettingStarted.isFinishing()) {
                button.performClick();
            }
            screen = Robolectric.buildActivity(MainActivity.class, shadowOf(application).getNextStartedActivity()).setup().get();
        }

        ListView list = screen.findViewById(R.id.list);
        System.out.println(screen.getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + list.getAdapter().getItem(i));
        }

        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("startScreen", "target/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + png.getAbsolutePath());
    }
}
