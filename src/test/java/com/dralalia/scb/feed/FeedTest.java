/*
 * Drives the feed screen end to end against the stub server: sign-in and the first list, and feed
 * switching from the action bar. It also covers polls that merge new posts, likes, replies, feed
 * changes and ad rows, the like notification, and the e-mail check before composing. Each test
 * opens the feed with openFeed, changes server.state(), then calls poll, which makes the request
 * service poll at once and waits until the screen shows the expected result. Later tests call the
 * activity's pause, stop and destroy by hand through Instrumentation to check what the feed keeps,
 * unwatches and unbinds on the way out.
 */
package com.dralalia.scb.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dralalia.scb.R;
import com.dralalia.scb.SCBContainer;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.post.ComposePostActivity;
import com.dralalia.scb.post.PostManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import stubs.server.State;

/** Reading the feed, its live updates, the like notification and e-mail verification. */
public class FeedTest extends FeedTestBase {
	/**
	 * Texts of the seeded posts: P1 to P3 show in Everyone from oldest to newest, and P5 is seen
	 * only once Friends is chosen; FeedRulesTest reads these too.
	 */
	static final String P1 = "Great win tonight! The defense looked sharp.", P2 = "Anyone going to the game Sunday? Here is my view from last week.",
			P3 = "Hello everyone, first post here. Hi @steelfan!", P5 = "Tailgate at noon in the north lot.";

	@Test
	public void signInListsTheFeedAndTheActionBarListSwitchesFeeds() throws Exception {
		server.state().user("u3").showHometown = false;
		openFeed("steelfan", "steel123");
		assertEquals(Arrays.asList(P3, P2, P1), postTexts());
		assertTrue(rows().get(1).containsAll(Arrays.asList("steelfan:", "Starter", "Pittsburgh, PA", P2, "1 Replies", "0 Likes")));
		// Row 0, the newest post, is drawn without Erie, PA once u3's hometown is hidden.
		View reused = list().getAdapter().getView(0, null, list());
		assertFalse(Host.texts(reused).contains("Erie, PA"));
		// That view is passed back as convertView for row 1, steelfan's post, which must show
		// Pittsburgh, PA again, so the adapter has to undo the hidden hometown when it reuses a
		// row.
		assertTrue("a reused row shows the hometown again", Host.texts(list().getAdapter().getView(1, reused, list())).contains("Pittsburgh, PA"));
		assertNull("a first load is no news", ShadowToast.getLatestToast());
		assertEquals(Arrays.asList("Everyone", "Friends", "My Alerts"), feedNames());

		spinner().setSelection(1);
		waitFor(() -> postTexts().contains(P5));
		assertEquals(Arrays.asList(P5, P2, P1), postTexts());
		assertTrue(Host.texts(feed.getWindow().getDecorView()).contains("Friends"));
	}

