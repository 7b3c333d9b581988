/*
 * Holds the Android notification service for static use. Guice must build this singleton before
 * anyone calls notify, because notify uses the static fields its constructor sets.
 */
package com.dralalia.scb.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

@Singleton
public class SCBNotificationManager {

	static Application mApplication;
	static NotificationManager notificationManager = null;
	
	@Inject
	public SCBNotificationManager(Provider<Application> appProvider)
	{
		mApplication = appProvider.get();
		notificationManager = (NotificationManager) mApplication.getSystemService(Application.NOTIFICATION_SERVICE);		
	}
	
	public static void notify(int id, Notification n)
	{
		notificationManager.notify(id, n);
	}
}
