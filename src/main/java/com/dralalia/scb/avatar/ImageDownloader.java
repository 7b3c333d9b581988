package com.dralalia.scb.avatar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.dralalia.scb.post.Feed;

/**
 * The app's image downloader: the library's (background download into an ImageView, cached by
 * URL) plus feed header images and dropping a user's changed avatar from the cache.
 */
public class ImageDownloader extends com.ralmenix.android.os.ImageDownloader {

	/**
	 * Drops the cached image of url (the avatar of userId), so its next download fetches it anew.
	 */
	public static void clearCacheForURL(String userId, String url) {
		Log.i("ImageDownloader", String.format("Avatar of %s changed, dropping %s", userId, url));
		cache.remove(url);
	}

	/**
	 * Downloads url in the background and makes it the feed's action bar background. The feed keeps
	 * its background when the download fails.
	 */
	public void download(final String url, final Feed feed) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = cache.get(url);
				return bitmap != null ? bitmap : fetch(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					cache.put(url, bitmap);
					feed.setActionBarBackground(new BitmapDrawable(Resources.getSystem(), bitmap));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
