package com.dralalia.scb.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dralalia.scb.AppTestBase;

import org.robolectric.Robolectric;

/** Signs steelfan in (the feed stays open behind) and opens the More screens as their rows do. */
abstract class MoreTestBase extends AppTestBase {
	protected <T extends Activity> T open(Class<T> type) throws Exception {
		return open(type, new Intent(app, type));
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		if (feed == null)
			signIn("steelfan", "steel123");
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Picks an options/action-bar item as a tap would. */
	protected static void select(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
	}
}
