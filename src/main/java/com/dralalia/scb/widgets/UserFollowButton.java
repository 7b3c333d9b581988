/*
 * An image button that shows and changes the active user's follow or block state toward the user
 * stored as its tag. Setting a tag reads the active user's block and follow lists to pick both the
 * icon and the interaction state. A click then starts the request that matches that state, and the
 * default listener re-reads the tag when the request completes so the icon refreshes. Swapping the
 * listener through setCallback removes that refresh.
 */
package com.dralalia.scb.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.user.ShortUser;
import com.dralalia.scb.user.UserManager;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;

import roboguice.RoboGuice;

public class UserFollowButton extends ImageButton {

	public enum UserInteractionType { NONE, FOLLOWING, BLOCKING }

	@Inject UserManager userManager;
	AsyncTaskCompleteListenerImpl followListener = new FollowListener();
	UserInteractionType userInteractionType = UserInteractionType.NONE;
	
	public UserFollowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The injector is not called in layout preview, so userManager stays null in that mode.
		if(!isInEditMode()) {
			RoboGuice.getInjector(context).injectMembers(this);
		}
	}
	
	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		updateBackground(tag);
	}
	
	private void updateBackground(Object tag) {
		// Only an exact ShortUser matches, so subclasses, other tags or none leave the icon and
		// state as they were.
		if(tag != null && tag.getClass().equals(ShortUser.class)) {
			ShortUser user = (ShortUser)(tag);
			// Blocking is checked before following, so a user who is both blocked and followed
			// gets the unblock icon and state.
			if(userManager.getActiveUser().isBlocking(user.getUserId())) { 
				userInteractionType = UserInteractionType.BLOCKING;
				setBackgroundResource(R.drawable.profile_unblock);
			} else if(userManager.getActiveUser().isFollowing(user.getUserId())) {
				userInteractionType = UserInteractionType.FOLLOWING;
				setBackgroundResource(R.drawable.profile_unfollow);
			} else {
				userInteractionType = UserInteractionType.NONE;
				setBackgroundResource(R.drawable.profile_follow);
			}
		}		
	}

	@Override
	public boolean performClick() {
		// Any non-null tag is cast to ShortUser here, without the exact-class check that
		// updateBackground makes.
		if(getTag() != null) {
			String viewingUserId = ((ShortUser)getTag()).getUserId();
			// The state comes from the last updateBackground call. Only FOLLOWING re-checks the
			// live follow list: if the id has dropped out of it, a Follow is sent instead of an
			// Unfollow.
			if(userInteractionType.equals(UserInteractionType.BLOCKING)) {
				UserManager.Request.Unblock task = userManager.new Request().new Unblock(followListener);
				// Each request takes the active user's id first and the viewed user's id second.
				task.execute(new String[] { userManager.getActiveUserId(), viewingUserId });
			} else if(userInteractionType.equals(UserInteractionType.FOLLOWING)) {
				if(userManager.getActiveUser().isFollowing(viewingUserId)) {
					UserManager.Request.Unfollow task = userManager.new Request().new Unfollow(followListener);
					task.execute(new String[] { userManager.getActiveUserId(), viewingUserId });
				} else {
					UserManager.Request.Follow task = userManager.new Request().new Follow(followListener);
					task.execute(new String[] { userManager.getActiveUserId(), viewingUserId });
				}					
			} else {
				UserManager.Request.Follow task = userManager.new Request().new Follow(followListener);
				task.execute(new String[] { userManager.getActiveUserId(), viewingUserId });
			}
		}
		// This runs even with no tag, so any attached click listener still fires.
		return super.performClick();
	}

	private class FollowListener extends AsyncTaskCompleteListenerImpl {
		@Override
		public void onProcessResult() {
			updateBackground(getTag());
		}
	}

	/**
	 * After this call, request completion no longer refreshes the icon unless the new callback
	 * does it.
	 */
	public void setCallback(AsyncTaskCompleteListenerImpl callback) {
		followListener = callback;
	}
	
}
