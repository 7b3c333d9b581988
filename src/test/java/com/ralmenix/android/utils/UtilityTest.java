/*
 * Checks Utility's static helper groups on Robolectric. MediaUtils is tested with bitmap sizes, a
 * sample-size calculation, and upload bodies read from a content Uri and a missing file. JsonUtils
 * is tested on string, null and date fields. StringUtils is tested on encryption and decryption
 * with a passphrase. The small helpers turn a bitmap into a "WxH" string, scale a new blank
 * bitmap, and write a ByteArrayBody out to bytes, so that each test can state its results in a
 * single assertion.
 */
package com.ralmenix.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.AEADBadTagException;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Utility helpers the app calls: image scaling, upload bodies, JSON fields, encryption. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	static String size(Bitmap b) {
		return b.getWidth() + "x" + b.getHeight();
	}

	static Bitmap scaled(int w, int h) {
		return Utility.MediaUtils.createScaledBitmapFromLargeBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void largeImagesShrinkToAtMost1024PixelsAndSmallOnesKeepTheirSize() {
		// 3000x2000 is divided by 3, giving 1000x666 (2000/3 truncated); 1024x2048 is halved to
		// 512x1024; 640x480 already fits and is left unchanged.
		assertEquals("1000x666", size(scaled(3000, 2000)));
		assertEquals("512x1024", size(scaled(1024, 2048)));
		assertEquals("640x480", size(scaled(640, 480)));
	}

	@Test
	public void aLargeImageIsDecodedAtAFractionNearTheRequestedSize() {
		BitmapFactory.Options photo = new BitmapFactory.Options();
		photo.outWidth = 4000;
		photo.outHeight = 3000;
		// A sample size of 8 decodes 4000x3000 as 500x375. Asking for the full size gives 1,
		// meaning no reduction.
		assertEquals(8, Utility.MediaUtils.calculateInSampleSize(photo, 500, 500));
		assertEquals(1, Utility.MediaUtils.calculateInSampleSize(photo, 4000, 3000));
	}

	static byte[] bytesOf(ByteArrayBody body) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		body.writeTo(out);
		return out.toByteArray();
	}

	/** A file Uri's upload is checked by the compose test; here a gallery's content Uri and a missing file. */
	@Test
	public void uploadBodiesCarryTheImageFromAContentUriAndNoneForAMissingFile() throws Exception {
		// Bytes that begin with the JPEG start marker; the body must carry them through byte for
		// byte.
		byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5};
		Application app = RuntimeEnvironment.getApplication();
		Uri content = Uri.parse("content://media/external/images/media/42");
		// Registers the stream the content resolver opens for this Uri.
		shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(image));
		ByteArrayBody fromContent = Utility.MediaUtils.ConvertContentUriToByteArrayBody(app, content, "42");
		assertArrayEquals(image, bytesOf(fromContent));
		// A file Uri that points to no file gives null rather than an exception.
		assertNull(Utility.MediaUtils.ConvertFileUriToByteArrayBody(Uri.parse("file:///nowhere.jpg"), "image/jpg", "x"));
	}

	@Test
	public void jsonFieldsReadAsStringsOrNull() {
		// Count is a JSON number and must read back as the string "3"; a JSON null and an absent
		// key both give null.
		JsonObject json = JsonParser.parseString("{\"Title\":\"Q&A\",\"Content\":null,\"Count\":3}").getAsJsonObject();
		assertEquals("Q&A", Utility.JsonUtils.getValueFromJsonAsString(json, "Title"));
		assertEquals("3", Utility.JsonUtils.getValueFromJsonAsString(json, "Count"));
		assertNull(Utility.JsonUtils.getValueFromJsonAsString(json, "Content"));
		assertNull(Utility.JsonUtils.getValueFromJsonAsString(json, "Missing"));
	}

	@Test
	public void jsonDatesReadTheirHourInTwentyFourHourForm() {
		// 21:05 must read as hour 21, which shows the hour is parsed in 24-hour form rather than
		// as a 12-hour value.
		JsonObject json = JsonParser.parseString("{\"Noon\":\"2012-10-07 12:30:00\",\"Late\":\"2012-10-07 21:05:00\"}").getAsJsonObject();
		GregorianCalendar noon = Utility.JsonUtils.getValueFromJsonAsGregorianCalendar(json, "Noon");
		assertEquals(12, noon.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, noon.get(Calendar.MINUTE));
		assertEquals(21, Utility.JsonUtils.getValueFromJsonAsGregorianCalendar(json, "Late").get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void encryptedTextDecryptsWithItsPassphraseOnly() throws Exception {
		String sealed = Utility.StringUtils.encrypt("pass phrase", "Hello");
		assertEquals("Hello", Utility.StringUtils.decrypt("pass phrase", sealed));
		try {
			// A wrong passphrase must fail with AEADBadTagException, which an authenticated cipher
			// mode throws when the tag does not match.
			Utility.StringUtils.decrypt("wrong phrase", sealed);
			fail("a wrong passphrase decrypted");
		} catch (AEADBadTagException expected) {
		}
	}
}
