/*
 * Tests the smaller screens reached from the More menu: the About and code of conduct pages shown
 * from packaged assets, sharing the app through a chooser, sending feedback and the leaderboard.
 * Each screen is opened through MoreTestBase, so steelfan is signed in first. Results are checked
 * in the screen's views, in the intents it started or in server.state().
 */
package com.dralalia.scb.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralalia.scb.R;
import com.dralalia.scb.SCBIntentBrowserActivity;
import com.dralalia.scb.buzzrewards.LeaderboardActivity;
import com.dralalia.scb.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** About, share the app, contact us, code of conduct, leaderboard. */
public class OtherScreensTest extends MoreTestBase {
	private void assertShowsAsset(WebView page, String asset) throws Exception {
		assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
		assertTrue(app.getAssets().open(asset).read() > 0);
	}

	@Test
	public void aboutShowsItsPage() throws Exception {
		AboutActivity about = open(AboutActivity.class);
		assertShowsAsset((WebView) about.findViewById(R.id.accountabout), "about.html");
	}

	@Test
	public void codeOfConductOpensItsAssetInTheBrowser() throws Exception {
		MoreOptionsActivity more = open(MoreOptionsActivity.class);
		// Row 4 of the More menu; the intent it started is handed to the browser activity as its
		// own.
		shadowOf(more.getListView()).performItemClick(4);
		Intent row = shadowOf(app).getNextStartedActivity();
		SCBIntentBrowserActivity browser = open(SCBIntentBrowserActivity.class, row);
		assertShowsAsset((WebView) browser.findViewById(R.id.twitterwebviewclient), "codeofconduct.html");
	}

	@Test
	public void shareTheAppOffersTheMessageInAChooser() throws Exception {
		ShareTheAppActivity share = open(ShareTheAppActivity.class);
		EditText text = (EditText) share.findViewById(R.id.share);
		// The box starts with the share message, and the user may append to it.
		assertEquals(app.getString(R.string.more_ShareMessage), text.getText().toString());
		text.append(" #herewego");
		share.findViewById(R.id.moreShareSubmitButton).performClick();
		// The chooser wraps an ACTION_SEND text/plain intent whose text is the edited message.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
		assertEquals(app.getString(R.string.more_ShareMessage) + " #herewego", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void contactUsSendsTheMessageAndThanks() throws Exception {
		ContactUsActivity contact = open(ContactUsActivity.class);
		((EditText) contact.findViewById(R.id.contactUsMessageBody)).setText("Love the app");
		contact.findViewById(R.id.contactUsSubmitButton).performClick();
		// Waits up to 10 s for the thanks toast; the server then holds the feedback with
		// steelfan's id u1 and the typed text.
		assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals(app.getString(R.string.more_thanksFortheFeedback), ShadowToast.getTextOfLatestToast());
		assertEquals("u1 Love the app", server.state().feedback.get(0).get("UserId").getAsString() + " "
				+ server.state().feedback.get(0).get("Message").getAsString());
	}

	@Test
	public void emptyFeedbackSendsNothing() throws Exception {
		ContactUsActivity contact = open(ContactUsActivity.class);
		// Submitting an empty body must make no call and show no toast.
		contact.findViewById(R.id.contactUsSubmitButton).performClick();
		settle();
		assertEquals(0, calls("/Feedback/Provide"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void leaderboardRanksTopUsersByPoints() throws Exception {
		LeaderboardActivity board = open(LeaderboardActivity.class);
		ListView list = board.getListView();
		// Rows are filled once the reply arrives, so wait for the adapter's 3 rows.
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
		ListAdapter rows = list.getAdapter();
		// Expected rank, screen name, level label and points per row, highest points first.
		String[][] want = { { "1", "blackandgold", "H.O.F.", "5200" }, { "2", "steelfan", "Starter", "1250" }, { "3", "rookie88", "Prospect", "40" } };
		// The level label's colour follows the level.
		int[] colours = { R.color.fan_level_hof, R.color.fan_level_starter, R.color.fan_level_prospect };
		for (int i = 0; i < want.length; i++) {
			View row = rows.getView(i, null, list);
			TextView level = (TextView) row.findViewById(R.id.userLevel);
			assertArrayEquals(want[i], new String[] { text(row, R.id.ranking_number), text(row, R.id.leaderboard_screenname), level.getText().toString(),
					text(row, R.id.pointsValue) });
			assertEquals(app.getResources().getColor(colours[i]), level.getCurrentTextColor());
			assertEquals("POINTS", text(row, R.id.pointsText));
		}
	}

	@Test
	public void leaderboardIsAskedForWithGet() throws Exception {
		open(LeaderboardActivity.class);
		waitFor(() -> calls("/BuzzRewards/LeaderBoard") == 1);
		// Locks the state while reading its request log, whose entries are the method followed by
		// host and path.
		synchronized (server.state()) {
			assertTrue(server.state().requests.contains("GET api.rewards.example/BuzzRewards/LeaderBoard"));
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
