/*
 * Tests the rules beneath the feed screen in two ways: through a feed opened with openFeed against
 * the stub server, and by calling the classes directly. The direct calls cover TickManager's
 * stored poll markers, LikeNotification.Builder's texts, Post ordering and date format,
 * PostManager's feed lookups and PostArrayAdapter's rebinding. Screen tests change server.state()
 * and then call poll, which makes the service poll at once and waits for the screen to match. The
 * binder test passes an update through parcels, as a call from another process would. TickManager
 * and LikeNotification.Builder are read through static methods, so their collected values outlast
 * the instance that added them.
 */
package com.dralalia.scb.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.TextView;

import com.dralalia.scb.R;
import com.dralalia.scb.adapters.PostArrayAdapter;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.notification.LikeNotification;
import com.dralalia.scb.post.Post;
import com.dralalia.scb.post.PostManager;
import com.dralalia.scb.request.IRequestServiceCallback;
import com.dralalia.scb.request.TickManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/** The rules the feed screen rests on: unread count, feed fallback, ticks, like texts, post order. */
public class FeedRulesTest extends FeedTestBase {
	@Test
	public void newPostsAddUpAsUnreadAcrossPolls() throws Exception {
		// The feed opens with three posts, so one added post brings the count to 4.
		openFeed("steelfan", "steel123");
		server.state().addPost("u2", "Everyone", "One", null, null, null, null);
		poll(() -> list().getCount() == 4);
		assertEquals("1 new post", notice());
		server.state().addPost("u2", "Everyone", "Two", null, null, null, null);
		server.state().addPost("u3", "Everyone", "Three", null, null, null, null);
		// Two more posts reach the screen in one poll, yet the notice reads 3: the post still
		// counted from the earlier poll is added to the new two, 1 + 2 = 3.
		poll(() -> list().getCount() == 6);
		assertEquals("3 new posts", notice());
	}

