/*
 * Shows one user's profile in a popup centered in the anchor's window: avatar, name, level,
 * points, an optional email, follow and block buttons, and a two-page pager that lists who the
 * user follows and who follows them. The constructor injects members, setRootViewId inflates and
 * wires the views, Initialize attaches the pager, and PopulateTheScreen fills the fields and
 * builds the two list adapters that the pager's pages later bind to. Follow, unfollow and block
 * requests report to FollowListener, which refreshes the buttons. A PROFILE_SWITCH message to
 * profileMessenger requests another user's profile, and a PROFILE_LOADED message replaces mUser
 * and fills the window again.
 */
package com.dralalia.scb.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.SCBContainer;
import com.dralalia.scb.adapters.ProfileShortUserArrayAdapter;
import com.dralalia.scb.avatar.ImageDownloader;
import com.dralalia.scb.user.User;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.user.UserType;
import com.dralalia.scb.utils.Utility;
import com.dralalia.scb.viewpagerindicator.TitlePageIndicator;
import com.dralalia.scb.viewpagerindicator.TitleProvider;
import com.dralalia.scb.widgets.PopupWindows;
import com.dralalia.scb.widgets.UserLevelTextView;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class ProfilePopupWindow extends PopupWindows 
{
	@Inject ImageDownloader imageDownloader;
	@Inject UserManager userManager;
	
	private Context mContext = null;
	private User mUser = null;
	
	
	/**
	 * Page count returned by ProfilePagerAdapter: page 0 lists who the user follows, page 1 lists
	 * the user's followers.
	 */
	private final int NUM_VIEWS = 2;
	
	private LayoutInflater inflater = null;
	private TextView profileUsername = null;
	private TextView profileEmail = null;
	private UserLevelTextView profileLevel = null;
	private TextView profilePoints = null;
	private ImageView profileAvatar = null;
	private Button blockUser = null;
	private Button followUser = null;
	private ViewPager profilePager = null;
	private ProfilePagerAdapter pagerAdapter = null;
	TitlePageIndicator mTitleIndicator = null;
	
	
	private ListView listFollowing = null;
	private ProfileShortUserArrayAdapter followingAdapter = null;
	
	private ListView listFollowers = null;
	private ProfileShortUserArrayAdapter followerAdapter = null;
	
    //Messenger that receives the profile messages for this window
    final Messenger profileMessenger = new Messenger(new IncomingHandler());
    private FollowListener followListener = new FollowListener();
    
	public ProfilePopupWindow(final Context context, User user) {
		
		super(context);
		
        // Injection must happen before setRootViewId, which reads userManager to decide whether
        // the buttons are shown.
        RoboInjector injector = RoboGuice.getInjector( context );
        injector.injectMembersWithoutViews( this );
        
		mContext = context;
		mUser = user;
		inflater = LayoutInflater.from(context);
		// mUser is assigned above because setRootViewId reads its id, and PopulateTheScreen needs
		// the views that setRootViewId finds.
		this.setRootViewId(R.layout.profile_popup);
		Initialize();
		PopulateTheScreen();
	}
	
	public void setRootViewId(int id) 
	{			
		mRootView = inflater.inflate(id, null);
		
		
		// First sizes the root to the display minus 64 pixels each way; the params set again
		// before setContentView replace this size.
		int width = mWindowManager.getDefaultDisplay().getWidth() - 64;
		int height = mWindowManager.getDefaultDisplay().getHeight() - 64;
		

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

		profileAvatar = (ImageView) mRootView.findViewById(R.id.profile_avatar);
		profileUsername = (TextView) mRootView.findViewById(R.id.profile_username);
		profileLevel = (UserLevelTextView) mRootView.findViewById(R.id.profile_userLevel);
		profilePoints = (TextView) mRootView.findViewById(R.id.profile_userPoints);
		profileEmail = (TextView) mRootView.findViewById(R.id.profile_email);
		
		// Opens a send chooser addressed to whatever text the email field shows. The field is
		// shown only when the user allows it. The context may be the Application (rows inflated
		// with it), so the chooser starts in a new task.
		profileEmail.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
			    // Handle e-mail click and auto populate e-mail fields...

				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			         emailIntent.setType("message/rfc822");
			         emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL , new String[]{profileEmail.getText().toString()});
		             mContext.startActivity(Intent.createChooser(emailIntent, "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		
		profilePager = (ViewPager) mRootView.findViewById(R.id.profile_viewpager);
		
		blockUser = (Button) mRootView.findViewById(R.id.profile_blockuser);
		// Block and follow are hidden when the profile belongs to the active user.
		blockUser.setVisibility(mUser.getUserId().equals(userManager.getActiveUserId()) ? View.GONE : View.VISIBLE);
		blockUser.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				// The self-check is repeated at click time, so a click never sends a block of the
				// active user's own id.
				if(!mUser.getUserId().equals(userManager.getActiveUserId()))
				{
					// Request is an inner class of the userManager instance, and Block is an inner
					// class of that Request; execute takes the active user's id, then the target
					// id.
					UserManager.Request.Block blockRequest = userManager.new Request().new Block(followListener);
					blockRequest.execute(userManager.getActiveUserId(), mUser.getUserId());
				}
			}
		});
		
		followUser = (Button) mRootView.findViewById(R.id.profile_followunfollow_user);
		followUser.setVisibility(mUser.getUserId().equals(userManager.getActiveUserId()) ? View.GONE : View.VISIBLE);
		followUser.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				// Chooses unfollow or follow from the active user's current state, the same test
				// that picks the button image.
				if(userManager.getActiveUser().isFollowing(mUser.getUserId()))
				{
					UserManager.Request.Unfollow unfollowRequest = userManager.new Request().new Unfollow(followListener);
					unfollowRequest.execute(userManager.getActiveUserId(), mUser.getUserId());
				}
				else
				{
					UserManager.Request.Follow followRequest = userManager.new Request().new Follow(followListener);
					followRequest.execute(userManager.getActiveUserId(), mUser.getUserId());
				}
			}
		});
		
		mTitleIndicator = (TitlePageIndicator)mRootView.findViewById(R.id.titles);
		
		// WRAP_CONTENT replaces the display-based size set above, so the popup takes the size of
		// its content.
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mRootView);		
	}
	
	private void Initialize()
	{
		initViewPager();
		// Bound after the adapter is set, so the indicator can take its page titles from
		// ProfilePagerAdapter.getTitle.
		mTitleIndicator.setViewPager(profilePager);
	}
    
    private void initViewPager() {
        
        pagerAdapter = new ProfilePagerAdapter();
        profilePager.setAdapter(pagerAdapter);
        profilePager.setCurrentItem(0);
    }
    
    private void initListAdapters()
    {
    	// Both adapters are built from the current mUser's lists and get profileMessenger;
    	// PopulateTheScreen builds them again each time it runs.
    	followingAdapter = new ProfileShortUserArrayAdapter(mContext, R.layout.profile_userfollowrow, mUser.getUsersIAmFollowing(), profileMessenger, userManager, null);
    	followerAdapter = new ProfileShortUserArrayAdapter(mContext, R.layout.profile_userfollowrow, mUser.getUsersFollowingMe(), profileMessenger, userManager, null);
    }
	
	
	
	public void show (View anchor) 
	{
		preShow();

		// Centered in the anchor's window with zero offsets; preShow from the base class runs
		// first.
		mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
	
	private void PopulateTheScreen()
	{
		ImageDownloader.download(mUser.getAvatarImageURL(), profileAvatar);
		profileUsername.setText(mUser.getScreenName());
		if(userManager.getActiveUser().isFollowing(mUser.getUserId()))
			followUser.setBackgroundResource(R.drawable.scb_menu_unfollow_user);
		else
			followUser.setBackgroundResource(R.drawable.scb_menu_follow_user);
			
		// The email row appears only when the user allows it; otherwise GONE also removes its
		// click target.
		if (mUser.getDisplayEmailInProfile())
		{
			profileEmail.setVisibility(View.VISIBLE);
			profileEmail.setText(mUser.getEmailAddress());
		}
		else
			profileEmail.setVisibility(View.GONE);
		
		profileLevel.setUserLevelText(mUser.getUserType(), mUser.getLevel());
		
		// Points appear only for Standard users, with singular wording at exactly one: 1 gives "1
		// point", while 0 and 5 give "0 points" and "5 points".
		if(mUser.getUserType().equals(UserType.Standard))
		{
			profilePoints.setVisibility(View.VISIBLE);
			profilePoints.setText(String.format("%s %s",String.valueOf(mUser.getPoints()), mUser.getPoints() == 1 ? "point" : "points"));}
		else
			profilePoints.setVisibility(View.GONE);

		// The new adapters are not attached to any list here; the pages, or the PROFILE_LOADED
		// handler, attach them through initList.
		initListAdapters();
	}
	
	/**
	 * Repeats the visibility rule from setRootViewId and the image choice from PopulateTheScreen,
	 * so the buttons match the current mUser and follow state.
	 */
	private void updateButtonVisibility()
	{
		followUser.setVisibility(mUser.getUserId().equals(userManager.getActiveUserId()) ? View.GONE : View.VISIBLE);
		blockUser.setVisibility(mUser.getUserId().equals(userManager.getActiveUserId()) ? View.GONE : View.VISIBLE);
		if(userManager.getActiveUser().isFollowing(mUser.getUserId()))
			followUser.setBackgroundResource(R.drawable.scb_menu_unfollow_user);
		else
			followUser.setBackgroundResource(R.drawable.scb_menu_follow_user);
	}
	
	@Deprecated
	private void redrawView()
	{
		mRootView.invalidate();
	}

	/**
	 * The ListView is looked up only on the first call; later calls reuse the reference kept in
	 * listFollowing.
	 */
	public void loadPage1(View layout)
	{
		if(listFollowing == null)
			listFollowing = (ListView) layout.findViewById(android.R.id.list);
		
		initList(listFollowing ,followingAdapter);
	}
	
	public void loadPage2(View layout) 
	{ 
		if(listFollowers == null)
			listFollowers = (ListView) layout.findViewById(android.R.id.list);
		
		initList(listFollowers ,followerAdapter);
	}
	
	/**
	 * Does nothing when the page has no list yet or its adapter has not been built, so it can be
	 * called before either exists.
	 */
	private void initList(ListView listView, ProfileShortUserArrayAdapter adapter)
	{
		if(listView != null)
		{
			if(adapter != null)
			{
				listView.setFastScrollEnabled(true);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Shared by the follow, unfollow and block requests.
	 */
	private class FollowListener extends AsyncTaskCompleteListenerImpl
	{
        @Override
        public void onProcessResult() {
			
			updateButtonVisibility();
			// A block took that user's posts out of the feeds: the feed screen shows the change.
			if (SCBContainer.getGlobalMessenger() != null)
				try { SCBContainer.getGlobalMessenger().send(Message.obtain(null, Utility.Data.NEW_POST, new Bundle())); }
				catch (Exception e) { e.printStackTrace(); }
		}
	}
	
    private class IncomingHandler extends Handler  
    {
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
            case Utility.Data.PROFILE_LOADED:
            	// A loaded user profile to display
            	if(msg.obj != null)
            	{
            		// The exact-class test rejects subclasses of User as well as other payloads.
            		if(msg.obj.getClass() == User.class)
            		{
            			mUser = (User) msg.obj;
            			PopulateTheScreen();
            			// Follow and block were shown or hidden for the previous user.
            			updateButtonVisibility();
            			// Rebinds the rebuilt adapters to lists that already exist; lists that do
            			// not exist yet get them when their pages are instantiated.
            			initList(listFollowing, followingAdapter);
            			initList(listFollowers, followerAdapter);
            		}
            	}
                break;
                
            case Utility.Data.PROFILE_SWITCH:
            	// Request to load another user's profile
            	if(msg.obj != null)
            	{
            		// The payload must be a Bundle that carries the id to view under
            		// "UserIdToView".
            		Bundle userBundle = (Bundle) msg.obj;
            		String userIdToView = userBundle.getString("UserIdToView");
            		UserManager.Request.Profile getProfileRequest = userManager.new Request().new Profile();
            		getProfileRequest.addSubscriber(profileMessenger);
            		getProfileRequest.execute(userIdToView);
            	}
            	break;
                
            default:
                super.handleMessage(msg);
            }
            // Runs for every message after the switch, including those already passed to it in the
            // default case.
            super.handleMessage(msg);
        }
    }
	
	private class ProfilePagerAdapter extends PagerAdapter implements TitleProvider
	{

		public int getCount() {
			return NUM_VIEWS;
		}
		
		@Deprecated
	    public Object instantiateItem(View collection, int position) 
	    {  
	    	View layout = null;
	    	
	    	LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        switch (position)   
	        {  
	        case 0:  
	        	layout = mInflater.inflate(R.layout.profileuserlist, null);
	        	loadPage1(layout);  
	        	break;
	        case 1:
	        	layout = mInflater.inflate(R.layout.profileuserlist, null);
	        	loadPage2(layout);
	        	break; 
	        }  
	           
	        ((ViewPager) collection).addView(layout,0);  
	           
	        return layout;  
	    }  
		
		@Deprecated
	    public void destroyItem(View collection, int position, Object view)
		{  
	        ((ViewPager) collection).removeView((View) view);  
	    }  
	  
		
		/**
		 * Compares by identity, because instantiateItem returns the page view itself as its key.
		 */
		public boolean isViewFromObject(View view, Object object) {  
	       return view == ((View)object);  
	    }  
	  
	    @Deprecated
		public void finishUpdate(View container) {}  
	  
	    public void restoreState(Parcelable state, ClassLoader loader) {}  
	  
	    /**
	     * Nothing is saved, so pages are built again from the adapters after a restore.
	     */
	    public Parcelable saveState() {return null;}  
	  
	    @Deprecated
		public void startUpdate(View container) {}
		
		/**
		 * Counts come from the current mUser, so following 3 users gives "Following (3)"; any
		 * position other than 0 or 1 yields null.
		 */
		public String getTitle(int position) {
			
			String title = null;
			switch(position)
			{
				case 0:
					title = String.format("Following (%s)", mUser.getUsersIAmFollowing().size());
					break;
				case 1:
					title = String.format("Followers (%s)", mUser.getUsersFollowingMe().size());
					break;
					
			}
			return title;
		}
		
	}


}
