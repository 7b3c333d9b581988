/*
 * Account settings editor that works on a copy of the active user rather than on the user itself.
 * On start it binds to and starts the request service and creates a messenger backed by
 * IncomingHandler. On the first start it clones the active user into shallowUser and fills the
 * form and the refresh-rate bar from that copy. Saving validates the form, copies it into the
 * clone, writes preferences, switches push on or off, and sends the clone in an UpdateProfile task
 * that reports back through the messenger. A success message reloads the form from the active
 * user, and the avatar upload and account disable flows also report back through their own
 * listeners.
 */
package com.dralalia.scb.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.SCBContainer;
import com.dralalia.scb.avatar.ImageDownloader;
import com.dralalia.scb.enums.RefreshRate;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.request.IRequestService;
import com.dralalia.scb.request.IRequestServiceCallback;
import com.dralalia.scb.request.SCBRequestService;
import com.dralalia.scb.user.User;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.utils.Utility;
import com.dralalia.scb.widgets.AvatarImagePicker;
import com.dralalia.scb.widgets.SmartImageView;
import com.ralmenix.android.imagepicker.ImagePicker;
import com.ralmenix.android.imagepicker.ImagePickerResult;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;
import com.ralmenix.android.widget.QuantumSeekBar;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import roboguice.inject.InjectView;

public class AccountSettingsActivity extends RoboSherlockActivity {

	public static final int IMAGE_MAX_SIZE = 200;
	
	/**
	 * Request code handed to the picker and matched in onActivityResult, and also the msg.what
	 * value that IncomingHandler routes to setAvatarImage.
	 */
	private static final int SET_AVATAR_IMAGE = 2;
	/**
	 * Holds the return value of bindService; UpdateUserClone calls the service only when it is
	 * true.
	 */
	boolean isBound;
	/**
	 * Editable copy of the active user; it stays null until the first clone succeeds, and onStart
	 * uses that null check to fill the form only once.
	 */
	User shallowUser = null;
	// The fields
	@InjectView(R.id.accountFullName)          EditText accountFullName = null;
	@InjectView(R.id.accountScreenName)        EditText accountScreenName = null;
	@InjectView(R.id.accountPassword)          EditText accountPassword = null;
	@InjectView(R.id.accountEmailAddress)      EditText accountEmailAddress = null;
	@InjectView(R.id.accountCity)              EditText accountCity = null;
	@InjectView(R.id.accountState)             EditText accountState = null;
	@InjectView(R.id.accountCountry)           EditText accountCountry = null;
	@InjectView(R.id.accountZipCode)	       EditText accountZipCode = null;
	@InjectView(R.id.accountShowEmail)         ToggleButton accountShowEmail = null;
	@InjectView(R.id.accountShowHometown)      ToggleButton accountShowHometown = null;
	@InjectView(R.id.accountSubscribe)         ToggleButton accountSubscribe = null;
	@InjectView(R.id.accountUseProfanityFilter)ToggleButton accountUseProfanityFilter = null;
	@InjectView(R.id.accountEmailNotification) ToggleButton accountEmailNotifications = null;
	@InjectView(R.id.accountRealTimeUpdate)    ToggleButton realTimeUpdates = null;
	@InjectView(R.id.accountUsePushNotification)ToggleButton accountUsePushNotification = null;
	@InjectView(R.id.account_avatar)           SmartImageView accountAvatar = null;
	@InjectView(R.id.account_requestrateseekbar)QuantumSeekBar rateSeekBar;
	@InjectView(R.id.account_requestrate)       TextView requestRate;
	
	/**
	 * Delivers results from the avatar picker and the profile update task to IncomingHandler on
	 * this activity.
	 */
	Messenger messenger;
	Handler handler = null;
	/**
	 * Shared by the save and avatar upload flows; IncomingHandler or UploadAvatarListener
	 * dismisses it when a result arrives.
	 */
	ProgressDialog progressDialog = null;
	AvatarImagePicker imagePicker;
	ImagePickerResult mImagePickerResult;
	 
