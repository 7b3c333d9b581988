/*
 * Application subclass that stores itself in a static field when the process creates it, then sets
 * up Urban Airship push and starts the interview service. Static fields hold a global Messenger, a
 * profile Messenger and one Activity that other screens set and read through the static accessors.
 * Each of them stays null until its setter runs, and getInstance returns null until onCreate has
 * run.
 */
package com.dralalia.scb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Messenger;

import com.dralalia.scb.interview.InterviewService;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.io.Serializable;

public class SCBContainer extends Application implements Serializable {
   private static final long serialVersionUID = -6968004610246417869L;
   /**
    * Assigned only in onCreate, so callers that run before the application is created get null.
    */
   private static SCBContainer instance;
   private static Messenger globalMessenger = null;
   private static Messenger profileMessenger = null;
	private static Activity globalActivity = null;

   public static SCBContainer getInstance() 
   {
      return instance;
   }
   
   public static void setGlobalMessenger(Messenger m)
   {
	   globalMessenger = m;
   }
   
   public static Messenger getGlobalMessenger()
   {
	   return globalMessenger;
   }
   
   public static void setProfileMessenger(Messenger m) {
       profileMessenger = m;
   }
   
   public static Messenger getProfileMessenger() {
       return profileMessenger;
   }
   
   public static void setGlobalActivity(Activity a)
   {
	   globalActivity = a;
   }
   
   public static Activity getGlobalActivity()
   {
	   return globalActivity;
   }
   
   @Override
   public void onCreate() 
   {
      super.onCreate();
      instance = this;
      initUrbanAirship();
      // One interview poll for the whole process; it skips its requests while nobody is signed in.
      startService(new Intent(this, InterviewService.class));
   }
   
   /**
    * Loads the default Urban Airship options from the app's configuration, then takes off with
    * them; enablePush comes after takeOff because the push manager belongs to the running Airship
    * instance.
    */
   private void initUrbanAirship() {
       // Create airship options
       AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this); 
       
       // Take off
       UAirship.takeOff(this, options);
       
       // Enable push for this app
       PushManager.enablePush();
   }
}
