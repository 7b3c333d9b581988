package com.dralalia.scb.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Clears the notification whose Dismiss action was tapped; the action carries its id.
 */
public class DismissReceiver extends BroadcastReceiver {

	private static final String NOTIFICATION_ID = "NotificationId";

	/**
	 * The Dismiss action for the notification with this id (the id keeps each one's intent apart).
	 */
	public static PendingIntent dismiss(Context context, int notificationId) {
		return PendingIntent.getBroadcast(context, notificationId,
				new Intent(context, DismissReceiver.class).putExtra(NOTIFICATION_ID, notificationId), PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(intent.getIntExtra(NOTIFICATION_ID, 0));
	}
}
