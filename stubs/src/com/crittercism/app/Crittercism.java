// Stand-in for the Crittercism crash-report SDK (com.crittercism.app.Crittercism): no service here,
// so handled exceptions, the user name and the metadata are written to the log.
package com.crittercism.app;

import android.util.Log;

import org.json.JSONObject;

public class Crittercism {
	private static final String TAG = "Crittercism";

	public static void logHandledException(Throwable t) {
		Log.w(TAG, "handled exception", t);
	}

	public static void setUsername(String username) {
		Log.i(TAG, "username: " + username);
	}

	public static void setMetadata(JSONObject metadata) {
		Log.i(TAG, "metadata: " + metadata);
	}
}
