/*
 * Lets an activity get an image from the gallery or the camera and returns it through a Messenger.
 * prepare must run first: it stores the activity, the callback Messenger and the anchor view,
 * checks whether a camera capture intent exists and creates the image folder. selectImage shows a
 * list dialog, and the chosen row is posted to an internal handler that opens either a gallery
 * chooser or a camera capture writing to a file. The host activity must forward its
 * onActivityResult here. The callback then gets a Message whose what is the code given to
 * selectImage and whose obj is an ImagePickerResult or a Uri. flush deletes the temporary files.
 */
package com.ralmenix.android.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.ralmenix.android.R;
import com.ralmenix.android.utils.DiagnosticSupport;
import com.ralmenix.android.utils.Utility;
import com.ralmenix.android.widget.TFAlertListDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class ImagePicker implements PreferenceManager.OnActivityResultListener {
	/**
	 * Both codes serve twice: as request codes for startActivityForResult and as message what
	 * values for IncomingHandler.
	 */
	final static public int ACTIVITY_SELECT_IMAGE = 1;
	final static public int CAMERA_REQUEST_CODE = 2;

	protected Activity mActivity;
	Bitmap mImage;
	Uri mCameraFileUri;
	int mImageMaxSize;
	String mCurrentPhotoPath;
	String mImagePath;
	String mImageFileName;
	Messenger mCallback;
	/**
	 * The Handler is built when the picker is constructed and binds to that thread's Looper, so
	 * construction must happen on a thread that has one, normally the UI thread.
	 */
	Messenger  mMessenger = new Messenger(new IncomingHandler());
	View mViewAnchor;

	File mCameraFile = null;
	File mCroppedImageFile = null;
	/**
	 * Becomes the what of every Message sent to mCallback, so the caller can tell which request a
	 * result belongs to.
	 */
	int mReturnCode = 0;
	boolean cameraIsAvailable = false;

	public void prepare (Activity activity, Messenger callback, View view) {
		this.mActivity = activity;
		this.mCallback = callback;
		this.mViewAnchor = view;
		// Decides whether a Camera row is offered in the source dialog.
		this.cameraIsAvailable = DiagnosticSupport.isIntentAvailable(mActivity.getApplicationContext(),
						MediaStore.ACTION_IMAGE_CAPTURE);
		createFolderStructure();
	}
	
	/**
	 * Creates only the folders, not the file. mImageFileName is generated once and kept, so every
	 * camera capture from this picker writes to the same file name.
	 */
	private void createFolderStructure () {
		// Make sure SD Card is accessible.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			
			getApplicationImagePath();
			
			if (mImageFileName == null || mImageFileName.length() == 0) {
				mImageFileName = generateImageFileName ();
			}
			
			File imageFile = new File (getApplicationImagePath(), mImageFileName);
			try {
				if (!imageFile.exists()) {
					imageFile.getParentFile().mkdirs();
				}
			} catch (Exception e) { 
				Crittercism.logHandledException(e);
			}
		} 
	}
	

	public void selectImage (int returnCode) {
		mReturnCode = returnCode;
		selectImageContentPicker();
	
	}
	

	private void selectImageContentPicker() {
		TFAlertListDialog ld = new TFAlertListDialog (mActivity);
		ld.setTitle("Select an Image Source");
		ld.setNegativeText(mActivity.getResources().getString(R.string.cancel));
		
		ListView modeList = new ListView(mActivity);
        modeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				if (position > -1) {
					int actionSelected = -1;
					switch (position) {
					case 0:
						actionSelected = CAMERA_REQUEST_CODE;
						break;


					case 1:
						actionSelected = ACTIVITY_SELECT_IMAGE;
						break;
					default:
						break;
					}
					try {
						mMessenger.send(Message.obtain(null, actionSelected));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// Gallery is always row 0 and Camera row 1, and only when available. mDialogResult relies
		// on this order to map rows to actions.
		ArrayList<String> imageChoices = new ArrayList<String>();
		imageChoices.add("Gallery");
		
		if (cameraIsAvailable) {
			imageChoices.add("Camera");
		}

		ImageContentArrayAdapter<String> imageAdapter = new ImageContentArrayAdapter<String>(mActivity, R.layout.image_source_datarow, imageChoices);
        ld.setAdapter(imageAdapter);
        ld.setDialogResult(mDialogResult);
        ld.show(mViewAnchor);
        imageAdapter.notifyDataSetChanged();
	}

	/**
	 * Maps the chosen row index to an action and posts it to the handler. Negative results send
	 * nothing. Any index other than 0 or 1 sends -1, which the handler ignores.
	 */
	private TFAlertListDialog.OnMyDialogResult mDialogResult = new TFAlertListDialog.OnMyDialogResult() {
		public void finish(int result) {
			if (result > -1) {
				int actionSelected = -1;
				switch (result) {
				case 0:
					actionSelected = ACTIVITY_SELECT_IMAGE;
					break;


				case 1:
					actionSelected = CAMERA_REQUEST_CODE;
					break;
				default:
					break;
				}
				try {
					mMessenger.send(Message.obtain(null, actionSelected));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * If no file can be created, mCameraFileUri keeps its earlier value, which is null on the
	 * first call. In the null case a toast is shown instead of launching the camera.
	 */
	private void onGetImageFromCamera() {
		Intent intent  = new Intent ("android.media.action.IMAGE_CAPTURE");
		try {
			mCameraFile = createImageFile();
			if (mCameraFile != null) {
				mCurrentPhotoPath = mCameraFile.getPath();
				mCameraFileUri = Uri.fromFile(mCameraFile);
			}
		} catch (IOException e) {
			 e.printStackTrace();
		}
		if (mCameraFileUri != null) {
			// EXTRA_OUTPUT makes the camera app write the full image to this file. The result
			// Intent may then carry no data, so onActivityResult uses the stored Uri instead.
			intent.putExtra (MediaStore.EXTRA_OUTPUT, mCameraFileUri);
			mActivity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
		} else {
			Toast.makeText(mActivity, "Sample App is unable to initialize the device camera", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Creates an empty file at the shared name so the camera has a writable target. A failed
	 * create is only logged.
	 */
	private File createImageFile () throws IOException {
		File image = null;
		// Make sure SD Card is accessible.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			
			getApplicationImagePath();
			
			if (mImageFileName == null || mImageFileName.length() == 0) {
				mImageFileName = generateImageFileName ();
			}
			
			image = new File (getApplicationImagePath(), mImageFileName);
			try {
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
	 * The name is IMG_ followed by the current time in milliseconds and .jpg. Two calls within the
	 * same millisecond produce the same name.
	 */
	private String generateImageFileName ()
	{
		return "IMG_" +  String.valueOf ((new Date ()).getTime ()) + ".jpg";
	}
	/**
	 * Computed on the first call and cached, under Android/data/, the package name and files/ on
	 * the external storage root.
	 */
	private String getApplicationImagePath() {
        
        if (mImagePath == null) {
        	mImagePath = Environment.getExternalStorageDirectory ().getAbsolutePath () +
    				File.separatorChar + "Android/data/" + 
    				mActivity.getPackageName() + 
    				"/files/" ;

        }
        return mImagePath;
		
	}

	/**
	 * setAction replaces the pick action. The chooser therefore lists apps that handle GET_CONTENT
	 * for any image type.
	 */
	protected void onGetImageFromGallery() {
		Intent intent = new Intent (Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
         intent.setType("image/*");
         intent.setAction(Intent.ACTION_GET_CONTENT);
         mActivity.startActivityForResult(Intent.createChooser(intent, "Select Image"), ACTIVITY_SELECT_IMAGE);
	}

	/**
	 * A gallery result prefers the returned Uri and falls back to a bitmap in the "data" extra
	 * only when there is no Uri. A camera result uses the Uri stored at launch. The method returns
	 * true for every request code, including ones it does not handle.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
	    Bitmap yourSelectedImage = null;
	    Bitmap tempImage = null;
	    Uri uri = null;
	    
		switch (requestCode) {
		
		case  ACTIVITY_SELECT_IMAGE:
			if (resultCode == Activity.RESULT_OK && data!=null) {
            	uri = data.getData();
            	if (uri == null) {
            		Bundle extras = data.getExtras();
                	if (extras != null) {
                		tempImage = extras.getParcelable("data");
                	} 
            	} 
			} 
			break;

		case CAMERA_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK && mCameraFileUri != null) {
				uri = mCameraFileUri;
			} 
			break;

		default:
			break;
		}
		
		// Only the extras bitmap reaches this branch. It is scaled and saved as a full-quality
		// JPEG under a new timestamped name, uri points to that file, and any camera file is
		// deleted.
		if (tempImage != null) {
    		yourSelectedImage = Utility.MediaUtils.createScaledBitmapFromLargeBitmap(tempImage);
    		String croppedFileName = generateImageFileName ();
    		mCroppedImageFile = new File (getApplicationImagePath(), croppedFileName);
    		if (mCroppedImageFile.exists()) {
    			mCroppedImageFile.delete();
    		}
    		
    		FileOutputStream out = null;
			try {
				out = new FileOutputStream(mCroppedImageFile);
				yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
	    		out.close();
	    		uri = Uri.fromFile(mCroppedImageFile);
	    		if (mCameraFile != null) {
	    			mCameraFile.delete();
	    		}
    		} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		
		} 

		// A bitmap together with a Uri is sent as an ImagePickerResult. A Uri alone is sent bare.
		// Without a Uri, for example after a cancel or a failed save, nothing is sent.
		if (yourSelectedImage != null && uri != null) {
        	try {
				mCallback.send(Message.obtain(null, mReturnCode, new ImagePickerResult(yourSelectedImage, uri)));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        } else {
        	if (uri != null) {
        		try {
        			mCallback.send(Message.obtain(null, mReturnCode, uri));
        		} catch (RemoteException e) {
        			e.printStackTrace();
        		}
        	}
        }

		return true;
	}
	
	/**
     * Reads the photo orientation from the Uri, given the path to the photo.
     * @param context A context to make the call to the ContentResolver.
     * @param photoUri Uri to a photo from MANAGED_CONTENT.
     * @return The number of degrees the photo is rotated or 0 if orientation could not be determined.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        int returnOrientation = 0;
        try {

        	// Content Uris read the MediaStore orientation column and file Uris read the EXIF tag.
        	// Any other scheme, or an IOException, yields 0.
        	if(photoUri.getScheme().equals("content")) {

	            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
	            Cursor c = context.getContentResolver().query(photoUri, projection, null, null, null);
	            if (c != null && c.moveToFirst()) {
	                returnOrientation = c.getInt(0);
	            }
	            if (c != null) {
	                c.close();
	            }
        	} else {
        		if (photoUri.getScheme().equals("file")) {
        			ExifInterface exif = new ExifInterface(photoUri.getPath());
        			// A missing tag defaults to normal, which maps to 0 degrees.
        			int rotation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
        			float rotationInDegrees = exifOrientationToDegrees(rotation);
        			returnOrientation = (int)rotationInDegrees;
        		}
        	}
        } catch (IOException ex) {
        }
        return returnOrientation;
    }

    /**
     * Only the three plain rotation codes map to 90, 180 or 270. Normal, mirrored and unknown
     * codes all give 0.
     */
    private static float exifOrientationToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Deletes only the camera file and the saved bitmap file. Images picked from the gallery by
     * Uri are left untouched.
     */
    public void flush() {
    	try {
    		if (mCameraFile != null && mCameraFile.exists()) {
    			mCameraFile.delete();
    		}
    		if (mCroppedImageFile != null && mCroppedImageFile.exists()) {
    			mCroppedImageFile.delete();
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Inflates a fresh row for each position without reusing convertView. It tags the row with its
	 * item and shows the item in R.id.text1. Because the item is cast to CharSequence, T must be a
	 * text type.
	 */
	private class ImageContentArrayAdapter <T> extends ArrayAdapter<T> {
		ArrayList<T> mImageSources = new ArrayList<T>();
		int mLayoutId;
		
		public ImageContentArrayAdapter (Context context, int textViewResourceId, ArrayList<T> objects) {
			super (context, textViewResourceId, objects);
			this.mImageSources = objects;
			this.mLayoutId = textViewResourceId;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			T imageSource = mImageSources.get(position);
			View view = null;

			if (imageSource == null) {
				return view;
			}
			
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(mLayoutId, parent, false);
			if (imageSource != null) {
				view.setTag(imageSource);

				TextView listItem = (TextView) view.findViewById(R.id.text1);
				if (listItem != null) {
					listItem.setText((CharSequence) imageSource);
					}
				}

			return view;
		}
	}
	
	/**
	 * Runs the chosen source on the picker's Looper thread. Any other what value, such as -1, is
	 * ignored.
	 */
	private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case ACTIVITY_SELECT_IMAGE:
                	onGetImageFromGallery();
                	break;
                case CAMERA_REQUEST_CODE:
                	onGetImageFromCamera();
                	break;
                default:
                        break;
                }
        }
	}


}
