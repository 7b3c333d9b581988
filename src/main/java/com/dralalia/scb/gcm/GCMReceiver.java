/*
 * Receives push-service broadcasts and handles two kinds of them. Registration results are stored
 * and forwarded to the server, and pushed messages become a "new posts" notification.
 * handleReceive saves the context in a field and then dispatches by action, so handleMessage
 * relies on that field being set first. The registration id is kept in preferences under the
 * sp_SCBC2DMRegistrationId key. The server call runs in GCMRegistration, an async task taken from
 * the application injector. Both paths read the signed-in user from UserManager.
 */
package com.dralalia.scb.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.SCBContainer;
import com.dralalia.scb.notification.DismissReceiver;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.user.UserManager;

import roboguice.RoboGuice;
import roboguice.receiver.RoboBroadcastReceiver;

public class GCMReceiver extends RoboBroadcastReceiver {
	
	@Inject
	SCBPreferenceManager preferenceManager;
	
	@Inject
	UserManager userManager;
	
	/**
	 * Fetched from the context on each message rather than injected.
	 */
	NotificationManager notificationManager;
	
	/**
	 * Set at the start of every handleReceive; the notification builder reads it through this
	 * field.
	 */
	private Context context;
	
	/**
	 * Extra key that carries the count of missed posts as a string.
	 */
	private static String MISSED_POST_COUNT = "missedPostCount";
	
	@Override
    protected void handleReceive(Context context, Intent intent) {
        super.handleReceive(context, intent);
        
        this.context = context;

        // Any action other than these two is ignored once the base class has run.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            handleMessage(context, intent);
        }
    }
    
	private void handleRegistration(final Context context, Intent intent) {
        String registration = intent.getStringExtra("registration_id");
        // An error extra takes priority over the other two cases; each known error code is only
        // logged, and nothing is stored or retried.
        if (intent.getStringExtra("error") != null) {

            Log.d("gcm", "registration failed");
            String error = intent.getStringExtra("error");

            if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                Log.d("gcm", "SERVICE_NOT_AVAILABLE");

            } else if ("ACCOUNT_MISSING".equals(error)) {
                Log.d("gcm", "ACCOUNT_MISSING");

            } else if ("AUTHENTICATION_FAILED".equals(error)) {
                Log.d("gcm", "AUTHENTICATION_FAILED");

            } else if ("TOO_MANY_REGISTRATIONS".equals(error)) {
                Log.d("gcm", "TOO_MANY_REGISTRATIONS");

            } else if ("INVALID_SENDER".equals(error)) {
                Log.d("gcm", "INVALID_SENDER");

            } else if ("PHONE_REGISTRATION_ERROR".equals(error)) {
                Log.d("gcm", "PHONE_REGISTRATION_ERROR");
            }
        } else if (intent.getStringExtra("unregistered") != null) {
            // unregistration done
            preferenceManager.UpdatePreference(SCBContainer.getInstance().getString(R.string.sp_SCBC2DMRegistrationId), null);
        } else if (registration != null) {
            // Stores the new id before the server call, so it is kept even if that call fails;
            // GCMRegistration writes it to preferences again after an HTTP 200 reply.
            preferenceManager.UpdatePreference(SCBContainer.getInstance().getString(R.string.sp_SCBC2DMRegistrationId), registration);
            // The server is told the new id for the signed-in user.
            RoboGuice.getBaseApplicationInjector(SCBContainer.getInstance()).getInstance(GCMRegistration.class).execute(userManager.getActiveUserId(), registration);
        }
    }

    private void handleMessage(Context context, Intent intent) {
    	// All three checks must pass: an intent, the missed-count extra, and a signed-in user
    	// whose screen name goes into the text.
    	if (intent != null && intent.getStringExtra(MISSED_POST_COUNT) != null &&
    			userManager.getActiveUser() != null) {
    		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    		
    		// A message without the missedPostCount extra (a deleted-messages notice, say) shows
    		// nothing.
    		String missedPostCount = intent.getExtras().getString(MISSED_POST_COUNT);
    		
    		int icon = R.drawable.appicon_40;
    		// Picks the singular only for the exact string "1", giving "1 new post", while "3"
    		// gives "3 new posts".
    		CharSequence contentTitle = String.format("%s new %s", missedPostCount, missedPostCount.equals("1") ? "post" : "posts");
    		CharSequence contentText = String.format("Steel City Buzz - %s", userManager.getActiveUser().getScreenName());

    		// A tap on the body opens the app; the Dismiss action clears the notification.
    		PendingIntent resultPendingIntent =
    			    PendingIntent.getActivity(
    			    context,
    			    0,
    			    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
    			    PendingIntent.FLAG_IMMUTABLE
    			);

    		
    		// The body text is also set as big text, so it shows in full when the notification is
    		// expanded. The Dismiss action gets the same id, 100100, that notify uses below.
    		NotificationCompat.Builder mBuilder =
    		    new NotificationCompat.Builder(this.context)
    		    		              .setSmallIcon(icon)
    		                          .setContentTitle(contentTitle)
    		                          .setContentText(contentText)
    		                          .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
    		                          .addAction(R.drawable.notification_dismiss,
    		                                  "Dismiss",
    		                                  DismissReceiver.dismiss(context, 100100));
    		
    		mBuilder.setContentIntent(resultPendingIntent);
    		
    		// Because the id is fixed, each new message replaces the previous notification instead
    		// of adding another.
    		notificationManager.notify(100100, mBuilder.build());
    	}
    }
}
