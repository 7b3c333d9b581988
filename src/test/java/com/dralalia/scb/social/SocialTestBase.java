package com.dralalia.scb.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.R;
import com.dralalia.scb.host.Host;

import java.util.List;

/** Signs in to the feed and finds avatars, popups and drawables the way a user would see them. */
abstract class SocialTestBase extends AppTestBase {
	protected Activity feed;

	protected Activity feed(String screenName, String password) throws Exception {
		feed = signIn(screenName, password);
		waitFor(() -> ((ListView) feed.findViewById(android.R.id.list)).getCount() > 0);
		return feed;
	}

	/** The row of a list (feed "name:", profile or leaderboard "name") that shows the user. */
	protected static View row(ViewGroup list, String screenName) {
		Host.waitFor(() -> false, 0); // the window lays the list out
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = Host.texts(list.getChildAt(i));
			if (texts.contains(screenName) || texts.contains(screenName + ":"))
				return list.getChildAt(i);
		}
		throw new AssertionError(screenName + " not in " + Host.texts(list));
	}

	/** Taps the user's avatar in the list and answers the popup it opens. */
	protected PopupWindow tapAvatar(ViewGroup list, String screenName) {
		PopupWindow before = shadowOf(app).getLatestPopupWindow();
		row(list, screenName).findViewById(R.id.avatarImage).performClick();
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != before);
		return shadowOf(app).getLatestPopupWindow();
	}

	protected static int drawable(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
