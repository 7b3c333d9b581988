/*
 * Shows one user's profile (avatar, level, points and following/followers/blocking counts) with a
 * list of users for the chosen category, and can also list friend-search results. Refresh picks
 * the profile: the viewer's own is shown at once, an already-current profile is redrawn, and any
 * other id is fetched by a UserManager request whose reply reaches profileMessenger as
 * PROFILE_LOADED. IncomingHandler handles every message sent to profileMessenger; for search
 * results it parses JSON and feeds friendHandler a clear, add and show sequence that fills
 * foundFriends. The three toggles act as a radio group, with currentUserAction recording the
 * chosen category. The userManager's current profile user is shared state read throughout.
 */
package com.dralalia.scb.more;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.SCBContainer;
import com.dralalia.scb.adapters.FriendsShortUserArrayAdapter;
import com.dralalia.scb.adapters.ProfileShortUserArrayAdapter;
import com.dralalia.scb.avatar.ImageDownloader;
import com.dralalia.scb.core.ProfilePopupWindow;
import com.dralalia.scb.enums.UserActionType;
import com.dralalia.scb.user.ShortUser;
import com.dralalia.scb.user.User;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.user.UserType;
import com.dralalia.scb.utils.Utility;
import com.dralalia.scb.widgets.UserLevelTextView;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class ProfileActivity extends RoboSherlockListActivity {
	
	@InjectView(R.id.profile_avatar)
	ImageView profileAvatar;
	
	@InjectView(R.id.profile_header)
	LinearLayout profileHeader;
	
	@InjectView(R.id.profile_userLevel)
	UserLevelTextView profileUserLevel;
	
	@InjectView(R.id.profile_userPoints)
	TextView profileUserPoints;
	
	@InjectView(R.id.profile_followingButton)
	ToggleButton buttonFollowing;
	
	@InjectView(R.id.profile_followersButton)
	ToggleButton buttonFollowers;
	
	@InjectView(R.id.profile_blockingButton)
	ToggleButton buttonBlocking;
	
	@InjectView(R.id.profile_userActionText)
	TextView profileUserAction;
	
	@Inject
	UserManager userManager;
	
	@Inject
	ImageDownloader imageDownloader;
	
	private ProfileShortUserArrayAdapter profileUserAdapter;
	
	/**
	 * Registered with SCBContainer in InitializeFields and subscribed to each Request task, so
	 * profile switches, loaded profiles, title updates and search results all arrive on
	 * IncomingHandler.
	 */
	final Messenger profileMessenger = new Messenger(new IncomingHandler());
	
	/**
	 * The category whose list is shown; IncomingHandler rebuilds the list from it after every
	 * message it handles.
	 */
	private UserActionType currentUserAction;
	
	private ProgressDialog searchDialog = null;
	private ArrayList<ShortUser> foundFriends = new ArrayList<ShortUser>();
	private FriendsShortUserArrayAdapter friendsUserAdapter;
	
	/**
	 * Codes: 0 empties foundFriends, 1 appends msg.obj if it is a ShortUser (anything else is
	 * ignored), 2 shows foundFriends. Because all three go through this one handler's queue, a
	 * batch sent in order 0, 1..., 2 is cleared, filled and then shown.
	 */
	private Handler friendHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {            
                case 0: 
                	clearFriends();
                    break;                  
                case 1: 
                    if (msg.obj instanceof ShortUser) {
                        addFoundFriend((ShortUser) msg.obj);
                    }
                    break;
            	case 2: 
            		UpdateFoundFriends();
                    break;
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_layout);
		
		InitializeFields();
		// find_friends' onSearchRequested brings the query back as an ACTION_SEARCH intent (manifest).
		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			// Dismissed by IncomingHandler when FIND_SOCIALFRIENDS arrives; if no reply comes, the
			// dialog stays up.
			searchDialog = ProgressDialog.show(this, "", "Searching...");
			UserManager.Request.FindUsersByScreenNameContains find = userManager.new Request().new FindUsersByScreenNameContains();
			find.addSubscriber(profileMessenger);
			find.execute(getIntent().getStringExtra(SearchManager.QUERY));
		}
	}
	
	/** A tapped row (a profile name) switches the screen to that user's profile. */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Refresh(((ShortUser) l.getItemAtPosition(position)).getUserId());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		initActionBar();
		
		// Back on a screen that already shows a profile (profileUserAdapter is set), that profile stays.
		Refresh(profileUserAdapter == null ? null : userManager.getCurrentProfileUserId());
		
	}
	
	private void InitializeFields() {	
		// This must happen before anything sends through SCBContainer.getProfileMessenger(), as
		// PopulateTheScreen does.
		SCBContainer.setProfileMessenger(profileMessenger);
		
		buttonFollowing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A ToggleButton flips its own state on click, so clicking the already-active
				// toggle would uncheck it; the else branch re-checks it, keeping one toggle
				// checked.
				if (currentUserAction != UserActionType.Following) {
					buttonFollowers.setChecked(false);
					buttonBlocking.setChecked(false);
					SwitchProfileView(UserActionType.Following);
				} else {
					buttonFollowing.setChecked(true);
				}
			}
		});
		
		buttonFollowers.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentUserAction != UserActionType.Followers) {
					buttonFollowing.setChecked(false);
					buttonBlocking.setChecked(false);
					SwitchProfileView(UserActionType.Followers);
				} else {
					buttonFollowers.setChecked(true);
				}
			}
		});
		
		buttonBlocking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentUserAction != UserActionType.Blocking) {
					buttonFollowers.setChecked(false);
					buttonFollowing.setChecked(false);
					SwitchProfileView(UserActionType.Blocking);
				} else {
					buttonBlocking.setChecked(true);
				}
			}
		});
		
		// Blocking is visible and clickable only on the viewer's own profile; with no current
		// profile it is hidden.
		if (userManager.getCurrentProfileUser() == null) {
			buttonBlocking.setClickable(false);
			buttonBlocking.setVisibility(View.INVISIBLE);
		} else {
			buttonBlocking.setClickable(userManager.getActiveUser().equals(userManager.getCurrentProfileUser()));
			buttonBlocking.setVisibility(userManager.getActiveUser().equals(userManager.getCurrentProfileUser()) ? View.VISIBLE : View.INVISIBLE);			
		}
		// Setting Following first makes the performClick below take the re-check branch, so no
		// list is built here, before any profile has been chosen.
		currentUserAction = UserActionType.Following;
		buttonFollowing.performClick();
	}
	
	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Profile");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The find_friends item leads to onSearchRequested, whose query comes back to onCreate as
		// an ACTION_SEARCH intent.
		getSupportMenuInflater().inflate(R.menu.find_friends, menu);
				
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;		
		
		if (item.getItemId() == android.R.id.home) {  
			NavUtils.navigateUpFromSameTask(this);
			result = true;
		} else {
			if (item.getItemId() == R.id.find_friends) {
				onSearchRequested();
			}
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
    /**
     * Throws IllegalArgumentException when no user is active; a null or empty id means the active
     * user. Example with active user "A" and current profile "B": Refresh("A") makes A current and
     * populates now, Refresh("B") repopulates without fetching, and Refresh("C") starts a Profile
     * request, so the screen changes only when PROFILE_LOADED arrives.
     */
    public void Refresh(String selectedUserId) {

    	if (userManager.getActiveUser() == null) {
        	throw new IllegalArgumentException("Steel City Buzz experiences an issue viewing this profile.  Please contact support.");
    	}
    	
    	if (selectedUserId == null || selectedUserId.length() == 0) {
    		selectedUserId = userManager.getActiveUserId();
    	}
    	
    	if (!userManager.getActiveUserId().equals(selectedUserId)) {
    		if (!userManager.getCurrentProfileUserId().equals(selectedUserId)) {
    			UserManager.Request.Profile taskProfile = userManager.new Request().new Profile();
	    		taskProfile.addSubscriber(profileMessenger);
	    		taskProfile.execute(selectedUserId);
    		} else {
    			PopulateTheScreen(true);
    		}
    	} else {
    		userManager.setCurrentProfileUser(userManager.getActiveUser());
    		PopulateTheScreen(true);
    	}
    }
    
    /**
     * Fills the header from the current profile user. With shouldClickFollowing true,
     * currentUserAction is already Following when buttonFollowing is clicked, so the click only
     * re-checks it; with false, SwitchProfileView rebuilds the list directly.
     */
    private void PopulateTheScreen(boolean shouldClickFollowing) {
    	ImageDownloader.download(userManager.getCurrentProfileUser().getAvatarImageURL(), profileAvatar);
    	
    	// The title changes only when the handler processes UPDATE_PROFILE_NAME, after this method
    	// returns. A RemoteException is only logged.
    	try {
    		// ask the handler to update the action bar title with the profile name
    		SCBContainer.getProfileMessenger().send(Message.obtain(null, Utility.Data.UPDATE_PROFILE_NAME));
    	} catch (RemoteException e) {
    		e.printStackTrace();
    	}
    	
    	// Recomputed on every populate because the current profile may have changed since
    	// InitializeFields.
    	buttonBlocking.setClickable(userManager.getActiveUser().equals(userManager.getCurrentProfileUser()));
    	buttonBlocking.setEnabled(userManager.getActiveUser().equals(userManager.getCurrentProfileUser()));    	
    	// Hidden at creation when another user's profile was current; the viewer's own profile shows it.
    	if (userManager.getActiveUser().equals(userManager.getCurrentProfileUser())) {
    		buttonBlocking.setVisibility(View.VISIBLE);
    	}
		// Each label puts the count in large bold over the category name, and on and off texts are
		// identical so checking does not change the label. Example: 3 blocked users shows "3"
		// above "Blocking".
		buttonBlocking.setTextOn(Html.fromHtml("<b><font style=\"font-size:28px;\">"
				+ String.valueOf(userManager.getCurrentProfileUser().getUsersIAmBlocking().size())
		        + "</font></b><br /><small>Blocking</small><br />"));
		buttonBlocking.setTextOff(Html.fromHtml("<b><font style=\"font-size:28px;\">"
		    	+ String.valueOf(userManager.getCurrentProfileUser().getUsersIAmBlocking().size())
		        + "</font></b><br /><small>Blocking</small><br />"));
		buttonBlocking.setChecked(false);
		
		buttonFollowing.setTextOn(Html.fromHtml("<b><font style=\"font-size:28px;\">"
				    + String.valueOf(userManager.getCurrentProfileUser().getUsersIAmFollowing().size())
				        + "</font></b><br /><small>Following</small><br />"));
		buttonFollowing.setTextOff(Html.fromHtml("<b><font style=\"font-size:28px;\">"
			    	+ String.valueOf(userManager.getCurrentProfileUser().getUsersIAmFollowing().size())
			        + "</font></b><br /><small>Following</small><br />"));
    	
		// Following checked with the others unchecked, matching the currentUserAction set below.
		buttonFollowing.setChecked(true);
		
		buttonFollowers.setTextOn(Html.fromHtml("<b><font style=\"font-size:28px;\">"
				    + String.valueOf(userManager.getCurrentProfileUser().getUsersFollowingMe().size())
				        + "</font></b><br /><small>Followers</small><br />"));
		buttonFollowers.setTextOff(Html.fromHtml("<b><font style=\"font-size:28px;\">"
			    	+ String.valueOf(userManager.getCurrentProfileUser().getUsersFollowingMe().size())
			        + "</font></b><br /><small>Followers</small><br />"));
		
		buttonFollowers.setChecked(false);
		
		profileUserLevel.setUserLevelText(userManager.getCurrentProfileUser().getUserType(), userManager.getCurrentProfileUser().getLevel());
		// Points appear only for Standard users, in the singular for exactly one: 1 gives "1
		// point", 5 gives "5 points".
		if (userManager.getCurrentProfileUser().getUserType().equals(UserType.Standard)) {
			profileUserPoints.setVisibility(View.VISIBLE);
			profileUserPoints.setText(String.format("%s %s", String.valueOf(userManager.getCurrentProfileUser().getPoints()), userManager.getCurrentProfileUser().getPoints() == 1 ? "point" : "points"));
		} else {
			profileUserPoints.setVisibility(View.GONE);
		}
		
		currentUserAction = UserActionType.Following;
		if (shouldClickFollowing) {
    		buttonFollowing.performClick();    		
    	} else {
    		SwitchProfileView(currentUserAction);
    	}
    }
    
    /**
     * Maps the category to one of the current profile user's three lists, falling back to
     * following for any other value, and installs a new adapter each call. The adapter gets
     * followListener so completed follow tasks refresh it, and profileUserAdapter being non-null
     * afterwards is what onStart uses to keep the shown profile.
     */
    private void SwitchProfileView(UserActionType userActionType) {
    	currentUserAction = userActionType;
    	ArrayList<ShortUser> profileUserContent;
    	
    	profileUserAction.setText(currentUserAction.toString());
    	
    	switch (userActionType) {
	    	case Following: {
				profileUserContent = userManager.getCurrentProfileUser().getUsersIAmFollowing();
	    		break;
	    	}
	    	case Followers: {
				profileUserContent = userManager.getCurrentProfileUser().getUsersFollowingMe();
				break;
	    	}
	    	case Blocking: {
				profileUserContent = userManager.getCurrentProfileUser().getUsersIAmBlocking();
				break;
	    	}
	    	default: {
				profileUserContent = userManager.getCurrentProfileUser().getUsersIAmFollowing();
				break;
	    	}
    	}
		profileUserAdapter = new ProfileShortUserArrayAdapter(getApplicationContext(), R.layout.profile_userfollowrow, 
				profileUserContent, null, userManager, followListener);
	
		getListView().setFastScrollEnabled(true);
		setListAdapter(profileUserAdapter);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_layout, container, false);
    }
    
    /**
     * Invalidates the whole window so the new content is redrawn after a switch or load.
     */
    private void redrawView() {
    	ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
    	rootView.invalidate();
    }
    
    private void updateActionBarProfileName() {
    	getSupportActionBar().setTitle(String.format("%s's Profile",userManager.getCurrentProfileUser().getScreenName()));
    }
    
    private class IncomingHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// a profile name was selected; load that user's profile
			case Utility.Data.PROFILE_SWITCH: {
				// The target id travels in a Bundle under "UserIdToView"; a message without obj is
				// ignored.
				if (msg.obj != null) {
					Bundle data = (Bundle) msg.obj;
					String userIdToView = data.getString("UserIdToView");

					Refresh(userIdToView);
					
					redrawView();
				}
				break;
			}
			// the requested profile has been loaded (Refresh's fetch: getUserProfile answers PROFILE_LOADED)
			case Utility.Data.PROFILE_LOADED: {
				// An exact class check: only a plain User is accepted, not a subclass.
				if (msg.obj != null && msg.obj.getClass() == User.class) {
					userManager.setCurrentProfileUser((User) msg.obj);
					PopulateTheScreen(true);

					redrawView();
				}
				break;
			}
			// update the action bar title with the profile name
			case Utility.Data.UPDATE_PROFILE_NAME: {
				updateActionBarProfileName();
				break;
			}
			// friend search results arrived as a JSON array
			case Utility.Data.FIND_SOCIALFRIENDS: {
				try {
					if (searchDialog != null && searchDialog.isShowing()) {
						searchDialog.dismiss();
					}
					
					if (msg.obj != null) {
						// If the reply is not a JSON array, the cast throws; the catch logs it and
						// finally still sends code 2, showing whatever foundFriends holds.
						JsonArray friendsArray = (JsonArray) new JsonParser().parse((String)msg.obj);
						
						if (friendsArray != null) {
							// Clears first so a new search replaces the earlier results instead of
							// adding to them.
							friendHandler.sendMessage(Message.obtain(null, 0));
							
							for (int i = 0; i < friendsArray.size(); i++) {
								JsonObject friend = friendsArray.get(i).getAsJsonObject();
								if (friend.has("Id")) {
									// Copies the "Id" value into "UserId", so the object also
									// carries the id under that key before ShortUser is built.
									friend.addProperty("UserId", friend.get("Id").getAsString());
								}
								ShortUser newFriend = new ShortUser(friend);		
								
								friendHandler.sendMessage(Message.obtain(null, 1, newFriend));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					friendHandler.sendMessage(Message.obtain(null,2));
				}
				break;
			}
			// a user was selected; show the profile popup (nothing sends PROFILE_VIEW now)
			case Utility.Data.PROFILE_VIEW: {
				if (msg.obj != null && msg.obj.getClass() == User.class) {
					
					ProfilePopupWindow pw = new ProfilePopupWindow(ProfileActivity.this, (User)msg.obj);
					pw.show(profileHeader);
				}
				break;
			}
				default: {
					super.handleMessage(msg);
					break;
				}
			}
			// After any code, the list is rebuilt for the checked toggle (a newly shown profile has
			// just set Following). Friend results still end up shown because friendHandler's queued
			// messages run after this method returns.
			super.handleMessage(msg);
			
			SwitchProfileView(currentUserAction);	
			getListView().setFastScrollEnabled(true);
			setListAdapter(profileUserAdapter);
		}
	}
    
    /**
     * Runs only through friendHandler code 0, on the main thread like the adds.
     */
    private void clearFriends() {
		foundFriends.clear();
	}
	
	private void addFoundFriend(ShortUser newFriend) {
		foundFriends.add(newFriend);
	}
    
    /**
     * Replaces the profile list with the search results; the next message handled by
     * IncomingHandler switches back to the profile list.
     */
    public void UpdateFoundFriends () {
    	friendsUserAdapter = new FriendsShortUserArrayAdapter(this, R.layout.profile_userfollowrow, foundFriends, userManager);
		
		getListView().setFastScrollEnabled(true);
		setListAdapter(friendsUserAdapter);
    }
    
    /**
     * Refreshes the profile list after a follow task completes; profileUserAdapter is set once
     * SwitchProfileView has run.
     */
    private class FollowListener extends AsyncTaskCompleteListenerImpl {
		
		@Override
		public void onProcessResult() {
			profileUserAdapter.notifyDataSetChanged();
		}
	}
    
    private FollowListener followListener = new FollowListener();
}