	@Inject 	UserManager userManager;
    @Inject 
    ImageDownloader imageDownloader;
    @Inject
    SCBPreferenceManager preferenceManager;
	/**
	 * Listener objects are created once per activity and reused for every disable or upload
	 * request.
	 */
	private DisableAccountCallback disableAccountCallback = new DisableAccountCallback();
	private UploadAvatarListener uploadAvatarListener = new UploadAvatarListener();
	
	/**
	 * Set in onServiceConnected and cleared on disconnect, so it is null until the binding
	 * completes.
	 */
	IRequestService requestService = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_accountsettings);
	}
	 
	@Override
	protected void onStart(){
		super.onStart();
		
		// CloneActiveUser can throw CloneNotSupportedException; it is caught here with every other
		// exception and ignored.
		try {
			doBindService();
		
			// Created before InitializeFields because the avatar click listener hands this
			// messenger to the image picker.
			messenger = new Messenger(new IncomingHandler(this));
			// The form and rate bar are filled once; a later start (back from the image picker)
			// keeps the unsaved edits.
			if (shallowUser == null) {
				InitializeFields();	
				
				// Cloning must come before populating, because PopulateFieldsFromClonedUser reads
				// only shallowUser.
				CloneActiveUser();
				PopulateFieldsFromClonedUser();
			}
		} catch (Exception e) {}
	}
	
	@Override
	public void onDestroy(){
		// Unbinding comes before the superclass teardown so the callback is unregistered while the
		// binder may still be reachable.
		doUnbindService();
		super.onDestroy();

	}

	private void InitializeFields()
	{
		initActionBar();
		
		// The picker is created on the first click and then reused; every click prepares it again
		// with this activity, the messenger and the avatar view before selection starts.
		accountAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(imagePicker == null)
	        		imagePicker = new AvatarImagePicker();
	        	
				imagePicker.prepare(AccountSettingsActivity.this, messenger, accountAvatar);
				imagePicker.selectImage(SET_AVATAR_IMAGE);
				
			}
		});
		
		
		// The bar covers positions 0 to 2 with offset 0 and increment 1, and these positions are
		// compared with RefreshRate request rates below.
		rateSeekBar.setMax(2);
		rateSeekBar.setOffset(0);
		rateSeekBar.setIncrement(1);
		
		int tempRequestRate = preferenceManager.getIntPreference(AccountSettingsActivity.this.getResources().getString(R.string.account_rateofrequest));
		
		// A stored value outside 0 to 2 falls back to 1; for example, a stored 5 or -1 shows the
		// middle position.
		if(tempRequestRate < 0 || tempRequestRate > 2)
			tempRequestRate = 1;
		
		rateSeekBar.setProgress(tempRequestRate);
		
		// The label takes the verbose name of each rate whose request rate equals the progress, so
		// the last match wins; with no match the label keeps its layout text.
		RefreshRate rates[] = RefreshRate.values();
		for(RefreshRate rate : rates)
		{
			if(rateSeekBar.getProgress() == rate.getRequestRate())
				requestRate.setText(rate.getVerboseName());
		}
		
		rateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				if(fromUser)
				{
				// Snaps the position to the increment grid. With offset 0 and increment 1,
				// progress 2 gives newValue 2 and is set back to 2, and progress 0 skips the snap
				// entirely.
				double newValue = (progress - rateSeekBar.getOffset()) / rateSeekBar.getIncrement();
		        if (progress > 0)
		        {
		            progress = (int)(rateSeekBar.getIncrement() * newValue);
		            seekBar.setProgress(progress);
		           
		        }
				}
		        
		        // This runs for programmatic changes as well as user drags, so the label also
		        // follows setProgress calls.
		        RefreshRate rates[] = RefreshRate.values();
				for(RefreshRate rate : rates)
				{
					if(rateSeekBar.getProgress() == rate.getRequestRate())
						requestRate.setText(rate.getVerboseName());
				}
		        
				
			}
		});
	}
	

	private void initActionBar()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Account Settings");
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save and disable items are handled by id in onOptionsItemSelected.
        getSupportMenuInflater().inflate(R.menu.save,menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for up, save and disable; every other item id falls through to the
        // superclass.
        boolean result = true;
        if (item.getItemId() == android.R.id.home)
        {
        	NavUtils.navigateUpFromSameTask(this);
	
        }
        else if (item.getItemId() == R.id.menu_save)
        {
        	performSave();
        }
        else if (item.getItemId() == R.id.menu_disable)
        {
        	promptDisableAccount();
        }else
        	result = super.onOptionsItemSelected(item);
        
        return result;
    }
	
	private void performSave()
	{
		// When a required field is blank nothing is saved and no message is shown.
		if(allFieldsValidate())
		{
			// The form is copied into the clone first, because RequestUserUpdate sends shallowUser
			// as it stands.
			UpdateUserClone();
			RequestUserUpdate();
		}
	}

	private void promptDisableAccount()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		  
		// Not cancelable, so the user can close the dialog only with Yes or No.
		builder.setCancelable(false);  
	    builder.setTitle(R.string.disable_account_title);  
	    builder.setMessage(R.string.disable_account_message);  
	    
	    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {                 
	    	               
	    	@Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.dismiss();  
	        }  
	    });  
		
	    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {                 
	    	               
	    	@Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            // Only starts the disable request; the email dialog appears later, from
	            // DisableAccountCallback, if the task succeeds.
	            disableAccount();
	            
	            dialog.dismiss();  
	        }  
	    });  
	    
	    AlertDialog alertDialog = builder.create();  
	    alertDialog.show(); 
		
	}
	
	/**
	 * Shown after a successful disable request. It cannot be cancelled, and its only button logs
	 * the user out and closes this screen.
	 */
	private void presentEmailDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		  
		builder.setCancelable(false);  
	    builder.setTitle(R.string.disable_account_title);  
	    builder.setMessage("An email is being sent to the registered email address.  Click the link included to permanantly disable your account.  Your account will remain active until you click the link");  
	    
	    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {                 
	    	               
	    	@Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            performLogout();
	            
	            dialog.dismiss();  
	        }  
	    });  
	    
	    AlertDialog alertDialog = builder.create();  
	    alertDialog.show(); 
		
	}
	
	private void disableAccount()
	{
		// Builds the task from a new Request of the injected manager, passes the active user's id
		// as its argument, and reports to disableAccountCallback.
		UserManager.Request.DisableAccount task = userManager.new Request().new DisableAccount(disableAccountCallback);
		task.execute(userManager.getActiveUser().getUserId());
	}
	
	private void performLogout()
	{
		// Also finishes the global activity when one is set (logout closes this screen when none
		// is), then closes this screen with RESULT_OK.
    	setResult(Activity.RESULT_OK, null);
		this.userManager.logout(SCBContainer.getGlobalActivity() != null ? SCBContainer.getGlobalActivity() : this);
		
    	if(SCBContainer.getGlobalActivity() != null)
    		SCBContainer.getGlobalActivity().finish();
    	
    	finish();
	}
	
	/**
	 * Before cloning, copies the boolean stored under the RealTimeUpdates key (default false) into
	 * the active user, so the clone and the toggle show that stored value. With no active user,
	 * shallowUser is left unchanged.
	 */
	private void CloneActiveUser() throws CloneNotSupportedException
	{
		if(this.userManager.getActiveUser() != null)
		{
			this.userManager.getActiveUser().setWantsRealTimeUpdates(this.preferenceManager.getBooleanPreference("RealTimeUpdates", false));
			shallowUser = (User)this.userManager.getActiveUser().clone();
		}
	}
	/**
	 * Each view is null-checked before use. The push toggle reads the GCM preference instead of
	 * the user object, and the avatar is loaded from the clone's avatar URL through
	 * ImageDownloader.
	 */
	private void PopulateFieldsFromClonedUser()
	{
		if(shallowUser != null)
		{
			if(accountFullName != null)
				accountFullName.setText(shallowUser.getFullName());
			
			if(accountScreenName != null)
				accountScreenName.setText(shallowUser.getScreenName());
			
			if(accountPassword != null)
				accountPassword.setText(shallowUser.getPassword());
			
			if(accountEmailAddress != null)
				accountEmailAddress.setText(shallowUser.getEmailAddress());
			
			if(accountCity != null)
				accountCity.setText(shallowUser.getCity());
			
			if(accountState != null)
				accountState.setText(shallowUser.getState());
			
			if(accountZipCode != null)
				accountZipCode.setText(shallowUser.getZipCode());
			
			if(accountCountry != null)
				accountCountry.setText(shallowUser.getCountry());
			
			if(accountShowEmail != null)
				accountShowEmail.setChecked(shallowUser.getDisplayEmailInProfile());
			
			if(accountShowHometown != null)
				accountShowHometown.setChecked(shallowUser.getShowHometown());
			
			if(accountSubscribe != null)
				accountSubscribe.setChecked(shallowUser.getSubscribeToNewsletters());
			
			if(accountUseProfanityFilter != null)
				accountUseProfanityFilter.setChecked(shallowUser.getUseProfanityFilter());
			
			if(accountUsePushNotification != null)
				accountUsePushNotification.setChecked(preferenceManager.isGCMEnabled());
			
			if(accountEmailNotifications != null)
				accountEmailNotifications.setChecked(shallowUser.wantsNotificationEmails());
			
			if(realTimeUpdates != null)
				realTimeUpdates.setChecked(shallowUser.wantsRealTimeUpdates());
				
			if(accountAvatar != null)
		    	ImageDownloader.download(shallowUser.getAvatarImageURL(), accountAvatar);
		}
	}
	
	public void setAvatarImage(Message msg)
    {
    	// The picker result matches its exact class only. It shows the image and uploads it, while
    	// a bare Uri (of any Uri class) only previews it.
    	if(msg.obj != null && msg.obj.getClass().equals(ImagePickerResult.class))
    	{
    		mImagePickerResult = (ImagePickerResult)msg.obj;
    		
    		accountAvatar.setImageBitmap(mImagePickerResult.getImage());
    		
    		// UploadAvatarListener dismisses this dialog when the upload task finishes.
    		progressDialog = ProgressDialog.show(AccountSettingsActivity.this, "", "Uploading Avatar", true);
			UserManager.Request.UploadAvatar task = userManager.new Request().new UploadAvatar(AccountSettingsActivity.this, userManager.getActiveUser().getUserId(), uploadAvatarListener);
			task.execute(mImagePickerResult.getUri());
			// Clears the cache entry for this user's avatar URL so that the reload after a
			// successful upload does not show the old cached image.
			ImageDownloader.clearCacheForURL(shallowUser.getUserId(), Utility.getUserAvatarImageURL(shallowUser.getUserId()));
    	}
		else if(msg.obj instanceof Uri)
		{
			accountAvatar.setImageURI((Uri)msg.obj);
		}
    }
    
    /**
     * Does nothing until the picker has been created by the first avatar click.
     */
    public void flushImage()
    {
 	   if(imagePicker != null)
	        imagePicker.flush();
    }

    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
	    super.onActivityResult(requestCode, resultCode, returnedIntent); 
	    
	    // Both request codes are forwarded to the picker. Results that arrive before the picker
	    // exists, and any other request codes, are ignored.
	    switch(requestCode)
	    {
	    	case ImagePicker.ACTIVITY_SELECT_IMAGE:
	    	{
	    		
	    		if(imagePicker != null)
	    			imagePicker.onActivityResult(requestCode, resultCode, returnedIntent);
	    	}
	    	break;
	    	
	    	case SET_AVATAR_IMAGE:
	    	{
	    		
	    		if(imagePicker != null)
	    			imagePicker.onActivityResult(requestCode, resultCode, returnedIntent);
	    	}
	    	break;
	    }
	   
	}
    
	 
	/**
	 * Full name, screen name, email and password are required, and whitespace-only text counts as
	 * empty. No format check is made on any field.
	 */
	protected boolean allFieldsValidate(){
		
		boolean validated = true;
		
		if(accountFullName.getText().toString().trim().length() == 0) 
			validated = false;
		
		if(accountScreenName.getText().toString().trim().length() == 0) 
			validated = false;
		
		if(accountEmailAddress.getText().toString().trim().length() == 0)
			validated = false;
		
		if(accountPassword.getText().toString().trim().length() == 0) 
			validated = false;
		
		return validated;
	}
	
	protected void UpdateUserClone()
	{
		// Text fields are trimmed before they are stored, and toggles are copied as they are.
		shallowUser.setFullName(accountFullName.getText().toString().trim());
		shallowUser.setScreenName(accountScreenName.getText().toString().trim());
		shallowUser.setEmailAddress(accountEmailAddress.getText().toString().trim());
		shallowUser.setCity(accountCity.getText().toString().trim());
		shallowUser.setState(accountState.getText().toString().trim());
		shallowUser.setCountry(accountCountry.getText().toString().trim());
		shallowUser.setZipCode(accountZipCode.getText().toString().trim());
		shallowUser.setPassword(accountPassword.getText().toString().trim());
		shallowUser.setUseProfanityFilter(accountUseProfanityFilter.isChecked());
		shallowUser.setDisplayEmailinProfile(accountShowEmail.isChecked());
		shallowUser.setShowHometown(accountShowHometown.isChecked());
		shallowUser.setSubscribeToNewsletters(accountSubscribe.isChecked());
		shallowUser.setWantsNotificationEmails(accountEmailNotifications.isChecked());
		shallowUser.setWantsRealTimeUpdates(realTimeUpdates.isChecked());
		
		// The real-time flag and the rate position from 0 to 2 are saved as preferences before the
		// profile request is sent.
		this.preferenceManager.writeBooleanPreference(this.getResources().getString(R.string.account_realtimeupdates), realTimeUpdates.isChecked());
		this.preferenceManager.writeIntPreference(this.getResources().getString(R.string.account_rateofrequest), rateSeekBar.getProgress());
		
		// Called only when bindService reported success and the service is connected.
		if(isBound && requestService != null)
		{
			try {
				// Resets the request service after the preferences change; a RemoteException is
				// only printed and the save continues.
				requestService.reset();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void RequestUserUpdate()
	{
		PushPreferences prefs = PushManager.shared().getPreferences();
        // Push is enabled only when GCM is off and the toggle is on, and disabled only in the
        // reverse case; when the two already match, nothing changes.
        if (!preferenceManager.isGCMEnabled() && accountUsePushNotification.isChecked()) {
        	PushManager.enablePush();
			Log.i("UrbanAirship", String.format("My Application onCreate - App APID: %s", prefs.getPushId()));
			// Stores the push id as the GCM registration id preference, and the branch below
			// clears it with null.
			preferenceManager.UpdatePreference(
					SCBContainer.getInstance().getString(R.string.sp_SCBGCMRegistrationId), prefs.getPushId());
    
        } else if (preferenceManager.isGCMEnabled() && !accountUsePushNotification.isChecked()) {
        	PushManager.disablePush();
        	preferenceManager.UpdatePreference(
					SCBContainer.getInstance().getString(R.string.sp_SCBGCMRegistrationId), null);
        }
		
		// IncomingHandler dismisses this dialog as soon as any message reaches the messenger.
		progressDialog = ProgressDialog.show(AccountSettingsActivity.this, "", "Saving Profile", true);
		UserManager.Request.UpdateProfile task = userManager.new Request().new UpdateProfile();
    	// The task reports to the messenger, and an HTTP_OK what value makes the handler reload
    	// the form.
    	task.addSubscriber(messenger);
    	task.execute(shallowUser);
	}
	
	
	/**
	 * On failure nothing is shown and the settings screen stays open.
	 */
	private class DisableAccountCallback  extends AsyncTaskCompleteListenerImpl
	{
		@Override
        public void onProcessResult()
		{
			if(this.taskSucceeded())
			{
				AccountSettingsActivity.this.presentEmailDialog();
				
			}
		}
	}
	
	/**
	 * Holds the activity only through a weak reference, so queued messages do not keep a destroyed
	 * screen alive. Messages that arrive after the activity has been collected are dropped.
	 */
	private static class IncomingHandler extends Handler {
        private WeakReference<AccountSettingsActivity> mParentActivity;
        
        public IncomingHandler(AccountSettingsActivity activity){
        	if(activity != null){
        		 mParentActivity = new WeakReference<AccountSettingsActivity>(activity);
        	}
        }
       
        @Override
        public void handleMessage(Message msg) {
        	if(mParentActivity != null){
        		AccountSettingsActivity theActivity = mParentActivity.get();
        		if(theActivity != null){
        	    	
		        	// Any message dismisses a showing progress dialog before dispatch, whatever
		        	// its what value.
		        	if(theActivity.progressDialog  != null && theActivity.progressDialog.isShowing()) 
		            	theActivity.progressDialog.dismiss();
		        	
		        	switch (msg.what) {
		                case SET_AVATAR_IMAGE:{
		             	  theActivity.setAvatarImage(msg);
		                }
		                break;
		                
		                // profile update completed
		                case HttpURLConnection.HTTP_OK:{
		             	   theActivity.loadActivityUserData();
		             	  
		                }
		                break;
		                default:
		                break;
		            }
		        	super.handleMessage(msg);
        		}
        	}
        }
    }
        
	
    /**
     * Clones the active user again and refills every field from it, which discards unsaved edits,
     * then releases the picked image. It runs after a successful profile update or avatar upload.
     */
    private void loadActivityUserData(){ 	
 	   try {
		CloneActiveUser();
		PopulateFieldsFromClonedUser();

		if(imagePicker != null)
	        imagePicker.flush();

		   } catch (Exception e) {
			e.printStackTrace();
		    
		}
    }  
    
    /**
     * Dismisses the upload dialog whether or not the upload succeeded; only a successful upload
     * reloads the form.
     */
    private class UploadAvatarListener  extends AsyncTaskCompleteListenerImpl
    {

		@Override
		public void onProcessResult() {
			if(progressDialog  != null && progressDialog.isShowing()) 
	        	progressDialog.dismiss();

			if(this.taskSucceeded())
			{
				loadActivityUserData();
			}
			
		}
    	
    }
    
    void doBindService() {

    	// Intent whose action is the interface's class name, made explicit with the service class.
    	Intent feedIntent = new Intent(IRequestService.class.getName()).setClass(this, SCBRequestService.class);
    	
    	// True means only that the bind request was accepted, because requestService is set later
    	// in onServiceConnected. Binding and starting through the application context ties the
    	// service to the app rather than to this activity.
    	isBound  = getApplicationContext().bindService(feedIntent, requestConnection, Context.BIND_AUTO_CREATE);
		getApplicationContext().startService(feedIntent);	
    	
    }
    
    void doUnbindService() {
        

        if(requestService != null)
        {
			try {
				requestService.unregisterCallback(requestServiceCallback);
			} catch (RemoteException e) {
				
			}
        }
        // Unbinds through the application context because the binding was made through it.
        getApplicationContext().unbindService(requestConnection);
        
        
    }
    
    
    /**
     * Registers requestServiceCallback once the binder arrives; a RemoteException during
     * registration is ignored and leaves the callback unregistered.
     */
    private ServiceConnection requestConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
        	requestService  = IRequestService.Stub.asInterface(binder);

        	try {
        		requestService.registerCallback(requestServiceCallback);
				
			} catch (RemoteException e) {
					
			}
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        	requestService = null;
        }
    };
    
    
    /**
     * Both methods are empty, so updates from the service reach this screen but change nothing in
     * it.
     */
    private IRequestServiceCallback requestServiceCallback = new IRequestServiceCallback.Stub() {

		@Override
		public void processUpdate(Bundle updateBundle) throws RemoteException {
			
		}

		@Override
		public void beginUpdate() throws RemoteException {
			
		}
    	
    };
}
