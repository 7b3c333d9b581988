/*
 * Binds a list of short user records to rows showing a screen name, a follow button and an avatar,
 * and builds an index for section-based fast scrolling. The constructor maps each user id to its
 * first position in the list and stores the sorted distinct ids as section labels, which
 * getPositionForSection looks back up. The index is built once from the list as it stands at
 * construction.
 */
package com.dralalia.scb.adapters;

import android.content.Context;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class FriendsShortUserArrayAdapter extends ArrayAdapter<ShortUser> {
	Handler handler = null;
	private  ArrayList<ShortUser> items;
	private final int resourceId;
	Context mContext;
	@Inject
	ImageDownloader imageDownloader;
	@Inject
	UserManager userManager;
	/**
	 * Keyed by user id; the value is the lowest list position holding that id.
	 */
	HashMap<String, Integer> alphaIndexer;
	String [] sections;
	
	public FriendsShortUserArrayAdapter(Context context, int textViewResourceId,
			ArrayList<ShortUser> items, UserManager userManager) {
		super(context, textViewResourceId, items);
		this.items = items;
		mContext = context;
		this.resourceId = textViewResourceId;		
		this.userManager =  userManager;
		
		// for sections
		alphaIndexer = new HashMap<String, Integer>();
		
		final int size = items.size();
	    // Walking from the end lets earlier positions overwrite later duplicates, so the lowest
	    // index wins: ids b, a, b give b to 0 and a to 1.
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

	    // The sorted ids become the section labels; for the example above, sections is a, b.
	    Collections.sort(keyList);
		
	    sections = new String[keyList.size()];
	    keyList.toArray(sections);
	    
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;		
		
		ShortUser u = items.get(position);
		 
		// A null entry yields a null row instead of an inflated one.
		if (u == null) {
			v = null;
		}else {
			
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A recycled row passed in as convertView is reused, so only a fresh row is
				// inflated.
				if (v == null) {				
					v = vi.inflate(resourceId, parent, false);					
				}

				if (u != null) {
					TextView followedUserScreenName = (TextView) v.findViewById(R.id.profile_followscreenname);
					UserFollowButton unfollowButton = (UserFollowButton) v.findViewById(R.id.profile_unfollowbutton);
					// The button and avatar carry the user as their tag, so code reading those
					// tags gets this row's record.
					unfollowButton.setTag(u);
					if (followedUserScreenName != null) {
						followedUserScreenName.setText(u.getScreenName());
					}

					UserAvatar posterAvatar =  (UserAvatar)v.findViewById(R.id.posterAvatar);
					posterAvatar.setTag(u);
					posterAvatar.setUserId(u.getUserId()).setUserType(u.getUserType());
				}
			
		}
		return v;
	}

	/**
	 * With sections a, b, index 1 looks up b and returns 0. An index outside sections throws.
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
