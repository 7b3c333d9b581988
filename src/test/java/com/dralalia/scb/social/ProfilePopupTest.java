/*
 * Checks the profile popup that opens from a user's avatar in the feed or the leaderboard. Each
 * test calls tapAvatar() to click a row's avatar and get the new popup. It then reads the popup's
 * texts, its Following/Followers pager and title indicator, the e-mail chooser, and the follow and
 * block buttons, whose state is read from their background drawable resource. The last three tests
 * stop the server and show that failed profile loads report 0 or false and open no new popup.
 */
package com.dralalia.scb.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dralalia.scb.R;
import com.dralalia.scb.buzzrewards.LeaderboardActivity;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.viewpagerindicator.TitleProvider;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The profile popup from an avatar, and follow/unfollow/block from it. */
public class ProfilePopupTest extends SocialTestBase {
	/** The chooser starts from the rows' non-Activity context. */
	@Test
	public void avatarOpensPopupWithFollowPagesAndEmail() throws Exception {
		openFeed("blackandgold", "gold456");
		PopupWindow popup = tapAvatar(feed.findViewById(android.R.id.list), "steelfan");
		View content = popup.getContentView();
		assertTrue(popup.isShowing());
		// Block is listed because blackandgold is viewing another user's popup; the own-popup test
		// below lacks it.
		assertEquals(List.of("steelfan", "Starter", "1250 points", "sam@example.com", "Block", "blackandgold", "blackandgold"), Host.texts(content));
		ViewPager pager = content.findViewById(R.id.profile_viewpager);
		TitleProvider titles = (TitleProvider) pager.getAdapter();
		assertEquals("Following (1) Followers (1)", titles.getTitle(0) + " " + titles.getTitle(1));
		View indicator = content.findViewById(R.id.titles);
		// An ACTION_UP one pixel from the indicator's right edge lands on the right-hand title,
		// which selects page 1.
		indicator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, indicator.getWidth() - 1, 1, 0));
		assertEquals(1, pager.getCurrentItem());

		content.findViewById(R.id.profile_email).performClick();
		// The e-mail button starts a chooser, and the real send intent is carried inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " sam@example.com", mail.getAction() + " " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void followUnfollowAndBlockFromPopup() throws Exception {
		openFeed("steelfan", "steel123");
		ListView rows = feed.findViewById(android.R.id.list);
		View content = tapAvatar(rows, "rookie88").getContentView();
		View follow = content.findViewById(R.id.profile_followunfollow_user);
		assertEquals(R.drawable.scb_menu_follow_user, drawable(follow));
		follow.performClick();
		// The icon changes only after the request completes, so the test waits for it before
		// reading the server's following list.
		waitFor(() -> drawable(follow) == R.drawable.scb_menu_unfollow_user);
		assertTrue(server.state().user("u1").following.contains("u3"));
		follow.performClick();
		waitFor(() -> drawable(follow) == R.drawable.scb_menu_follow_user);
		assertFalse(server.state().user("u1").following.contains("u3"));

		content.findViewById(R.id.profile_blockuser).performClick();
		// Blocking records u3 in the blocker's list and removes rookie88's rows from the feed,
		// while other users' rows stay.
		waitFor(() -> server.state().user("u1").blocking.contains("u3") && !Host.texts(rows).contains("rookie88:"));
		assertTrue(Host.texts(rows).contains("blackandgold:"));
	}

	/** Own profile hides follow and block; switching users inside the popup re-decides. */
	@Test
	public void followAndBlockOnlyOnOthersPopupsAndPointsSingularForOne() throws Exception {
		// Exactly one point, so the popup must use the singular label checked at the end.
		server.state().user("u3").points = 1;
		openFeed("steelfan", "steel123");
		ListView rows = feed.findViewById(android.R.id.list);
		View own = tapAvatar(rows, "steelfan").getContentView();
		// Own popup: the same layout as another user's, but with no Block entry.
		assertEquals(List.of("steelfan", "Starter", "1250 points", "sam@example.com", "blackandgold", "blackandgold"), Host.texts(own));
		// a row of its Following page switches the popup to that user, who may be followed and blocked
		row((ViewGroup) ((ViewPager) own.findViewById(R.id.profile_viewpager)).getChildAt(0), "blackandgold").findViewById(R.id.avatarImage).performClick();
		waitFor(() -> Host.texts(own).get(0).equals("blackandgold"));
		assertEquals(List.of("blackandgold", "Block", "steelfan", "steelfan"), Host.texts(own)); // no level or points but for Standard users

		assertTrue(Host.texts(tapAvatar(rows, "rookie88").getContentView()).contains("1 point"));
	}

	/** The profile load's result is static: a failed load must not reopen the last user. */
	@Test
	public void leaderboardAvatarOpensPopupAndFailedLoadOpensNone() throws Exception {
		signIn("steelfan", "steel123");
		LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
		// The board loads asynchronously; three rows means every seeded user is present.
		waitFor(() -> board.getListView().getCount() == 3);
		PopupWindow popup = tapAvatar(board.getListView(), "rookie88");
		assertEquals("rookie88", Host.texts(popup.getContentView()).get(0));

		// With the server stopped, the next profile load fails.
		server.stop();
		row(board.getListView(), "steelfan").findViewById(R.id.avatarImage).performClick();
		boolean[] done = { false };
		// An empty task queued after the click; once its onPostExecute sets done, the failed
		// load's result has already been handled on the main thread.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) { return null; }
			protected void onPostExecute(Void none) { done[0] = true; }
		}.execute(); // runs after the profile load on the same serial executor
		waitFor(() -> done[0]);
		// The same popup instance is still the latest, so the failed load opened no popup.
		assertSame(popup, shadowOf(app).getLatestPopupWindow());
	}

	/** A profile load that fails (the stand-in is gone) still answers its subscribers, with 0. */
	@Test
	public void failedProfileLoadAnswersItsSubscribers() throws Exception {
		server.stop();
		List<Integer> codes = new ArrayList<Integer>();
		// Profile is built through a Request instance, the same way as Register.
		UserManager.Request.Profile task = userManager().new Request().new Profile();
		task.addSubscriber(new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) { codes.add(msg.what); }
		}));
		task.execute("u2");
		waitFor(() -> !codes.isEmpty());
		// One message with code 0: the failure is reported, not left silent.
		assertEquals(List.of(0), codes);
	}

	/** The avatars' profile load that fails reports no success to its callback. */
	@Test
	public void failedAvatarProfileLoadReportsNoSuccess() throws Exception {
		server.stop();
		List<Boolean> results = new ArrayList<Boolean>();
		userManager().new Request().new ProfileRedux(new AsyncTaskCompleteListenerImpl() {
			@Override
			public void onProcessResult() { results.add(taskSucceeded()); }
		}).execute("u2");
		waitFor(() -> !results.isEmpty());
		assertEquals(List.of(false), results);
	}
}
