package com.dralalia.scb.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.avatar.ImageDownloader;
import com.dralalia.scb.core.ProfilePopupWindow;
import com.dralalia.scb.user.User;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.user.UserType;
import com.dralalia.scb.utils.Utility;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;

import roboguice.RoboGuice;

/**
 * <br><br>
 * 
 * UserAvatar is the GUI object holding the avatar image and as
 * well as its surrounding "halo"...<br>
 * 
 * Use UserAvatar in place of an avatar image when you can have
 * custom settings come with the avatar image.
 * 
 *  <br><br><br>
 * 
 **/
public class UserAvatar extends LinearLayout
{
	Context mContext;
	@Inject
	ImageDownloader imageDownloader;
	@Inject
	UserManager userManager;
	private LinearLayout mGroupView;
	private LayoutInflater mInflater;
	ImageView avatarImage;
	LinearLayout avatarHalo;
	View mRootView;
    String userId;	
	UserType userType;

	private LoadProfileCallback profileLoaderCallback = new LoadProfileCallback();
	
	
	/**
	 * 
	 * Constructor for the UserAvatar object.
	 * 
	 * @param context
	 * @param attrs
	 */
	public UserAvatar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// Injection is skipped in the layout editor preview, so mContext, imageDownloader and
		// userManager are null there.
		if(!isInEditMode()) {
			mContext = context;
			RoboGuice.getInjector(mContext).injectMembers(this);
		}
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mGroupView = (LinearLayout)mInflater.inflate(R.layout.user_avatar, null);
		addView(mGroupView);
		
		// Bind to UI Layout Elements
        avatarHalo = (LinearLayout)findViewById(R.id.avatarHalo);
        avatarImage = (ImageView)findViewById(R.id.avatarImage);

        // Searches only this view's own subtree.
        mRootView = findViewById(android.R.id.content);
        
        // Clicking the avatar opens the user's profile.
        avatarImage.setOnClickListener(avatarClickHandler);
	}
	
	/**
	 * 
	 * the avatarClickHandler is the OnClick listener for the avatar.  When the
	 * avatar is clicked, we will execute a ProfileRedux request to show the avatar
	 * users profile.
	 * 
	 * @see LoadProfileCallback
	 */
	private OnClickListener avatarClickHandler = new OnClickListener()
	{

		@Override
		public void onClick(View view) {
			// Acts only once a tag is set; setTag copies the tag onto the image. The request uses
			// userId, which is still null if setUserId was never called.
			if (view.getTag() != null) {
				try {
					
					// Any exception while building or running the task is only logged.
					UserManager.Request.ProfileRedux task = (userManager.new Request()).new ProfileRedux(profileLoaderCallback);
					task.execute(userId);	
						
				    
				} catch (Exception e) {
	
					e.printStackTrace();
				}
			}
			
		}		
	};
	

	
	 private class LoadProfileCallback extends AsyncTaskCompleteListenerImpl {
	        @Override
	        public void onProcessResult() {
	            if (taskSucceeded()) {
	                
	                // Unpack the parcel
	                Bundle output = getResult();

	                // Expects a Message stored under the key "parcel".
	                Message profileMessage = (Message) output.getParcelable("parcel");

	                /**
	                 * Only a User result opens the profile popup.
	                 */
	                if (profileMessage != null && profileMessage.obj != null && 
	                		profileMessage.obj.getClass().equals(User.class) )
	                {
	                    ProfilePopupWindow pw = new ProfilePopupWindow(mContext, (User)profileMessage.obj);
	                    if(mGroupView != null) 
	                    {
	                        pw.show(mGroupView);
	                    }
	                    else
	                    {
	                        Toast toast = Toast.makeText(mContext, "No root view", Toast.LENGTH_LONG);
	                        toast.show();
	                    }
	                }
	            }
	        }
	       
	    }
	
	public UserAvatar setUserId(String id)
	{	
		// Setup the URL for the avatar images & Get the Image
        if (id != null) {
        	userId = id;
        	// Uses the static download method, not the injected imageDownloader field.
        	ImageDownloader.download(Utility.getUserAvatarImageURL(userId), avatarImage);
        }
        return UserAvatar.this;
	}
	
	
	
	public UserAvatar setUserType(final UserType type)
	{
		// A null type is ignored, keeping the previous halo.
		if(type != null)
		{
			userType = type;
			avatarHalo.setBackgroundResource(getHaloColorForUserType(type));
		}
		return UserAvatar.this;
	}
	
	public ImageView getAvatarImage() {
		return avatarImage;
	}
	

	@SuppressWarnings("finally")
	private int getHaloColorForUserType(final UserType type)
	{
		// Athlete and Celebrity share one halo, and any other type gets the fan halo. An exception
		// also falls back to fan. The return in finally discards any exception, which is why the
		// warning is suppressed.
		int avatarHaloId = R.drawable.avatar_halo_proceleb;
		try {
			switch(type){
				case Athlete:
				case Celebrity:
					avatarHaloId = R.drawable.avatar_halo_proceleb;
					break;
				case Blogger: avatarHaloId = R.drawable.avatar_halo_blogger;
					break;
				case Media: avatarHaloId = R.drawable.avatar_halo_media;
					break;
				case Admin: avatarHaloId = R.drawable.avatar_halo_admin;
					break;
				default: avatarHaloId = R.drawable.avatar_halo_fan;
					break;
			}
		}
		catch (Exception e) { avatarHaloId = R.drawable.avatar_halo_fan; }
		finally { return avatarHaloId; }	
	}
	
	@Override
	public void setTag(Object tag)
	{
		// The click handler reads the tag from the image, so the tag is set on both the image and
		// this view.
		avatarImage.setTag(tag);
		super.setTag(tag);
	}
	
	
}
