/*
 * Posts through the compose screen against the stub server and checks what the server stores and
 * serves. Screens are opened with an intent that names the target feed, or with a send intent
 * carrying an image stream as another app would share it. After the compose menu item is clicked,
 * post() scans the server's posts for the typed text under the state lock, and waitForPost polls
 * until one appears. Image bytes are read from the file Uri and compared with what the server
 * stored. Further tests check that a removed image and blank text send nothing, and that a failed
 * upload closes the progress dialog while the screen stays open.
 */
package com.dralalia.scb.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dralalia.scb.R;
import com.dralalia.scb.host.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import roboguice.RoboGuice;
import stubs.server.State;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposePostTest extends PostTestBase {
	/**
	 * Nests the feed id in a Bundle under the "bundle" extra, the shape the post screens read.
	 */
	private Intent toFeed(String feedId) {
		Bundle b = new Bundle();
		b.putString("FeedId", feedId);
		return new Intent().putExtra("bundle", b);
	}

	private State.Post waitForPost(String text) {
		waitFor(() -> post(text) != null);
		// Reads the post again because the wait condition cannot hand back what it found.
		return post(text);
	}

	private State.Post post(String text) {
		synchronized (server.state()) {
			// Returns the first post with exactly this text, or null; the scan runs under the
			// lock, the same lock other tests take when they edit the state.
			for (State.Post p : server.state().posts)
				if (p.text.equals(text))
					return p;
		}
		return null;
	}

	private static byte[] bytes(Uri uri) throws Exception {
		// Reads the file behind a file-path Uri so the bytes can be compared with what the server
		// stored.
		return Files.readAllBytes(new File(uri.getPath()).toPath());
	}

	@Test
	public void textPostIsStoredAndComesBackInTheNextPoll() throws Exception {
		// Same request-rate setting as in ScoresTest, so the post poll checked at the end of this
		// test comes round within its wait.
		preferences().writeIntPreference(app.getString(R.string.account_rateofrequest), 2);
		signIn("steelfan", "steel123");
		ComposePostActivity compose = compose(toFeed("Everyone"));
		((EditText) compose.findViewById(R.id.post_textbody)).setText("Kickoff in ten minutes");
		shadowOf(compose).clickMenuItem(R.id.compose);
		// The screen finishes as soon as compose is clicked, before the server has the post, which
		// is why the post is waited for.
		assertTrue(compose.isFinishing());
		State.Post stored = waitForPost("Kickoff in ten minutes");
		assertEquals("u1", stored.postedById);
		assertEquals("Everyone", stored.postedToId);
		assertNull(stored.imageId);
		PostManager posts = RoboGuice.getInjector(app).getInstance(PostManager.class);
		// The post must come back through PostManager's poll for the "Everyone" feed, matched by
		// the id the server gave it.
		assertTrue(Host.waitFor(() -> posts.getPostsForFeedId("Everyone").stream().anyMatch(p -> p.getID().equals(stored.id)), 15000));
	}

	@Test
	public void imagePickedInComposeIsUploadedAndPostedThenServed() throws Exception {
		signIn("steelfan", "steel123");
		ComposePostActivity compose = compose(toFeed("Everyone"));
		((EditText) compose.findViewById(R.id.post_textbody)).setText("My seat today");
		shadowOf(compose).clickMenuItem(R.id.add_image);
		Uri image = png("seat.png", Color.RED);
		pickFromGallery(compose, image);
		// The attachment preview only becomes visible once the picked image has been handled, so
		// the test waits for it before composing.
		waitFor(() -> compose.findViewById(R.id.image_attachment_view).getVisibility() == View.VISIBLE);
		shadowOf(compose).clickMenuItem(R.id.compose);
		State.Post stored = waitForPost("My seat today");
		// The server keeps uploaded image bytes under the post's imageId, and they must match the
		// file exactly.
		assertArrayEquals(bytes(image), server.state().images.get(stored.imageId));
		PostActivity post = openPost(stored.id);
		ImageView shown = (ImageView) row(post, 0).findViewById(R.id.post_postedimage);
		assertEquals(View.VISIBLE, shown.getVisibility());
		// The image view is tagged with the URL it loads: State.IMAGES, then the image id, then
		// ".jpg".
		assertEquals(State.IMAGES + stored.imageId + ".jpg", shown.getTag());
		assertTrue(Host.waitFor(() -> shown.getDrawable() != null, 10000));
	}

	@Test
	public void imageSharedFromAnotherAppIsPosted() throws Exception {
		signIn("steelfan", "steel123");
		Uri image = png("shared.png", Color.BLUE);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
		// A send intent of type image/png resolves to the compose screen through the manifest.
		assertEquals(ComposePostActivity.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
		ComposePostActivity compose = compose(send);
		assertEquals(View.VISIBLE, compose.findViewById(R.id.image_attachment_view).getVisibility());
		((EditText) compose.findViewById(R.id.post_textbody)).setText("Shared from my gallery");
		shadowOf(compose).clickMenuItem(R.id.compose);
		State.Post stored = waitForPost("Shared from my gallery");
		// A shared image carries no feed id, and the post goes to "Everyone".
		assertEquals("Everyone", stored.postedToId);
		assertArrayEquals(bytes(image), server.state().images.get(stored.imageId));
	}

	@Test
	public void removedImageIsNotUploadedAndBlankTextSendsNothing() throws Exception {
		signIn("steelfan", "steel123");
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, png("drop.png", Color.GREEN));
		ComposePostActivity compose = compose(send);
		compose.findViewById(R.id.remove_image_button).performClick();
		shadowOf(compose).clickMenuItem(R.id.compose);
		settle();
		assertFalse(compose.isFinishing());
		// Neither the upload endpoint nor the post endpoint may be called, so the sum of their
		// call counts must be 0.
		assertEquals(0, calls("/Posts/UploadImage") + calls("/Posts/Post"));
	}

	@Test
	public void failedImageUploadClosesTheProgressDialogAndKeepsTheScreen() throws Exception {
		signIn("steelfan", "steel123");
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, png("lost.png", Color.RED));
		ComposePostActivity compose = compose(send);
		((EditText) compose.findViewById(R.id.post_textbody)).setText("Network is down");
		server.stop(); // the upload meets a network error
		shadowOf(compose).clickMenuItem(R.id.compose);
		// The latest dialog is the progress dialog that the compose click opened.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
		// The screen stays open after the failure, so the user's text is not lost.
		assertFalse(compose.isFinishing());
	}
}
