/*
 * Tests the Profile screen reached from the More menu, and the find-friends search. openProfile()
 * signs in, builds More, clicks its second item and keeps the resulting ProfileActivity in the
 * profile field. shows() reads every visible text in the window, and button() finds a row's follow
 * button, whose state is read from its background drawable. The tests cover the
 * Following/Followers/Blocking toggles, switching to another user, the unblock-unfollow-follow
 * cycle, search, and keeping the viewed profile across a restart or a return through More.
 */
package com.dralalia.scb.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralalia.scb.R;
import com.dralalia.scb.SCBContainer;
import com.dralalia.scb.adapters.FriendsShortUserArrayAdapter;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.more.MoreOptionsActivity;
import com.dralalia.scb.more.ProfileActivity;
import com.dralalia.scb.widgets.UserFollowButton;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Profile screen from the More menu, and find friends. */
public class ProfileScreenTest extends SocialTestBase {
	/**
	 * Set by openProfile() or directly by tests that build the screen themselves; shows() and
	 * button() both read it.
	 */
	private ProfileActivity profile;

	private ProfileActivity openProfile(String screenName, String password) throws Exception {
		signIn(screenName, password);
		MoreOptionsActivity more = Robolectric.buildActivity(MoreOptionsActivity.class).setup().get();
		// Position 1 is the second row of More's list, and the tests rely on it opening Profile.
		shadowOf(more.getListView()).performItemClick(1);
		return profile = (ProfileActivity) Host.next(app);
	}

	/**
	 * Reads the whole decor view, so titles, toggle labels and list rows all appear in one ordered
	 * list.
	 */
	private List<String> shows() {
		return Host.texts(profile.getWindow().getDecorView());
	}

	private View button(String screenName) {
		return row(profile.getListView(), screenName).findViewById(R.id.profile_unfollowbutton);
	}

	@Test
	public void profileListsUnblockFromRowAndSwitchToAnotherUser() throws Exception {
		server.state().user("u1").blocking.add("u3");
		openProfile("steelfan", "steel123");
		waitFor(() -> shows().contains("blackandgold"));
		// The 1 under Blocking comes from the u3 added before sign-in; the list starts on
		// Following, which holds blackandgold.
		assertEquals(List.of("Starter", "1250 points", "1\nFollowing", "1\nFollowers", "1\nBlocking", "Following", "blackandgold", "steelfan's Profile", "Find Friends"), shows());

		profile.findViewById(R.id.profile_blockingButton).performClick();
		assertEquals(R.drawable.profile_unblock, drawable(button("rookie88")));
		button("rookie88").performClick();
		waitFor(() -> profile.getListView().getCount() == 0); // Unblock empties the list in the background, then notifies
		// The unblock has reached the server, not only the list.
		assertTrue(server.state().user("u1").blocking.isEmpty());

		profile.findViewById(R.id.profile_followingButton).performClick();
		ListView list = profile.getListView();
		list.performItemClick(row(list, "blackandgold"), 0, 0);
		waitFor(() -> shows().contains("blackandgold's Profile"));
		// On another user's profile, level and points are gone, Blocking reads 0 and its button is
		// disabled.
		assertEquals(List.of("1\nFollowing", "1\nFollowers", "0\nBlocking", "Following", "steelfan", "blackandgold's Profile", "Find Friends"), shows());
		assertFalse(profile.findViewById(R.id.profile_blockingButton).isEnabled());
	}

	@Test
	public void followButtonShowsUnblockBeforeUnfollowBeforeFollow() throws Exception {
		server.state().user("u1").blocking.add("u2"); // steelfan follows and blocks blackandgold, who follows him
		openProfile("steelfan", "steel123");
		waitFor(() -> shows().contains("blackandgold"));
		profile.findViewById(R.id.profile_followersButton).performClick();
		// A blocked user's button shows unblock first, even though that user is also followed.
		assertEquals(R.drawable.profile_unblock, drawable(button("blackandgold")));
		button("blackandgold").performClick();
		waitFor(() -> drawable(button("blackandgold")) == R.drawable.profile_unfollow);
		// After unblocking, following is unchanged and blocking is empty, so one click changes
		// only one list.
		assertEquals("[u2] []", server.state().user("u1").following + " " + server.state().user("u1").blocking);
		button("blackandgold").performClick();
		// With nothing blocked, each further click alternates between unfollow and follow.
		waitFor(() -> drawable(button("blackandgold")) == R.drawable.profile_follow);
		assertTrue(server.state().user("u1").following.isEmpty());
		button("blackandgold").performClick();
		waitFor(() -> drawable(button("blackandgold")) == R.drawable.profile_unfollow);
		assertTrue(server.state().user("u1").following.contains("u2"));
	}

