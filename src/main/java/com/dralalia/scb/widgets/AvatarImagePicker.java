package com.dralalia.scb.widgets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.ralmenix.android.imagepicker.ImagePicker;
import com.ralmenix.android.imagepicker.ImagePickerResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * ImagePicker for avatars. The base picker answers a gallery or camera pick with a bare Uri; this one
 * turns every picked Uri into an ImagePickerResult (a scaled, upright bitmap and the Uri of a JPEG
 * holding it), which the avatar screens show and upload. Other answers are passed on unchanged.
 */
public class AvatarImagePicker extends ImagePicker {
	static final String LOG_TAG = "AvatarImagePicker";
	static final int AVATAR_MAX_SIZE = 512;

	Messenger mAvatarCallback;
	File mAvatarFile = null;

	@Override
	public void prepare(Activity activity, Messenger callback, View view) {
		mAvatarCallback = callback;
		// The base picker answers this class first, through AvatarHandler.
		super.prepare(activity, new Messenger(new AvatarHandler()), view);
	}

	/**
	 * Deletes the avatar JPEG as well as the base picker's files.
	 */
	@Override
	public void flush() {
		super.flush();
		if (mAvatarFile != null && mAvatarFile.exists()) {
			mAvatarFile.delete();
		}
	}

	/**
	 * Returns null when the Uri does not hold a readable image.
	 */
	private ImagePickerResult createResult(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= AVATAR_MAX_SIZE) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = mActivity.getContentResolver().openInputStream(uri);
			Bitmap image = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (image == null) {
				return null;
			}
			float scale = Math.min(1f, (float) AVATAR_MAX_SIZE / Math.max(image.getWidth(), image.getHeight()));
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postRotate(getOrientation(mActivity, uri));
			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);

			if (mAvatarFile != null && mAvatarFile.exists()) {
				mAvatarFile.delete();
			}
			mAvatarFile = new File(mActivity.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(mAvatarFile);
			image.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return new ImagePickerResult(image, Uri.fromFile(mAvatarFile));
		} catch (Exception e) {
			Log.e(LOG_TAG, "Could not read the picked image " + uri, e);
			return null;
		}
	}

	private class AvatarHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Object answer = msg.obj;
			if (answer instanceof Uri) {
				ImagePickerResult result = createResult((Uri) answer);
				if (result != null) {
					answer = result;
				}
			}
			try {
				mAvatarCallback.send(Message.obtain(null, msg.what, answer));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
