/*
 * Downloads a URL to external storage in the background. doInBackground issues a GET and streams a
 * 200 response body into a file in a folder named after the app package. It then asks the media
 * scanner to index the file, stores the file Uri in the inherited parcel field and reports true. A
 * non-200 status, a missing entity or an exception gives false. setContext must be called before
 * the task runs, because the context supplies the folder name and the scan.
 */
package com.ralmenix.android.http;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;
import com.ralmenix.android.os.TFAsyncTaskWithCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class UriDownloaderTask extends TFAsyncTaskWithCallback<String, Void, Boolean> {

	private String filename;
	/**
	 * 4 KB chunk size used by copy for each read and write.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	private String url;
	private Context mContext = null;

	public UriDownloaderTask (AsyncTaskCompleteListenerImpl cb) {
		super();
		callback = cb;
	}
	
	public void setContext (Context c) {
		mContext = c;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		// params must hold the URL first and a file name second. params[1] is read before any try
		// block, so a shorter array throws out of the task.
		url = params[0];
		// A null or empty name leaves filename unset, and createImageFile then generates a
		// timestamped name.
		if (params[1] != null && params[1].length() > 0) {
			filename = params[1];
		}
		HttpGet getRequest = new HttpGet(url);
		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();

			// Returns false at once for any status other than 200; the outer finally still closes
			// the client.
			if (statusCode != HttpStatus.SC_OK) {
				return false;
			}
			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				BufferedOutputStream outputStream = null;
				try {
					// createImageFile returns null when external storage is not mounted. Opening
					// the stream then throws, the catch below logs it, and the task returns false.
					File imgFile = createImageFile(filename);
					inputStream = entity.getContent();

					outputStream = new BufferedOutputStream(new FileOutputStream(imgFile));
					this.copy(inputStream, outputStream);
					// The streams are closed here so the file is complete before the scan. The
					// finally below closes the output again and releases the entity.
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
					if (imgFile != null) {
						MediaScannerConnection.scanFile(mContext,
								new String[] { imgFile.toString() }, null,
								new MediaScannerConnection.OnScanCompletedListener() {
									public void onScanCompleted(String path,
																Uri uri) {
										Log.i("ExternalStorage", "Scanned " + path
												+ ":");
										Log.i("ExternalStorage", "-> uri=" + uri);
									}
								});


						// The caller's completion callback can read the saved file through this
						// Uri.
						parcel = Uri.fromFile(imgFile);
						return true;
					}

				} catch (Exception e) {
					Crittercism.logHandledException(e);
				} finally {
					// Closes the file and releases the entity's content whether or not the copy
					// succeeded.
					if (outputStream != null) {
						outputStream.close();
					}
					// Releases the response content so the connection is freed whether or not the
					// copy worked.
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			// Each failure aborts the request so its connection is dropped, then the method falls
			// through to return false.
			getRequest.abort();
		} catch (IllegalStateException e) {
			getRequest.abort();
		} catch (Exception e) {
			getRequest.abort();
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return false;
		
	}

	/**
	 * Creates an empty file to prove the location is writable. A failed create is only logged, and
	 * the File is still returned.
	 */
	private File createImageFile (String name)  throws IOException {
		File image = null;
		// Make sure SD Card is accessible.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String imageFileName = generateImageFileName(name);
			image = new File (getApplicationImagePath(), imageFileName);
			try {
				//These are here just to ensure the file can be written and is accessible
				if (!image.exists()) {
					image.getParentFile().mkdirs();
					image.createNewFile();
				}
			} catch (IOException e) {
				Log.e ("ImagePicker.createImageFile", "Could not create file.", e);
			}
		}
		return image;
	}

	/**
	 * A null name becomes IMG_ followed by the current time in milliseconds and .jpg; any given
	 * name is used as is.
	 */
	private String generateImageFileName (String name)
	{
		if (name == null) {
			return "IMG_" + String.valueOf ((new Date ()).getTime ()) + ".jpg";
		} else {
			return name;
		}
	}

	/**
	 * Builds the external storage root, then the package name, then a trailing separator.
	 */
	private String getApplicationImagePath() {
		return Environment.getExternalStorageDirectory ().getAbsolutePath () +
				File.separatorChar +
				mContext.getPackageName() +
				File.separatorChar ;

	}

	/**
	 * Copies until read returns -1. It neither flushes nor closes either stream, so the caller
	 * must do both.
	 */
	public void copy(InputStream in, BufferedOutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
}