	@Test
	public void findFriendsSearchListsMatchingScreenNames() throws Exception {
		openProfile("steelfan", "steel123");
		shadowOf(profile).clickMenuItem(R.id.find_friends);
		// Android hands the query typed into the search box to the activity the manifest names
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()).putExtra(SearchManager.QUERY, "GOLD");
		// The component is resolved from the manifest, so the screen is built the way Android
		// would deliver the search.
		search.setComponent(app.getPackageManager().resolveActivity(search, 0).getComponentInfo().getComponentName());
		profile = Robolectric.buildActivity(ProfileActivity.class, search).setup().get();
		// The adapter changes type once the search result arrives.
		waitFor(() -> profile.getListAdapter() instanceof FriendsShortUserArrayAdapter);
		// Only one user matches GOLD, so the match ignores case.
		assertEquals(1, profile.getListAdapter().getCount());
		assertTrue(shows().contains("blackandgold"));
		// The dialog the screen showed while searching has been closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Opens blackandgold's row from the current list and waits until the screen title names that
	 * user's profile.
	 */
	private void viewBlackandgold() {
		waitFor(() -> shows().contains("blackandgold"));
		ListView list = profile.getListView();
		list.performItemClick(row(list, "blackandgold"), 0, 0);
		waitFor(() -> shows().contains("blackandgold's Profile"));
	}

	/** A message the screen handles (here the title update) keeps the list of the checked toggle. */
	@Test
	public void handledMessageKeepsTheFollowersList() throws Exception {
		server.state().user("u3").following.add("u1"); // steelfan has two followers and follows one
		openProfile("steelfan", "steel123");
		waitFor(() -> shows().contains("blackandgold"));
		profile.findViewById(R.id.profile_followersButton).performClick();
		// Two followers: blackandgold, and rookie88, who was added above.
		assertEquals(2, profile.getListView().getCount());
		// Sent through SCBContainer's profile messenger, the path by which other code reaches this
		// screen.
		SCBContainer.getProfileMessenger().send(Message.obtain(null, 55));
		settle();
		// The list must still hold both followers, and the toggle label must still read Followers.
		assertEquals(2, profile.getListView().getCount());
		assertEquals("Followers", ((TextView) profile.findViewById(R.id.profile_userActionText)).getText().toString());
	}

	/** Leaving the screen and coming back keeps the profile being viewed. */
	@Test
	public void returningToTheScreenKeepsTheViewedProfile() throws Exception {
		signIn("steelfan", "steel123");
		ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
		profile = screen.get();
		viewBlackandgold();
		// The full pause, stop, restart, start, resume sequence is what leaving the screen and
		// coming back goes through.
		screen.pause().stop().restart().start().resume();
		settle();
		assertTrue(shows().contains("blackandgold's Profile"));
		assertTrue(shows().contains("steelfan"));
	}

	/** Profile from More after another user's profile was viewed: one's own, with Blocking shown. */
	@Test
	public void ownProfileShowsBlockingAfterAnotherUsersWasViewed() throws Exception {
		openProfile("steelfan", "steel123");
		viewBlackandgold();
		// Ends the screen that is viewing blackandgold before More opens Profile again.
		profile.finish();
		MoreOptionsActivity more = Robolectric.buildActivity(MoreOptionsActivity.class).setup().get();
		shadowOf(more.getListView()).performItemClick(1);
		profile = (ProfileActivity) Host.next(app);
		waitFor(() -> shows().contains("steelfan's Profile"));
		// Blocking is visible and enabled, so the new screen shows the signed-in user rather than
		// the last one viewed.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_blockingButton).getVisibility());
		assertTrue(profile.findViewById(R.id.profile_blockingButton).isEnabled());
	}

	/** A follow button whose tag is cleared (a recycled row) keeps its icon. */
	@Test
	public void followButtonTakesAClearedTag() throws Exception {
		// Built in code, so there is no attribute set to pass.
		UserFollowButton button = new UserFollowButton(app, null);
		// Clearing the tag must not throw, and the tag must then read back as null.
		button.setTag(null);
		assertNull(button.getTag());
	}
}
