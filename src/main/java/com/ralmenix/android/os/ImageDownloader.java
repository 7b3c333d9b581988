package com.ralmenix.android.os;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Downloads images in the background into ImageViews, keeping the most recently used bitmaps in
 * memory by URL. Call from the main thread.
 */
public class ImageDownloader {

	private static final int CACHE_SIZE = 64;

	// Bitmaps by URL, least recently used dropped first
	protected static final Map<String, Bitmap> cache = Collections.synchronizedMap(
			new LinkedHashMap<String, Bitmap>(CACHE_SIZE, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > CACHE_SIZE;
				}
			});

	// The URL each view waits for, so a late download does not overwrite a reused view
	private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	/**
	 * Shows the cached bitmap for url at once, otherwise clears the view and fills it when the
	 * download completes. A failed download leaves the view empty.
	 */
	public static void download(String url, ImageView imageView) {
		Bitmap bitmap = cache.get(url);
		wanted.put(imageView, url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(null);
			if (url != null) {
				new BitmapDownloaderTask(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			}
		}
	}

	/**
	 * Fetches and decodes the image at url; null when the server answers other than 200 or the
	 * image cannot be read. Call from a worker thread.
	 */
	protected static Bitmap fetch(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static class BitmapDownloaderTask extends TFAsyncTask<String, Void, Bitmap> {
		private final ImageView imageView;
		private String url;

		BitmapDownloaderTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			return fetch(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				cache.put(url, bitmap);
				if (url.equals(wanted.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
}
