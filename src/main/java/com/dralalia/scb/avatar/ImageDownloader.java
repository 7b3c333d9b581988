package com.dralalia.scb.avatar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.dralalia.scb.post.Feed;

import java.io.InputStream;
import java.net.URL;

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
	public void download(String url, final Feed feed) {
		new AsyncTask<String, Void, Bitmap>() {
			String url;

			@Override
			protected Bitmap doInBackground(String... params) {
				url = params[0];
				Bitmap bitmap = cache.get(url);
				if (bitmap == null) {
					try {
						InputStream in = new URL(url).openStream();
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					} catch (Exception e) {
						Log.w("ImageDownloader", "Could not download " + url, e);
					}
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					cache.put(url, bitmap);
					feed.setActionBarBackground(new BitmapDrawable(Resources.getSystem(), bitmap));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}
}
