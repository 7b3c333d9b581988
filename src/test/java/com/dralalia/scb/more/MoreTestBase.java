package com.dralalia.scb.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.user.UserManager;

import org.robolectric.Robolectric;

import roboguice.RoboGuice;

/** Signs steelfan in (the feed stays open behind) and opens the More screens as their rows do. */
abstract class MoreTestBase extends AppTestBase {
	protected Activity feed;

	protected <T extends Activity> T open(Class<T> type) throws Exception {
		return open(type, new Intent(app, type));
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		if (feed == null)
			feed = signIn("steelfan", "steel123");
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Picks an options/action-bar item as a tap would. */
	protected static void select(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
	}

	protected UserManager userManager() {
		return RoboGuice.getInjector(app).getInstance(UserManager.class);
	}

	protected SCBPreferenceManager preferences() {
		return RoboGuice.getInjector(app).getInstance(SCBPreferenceManager.class);
	}

	/** How many calls of the path the stand-in server has had. */
	protected int calls(String path) {
		synchronized (server.state()) {
			return (int) server.state().requests.stream().filter(r -> r.endsWith(path)).count();
		}
	}
}
