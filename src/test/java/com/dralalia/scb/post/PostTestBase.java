package com.dralalia.scb.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.host.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.Robolectric;

/** Opens the post screens with the intents the feed builds, after signing in. */
public abstract class PostTestBase extends AppTestBase {
	protected Activity feed;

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
		if (text.contentEquals(String.valueOf(root.getContentDescription())))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = described(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps row position of the list in the popup window shown last. */
	protected static void tapPopupRow(int position) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		ListView list = (ListView) windows.get(windows.size() - 1).findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A small PNG in the app's cache folder, as another app or the gallery would hand it over. */
	protected Uri png(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** How many calls the stand-in got whose path ends with path. */
	protected long count(String path) {
		synchronized (server.state()) {
			return server.state().requests.stream().filter(r -> r.endsWith(path)).count();
		}
	}

	protected static byte[] bytes(Uri uri) throws Exception {
		return Files.readAllBytes(new File(uri.getPath()).toPath());
	}
}