	/**
	 * The new-post notice is a toast with its own layout, so its text is read from the
	 * post_notification view inside it; with no toast shown, getLatestToast is null and this
	 * throws.
	 */
	private static String notice() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.post_notification)).getText().toString();
	}

	@Test
	public void shownFeedThatGoesInactiveFallsBackToEveryone() throws Exception {
		openFeed("steelfan", "steel123");
		// Position 1 of the feed list is Friends, whose posts include P5.
		spinner().setSelection(1);
		waitFor(() -> postTexts().contains(FeedTest.P5));
		// Once the poll no longer lists Friends, the screen showing it must switch to Everyone:
		// the list drops to Everyone and My Alerts, the posts become Everyone's newest-first, and
		// the selection goes back to 0.
		server.state().setFeedActive("Friends", false);
		poll(() -> feedNames().equals(Arrays.asList("Everyone", "My Alerts")));
		waitFor(() -> postTexts().equals(Arrays.asList(FeedTest.P3, FeedTest.P2, FeedTest.P1)));
		assertEquals(0, spinner().getSelectedItemPosition());
		assertTrue(Host.texts(feed.getWindow().getDecorView()).contains("Everyone"));
	}

	@Test
	public void ticksTakeServerValuesByNameAndUnsetOnesTakeLastLike() {
		TickManager ticks = new TickManager();
		// A tick never received reads as Long.MAX_VALUE in decimal.
		assertEquals(String.valueOf(Long.MAX_VALUE), TickManager.getTick("LastPostReplyCount"));
		JsonObject answer = new JsonObject();
		answer.addProperty("LastLike", "9");
		answer.addProperty("LastEveryonePost", "7");
		ticks.createTicks(answer);
		// The second answer carries only LastEveryonePost; LastLike keeps its 9 from the first
		// answer rather than being cleared.
		answer = new JsonObject();
		answer.addProperty("LastEveryonePost", "12");
		ticks.createTicks(answer);
		// In what is sent back, LastEveryonePost has its newer 12, and ticks no answer set, such
		// as LastPostReplyCount and LastUpdatedAvatar, are filled with LastLike's 9.
		JsonObject sent = TickManager.buildTicks();
		assertEquals("12", sent.get("LastEveryonePost").getAsString());
		assertEquals("9", sent.get("LastLike").getAsString());
		assertEquals("9", sent.get("LastPostReplyCount").getAsString());
		assertEquals("9", sent.get("LastUpdatedAvatar").getAsString());
	}

	@Test
	public void ticksSentAsNumbersGoBackAsTheirDigits() {
		TickManager ticks = new TickManager();
		// JSON numbers rather than strings: 1234567890123 is beyond int range, and both it and 9
		// must come back as their plain decimal digits.
		ticks.createTicks(JsonParser.parseString("{\"LastLike\":9,\"LastEveryonePost\":1234567890123}").getAsJsonObject());
		assertEquals("1234567890123", TickManager.getTick("LastEveryonePost"));
		JsonObject sent = TickManager.buildTicks();
		assertEquals("1234567890123", sent.get("LastEveryonePost").getAsString());
		assertEquals("9", sent.get("LastPostReplyCount").getAsString());
	}

	@Test
	public void anUpdateReachesACallbackInAnotherProcess() throws Exception {
		AtomicReference<Bundle> received = new AtomicReference<Bundle>();
		// A real stub whose processUpdate stores the Bundle it receives.
		IRequestServiceCallback.Stub callback = new IRequestServiceCallback.Stub() {
			public void beginUpdate() {
			}

			public void processUpdate(Bundle data) {
				received.set(data);
			}
		};
		Bundle update = new Bundle();
		update.putInt("ResponseCode", 200);
		// asInterface gets a binder with no local interface, so it builds a proxy that writes the
		// Bundle into a Parcel and sends a transaction for the stub to read back. Binder.transact
		// on an in-process binder runs onTransact on the calling thread, so received is set when
		// the call returns.
		IRequestServiceCallback.Stub.asInterface(remote(callback)).processUpdate(update);
		assertEquals(200, received.get().getInt("ResponseCode"));
	}

	/** The binder as another process holds it: no local object, each call a transaction with a reply parcel. */
	private static IBinder remote(Binder local) {
		// No interface is attached to this binder, so queryLocalInterface finds nothing and
		// callers must go through transact, as with a binder from another process.
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// reply may be null, as for one-way calls; an obtained Parcel is passed instead so
				// the stub always has a parcel to write its reply into.
				return local.transact(code, data, reply != null ? reply : Parcel.obtain(), flags);
			}
		};
	}

	@Test
	public void likeTextNamesTwoLikersAndCountsTheRest() {
		LikeNotification.Builder b = new LikeNotification.Builder();
		b.addLikedPost("a", "Go", "ann");
		// ann likes post b twice; a liker counts once, so b ends with ann and bob.
		b.addLikedPost("b", "Big", "ann").addLikedPost("b", "Big", "bob").addLikedPost("b", "Big", "ann");
		b.addLikedPost("c", "Cup", "x").addLikedPost("c", "Cup", "y").addLikedPost("c", "Cup", "z");
		for (String name : new String[] { "p", "q", "r", "s", "t" })
			b.addLikedPost("d", "Day", name);
		Map<String, String> texts = new HashMap<>();
		// create() is static yet returns the likes added through b, one notification per post,
		// each titled with the post's quoted text.
		for (LikeNotification n : LikeNotification.Builder.create())
			texts.put(n.getTitle(), n.getText());
		assertEquals("ann likes this.", texts.get("You said: \"Go\""));
		assertEquals("ann and bob like this.", texts.get("You said: \"Big\""));
		// With more than two likers the first two are named and the rest counted: three likers
		// leave 1 other person, five leave 3 other people, in the plural.
		assertEquals("x, y and 1 other person like this.", texts.get("You said: \"Cup\""));
		assertEquals("p, q and 3 other people like this.", texts.get("You said: \"Day\""));
		assertEquals(4, texts.size());
		// A second create() finds nothing, so each call hands over and clears what was collected.
		assertTrue(LikeNotification.Builder.create().isEmpty());
	}

	@Test
	public void postsGoNewestFirstAndEqualTimesOrderTheSameBothWays() {
		// a and b share a time; c is an hour later and so newer.
		Post a = post("a", "u1", "2024-10-07T14:05:00"), b = post("b", "u2", "2024-10-07T14:05:00"), c = post("c", "u3", "2024-10-07T15:00:00");
		// Newest first: c, the later post, compares below a.
		assertTrue(c.compareTo(a) < 0 && a.compareTo(c) > 0);
		// Equal times still must not compare as equal, and swapping the two must flip the sign, so
		// a sort places a and b the same way whichever is compared first.
		assertTrue(a.compareTo(b) != 0);
		assertEquals(Integer.signum(a.compareTo(b)), -Integer.signum(b.compareTo(a)));
	}

	@Test
	public void postTimesShowTheZeroHourAsTwelve() {
		TimeZone zone = TimeZone.getDefault();
		// PostedAt carries no zone; with the default set to GMT the shown time is the stored time,
		// and finally restores the default so later tests see their usual zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		try {
			assertEquals("POSTED 11/02 at 12:20PM", post("a", "u1", "2024-11-02T12:20:00").getPostedDateFormatted());
			// Hour 00 is shown as 12 with AM, while 12:20 stays 12 with PM.
			assertEquals("POSTED 11/02 at 12:05AM", post("b", "u1", "2024-11-02T00:05:00").getPostedDateFormatted());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aFeedNameThatMatchesNoFeedHasNoIdAndNoPosts() {
		PostManager posts = RoboGuice.getInjector(app).getInstance(PostManager.class);
		// In this data the Friends feed's id is its name; an unknown name gives a null id and a
		// count of 0 without throwing.
		assertEquals("Friends", posts.getFeedIdForFeedName("Friends"));
		assertNull(posts.getFeedIdForFeedName("Penguins"));
		assertEquals(0, posts.getPostCount("Penguins"));
	}

	@Test
	public void feedAdapterBoundToANewListShowsItsPostsAndLeavesTheOldList() {
		ArrayList<Post> old = new ArrayList<>(Arrays.asList(post("a", "u1", "2024-10-07T14:05:00")));
		ArrayList<Post> now = new ArrayList<>(Arrays.asList(post("b", "u2", "2024-10-07T15:00:00"), post("c", "u3", "2024-10-07T14:00:00")));
		PostArrayAdapter adapter = new PostArrayAdapter(app, R.layout.feed_postrow, R.layout.feed_postrow, old, null, false);
		// Binding the same list twice must not duplicate its rows: the count stays 2, with c
		// second.
		adapter.ChangeBinding(now);
		adapter.ChangeBinding(now);
		assertEquals(2, adapter.getCount());
		assertEquals("c", adapter.getItem(1).getID());
		// The list the adapter was built on keeps its one post, so rebinding neither clears nor
		// fills the old list.
		assertEquals(1, old.size());
	}

	/**
	 * Builds a Post from only Id, PostedById and PostedAt, enough for ordering and the posted
	 * date.
	 */
	private static Post post(String id, String by, String at) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", id);
		o.addProperty("PostedById", by);
		o.addProperty("PostedAt", at);
		return new Post(o);
	}
}
