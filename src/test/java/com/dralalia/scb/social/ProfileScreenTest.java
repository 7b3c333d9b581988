package com.dralalia.scb.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dralalia.scb.R;
import com.dralalia.scb.adapters.FriendsShortUserArrayAdapter;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.more.MoreOptionsActivity;
import com.dralalia.scb.more.ProfileActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J21 the Profile screen from the More menu, J22 find friends. */
public class ProfileScreenTest extends SocialTestBase {
	private ProfileActivity profile;

	private ProfileActivity openProfile(String screenName, String password) throws Exception {
		signIn(screenName, password);
		MoreOptionsActivity more = Robolectric.buildActivity(MoreOptionsActivity.class).setup().get();
		shadowOf(more.getListView()).performItemClick(1);
		return profile = (ProfileActivity) Host.next(app);
	}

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
		assertEquals(List.of("Starter", "1250 points", "1\nFollowing", "1\nFollowers", "1\nBlocking", "Following", "blackandgold", "steelfan's Profile", "Find Friends"), shows());

		profile.findViewById(R.id.profile_blockingButton).performClick();
		assertEquals(R.drawable.profile_unblock, drawable(button("rookie88")));
		button("rookie88").performClick();
		waitFor(() -> profile.getListView().getCount() == 0); // Unblock empties the list in the background, then notifies
		assertTrue(server.state().user("u1").blocking.isEmpty());

		profile.findViewById(R.id.profile_followingButton).performClick();
		ListView list = profile.getListView();
		list.performItemClick(row(list, "blackandgold"), 0, 0);
		waitFor(() -> shows().contains("blackandgold's Profile"));
		assertEquals(List.of("1\nFollowing", "1\nFollowers", "0\nBlocking", "Following", "steelfan", "blackandgold's Profile", "Find Friends"), shows());
		assertFalse(profile.findViewById(R.id.profile_blockingButton).isEnabled());
	}

	@Test
	public void followButtonShowsUnblockBeforeUnfollowBeforeFollow() throws Exception {
		server.state().user("u1").blocking.add("u2"); // steelfan follows and blocks blackandgold, who follows him
		openProfile("steelfan", "steel123");
		waitFor(() -> shows().contains("blackandgold"));
		profile.findViewById(R.id.profile_followersButton).performClick();
		assertEquals(R.drawable.profile_unblock, drawable(button("blackandgold")));
		button("blackandgold").performClick();
		waitFor(() -> drawable(button("blackandgold")) == R.drawable.profile_unfollow);
		assertEquals("[u2] []", server.state().user("u1").following + " " + server.state().user("u1").blocking);
		button("blackandgold").performClick();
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
		search.setComponent(app.getPackageManager().resolveActivity(search, 0).getComponentInfo().getComponentName());
		profile = Robolectric.buildActivity(ProfileActivity.class, search).setup().get();
		waitFor(() -> profile.getListAdapter() instanceof FriendsShortUserArrayAdapter);
		assertEquals(1, profile.getListAdapter().getCount());
		assertTrue(shows().contains("blackandgold"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
