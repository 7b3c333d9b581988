/*
 * Pairs a picked bitmap with the Uri of the file it was saved to, as ImagePicker sends to its
 * callback.
 */
package com.ralmenix.android.imagepicker;

import android.graphics.Bitmap;
import android.net.Uri;

public class ImagePickerResult {
	private Bitmap mImage;
	private Uri mUri;

	public ImagePickerResult(Bitmap image, Uri uri) {
		mImage = image;
		mUri = uri;
	}
	
	public Bitmap getImage () {
		return mImage;
	}
	
	public Uri getUri () {
		return mUri;
	}
}
