/*
 * Checks two helpers in Utility under Robolectric. getLocaleDateFromDate is run with the default
 * time zone switched to New York for the call only, and getJsonFromLocalFile reads an empty file
 * the app saved. gmt() parses a wall-clock string as GMT, so the inputs do not depend on the
 * machine's zone.
 */
package com.dralalia.scb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.JsonArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's utilities: a GMT time in the phone's zone, a JSON file the app saved. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	@Test
	public void localDateKeepsTheYear() throws Exception {
		Date gmt = gmt("2024-07-14 12:30:05");
		// The result is the same instant moved back by four hours; for example, 12:30:05 GMT
		// becomes 08:30:05.
		assertEquals(new Date(gmt.getTime() - 4 * 3600000L), inNewYork(() -> Utility.getLocaleDateFromDate(gmt)));
	}

	@Test
	public void localDateKeepsAfternoonHours() throws Exception {
		// 22:00 GMT is moved back four hours, and getHours() then reads it in the New York zone,
		// which takes off another four, giving 14.
		assertEquals(14, (int) inNewYork(() -> Utility.getLocaleDateFromDate(gmt("2024-07-14 22:00:00")).getHours()));
	}

	@Test
	public void anEmptySavedFileReadsAsNoEntries() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.openFileOutput("empty.json", Context.MODE_PRIVATE).close();
		// Reads on a separate daemon thread with a 10-second limit, so a read that never returns
		// fails the test instead of hanging it.
		FutureTask<JsonArray> read = new FutureTask<JsonArray>(() -> Utility.getJsonFromLocalFile(app, "empty.json"));
		Thread reader = new Thread(read);
		reader.setDaemon(true);
		reader.start();
		assertNull(read.get(10, TimeUnit.SECONDS));
	}

	private static Date gmt(String at) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.parse(at);
	}

	/** Runs the call with the phone in New York (GMT-4 in July). */
	private static <T> T inNewYork(Callable<T> call) throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is shared by the whole JVM, so finally restores it even if the call
		// throws, keeping other tests unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			return call.call();
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
