/*
 * Runs UriDownloaderTask and HttpUtils from a test based on AppTestBase. The download helper
 * starts a task with a URL and a file name, then blocks until the task's listener holds a result
 * Bundle. The tests read from that Bundle whether the task succeeded and the saved Uri under the
 * key "parcel". They then check the saved file on disk and the path given to the media scanner.
 * The last test feeds HttpUtils a failed GET answer and an empty JSON object.
 */
package com.ralmenix.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.utils.Utility;
import com.google.gson.JsonObject;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Downloads through UriDownloaderTask and reads server answers with HttpUtils, against the stand-in server. */
public class HttpJobsTest extends AppTestBase {

	/**
	 * Returns the listener once its result Bundle is set; if no result arrives within 15000 ms,
	 * the assertion fails the test.
	 */
	AsyncTaskCompleteListenerImpl download(String url, String name) {
		AsyncTaskCompleteListenerImpl done = new AsyncTaskCompleteListenerImpl() {
			// Left empty because the helper polls getResult instead of reacting to the callback.
			public void onProcessResult() {}
		};
		UriDownloaderTask task = new UriDownloaderTask(done);
		task.setContext(app);
		task.execute(url, name);
		assertTrue(Host.waitFor(() -> done.getResult() != null, 15000));
		return done;
	}

	@Test
	public void uriDownloaderSavesTheImageAndHandsOnItsUri() {
		// Makes Robolectric's environment report storage as mounted before the download writes its
		// file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AsyncTaskCompleteListenerImpl done = download("http://s3.amazonaws.com/scb/avatars/anyone.png", "anyone.png");
		assertTrue(done.taskSucceeded());
		// The saved file's Uri comes back in the result Bundle under the key "parcel".
		Uri saved = done.getResult().getParcelable("parcel");
		assertTrue(saved.getPath().endsWith("/com.dralalia.scb/anyone.png"));
		assertEquals(48, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		// The saved path must also have been handed to the media scanner, which Robolectric's
		// shadow records.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
		// A URL the server does not serve makes the task report failure.
		assertFalse(download("http://s3.amazonaws.com/scb/missing", "missing.png").taskSucceeded());
	}

	@Test
	public void aFailedDownloadAfterASavedOneHandsOnNoUri() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(download("http://s3.amazonaws.com/scb/avatars/anyone.png", "anyone.png").taskSucceeded());
		AsyncTaskCompleteListenerImpl failed = download("http://s3.amazonaws.com/scb/missing", "missing.png");
		assertFalse(failed.taskSucceeded());
		// The failed task's Bundle carries no Uri, even though the previous task saved a file.
		assertNull(failed.getResult().getParcelable("parcel"));
	}

	/** The OK answer is read by the leaderboard and thread screens (their tests); here the failures. */
	@Test
	public void httpUtilsReadsFailedAnswers() {
		// A GET on a path the server does not know gives an answer whose message is "Not Found".
		JsonObject missing = Utility.WebRequestApplicationGET("http://api.rewards.example/BuzzRewards/Nothing");
		assertFalse(HttpUtils.isResponseHttpOK(missing));
		assertEquals("Not Found", HttpUtils.getResponseMessageAsString(missing));
		// A JSON object with no response fields also reads as not OK.
		assertFalse(HttpUtils.isResponseHttpOK(new JsonObject()));
	}
}