	@Test
	public void pollMergesNewPostsCountsFeedNamesAndAdSlots() throws Exception {
		// With 2 posts between ads, rows 0, 2 and 4 carry the ad.
		server.state().postsBetweenAds = 2;
		openFeed("steelfan", "steel123");
		State s = server.state();
		s.addPost("u2", "Everyone", "Kickoff in ten minutes", null, null, null, null);
		s.addPost("u3", "Everyone", "Here we go!", null, null, null, null);
		s.like("p2", "u2");
		// A reply by u1 to p3 rather than a new feed post: it raises P3's reply count but adds no
		// row and is not counted as new, so the list goes from 3 to 5 and the notice says 2.
		s.addPost("u1", "Everyone", "Welcome aboard", null, "p3", "u3", "p3");
		s.setFeedActive("Friends", false);
		s.addFeed("Steelers", "Steelers", 1);
		poll(() -> list().getCount() == 5);

		List<List<String>> rows = rows();
		assertTrue(rows.get(2).containsAll(Arrays.asList(P3, "1 Replies")));
		assertTrue(rows.get(3).containsAll(Arrays.asList(P2, "1 Like")));
		assertEquals("2 new posts", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.post_notification)).getText().toString());
		// The two new posts go in above, and the list shifts from 0 to 2, so P3, which was at the
		// top, is still the first row shown.
		assertEquals("the post on screen stays on screen", 2, list().getFirstVisiblePosition());
		assertEquals(Arrays.asList("Everyone", "My Alerts", "Steelers"), feedNames());
		for (int i = 0; i < 5; i++) {
			View ad = list().getAdapter().getView(i, null, list()).findViewById(R.id.adView);
			// Rows with i % 2 == 0 must show a visible ad view reading "Ad"; odd rows must not.
			assertEquals("ad in row " + i, i % 2 == 0, ad.getVisibility() == View.VISIBLE && "Ad".equals(((TextView) ad).getText().toString()));
		}
	}

	@Test
	public void someoneLikingMyPostNotifies() throws Exception {
		openFeed("steelfan", "steel123");
		server.state().like("p2", "u2");
		server.state().like("p2", "u3");
		server.state().like("p1", "u3"); // not steelfan's post
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Wait for any notification, then check that exactly one came: only p2's two likes count,
		// gathered into one notification.
		poll(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("You said: \"" + P2 + "\"", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("blackandgold and rookie88 like this.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void unverifiedComposeShowsConfirmBoxUntilThePollSaysVerified() throws Exception {
		// rookie88 signs in with an e-mail not yet verified.
		openFeed("rookie88", "rookie789");
		shadowOf(feed).clickMenuItem(R.id.menu_post);
		// Two taps must still show only one confirm box.
		shadowOf(feed).clickMenuItem(R.id.menu_post);
		assertNull("no compose while unverified", shadowOf(app).getNextStartedActivity());
		List<String> texts = Host.texts(feed.getWindow().getDecorView());
		assertEquals("one box, not stacked", 1, texts.stream().filter(t -> t.startsWith("Please confirm your e-mail")).count());
		// Resend asks the server, which records u3 among the verification e-mails.
		feed.findViewById(R.id.in_resend).performClick();
		waitFor(() -> server.state().verificationEmails.contains("u3"));

		// Once the server says verified, the next poll shows a thanks toast and the post menu then
		// opens ComposePostActivity; the final count check shows the thanks appears once.
		server.state().user("u3").emailVerified = true;
		poll(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Thanks for verifying your email. Buzz away", ShadowToast.getTextOfLatestToast());
		shadowOf(feed).clickMenuItem(R.id.menu_post);
		assertEquals(ComposePostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ShadowToast.shownToastCount() > 1);
	}

	@Test
	public void leavingAndComingBackWithoutScrollingKeepsThePostBeingRead() throws Exception {
		// Six extra posts give nine at sign-in, and two more in the poll give eleven.
		for (int i = 0; i < 6; i++)
			server.state().addPost("u2", "Everyone", "Earlier " + i, null, null, null, null);
		openFeed("steelfan", "steel123");
		server.state().addPost("u2", "Everyone", "Kickoff in ten minutes", null, null, null, null);
		server.state().addPost("u3", "Everyone", "Here we go!", null, null, null, null);
		poll(() -> list().getCount() == 11);
		assertEquals(2, list().getFirstVisiblePosition());
		// Pause and resume with no scrolling between; idling the main looper runs what the resume
		// posted, after which the same post must still be first, at position 2.
		android().callActivityOnPause(feed);
		android().callActivityOnResume(feed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list().getFirstVisiblePosition());
	}

	/** Android's side of the feed screen's life. */
	private static Instrumentation android() {
		// Robolectric's Instrumentation, used to call the activity's lifecycle methods directly.
		return ShadowInstrumentation.getInstrumentation();
	}

	/**
	 * Takes the feed through pause, stop and destroy in Android's order.
	 */
	private void close() {
		android().callActivityOnPause(feed);
		android().callActivityOnStop(feed);
		android().callActivityOnDestroy(feed);
	}

	/**
	 * The source of feed names; its countObservers tells how many watchers it has.
	 */
	private PostManager.ActiveFeedManager feedNamesSource() {
		return RoboGuice.getInjector(app).getInstance(PostManager.class).getActiveFeedManager();
	}

	@Test
	public void closedFeedStopsWatchingTheFeedNames() throws Exception {
		openFeed("steelfan", "steel123");
		int watching = feedNamesSource().countObservers();
		close();
		// Closing must remove exactly one watcher, the feed's.
		assertEquals(watching - 1, feedNamesSource().countObservers());
	}

	@Test
	public void feedUnboundByItsMessageClosesWithoutUnbindingAgain() throws Exception {
		openFeed("steelfan", "steel123");
		// Message 911 on the global messenger makes the feed unbind its service; idling delivers
		// it before close runs.
		SCBContainer.getGlobalMessenger().send(Message.obtain(null, 911));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true); // as Android answers a connection no longer bound
		// With unbindService now throwing, the test passes only if closing does not unbind a
		// second time.
		close();
	}

	@Test
	public void postMenuAfterSignOutOpensNothing() throws Exception {
		openFeed("steelfan", "steel123");
		userManager().setActiveUser(null); // as logout leaves it while the feed closes
		// Tapping post with no active user must start no screen and must not throw.
		shadowOf(feed).clickMenuItem(R.id.menu_post);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
