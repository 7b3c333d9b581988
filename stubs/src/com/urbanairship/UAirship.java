// Stand-in for Urban Airship's UAirship: takeOff sets up the PushManager stand-in on the
// application's context. No push service is reached.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {
	public static void takeOff(Application application, AirshipConfigOptions options) {
		PushManager.init(application.getApplicationContext());
	}
}
