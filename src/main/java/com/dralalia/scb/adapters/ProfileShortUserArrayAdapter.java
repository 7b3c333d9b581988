/*
 * Binds short user records to rows showing a screen name, a follow button and an avatar. It also
 * gives each follow button a completion callback and, when a messenger is supplied, makes the
 * avatar image start a profile request for the clicked user. The constructor builds an index that
 * maps each user id to its first position, from the list as it stands at that moment, and keeps
 * the sorted ids as section labels.
 */
package com.dralalia.scb.adapters;

import android.content.Context;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.avatar.ImageDownloader;
import com.dralalia.scb.user.ShortUser;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.widgets.UserAvatar;
import com.dralalia.scb.widgets.UserFollowButton;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ProfileShortUserArrayAdapter extends ArrayAdapter<ShortUser> {
	private  ArrayList<ShortUser> items;
	private Messenger profileMessenger;
	private final int resourceId;
	Context mContext;
	@Inject
	ImageDownloader imageDownloader;
	@Inject
	UserManager userManager;
	HashMap<String, Integer> alphaIndexer;
	String [] sections;
	/**
	 * Handed to each row's follow button.
	 */
	AsyncTaskCompleteListenerImpl callback;
	
	public ProfileShortUserArrayAdapter(Context context, int textViewResourceId,
			ArrayList<ShortUser> items, Messenger profileMessenger, UserManager userManager, AsyncTaskCompleteListenerImpl callback) {
		super(context, textViewResourceId, items);
		this.items = items;
		mContext = context;
		this.resourceId = textViewResourceId;		
		this.profileMessenger = profileMessenger;
		this.userManager =  userManager;
		this.callback = callback;
		
		// for sections
		alphaIndexer = new HashMap<String, Integer>();
		
		final int size = items.size();
	    // The descending walk keeps the lowest position for a repeated user id: ids b, a, b give b
	    // to 0.
	    for (int i = size - 1; i >= 0; i--) {
	      ShortUser element = items.get(i);
	      alphaIndexer.put(element.getUserId(), i);
	    }
	    
	    Set<String> keys = alphaIndexer.keySet(); // Get key set
	    Iterator<String> it = keys.iterator();
	    ArrayList<String> keyList = new ArrayList<String>();
	    
	    while (it.hasNext()) {
	      String key = it.next();
	      keyList.add(key.toString());
	    }

	    Collections.sort(keyList);
		
	    sections = new String[keyList.size()];
	    keyList.toArray(sections);
	    
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;		
		
		final ShortUser u = items.get(position);
		 
		// A null user gives a null row.
		if (u == null) {
			v = null;
		}else {
			
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A recycled row is reused, and only a missing one is inflated.
				if (v == null) {				
					v = vi.inflate(resourceId, parent, false);					
				}

				if (u != null) {
					TextView followedUserScreenName = (TextView) v.findViewById(R.id.profile_followscreenname);
					if (followedUserScreenName != null) {
						followedUserScreenName.setText(u.getScreenName());
					}
				
					UserFollowButton unfollowButton = (UserFollowButton) v.findViewById(R.id.profile_unfollowbutton);
					unfollowButton.setTag(u);
					// A null callback leaves the button's callback untouched.
					if (callback != null) {
						unfollowButton.setCallback(callback);
					}

					UserAvatar posterAvatar =  (UserAvatar)v.findViewById(R.id.posterAvatar);
					posterAvatar.setTag(u);
					posterAvatar.setUserId(u.getUserId()).setUserType(u.getUserType());
					
					// Without a messenger, the avatar image gets no click listener here.
					if (profileMessenger != null) {
						posterAvatar.getAvatarImage().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The user comes from the clicked image's own tag, not from u, and
								// an untagged image ignores the click.
								if (v.getTag() != null) {								
									ShortUser selectedUser = (ShortUser) v.getTag();
									// Builds a Profile request through userManager's inner
									// classes, registers profileMessenger as a subscriber before
									// execute, then runs the request with the user id.
									UserManager.Request.Profile task = userManager.new Request().new Profile();
									task.addSubscriber(profileMessenger);
									task.execute(selectedUser.getUserId());
								}

							}
						});
					}
				}
			
		}
		return v;
	}

	/**
	 * Returns the first position of the user id at that section; an index outside sections throws.
	 */
	public int getPositionForSection(int section) {
		  String letter = sections[section];
		  
		    return alphaIndexer.get(letter);
	
	}

	/**
	 * Every position reports section 0.
	 */
	public int getSectionForPosition(int position) {
	   return 0;
	
	}

	public Object[] getSections() {
		return sections;
	
	}



}
