// Stand-in for Urban Airship's PushManager: push enabled/disabled and the push id (APID) are kept
// in the app's shared preferences ("com.urbanairship.push"); enabling makes an APID when none exists.
package com.urbanairship.push;

import android.content.Context;

import java.util.UUID;

public class PushManager {
	private static PushManager instance;
	private final PushPreferences preferences;

	private PushManager(Context context) {
		preferences = new PushPreferences(context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE));
	}

	/** Called by UAirship.takeOff. */
	public static void init(Context context) {
		instance = new PushManager(context);
	}

	public static PushManager shared() {
		if (instance == null) {
			throw new IllegalStateException("UAirship.takeOff must be called first");
		}
		return instance;
	}

	public PushPreferences getPreferences() {
		return preferences;
	}

	public static void enablePush() {
		PushPreferences p = shared().preferences;
		if (p.getPushId() == null) {
			p.prefs.edit().putString("apid", UUID.randomUUID().toString()).commit();
		}
		p.prefs.edit().putBoolean("enabled", true).commit();
	}

	public static void disablePush() {
		shared().preferences.prefs.edit().putBoolean("enabled", false).commit();
	}
}
