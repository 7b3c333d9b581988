/*
 * Opens post threads from the stub server's seeded posts and acts on them as different users. It
 * checks replies, the email-confirmation block for an unverified user, likes from the menu and
 * from a row, and shares through a chooser. It also checks delete, which is offered only on the
 * user's own post, and opening an attached image. row() rebuilds a row from the adapter on each
 * call, so repeated calls see fresh data. The last test checks that a reload triggered by a like
 * reaches the shown list only when the main thread runs.
 */
package com.dralalia.scb.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dralalia.scb.R;
import com.dralalia.scb.host.Host;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.State;

public class PostThreadTest extends PostTestBase {
	/** The text the chooser the screen opened last would hand to the app picked. */
	private String sharedText(Activity screen) {
		// getNextStartedActivity consumes the intent it returns, so two shares in one test are
		// read in the order they were started.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void threadShowsThePostAndItsReplies() throws Exception {
		signIn("steelfan", "steel123");
		PostActivity post = openPost("p2");
		// Post p2 and its one reply make two rows; the reply count label reads "1 Replies" even
		// for one reply.
		assertEquals(2, post.getListAdapter().getCount());
		List<String> texts = Host.texts(post.getWindow().getDecorView());
		assertTrue(texts.contains("Anyone going to the game Sunday? Here is my view from last week."));
		assertTrue(texts.contains("I will be there, section 112."));
		assertTrue(texts.contains("1 Replies"));
	}

	@Test
	public void replyIsPostedIntoTheThread() throws Exception {
		signIn("blackandgold", "gold456");
		PostActivity post = openPost("p3");
		shadowOf(post).clickMenuItem(R.id.menu_reply);
		// The reply screen is the next activity the app started after the menu click.
		Activity compose = Host.next(app);
		((EditText) compose.findViewById(R.id.post_textbody)).setText("Welcome aboard!");
		shadowOf(compose).clickMenuItem(R.id.compose);
		assertTrue(Host.waitFor(() -> server.state().replies("p3").size() == 1, 15000));
		State.Post reply = server.state().replies("p3").get(0);
		assertEquals("Welcome aboard!", reply.text);
		assertEquals("u2", reply.postedById);
		// The reply records both its author and the author of the post it answers.
		assertEquals("u3", reply.inReplyToPostedById);
		assertEquals(2, openPost("p3").getListAdapter().getCount());
	}

	@Test
	public void unverifiedUserIsAskedToConfirmEmailInsteadOfReplying() throws Exception {
		signIn("rookie88", "rookie789");
		PostActivity post = openPost("p1");
		shadowOf(post).clickMenuItem(R.id.menu_reply);
		// No activity starts for an unverified user; a message asking to confirm the email is
		// shown in the screen instead.
		assertNull(shadowOf(post).getNextStartedActivity());
		assertTrue(Host.texts(post.getWindow().getDecorView()).contains("Please confirm your e-mail address before you buzz. Check your inbox for the confirmation link."));
	}

	@Test
	public void likeFromTheMenuAndFromARow() throws Exception {
		signIn("steelfan", "steel123");
		PostActivity post = openPost("p2");
		shadowOf(post).clickMenuItem(R.id.menu_like);
		// The toast shows at once, while the server's like is recorded in the background.
		assertEquals("You've liked this post", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.waitFor(() -> server.state().post("p2").likedBy.contains("u1"), 10000));
		row(post, 1).findViewById(R.id.post_action_like).performClick();
		assertTrue(Host.waitFor(() -> server.state().post("p4").likedBy.contains("u1"), 10000));
		// row() builds a new view on each call, so each poll sees the count after the reload.
		assertTrue(Host.waitFor(() -> "1".equals(((TextView) row(post, 1).findViewById(R.id.post_likeCount)).getText().toString()), 10000));
	}

	@Test
	public void shareFromTheMenuAndFromARowOpensAChooser() throws Exception {
		signIn("steelfan", "steel123");
		PostActivity post = openPost("p2");
		shadowOf(post).clickMenuItem(R.id.menu_share);
		// The shared text is the post URL, a space, a newline, then "<user> said: " and the post
		// text.
		assertEquals("http://www.postboard.example/post/p2 \nsteelfan said: Anyone going to the game Sunday? Here is my view from last week.", sharedText(post));
		row(post, 1).findViewById(R.id.post_action_share).performClick();
		assertEquals("http://www.postboard.example/post/p4 \nblackandgold said: I will be there, section 112.", sharedText(post));
	}

	@Test
	public void ownPostIsDeletedOnceFromTheDeleteAction() throws Exception {
		signIn("steelfan", "steel123");
		PostActivity post = openPost("p2");
		// Finds the delete control by its content description "Delete"; it exists only on the
		// user's own post.
		described(post.getWindow().getDecorView(), "Delete").performClick();
		waitFor(() -> server.state().post("p2") == null);
		settle();
		// Settling after the post disappears gives any repeated delete call time to show up, so
		// exactly one call and one toast are expected.
		assertEquals(1, calls("/Posts/Delete"));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Post Deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void othersPostsOfferNoDeleteAndAreNeverDeleted() throws Exception {
		signIn("steelfan", "steel123");
		PostActivity post = openPost("p1");
		assertNull(described(post.getWindow().getDecorView(), "Delete"));
		// The delete menu item is clicked even though it is not offered; no delete may reach the
		// server.
		shadowOf(post).clickMenuItem(R.id.post_delete);
		settle();
		assertEquals(0, calls("/Posts/Delete"));
		assertNotNull(server.state().post("p1"));
	}

	@Test
	public void tappingAnAttachedImageOpensItInAViewer() throws Exception {
		signIn("steelfan", "steel123");
		PostActivity post = openPost("p2");
		row(post, 0).findViewById(R.id.post_postedimage).performClick();
		Intent view = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(State.IMAGES + "seedimg1.jpg", view.getDataString());
		assertEquals("image/*", view.getType());
	}

	@Test
	public void reloadAfterALikeChangesTheShownThreadOnlyOnTheMainThread() throws Exception {
		signIn("steelfan", "steel123");
		PostActivity post = openPost("p2");
		// Adds a third post to the p2 thread on the server, so the next load shows three rows.
		server.state().addPost("u3", "Everyone", "Count me in", null, "p2", "u1", "p2");
		// Counts the loads of the thread so far; the loop then waits, up to 10000 ms, for the like
		// to trigger one more.
		int loads = calls("/api/posts/p2");
		row(post, 1).findViewById(R.id.post_action_like).performClick();
		// The main looper does not run here, so the list the screen shows must stay as it was.
		for (long end = System.currentTimeMillis() + 10000; calls("/api/posts/p2") == loads && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		// Gives the reload's response time to arrive, so the row count checked next would already
		// have changed if it were applied off the main thread.
		Thread.sleep(1000);
		assertEquals(2, post.getListAdapter().getCount());
		// Only this final wait sees the third row.
		waitFor(() -> post.getListAdapter().getCount() == 3);
	}
}
