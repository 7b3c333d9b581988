package com.dralalia.scb.more;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.WelcomeActivity;
import com.dralalia.scb.avatar.ImageDownloader;
import com.dralalia.scb.user.User;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.utils.Utility;
import com.dralalia.scb.widgets.AvatarImagePicker;
import com.dralalia.scb.widgets.SmartImageView;
import com.ralmenix.android.imagepicker.ImagePickerResult;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;

import java.lang.ref.WeakReference;

import roboguice.inject.InjectView;

/**
 * Lets the user pick a new avatar, shows it at once and uploads it; "start buzzing" opens
 * WelcomeActivity and closes this screen.
 */
public class UploadAvatarActivity extends RoboSherlockActivity {

	
	// *-----------*
	// | Constants |
	// *-----------*
	
	// Picture result code
    static final int SET_AVATAR_IMAGE = 3;

    
	// *---------------------------------*
	// | Private member variable section |
	// *---------------------------------*

	// This object stores a shallow clone of the active user object from
	// the UserManager. The clone is made in the onStart() method.
	User shallowUser = null;

	ProgressDialog progressDialog = null;

	Messenger messenger = null;
	
	// Path to user's picture on the user's device
	String mCurrentPhotoPath = "";
	
	
	// *----------------*
	// | View Injectors |
	// *----------------*
	@InjectView(R.id.account_avatar)
	SmartImageView accountAvatar;

	// *-----------*
	// | Utilities |
	// *-----------*
	@Inject
	UserManager userManager;

	@Inject
	ImageDownloader imageDownloader;
	
	AvatarImagePicker imagePicker;
	ImagePickerResult mImagePickerResult;
	
	@InjectView(R.id.startBuzzing)
	Button startBuzzing;

