/*
 * Builds and posts the one notification a service shows while working. startForeground and
 * updateNotification share a single notification ID, so each update replaces the previous text
 * instead of adding a new notification. Tapping it opens the activity class given to the
 * constructor, with the isResume extra set to true.
 */
package cyb.satheesh.filerenamer.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import cyb.satheesh.filerenamer.R;

public class ServiceUtils {

	private final int NOTIFICATION_ID = 1;
	private IntentService service;
	private Class activityClassName;

	public ServiceUtils(IntentService service, Class activityClassName) {
		this.service = service;
		this.activityClassName = activityClassName;
	}


	private Notification generateNotification(String title, String text) {
		Intent notificationIntent = new Intent(service, activityClassName);
		notificationIntent.putExtra("isResume", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(service, 0,
				notificationIntent, 0);

		// Posts to the channel ID "default", and the shown time is reset to now on every update.
		return new NotificationCompat.Builder(service, "default")
			.setSmallIcon(R.drawable.icon256)
			.setWhen(System.currentTimeMillis())
			.setContentTitle(title)
			.setContentText(text)
			.setContentIntent(pendingIntent).build();
	}


	public void startForeground(String title, String text) {
		service.startForeground(NOTIFICATION_ID, generateNotification(title, text));
	}


	/**
	 * Re-posts under the same ID, replacing whatever is shown, and also returns the built
	 * notification.
	 */
	public Notification updateNotification(String title, String text) {
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = generateNotification(title, text);
		nm.notify(NOTIFICATION_ID, n);
		return n;
	}


}
