package com.dralalia.scb.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.host.Host;

import org.robolectric.Robolectric;

/** Opens the post screens with the intents the feed builds, after signing in. */
public abstract class PostTestBase extends AppTestBase {
	protected PostActivity openPost(String postId) {
		Bundle b = new Bundle();
		b.putString("postId", postId);
		PostActivity post = Robolectric.buildActivity(PostActivity.class, new Intent(feed, PostActivity.class).putExtra("bundle", b)).setup().get();
		if (!Host.waitFor(() -> post.getListAdapter() != null && !post.getListAdapter().isEmpty(), 15000))
			throw new AssertionError("thread " + postId + " did not load");
		return post;
	}

	protected ComposePostActivity compose(Intent intent) {
		return Robolectric.buildActivity(ComposePostActivity.class, intent.setClass(feed, ComposePostActivity.class)).setup().get();
	}

	/** The row the list shows at position, as its adapter builds it. */
	protected View row(PostActivity post, int position) {
		return post.getListAdapter().getView(position, null, post.getListView());
	}

	/** The first view under root whose content description is text, or null. */
	protected static View described(View root, String text) {
		return find(root, v -> text.contentEquals(String.valueOf(v.getContentDescription())));
	}
}
