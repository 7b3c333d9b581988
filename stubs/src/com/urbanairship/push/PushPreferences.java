// Stand-in for Urban Airship's PushPreferences: reads the push id (APID) that the PushManager
// stand-in keeps in shared preferences.
package com.urbanairship.push;

import android.content.SharedPreferences;

public class PushPreferences {
	final SharedPreferences prefs;

	PushPreferences(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public String getPushId() {
		return prefs.getString("apid", null);
	}
}
