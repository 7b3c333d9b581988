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
import com.dralalia.scb.request.IRequestService;
import com.dralalia.scb.request.TickManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;

/** Signs in to the feed and finds avatars, popups and drawables the way a user would see them. */
abstract class SocialTestBase extends AppTestBase {
	protected Activity feed;

	/** The tick store is static and would carry the last test's ticks into this one's fresh server. */
	@Before
	public void clearTicks() throws Exception {
		Field ticks = TickManager.class.getDeclaredField("tickCollection");
		ticks.setAccessible(true);
		((Map<?, ?>) ticks.get(null)).clear();
	}

	protected Activity feed(String screenName, String password) throws Exception {
		feed = signIn(screenName, password);
		poll(); // the service's first poll came before anyone signed in
		waitFor(() -> ((ListView) feed.findViewById(android.R.id.list)).getCount() > 0);
		return feed;
	}

	/** Has the request service poll now (reset() restarts its timer with no delay). */
	protected void poll() throws Exception {
		IRequestService.Stub.asInterface(requestService.get().onBind(null)).reset();
	}

	protected static void waitFor(BooleanSupplier condition) {
		if (!Host.waitFor(condition, 15000))
			throw new AssertionError("timed out");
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
