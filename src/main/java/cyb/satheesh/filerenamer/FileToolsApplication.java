package cyb.satheesh.filerenamer;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * Creates the notification channel "default" that ServiceUtils posts on, whichever screen the app
 * is started from.
 */
public class FileToolsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("default", "File operations", NotificationManager.IMPORTANCE_LOW));
        }
    }
}
