package cyb.satheesh.filerenamer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android system's part for the tests: it binds the app's services and delivers the
 * intents the screens start them with, and lets the main thread run while the app works.
 */
public class TestHelper {
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Creates the service and hands its binder to every bindService call for it.
     */
    public static <T extends Service> T bindable(Class<T> serviceClass) {
        Application application = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(serviceClass).create().get();
        IBinder binder = service.onBind(null);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(application, serviceClass), new ComponentName(application, serviceClass), binder);
        return service;
    }

    /**
     * Delivers the intent the app last started the service with; the service works on its own
     * thread, as on a device.
     */
    public static Intent deliverStartedService(IntentService service) throws InterruptedException {
        final Intent[] started = new Intent[1];
        // Binding records the service as started too, without extras.
        waitUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getExtras() != null) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        service.onStartCommand(started[0], 0, 1);
        return started[0];
    }

    public static File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    public static byte[] bytes(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 31 + seed);
        }
        return data;
    }
}
