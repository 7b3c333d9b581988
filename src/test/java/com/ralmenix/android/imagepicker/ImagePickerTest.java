/*
 * Drives ImagePicker from a bare Robolectric Activity through each way an image comes back. The
 * setup registers a camera activity so the capture intent resolves. It hands the picker the
 * Activity, an anchor view, and a Messenger whose main-looper Handler copies every message into
 * the results list. Each test first triggers the picker: the source popup through choose, or a
 * direct onActivityResult. It then idles the main looper so the messages are delivered, and reads
 * the message's what code and its obj (a Uri or an ImagePickerResult).
 */
package com.ralmenix.android.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dralalia.scb.host.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** An Activity picks an image through ImagePicker: source list, then gallery, camera or a returned bitmap. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
	/**
	 * The request code given to selectImage; each result message must carry it back as its what
	 * field.
	 */
	static final int PICKED = 7;
	Activity activity;
	ImagePicker picker = new ImagePicker();
	/**
	 * Messages in the order the Handler received them; the tests read index 0 as the first result.
	 */
	final List<Message> results = new ArrayList<Message>();

	@Before
	public void prepare() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A ResolveInfo registered for ACTION_IMAGE_CAPTURE, so a package-manager query for that
		// intent finds the activity camera.app.Capture.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera.app";
		camera.activityInfo.name = "camera.app.Capture";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The anchor is set as the content view so it sits in the Activity's window when the popup
		// is shown against it.
		View anchor = new View(activity);
		activity.setContentView(anchor);
		// Messages go through a Handler on the main looper, so they arrive only when a test idles
		// that looper.
		picker.prepare(activity, new Messenger(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Copied with Message.obtain, because Android recycles the message once
				// handleMessage returns.
				results.add(Message.obtain(msg));
			}
		}), anchor);
	}

	/** Opens the source list and picks a row; answers what the Activity was asked to start. */
	IntentForResult choose(int row) {
		picker.selectImage(PICKED);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The source rows live in a ListView with id android.R.id.list inside the popup's content.
		ListView list = (ListView) popup.getContentView().findViewById(android.R.id.list);
		assertEquals("Gallery", list.getAdapter().getItem(0));
		assertEquals("Camera", list.getAdapter().getItem(1));
		assertTrue(Host.texts(popup.getContentView()).containsAll(List.of("Select an Image Source", "Cancel")));
		// Clicks the row by position; the row index also serves as the item id, and no row view is
		// passed.
		list.performItemClick(null, row, row);
		assertFalse(popup.isShowing());
		// Runs any work queued on the main looper before the started intent is read.
		ShadowLooper.idleMainLooper();
		// Reads and removes the next start request the Activity recorded; it is null when nothing
		// was started.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void galleryPickSendsTheChosenUri() {
		IntentForResult asked = choose(0);
		assertEquals(ImagePicker.ACTIVITY_SELECT_IMAGE, asked.requestCode);
		// The started intent wraps the real request in EXTRA_INTENT, the way a chooser does; the
		// content query is the inner one.
		Intent inner = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
		assertEquals("image/*", inner.getType());
		Uri chosen = Uri.parse("content://media/external/images/media/42");
		// A gallery answer carries the chosen Uri as its data, and the picker must pass that same
		// Uri on as the message obj.
		picker.onActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(chosen));
		ShadowLooper.idleMainLooper();
		assertEquals(PICKED, results.get(0).what);
		assertEquals(chosen, results.get(0).obj);
	}

	@Test
	public void cameraShotSendsTheFileItWasToldToWrite() {
		IntentForResult asked = choose(1);
		assertEquals(ImagePicker.CAMERA_REQUEST_CODE, asked.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		// The camera is told to write to this Uri, and the picker must have created the file
		// before starting the camera.
		Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(new File(output.getPath()).exists());
		// The camera answers with null data, so the picker must report the output Uri it kept from
		// the earlier call.
		picker.onActivityResult(asked.requestCode, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertEquals(output, results.get(0).obj);
	}

	@Test
	public void returnedBitmapIsScaledAndSavedAndCancelSendsNothing() {
		// A cancelled answer sends no message.
		picker.onActivityResult(ImagePicker.ACTIVITY_SELECT_IMAGE, Activity.RESULT_CANCELED, null);
		// A camera OK with null data arrives here without a preceding camera request; the size
		// check below expects it to send nothing.
		picker.onActivityResult(ImagePicker.CAMERA_REQUEST_CODE, Activity.RESULT_OK, null);
		// A 3000 by 2000 bitmap returned inline under the "data" extra, as some sources return it.
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888));
		picker.onActivityResult(ImagePicker.ACTIVITY_SELECT_IMAGE, Activity.RESULT_OK, data);
		ShadowLooper.idleMainLooper();
		assertEquals(1, results.size());
		ImagePickerResult result = (ImagePickerResult) results.get(0).obj;
		// Scaled by a factor of 3: 3000/3 = 1000 wide, and 2000/3 = 666.67, kept as 666 high.
		assertEquals(1000, result.getImage().getWidth());
		assertEquals(666, result.getImage().getHeight());
		// Decoding with inJustDecodeBounds reads only the saved file's size, which shows that the
		// scaled bitmap, not the original, was written.
		BitmapFactory.Options saved = new BitmapFactory.Options();
		saved.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(result.getUri().getPath(), saved);
		assertEquals(1000, saved.outWidth);
		// flush deletes the file the picker saved for this result.
		picker.flush();
		assertFalse(new File(result.getUri().getPath()).exists());
	}

	@Test
	public void cancelButtonClosesTheListWithoutStartingAnything() {
		picker.selectImage(PICKED);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The Cancel button is looked up by the id DialogInterface.BUTTON2 inside the popup's
		// content.
		popup.getContentView().findViewById(android.content.DialogInterface.BUTTON2).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(popup.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void orientationComesFromTheMediaStoreAndItsCursorIsClosed() {
		// A one-element array, so the anonymous cursor can record its close call.
		final boolean[] closed = {false};
		Uri photo = Uri.parse("content://gallery.app/photos/42");
		// The cursor registered for this Uri has a first row and answers 90 for any column, so
		// that value must become the orientation.
		shadowOf(activity.getContentResolver()).setCursor(photo, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getInt(int column) {
				return 90;
			}

			public void close() {
				closed[0] = true;
			}
		});
		assertEquals(90, ImagePicker.getOrientation(activity, photo));
		// getOrientation must close the cursor it opened.
		assertTrue(closed[0]);
		// a provider that answers nothing leaves the photo upright
		assertEquals(0, ImagePicker.getOrientation(activity, Uri.parse("content://elsewhere/photo/1")));
	}
}
