// Stand-in for Urban Airship's AirshipConfigOptions: the real one reads airshipconfig.properties;
// here it carries no settings, since the UAirship stand-in reads none.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {
	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
