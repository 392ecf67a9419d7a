/*
 * Handles incoming GCM push messages. Each message's "message" value is sent as an in-app
 * broadcast with the action "unique_name". The same text is also posted as a high-priority
 * notification, and tapping it opens NotificationActivity with the text and the type "invite".
 */
package com.velvonia.activity.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.velvonia.activity.R;

public class MyGcmListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// Exceptions from broadcasting or from building the notification are caught and dropped,
		// so one bad message does not stop the service.
		try {
			String message = data.getString("message");
			Intent brodintent = new Intent("unique_name");
			brodintent.putExtra("message", message);
			sendBroadcast(brodintent);
			sendNotification(message, "invite");
		} catch (Exception e) {
		}
	}

	private void sendNotification(String message, String from) {
		SharedPreferences prefs = getSharedPreferences("ubq",
				Context.MODE_PRIVATE);
		// Every posted notification removes "countniti" from the "ubq" preferences; commit writes
		// the change synchronously.
		prefs.edit().remove("countniti").commit();
		Intent i;
		i = new Intent(this, NotificationActivity.class);
		i.putExtra("msg", message);
		i.putExtra("type", from);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Because the request code is always 0 and FLAG_UPDATE_CURRENT is set, all notifications
		// share one PendingIntent, and its extras are replaced by the newest message.
		// FLAG_ONE_SHOT lets it fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this);
        // On Lollipop and later, the small icon is a separate drawable tinted with the primary
        // color; older versions use the launcher icon.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
            notificationBuilder.setSmallIcon(R.drawable.fs_noyi);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        }
        notificationBuilder.setLargeIcon(icon);
		notificationBuilder.setContentTitle(getString(R.string.app_name_caps));
		notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
		notificationBuilder.setContentText(message);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setSound(defaultSoundUri);
		notificationBuilder.setContentIntent(pendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 0 makes each new notification replace the one before it instead of
		// stacking.
		mNotificationManager.notify(0, notificationBuilder.build());
	}
}
