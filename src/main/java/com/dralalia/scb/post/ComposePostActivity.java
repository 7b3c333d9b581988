/*
 * A screen for writing a new post or a reply, with an optional attached image. onCreate fills the
 * reply and feed ids from a "bundle" extra, or fills the text or image from a shared ACTION_SEND
 * intent. Picked images and upload results both come back as messages to one Messenger, which
 * IncomingHandler handles. On the compose action, an attached image is uploaded first; once the
 * upload returns an id, the handler builds a PendingPost from the fields, sends it, and closes the
 * activity. Without an attached image, the text is posted directly.
 */
package com.dralalia.scb.post;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.crittercism.app.Crittercism;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.utils.Utility.Data;
import com.dralalia.scb.widgets.SmartImageView;
import com.ralmenix.android.imagepicker.ImagePicker;
import com.ralmenix.android.imagepicker.ImagePickerResult;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;
import com.ralmenix.android.utils.Utility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import roboguice.inject.InjectView;

public class ComposePostActivity extends RoboSherlockActivity {
	/**
	 * Used both as the request code passed to selectImage and as the message code the handler
	 * treats as a picked image.
	 */
	private static final int SET_POST_IMAGE = 3;
	private ProgressDialog mProgressDialog;
	@InjectView(R.id.post_textbody) MultiAutoCompleteTextView textBody;
	@InjectView(R.id.image_content) SmartImageView imageContent;
	@InjectView(R.id.image_attachment_view) LinearLayout imageAttachmentView;
	@InjectView(R.id.view_image_button) Button viewImageButton;
	@InjectView(R.id.replace_image_button) Button replaceImageButton;
	@InjectView(R.id.remove_image_button) Button removeImageButton;
	ImagePicker imagePicker;
	ImagePickerResult mImagePickerResult;
	/**
	 * A single Messenger that both the image picker and ImageUploadListener send to; its handler
	 * runs IncomingHandler on this activity.
	 */
	private Messenger mAttachmentEditorHandler;
	@Inject UserManager userManager;
	@Inject PostManager postManager;
	
	private String inReplyToPostId = null;
	private String inReplyToPostedById = null;
	private String inReplyToRootPostId = null;
	private String feedId = null;
	private Uri attachedImageUri = null;
	private String attachedImageId = null;
	
	private ImageUploadListener uploadImageMessenger = new ImageUploadListener();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {		
		
        super.onCreate(savedInstanceState);
      
        // Created before anything can launch the picker, since launchImagePicker passes this
        // messenger to prepare.
        mAttachmentEditorHandler = new Messenger(new IncomingHandler(this));        
        
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
      
        setContentView(R.layout.post_compose);
        
        initActionBar();
        
        // A shared intent skips the reply bundle, so a shared post leaves every reply id and
        // feedId null.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            handleSendIntent();
        } else {
        	Bundle myBundle = this.getIntent().getBundleExtra("bundle");
        	if (myBundle != null)
        	{
        		this.inReplyToPostId = myBundle.getString("InReplyToPostId");	
        		this.inReplyToPostedById = myBundle.getString("InReplyToPostedById");
        		this.inReplyToRootPostId = myBundle.getString("InReplyToRootPostId");
        		this.feedId = myBundle.getString("FeedId");
        	}	
        }
        
        viewImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a picker result sets mImagePickerResult. An image added from a share intent
				// or a plain Uri message therefore shows the toast instead.
				if (mImagePickerResult != null)
				{
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(mImagePickerResult.getUri(), "image/png");
					startActivityForResult(intent, Data.VIEW_IMAGE);
				}
				else
					Toast.makeText(ComposePostActivity.this, "No image selected", Toast.LENGTH_SHORT).show();
			}
        });
        
        replaceImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				launchImagePicker();
			}
        });

        removeImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hiding the attachment view is what makes compose take the text-only path.
				// attachedImageUri stays set but is not read on that path.
				imageAttachmentView.setVisibility(View.GONE);
				if (imagePicker != null) 
				{
					imagePicker.flush();
					imagePicker = null;
				}
				if (mImagePickerResult != null)
					mImagePickerResult = null;
				imageContent.setImageBitmap(null);
				attachedImageId = null;
			}
        });
        
	}
	
	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Compose"); 
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_compose, menu);
		inflater.inflate(R.menu.add_image, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		
		if (item.getItemId() == android.R.id.home) {
			// app icon in action bar clicked; go home
			NavUtils.navigateUpFromSameTask(this);
			returnVal = true;
		} else {
			if (item.getItemId() == R.id.compose) {
				// The attachment view's visibility decides the path. If it is visible, the post
				// goes out later from the upload handler. If there is no image and the text is
				// empty after trimming, nothing is sent.
				if (imageAttachmentView.getVisibility() == View.VISIBLE)
					uploadImage();
				else if (textBody.getText().toString().trim().length() > 0)
					postNewPost();
			} else if (item.getItemId() == R.id.add_image) {
				launchImagePicker();
			}
			returnVal = super.onOptionsItemSelected(item);
		}
		
		return returnVal;
	}

	private void launchImagePicker()
	{
		// The picker is reused if it exists, but it is prepared again each time with the messenger
		// and the target image view.
		if (imagePicker == null)
			imagePicker = new ImagePicker();
        imagePicker.prepare(this, mAttachmentEditorHandler, imageContent);
        imagePicker.selectImage(SET_POST_IMAGE);
	}
	
	/**
	 * Only successful uploads carry their result. On failure the message carries none, so it only
	 * closes the progress dialog and no post is made.
	 */
	public class ImageUploadListener extends AsyncTaskCompleteListenerImpl {
		@Override
		public void onProcessResult()
		{
			try {
				// A successful task sends its result. Whatever the outcome, the message reaches
				// the handler, which closes the progress dialog.
				mAttachmentEditorHandler.send(Message.obtain(null, Data.UPLOAD_IMAGE, taskSucceeded() ? getResult() : null));
			} catch (RemoteException e) {
				Crittercism.logHandledException(e);
			}
		}	
	}
	
	private void uploadImage()
	{
		// The handler cancels this dialog when the next message arrives, whatever kind of message
		// it is.
		mProgressDialog = ProgressDialog.show(ComposePostActivity.this, "", "Uploading Image", true);
		PostManager.Posts.UploadImage task = postManager.getWebRequestPostUploadImage(this, uploadImageMessenger);
    	task.execute(attachedImageUri);
	}
	
	public void flushImage()
	{
		if (imagePicker != null)
			imagePicker.flush();
	}
	
	private void postNewPost() {
		PostManager.Posts.NewPost task = postManager.getNewPost();
        // The activity closes right after starting the task, without waiting for the post to
        // finish.
        task.execute(createNewPost());
        finish();
	}

	/**
	 * Handle external Intents (i.e. from Gallery Intent)
	 */
	private boolean handleSendIntent() {
		boolean isHandled = false;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
	    if (extras != null) {
	        String action = intent.getAction();
	        if (Intent.ACTION_SEND.equals(action))
	        {  
	            // A stream extra takes precedence over text, so a share that carries both attaches
	            // only the image.
	            if (extras.containsKey(Intent.EXTRA_STREAM))
	            {
	            	Uri uri = (Uri)extras.getParcelable(Intent.EXTRA_STREAM);
	            	addImage(uri, false);
	            	isHandled = true;
	            }
	        	else if (extras.containsKey(Intent.EXTRA_TEXT))
	        	{
	        		// Extract the shareable text.
	        		textBody.setText(extras.getString(Intent.EXTRA_TEXT));
	        		isHandled = true;
	        	}
	        }
	    }
	    return isHandled;
	}
	
	private void addImage(Uri uri, boolean shouldPreventDefaultSort)
	{
		// The Uri and the visible attachment view are set before decoding. If decoding fails
		// (missing file, IO error or out of memory), the view stays visible with no bitmap, and
		// compose still tries to upload this Uri.
		attachedImageUri = uri;
		imageAttachmentView.setVisibility(View.VISIBLE);
		try {
    		Bitmap bitmap = MediaStore.Images.Media.getBitmap(
    				this.getContentResolver(), uri);
    		
    		ImagePickerResult imagePickerResult = scaleBitmap(bitmap, uri);
    		
	        imageContent.setImageBitmap(imagePickerResult.getImage());
    	}
    	catch (FileNotFoundException e)
    	{
    		Crittercism.logHandledException(e);
    	}
    	catch (IOException e)
    	{
    		Crittercism.logHandledException(e);
    	}
    	catch (OutOfMemoryError e)
    	{
    		Crittercism.logHandledException(e);
    	}
	}
	
	private ImagePickerResult scaleBitmap(Bitmap tempImage, Uri uri) 
	{
	    if (tempImage != null)
	    	Utility.MediaUtils.createScaledBitmapFromLargeBitmap(tempImage);
	
	    // Wraps the scaled bitmap with its source Uri. The result is used only for its image.
	    return new ImagePickerResult(Utility.MediaUtils.createScaledBitmapFromLargeBitmap(tempImage), uri);
	}
	
	private static class IncomingHandler extends Handler {
		/**
		 * A weak reference, so pending messages do not keep a finished activity in memory.
		 * Messages that arrive after the activity has been collected are ignored.
		 */
		WeakReference<ComposePostActivity> mParentActivity;
		
		public IncomingHandler(ComposePostActivity activity)
		{
			super();
			if (activity != null)
				mParentActivity = new WeakReference<ComposePostActivity>(activity);
		}
		
		@Override
        public void handleMessage(Message msg) {
			Bundle result;
			
			if (mParentActivity != null)
			{
				ComposePostActivity theActivity = mParentActivity.get();
				if (theActivity != null)
				{
					// Any incoming message ends a running upload dialog, including a picker
					// message.
					if (theActivity.mProgressDialog != null && theActivity.mProgressDialog.isShowing())
		            	theActivity.mProgressDialog.cancel();
			        switch (msg.what) 
			        {
			            case SET_POST_IMAGE: // image picked
			    			try
			    			{
			    				if (msg.obj != null)
			    				{
				    				// Checks run from the most exact type outward. An exact Uri
				    				// class comes first, then any Uri subclass. An
				    				// ImagePickerResult is the only case that also stores
				    				// mImagePickerResult for the view button.
				    				if (msg.obj.getClass().equals(Uri.class) || msg.obj.getClass().equals(ContentUris.class))
			    					{
		    							theActivity.attachedImageUri = (Uri)msg.obj;
		    							theActivity.imageContent.setImageURI((Uri)msg.obj);
		    							theActivity.imageAttachmentView.setVisibility(View.VISIBLE);
		    							
			    					}
				    				else if (msg.obj instanceof Uri)
			    					{
				    					theActivity.attachedImageUri = (Uri)msg.obj;
		    							theActivity.imageContent.setImageURI((Uri)msg.obj);
		    							theActivity.imageAttachmentView.setVisibility(View.VISIBLE);
			    					} 
				    				else if (msg.obj.getClass().equals(ImagePickerResult.class))
			    					{
				    					theActivity.imageAttachmentView.setVisibility(View.VISIBLE);
		    							theActivity.mImagePickerResult = ((ImagePickerResult)msg.obj);
		    							theActivity.attachedImageUri = theActivity.mImagePickerResult.getUri();
		    							theActivity.imageContent.setImageURI(theActivity.attachedImageUri);
			    					}	    						
			    				}
			    				else
			    				{
			    					// A null result from the picker means decoding failed, so the
			    					// attachment is hidden and compose falls back to text-only.
			    					theActivity.imageAttachmentView.setVisibility(View.GONE);
			    		        	Toast imageToast = Toast.makeText(theActivity, "Problem decoding image", Toast.LENGTH_LONG);
			    		        	imageToast.show();
			    				}	
						    } catch (ClassCastException e) {
						    	e.printStackTrace();
							}
			              break;
			            case Data.UPLOAD_IMAGE: // attach uploaded image
			    			// A failed upload arrives with a null obj and falls through, leaving
			    			// the post unsent and the activity open.
			    			if (msg.obj != null && msg.obj.getClass().equals(Bundle.class))
					    	{
					    		result = (Bundle) msg.obj;					    		
					    		Log.i("ImageUpload", "Bundle has body");
					    		if (result.containsKey("body"))
					    		{        		
					        		// Hook this up to post the image/files content
					        		theActivity.attachedImageId = result.getString("body");
					        		Log.i("ImageUploadBody", theActivity.attachedImageId);
					        		// The upload path posts only when the result Bundle has a
					        		// "body" id.
					        		theActivity.postNewPost();
					    		}
					    		else
					    		{
					    			Log.i("ImageUpload", "Bundle has no body");
					    			theActivity.attachedImageId = null;
					    		}
				        	}
			             break;
			        default:
			        	// Any message code other than the two above just clears the picker's
			        	// state.
			        	if (theActivity.imagePicker != null)
		        			theActivity.imagePicker.flush();
			            break;
			        }
				}
			}
			// Runs for every message, including ones ignored because the activity is gone.
			super.handleMessage(msg);
		}
	}
	
	private PendingPost createNewPost() {
		PendingPost newPost = new PendingPost();
		newPost.setPostedById(userManager.getActiveUserId());
		if (textBody.getText() != null)
			newPost.setText(textBody.getText().toString());
		newPost.setInReplyToPostId(inReplyToPostId);
		newPost.setInReplyToPostedById(inReplyToPostedById);
		newPost.setInReplyToRootPostId(inReplyToRootPostId);
		newPost.setFeedId(feedId);
		// An empty id is treated like no image, so the post goes out without an attachment.
		if (attachedImageId != null && attachedImageId.length() > 0)
			newPost.setAttachedImageId(attachedImageId);
		return newPost;
	}
	
	/* ACTIVITY RESULT */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
    	super.onActivityResult(requestCode, resultCode, returnedIntent);
    	// Forwards the result so the picker can finish a selectImage request and post its result
    	// to the handler. If the picker was removed, the result is dropped.
    	if (imagePicker != null)
    		imagePicker.onActivityResult(requestCode, resultCode, returnedIntent);    	
	}
}