	private UploadAvatarListener uploadAvatarListener = new UploadAvatarListener();

	
	// *----------------*
	// | Override Methods |
	// *----------------*
	@Override
    public void onCreate( Bundle savedInstanceState )
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.options_uploadavatar);
        
    }

	@Override
	protected void onStart() {
		super.onStart();

		// Any failure during setup is logged to Crittercism and swallowed, so the screen stays
		// open with whatever was set up before the failure.
		try {
			// Setup handlers and initialize
			// the views
			InitializeFields();

			// Check to see if the UserManager has provided
			// us with an active user. If it has, clone it.
			// If it has not, this will be null
			CloneActiveUser();

			// This will update the fields with the info
			// from the active user (if one exists)
			PopulateFieldsFromClonedUser();
			
		} catch (Exception e) {
			Crittercism.logHandledException(e);
		}
	}

	@Override
	protected void onDestroy() {
		// An upload still running must not leave its dialog's window behind.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	

	
	// *----------------*
	// | Private Methods |
	// *----------------*
	private void InitializeFields() {
		
		// This is rebuilt on every onStart. The picker reaches this activity through it, via the
		// handler's weak reference.
		messenger = new Messenger(new IncomingHandler(this));

		initActionBar();
		
		// Enable the drawing cache on the avatar.
		accountAvatar.setDrawingCacheEnabled(true);
		
		// Setting up listener for account avatar.
		accountAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Lazily create image picker if it's null.
				if (imagePicker == null) {
					imagePicker = new AvatarImagePicker();
				}
				// prepare runs on every tap, not only when the picker is created, so the picker
				// always gets the current messenger.
				imagePicker.prepare(UploadAvatarActivity.this, messenger, accountAvatar);
				// SET_AVATAR_IMAGE serves both as the request code and as the msg.what that
				// IncomingHandler switches on.
				imagePicker.selectImage(SET_AVATAR_IMAGE);
				
			}
			
		});

		startBuzzing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start the buzzing.
				Intent intent = new Intent(UploadAvatarActivity.this, WelcomeActivity.class);
				
				UploadAvatarActivity.this.startActivity(intent);
				
				// Finishing removes this screen from the back stack, so Back from WelcomeActivity
				// does not return here.
				UploadAvatarActivity.this.finish();
			}
			
		});
		
		
	}
	
	private void initActionBar() {

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		getSupportActionBar().setTitle("Account Avatar");
		
	}
	
	private void CloneActiveUser() throws CloneNotSupportedException {
		
		// Attempt to retrieve the active user from the UserManager
		// and store a clone of it.
		if (userManager.getActiveUser() != null) {
			// This stays null when there is no active user, and then PopulateFieldsFromClonedUser
			// does nothing.
			shallowUser = (User) userManager.getActiveUser().clone();
		}

	}

	private void PopulateFieldsFromClonedUser() {
		// If the user was retrieved, populate the fields
		// if we can.
		if (shallowUser != null) {
			if (accountAvatar != null) {
				ImageDownloader.download(shallowUser.getAvatarImageURL(), accountAvatar);
			}
		}
	}

	public void setAvatarImage(Message msg) {
		
		Uri imageUri = null;

		// The picker result is an exact class match, so subclasses do not match; a Uri is any Uri
		// class. Payloads of any other type are ignored.
		if(msg.obj.getClass().equals(ImagePickerResult.class)) {
			mImagePickerResult = (ImagePickerResult) msg.obj;
			
			accountAvatar.setImageBitmap(mImagePickerResult.getImage());
			
			// The dialog is dismissed when the upload listener completes, or by the next message
			// that reaches IncomingHandler.
			progressDialog = ProgressDialog.show(this, "", "Uploading Avatar", true);
					
			// The upload needs an active user both here and in shallowUser on the next line.
			UserManager.Request.UploadAvatar task = userManager.new Request().new UploadAvatar(this, userManager.getActiveUser().getUserId(),uploadAvatarListener);
			task.execute(mImagePickerResult.getUri());
			
			// Drops the cached avatar for this user so later downloads do not show the old image.
			ImageDownloader.clearCacheForURL(shallowUser.getUserId(), Utility.getUserAvatarImageURL(shallowUser.getUserId()));
		
		} else if(msg.obj instanceof Uri) {
			imageUri = (Uri) msg.obj;
			
			accountAvatar.setImageURI(imageUri);
			
		}
		
	}

	public void flushImage() {
		if (imagePicker != null) {
			imagePicker.flush();
		}
	}

	
	// *-------------------------------*
	// | Override Listeners & handlers | 
	// *-------------------------------*

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
	  super.onActivityResult(requestCode, resultCode, returnedIntent);
	  
	    // A screen recreated while the picker was open has no picker to take the answer.
	    if (imagePicker != null)
	    	imagePicker.onActivityResult(requestCode, resultCode, returnedIntent);
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep a finished activity alive.
	 */
	private static class IncomingHandler extends Handler {

		WeakReference<UploadAvatarActivity> mParentActivity = null;

		public IncomingHandler(UploadAvatarActivity activity) {

			if (activity != null) {

				mParentActivity = new WeakReference<UploadAvatarActivity>(
						activity);
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (mParentActivity != null) {

				UploadAvatarActivity theActivity = mParentActivity.get();

				if (theActivity != null) {

					// Every incoming message first closes an open progress dialog, whatever its
					// what value.
					if (theActivity.progressDialog != null
							&& theActivity.progressDialog.isShowing()) {
						theActivity.progressDialog.dismiss();
					}

					switch (msg.what) {
					case SET_AVATAR_IMAGE:
						// A null payload for this code is reported as a decode failure.
						if (msg.obj != null) {
							theActivity.setAvatarImage(msg);
						} else {
							Toast imageToast = Toast.makeText(theActivity, "Problem decoding image", Toast.LENGTH_LONG);
							imageToast.show();
						}
						break;
					default:

						// Any other message code discards the picker's current image.
						theActivity.flushImage();

						break;
					}

					super.handleMessage(msg);
				}
			}
		}
	}	

	/**
	 * Closes the upload dialog whenever the task completes.
	 */
	private class UploadAvatarListener extends AsyncTaskCompleteListenerImpl {

		public UploadAvatarListener() {
		}
		
		public void onProcessResult() {
			
			if (progressDialog != null && progressDialog.isShowing()) {

				progressDialog.dismiss();
			}
		}

	}

}
