package com.dralalia.scb.notification;

/**
 * Contract for anything shown as an Android notification: id, title, body text and time.
 */
public interface ISCBNotification {

	/*
	 * The ID of the notification to show in android
	 */
	public int getNotificationId();

	/*
	 * The title of the notification to show in android
	 */
	public String getTitle();
	
	/*
	 * The body text of the notification to show in android
	 */
	public String getText();
	
	/*
	 * The time of the notification
	 */
	public long getNotificationTimeInMillis();
}
