// Stand-in for Urban Airship's AirshipConfigOptions: the real one reads airshipconfig.properties;
// here it only carries the application's package name.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {
	public String packageName;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		AirshipConfigOptions options = new AirshipConfigOptions();
		options.packageName = context.getPackageName();
		return options;
	}
}
