package com.dralalia.scb.widgets;

/**
 * 
 * OnNotificationDismissListener is the listener interface for an inline notification.<br>
 * 
 * @see InlineNotificationCallback
 **/
interface OnNotificationDismissListener {
    
    /**
     * void onDismiss() is the method that will be called when the child notification
     * is dismissed.  It allows the child to call its parent callback.
     */
    void onDismiss();
}
