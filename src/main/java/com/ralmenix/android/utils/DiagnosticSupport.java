package com.ralmenix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DiagnosticSupport {

	// API level of the running platform
	public static final int ANDROID_API_LEVEL = Build.VERSION.SDK_INT;

	/**
	 * Tells whether some activity on the device answers an intent with the given action.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		return !context.getPackageManager().queryIntentActivities(new Intent(action),
				PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
