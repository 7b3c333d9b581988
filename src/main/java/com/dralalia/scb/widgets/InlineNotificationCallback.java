package com.dralalia.scb.widgets;

/**
 * 
 * InlineNotificationCallback is the callback for the Inline Notification class.<br><br>
 * It allows a paren object to set a callback on an object so it can be notified when
 * an onDismiss event occurs.
 */
public interface InlineNotificationCallback {

    public void onDismiss();
}
