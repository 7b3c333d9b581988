/*
 * Tests the More menu and logout: the feed's footer tab opens MoreOptionsActivity, and each of its
 * rows must start its screen or open its web address. The logout item must end the session and
 * close the screens. Started intents are taken one at a time from Robolectric's record, so each
 * row's click is checked against the intent it alone started.
 */
package com.dralalia.scb.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dralalia.scb.R;
import com.dralalia.scb.SCBContainer;
import com.dralalia.scb.SCBIntentBrowserActivity;
import com.dralalia.scb.buzzrewards.LeaderboardActivity;
import com.dralalia.scb.host.Host;

import org.junit.Test;

/** The More menu, reached from the feed's footer, and logout. */
public class MoreMenuTest extends MoreTestBase {
	@Test
	public void footerMoreTabOpensMenuWhoseRowsOpenTheirScreens() throws Exception {
		signIn("steelfan", "steel123");
		Activity more = tab(R.drawable.action_more_light);
		assertTrue(more instanceof MoreOptionsActivity);
		ListView list = ((MoreOptionsActivity) more).getListView();
		// One entry per row, in order: a class means the row starts that activity, and a string
		// means it opens that address with ACTION_VIEW.
		Object[] opens = { AccountSettingsActivity.class, ProfileActivity.class, AboutActivity.class, ShareTheAppActivity.class,
				SCBIntentBrowserActivity.class, "http://api.app-backend.example/rewards-mobile", "http://merch-store.example",
				LeaderboardActivity.class, ContactUsActivity.class };
		for (int row = 0; row < opens.length; row++) {
			shadowOf(list).performItemClick(row);
			Intent started = shadowOf(app).getNextStartedActivity();
			if (opens[row] instanceof Class)
				assertEquals(((Class<?>) opens[row]).getName(), started.getComponent().getClassName());
			else
				assertEquals(Intent.ACTION_VIEW + " " + opens[row], started.getAction() + " " + started.getData());
		}
		// Row 6 is the swag shop, drawn in the gold colour.
		TextView swag = (TextView) list.getAdapter().getView(6, null, list).findViewById(android.R.id.text1);
		assertEquals("SCB Swag Shop", swag.getText().toString());
		assertEquals(app.getResources().getColor(R.color.scb_gold), swag.getCurrentTextColor());
	}

	@Test
	public void logoutEndsSessionAndClosesFeed() throws Exception {
		// open signs steelfan in first, so the feed is open behind the menu.
		Activity more = open(MoreOptionsActivity.class);
		select(more, R.id.logout);
		waitFor(() -> preferences().LastActiveUserPassword().isEmpty()); // the logout task clears it last
		assertNull(userManager().getActiveUser());
		// The stored user id is cleared to empty, and both screens finish.
		assertEquals("", preferences().LastActiveUserId());
		assertTrue(feed.isFinishing() && more.isFinishing());
	}

	@Test
	public void logoutWithNoFeedOpenStillEndsSession() throws Exception {
		Activity more = open(MoreOptionsActivity.class);
		SCBContainer.setGlobalActivity(null); // as when Android restores the More screen alone
		select(more, R.id.logout);
		// With no global activity to close, logout must still clear the user and finish the More
		// screen.
		assertTrue(Host.waitFor(() -> userManager().getActiveUser() == null, 5000));
		assertTrue(more.isFinishing());
	}
}
