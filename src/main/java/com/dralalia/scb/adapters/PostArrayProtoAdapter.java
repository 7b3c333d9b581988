/*
 * Binds posts and replies to freshly inflated rows. Each row gets the same author, date, hometown,
 * image, text, count, level and avatar fields as a post row, plus like and share buttons that
 * carry their post as a tag. Web links in the post text become spans, and a touch listener fires
 * those spans directly. Reply rows get a click handler that reveals a row action panel and hides
 * it again ten seconds after the last click. The constructor also builds a section index from post
 * ids, which getPositionForSection and getSections use.
 */
package com.dralalia.scb.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.avatar.ImageDownloader;
import com.dralalia.scb.post.Post;
import com.dralalia.scb.post.PostManager;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.widgets.UserAvatar;
import com.dralalia.scb.widgets.UserLevelTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PostArrayProtoAdapter extends ArrayAdapter<Post> {
	private  ArrayList<Post> items;
	private final int postLayoutId;
	private final int replyLayoutId;

	private View.OnClickListener likeClickListener = null;
	private View.OnClickListener shareClickListener = null;
	private View.OnClickListener postedImageOnClickListener = null;
	
	Context mContext;
	@Inject
	ImageDownloader imageDownloader;
	@Inject
	PostManager postManager;
	@Inject
	UserManager userManager;
	/**
	 * Keyed by post id; the value is the lowest list position holding that id.
	 */
	HashMap<String, Integer> alphaIndexer;
	String [] sections;

	public PostArrayProtoAdapter(Context context, int textViewPostId, int textReplyResourceId,
			ArrayList<Post> items, View.OnClickListener avatarOnClickListener, View.OnClickListener postedImageOnClickListener, View.OnClickListener likeClickListener, View.OnClickListener shareClickListener, boolean linksAreClickable) {
		super(context, textViewPostId,  items);
		this.items = items;
		this.likeClickListener = likeClickListener;
		this.shareClickListener = shareClickListener;
		this.postedImageOnClickListener = postedImageOnClickListener;

		mContext = context;
		postLayoutId = textViewPostId;
		replyLayoutId = textReplyResourceId;
		
		// for sections
		alphaIndexer = new HashMap<String, Integer>();
		
		final int size = items.size();
	    // The descending walk lets earlier positions overwrite later duplicates, so the lowest
	    // index is kept.
	    for (int i = size - 1; i >= 0; i--) {
	      Post element = items.get(i);
	      alphaIndexer.put(element.getID(), i);
	    }
	    
	    Set<String> keys = alphaIndexer.keySet(); // Get key set
	    Iterator<String> it = keys.iterator();
	    ArrayList<String> keyList = new ArrayList<String>();
	    
	    while (it.hasNext()) {
	      String key = it.next();
	      keyList.add(key.toString());
	    }

	    // The sorted distinct ids become the section labels.
	    Collections.sort(keyList);
		
	    sections = new String[keyList.size()];
	    keyList.toArray(sections);
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and every row is inflated anew, so no view state from an earlier
		// item carries over. Positions at or past items.size() return null.
		View v = null;
		
		if (position <  items.size()) {						
			Post p = items.get(position);
			
			if (p == null) {
				v = null;
			}else {			
					LayoutInflater vi = (LayoutInflater) getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					if (!p.isReply()) {
						v = vi.inflate(postLayoutId, parent, false);
					} else {
						v = vi.inflate(replyLayoutId, parent, false);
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
						UserLevelTextView userLevel = (UserLevelTextView) v.findViewById(R.id.user_level);
						ImageView postedImage = (ImageView) v.findViewById(R.id.post_postedimage);	
						ImageView post_action_share = (ImageView) v.findViewById(R.id.post_action_share);
						ImageView post_action_like = (ImageView) v.findViewById(R.id.post_action_like);
						
						View postrowActions = v.findViewById(R.id.postrow_actions);
	
						
						// Each action button gets the post as its tag; the shared listener
						// receives the button view and can read the post from it.
						if (post_action_share != null && shareClickListener != null) {
							post_action_share.setTag(p);							
							post_action_share.setOnClickListener(shareClickListener);
						}
						
						if (post_action_like != null && likeClickListener != null) {
							post_action_like.setTag(p);							
							post_action_like.setOnClickListener(likeClickListener);
						}
						
						if (postedBy != null) {
							postedBy.setText(String.format("%s:", p.getPostedByScreenName()));
						}
	
						if (postedDateTime != null) {
							postedDateTime.setText(p.getPostedDateFormatted());
						}
	
						if (hometown != null) {
							if (p.getPostedByHometown() != null && p.getPostedByHometown().length() > 0) {
								hometown.setText(p.getPostedByHometown());
							} else {
								hometown.setVisibility(View.GONE);
							}
	
						}
	
						if (p.hasImage()) {
							if (postedImage != null) {
								postedImage.setVisibility(View.VISIBLE);
								postedImage.setTag(p.getAttachedImageUrl());
								ImageDownloader.download(p.getAttachedImageUrl(),postedImage);
								postedImage.setAdjustViewBounds(false);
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
							// Linkify wraps web URLs in the text in clickable spans, which the
							// touch listener below looks for.
							Linkify.addLinks(tt, Linkify.WEB_URLS);
							// Fires clickable link spans on touch without a movement method
							tt.setOnTouchListener(new View.OnTouchListener()
							{
							    @Override
							    public boolean onTouch(View v, MotionEvent event)
							    {
							        TextView widget = (TextView) v;
							        Object text = widget.getText();
							        if (text instanceof Spanned)
							        {
							            Spannable buffer = (Spannable) text;

							            int action = event.getAction();

							            if (action == MotionEvent.ACTION_UP ||
							                action == MotionEvent.ACTION_DOWN)
							            {
							                int x = (int) event.getX();
							                int y = (int) event.getY();

							                // Converts the touch point into text coordinates by
							                // subtracting padding and adding scroll. A touch at x
							                // 50 with 10 px of left padding and no scroll lands at
							                // x 40 in the layout.
							                x -= widget.getTotalPaddingLeft();
							                y -= widget.getTotalPaddingTop();

							                x += widget.getScrollX();
							                y += widget.getScrollY();

							                Layout layout = widget.getLayout();
							                // The line under y, then the character offset under x
							                // on that line, gives the touched character.
							                int line = layout.getLineForVertical(y);
							                int off = layout.getOffsetForHorizontal(line, x);

							                // Only spans covering that exact offset count, and the
							                // first one found is used.
							                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

							                // Down selects the link text and up fires the link;
							                // both consume the event. Touches off a link, and
							                // other actions such as move, return false and fall
							                // through to normal handling.
							                if (link.length != 0)
							                {
							                    if (action == MotionEvent.ACTION_UP)
							                    {
							                        link[0].onClick(widget);
							                    }
							                    else if (action == MotionEvent.ACTION_DOWN)
							                    {
							                        Selection.setSelection(buffer,
							                                buffer.getSpanStart(link[0]),
							                                buffer.getSpanEnd(link[0]));
							                    }

							                    return true;
							                }
							            }
							        }

							        return false;
							    }

							});
							
							// Clears the movement method, which leaves link handling to the touch
							// listener above.
							tt.setMovementMethod(null);
						}				
	
						if (!p.isReply()) {
							if (replyCount != null) {
								if (p.getReplyCount() > 0 ) {
									replyCount.setTextColor(getContext().getResources().getColor(R.color.avatar_hof));
								} else {
									replyCount.setTextColor(getContext().getResources().getColor(R.color.avatar_fan));
								}
								replyCount.setText(String.format("%s Replies", String.valueOf(p.getReplyCount())));
							}
						} 
						
						
						likeCount.setText(getLikeCountVerbiage(p));
						
						userLevel.setUserLevelText(p.getPostedByUserType(), p.getPostedByLevel());
						
						UserAvatar posterAvatar = (UserAvatar) v.findViewById(R.id.posterAvatar);
						posterAvatar.setTag(p.getID());
						posterAvatar.setUserId(p.getPostedByUserId()).setUserType(p.getPostedByUserType());
						
						// Only replies get this handler. Each row's listener has its own Handler
						// and runnable.
						if (p.isReply() ) {
							// Shows the row actions on click and hides them again after a delay
							v.setOnClickListener(new View.OnClickListener() {
								// The Handler is bound to the thread that builds the listener, the
								// one running getView, so the hide runs on that thread.
								Handler mHideHandler = new Handler();
								Runnable mHideRunnable = new Runnable() {
									@SuppressLint("NewApi")
									@Override
									public void run() {
										
										postrowActions.setVisibility(View.GONE);
									}
								};
								
								// Removing the pending hide before posting a new one restarts the
								// timer. Clicks three seconds apart keep the panel open until ten
								// seconds after the last one.
								private void delayedHide(int delayMillis) {
								        mHideHandler.removeCallbacks(mHideRunnable);
								        mHideHandler.postDelayed(mHideRunnable, delayMillis);
								}

								@Override
								public void onClick(View clicked) {
									postrowActions.setVisibility(View.VISIBLE);
									delayedHide(10000);
								}	   
							});
						}
					}
				}
		}
		return v;
	}
	
	/**
	 * Replies show the bare count; posts add "Like" for exactly one and "Likes" otherwise.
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
	 * Returns the first position of the post id at that section; an index outside sections throws.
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

	/**
	 * Returns the internal sorted id array itself.
	 */
	public Object[] getSections() {
		return sections;
	
	}
	
}
