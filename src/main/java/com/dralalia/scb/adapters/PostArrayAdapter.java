/*
 * Binds posts and replies to list rows, choosing a post or reply layout for each item. Each row is
 * filled with the author, date, hometown, image, text, reply and like counts, user level, avatar
 * and an optional ad. Rows come from the adapter's own items field, not the superclass list, so
 * getCount, getItem, getItemViewType and getView all read the list last given to the constructor
 * or ChangeBinding. Two view types keep each recycled row matched to the layout it was inflated
 * from. A static helper turns a string into its lowercase hex MD5 digest.
 */
package com.dralalia.scb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.avatar.ImageDownloader;
import com.dralalia.scb.post.Post;
import com.dralalia.scb.post.PostManager;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.widgets.UserAvatar;
import com.dralalia.scb.widgets.UserLevelTextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class PostArrayAdapter extends ArrayAdapter<Post> {
	private  ArrayList<Post> items;
	private final int postLayoutId;
	private final int replyLayoutId;
	private View.OnClickListener postedImageOnClickListener = null;
	
	Context mContext;
	@Inject
	ImageDownloader imageDownloader;
	@Inject
	PostManager postManager;
	@Inject
	UserManager userManager;
	@Inject
	SCBPreferenceManager preferenceManager;

	public PostArrayAdapter(Context context, int textViewPostId, int textReplyResourceId,
			ArrayList<Post> items, View.OnClickListener postedImageOnClickListener, boolean linksAreClickable) {
		super(context, textViewPostId,  items);
		this.items = items;	
		this.postedImageOnClickListener = postedImageOnClickListener;
		mContext = context;
		postLayoutId = textViewPostId;
		replyLayoutId = textReplyResourceId;
	}
	
	/**
	 * Rows, their count and items are then drawn from the new list through items; the list given
	 * before is left as it is.
	 */
	public void ChangeBinding(ArrayList<Post> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts the current items field, so a list swapped in by ChangeBinding is reflected here.
		return items.size();
	}

	@Override
	public Post getItem(int position) {
		return items.get(position);
	}

	// Replies and top-level posts are separate view types, so a reused row keeps its layout.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry counts as type 0, the same as a top-level post.
		return items.get(position) != null && items.get(position).isReply() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		Post p = items.get(position);
		
		// A null post gives a null row.
		if (p == null) {
			v = null;
		}else {
			// convertView is reused when given; because getItemViewType separates replies from
			// posts, a reused row already has the layout that matches p.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				if (!p.isReply()) {
					v = vi.inflate(postLayoutId, parent, false);
				} else {
					v = vi.inflate(replyLayoutId, parent, false);
				}

			}

			if(v.isSelected()) {
				v.setBackgroundResource(R.drawable.feed_item_background_proto);
			}
			
			if (p != null) {
				v.setTag(p.getID());
				
					TextView postedBy = (TextView) v.findViewById(R.id.post_PostedBy);
					TextView tt = (TextView) v.findViewById(R.id.post_posttext);
					TextView postedDateTime = (TextView) v.findViewById(R.id.post_PostedDateTime);
					TextView hometown = (TextView) v.findViewById(R.id.post_hometown);
					TextView replyCount = (TextView) v.findViewById(R.id.post_replyCount);			
					TextView likeCount = (TextView) v.findViewById(R.id.post_likeCount);	
					ImageView postedImage = (ImageView) v.findViewById(R.id.post_postedimage);					
					UserLevelTextView userLevel = (UserLevelTextView) v.findViewById(R.id.user_level);
					
					if (postedBy != null) {
						postedBy.setText(String.format("%s:", p.getPostedByScreenName()));
					}

					if (postedDateTime != null) {
						postedDateTime.setText(p.getPostedDateFormatted());
					}

					if (hometown != null) {
						if (p.getPostedByHometown() != null && p.getPostedByHometown().length() > 0) {
							hometown.setText(p.getPostedByHometown());
							// Set visible explicitly because a recycled row may still be GONE from
							// an earlier post that had no hometown.
							hometown.setVisibility(View.VISIBLE);
						} else {
							hometown.setVisibility(View.GONE);
						}
					}

					// Recycled rows need both branches: the image is shown again when present and
					// hidden when absent. Its tag holds the image url.
					if (p.hasImage()) {
						if (postedImage != null) {
							postedImage.setVisibility(View.VISIBLE);
							postedImage.setTag(p.getAttachedImageUrl());
							ImageDownloader.download(p.getAttachedImageUrl(),postedImage);
							postedImage.setAdjustViewBounds(true);
							
							if (postedImageOnClickListener != null) {
								postedImage.setOnClickListener(postedImageOnClickListener);
							}
						}
					} else {
						postedImage.setVisibility(View.GONE);
					}

					if (tt != null) {
						tt.setTag(p.getID());
						tt.setText(p.getText());
					}				

					if (!p.isReply()) {
						if (replyCount != null) {
							// The colour is avatar_hof when there is at least one reply and
							// avatar_fan otherwise; the text reads, for example, "3 Replies".
							if (p.getReplyCount() > 0 ) {
								replyCount.setTextColor(getContext().getResources().getColor(R.color.avatar_hof));
							} else {
								replyCount.setTextColor(getContext().getResources().getColor(R.color.avatar_fan));
							}
							replyCount.setText(String.format("%s Replies", String.valueOf(p.getReplyCount())));
						}
					} 
					
					
					likeCount.setText(getLikeCountVerbiage(p));
					likeCount.setTextColor(getLikeCountColor(p));
					
					userLevel.setUserLevelText(p.getPostedByUserType(), p.getPostedByLevel());
					
					UserAvatar posterAvatar = (UserAvatar) v.findViewById(R.id.posterAvatar);
					posterAvatar.setTag(p.getID());
					posterAvatar.setUserId(p.getPostedByUserId()).setUserType(p.getPostedByUserType());
					
					
					// A post with an ad makes the ad view visible and starts a load. Otherwise the
					// view is hidden, so a recycled row does not keep showing an earlier ad.
					if (p.hasAd()) {
						AdRequest request = new AdRequest();
						AdView adView = (AdView)v.findViewById(R.id.adView);
						adView.setVisibility(View.VISIBLE);
					    // Start loading the ad in the background.
					    adView.loadAd(request);
					} else {
						AdView adView = (AdView)v.findViewById(R.id.adView);
						adView.setVisibility(View.GONE);
					}
				}
			}
		return v;
	}

	/**
	 * Hashes the bytes of s in the platform default charset and writes each digest byte as two
	 * lowercase hex digits, giving a 32-character string. It returns an empty string if the MD5
	 * algorithm is unavailable, and a null s throws.
	 */
	public static final String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF maps a negative byte into 0 to 255, so byte -1 prints as "ff"
				// instead of a sign-extended int. Byte 0x0A gives "a", which the loop pads to
				// "0a".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {

		}
		return "";
	}
	
	/**
	 * Replies show the bare count, such as "5"; posts add a word, as in "1 Like", "0 Likes" or "2
	 * Likes".
	 */
	private String getLikeCountVerbiage(Post p) {
		String returnValue;
		if (p.isReply()) {
			returnValue = String.valueOf(p.getLikeCount());
		} else {
			returnValue = String.format("%s %s", String.valueOf(p.getLikeCount()) ,( p.getLikeCount() == 1 ? "Like" : "Likes" ) ); 
		}
		return returnValue;
	}
	
	/**
	 * Uses avatar_hof when there is any like and avatar_fan when there are none, matching the
	 * reply count colouring.
	 */
	private int getLikeCountColor(Post p) {
		return p.getLikeCount() > 0 ? getContext().getResources().getColor(R.color.avatar_hof) :    getContext().getResources().getColor(R.color.avatar_fan); 
	}

	/**
	 * Every position reports section 0.
	 */
	public int getSectionForPosition(int position) {
	   return 0;
	
	}	
}
