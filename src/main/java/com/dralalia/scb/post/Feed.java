/*
 * Holds one feed's posts in two lists: add stages posts in pendingPosts, and merge moves them into
 * the visible posts list without duplicates. merge also sorts the list with Post's ordering and
 * marks which posts carry ads. The static preference provider must be injected before any Feed is
 * built, because the constructor reads it. Most methods lock on the Feed; getFeed returns the live
 * posts list itself.
 */
package com.dralalia.scb.post;

import android.graphics.drawable.BitmapDrawable;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.dralalia.scb.pref.SCBPreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class Feed implements Comparable<Feed>
{
	@Inject static Provider<SCBPreferenceManager> preferenceManagerProvider;
	
	private volatile ArrayList<Post> posts = new ArrayList<Post>();
	private volatile ArrayList<Post> pendingPosts = new ArrayList<Post>();
	SCBPreferenceManager preferenceManager;
	private String id;
	private String name;
	private int order;
	private BitmapDrawable actionBarBackground;
	/**
	 * -1 means no feed-specific spacing, so merge falls back to the preference value.
	 */
	private int adSpacing = -1;
	
	public Feed(String feedType, String feedTitle, int feedOrder, BitmapDrawable background, int adSpacing)
	{
		this.preferenceManager = preferenceManagerProvider.get();
		this.posts = new ArrayList<Post>();
		this.id = feedType;
		this.name = feedTitle;
		this.order = feedOrder;
		this.adSpacing = adSpacing;
		this.actionBarBackground = background;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public synchronized int getOrder()
	{
		return order;
	}
	
	public synchronized void setOrder(int newOrder)
	{
		order = newOrder;
	}
	
	public synchronized int getAdSpacing()
	{
		return adSpacing;
	}
	
	public synchronized void setAdSpacing(int newAdSpacing)
	{
		adSpacing = newAdSpacing;
	}
	
	public synchronized BitmapDrawable getActionBarBackground()
	{
		return actionBarBackground;
	}
	
	public synchronized void setActionBarBackground(BitmapDrawable background)
	{
		actionBarBackground = background;
	}
	
	public synchronized boolean add(Post post)
	{
		boolean postAdded = false;
		// This only checks for duplicates among pending posts; merge later skips posts already in
		// the visible list.
		if (!pendingPosts.contains(post))
		{
			this.pendingPosts.add(post);
			postAdded = true;
		}
		return postAdded;
	}

	public synchronized void merge() 
	{
		if (this.posts == null)
			this.posts = new ArrayList<Post>();
		
		if (this.pendingPosts == null)
			this.pendingPosts = new ArrayList<Post>();
	
		for (Post newPost : this.pendingPosts)
		{
			if (!posts.contains(newPost))
				posts.add(newPost);
		}
		pendingPosts.clear();

		Collections.sort(this.posts);
		
		// Ads are placed at every spacing-th post, counted from the first post that already has an
		// ad, or from index 0 if none has. Java's remainder makes indices before that anchor match
		// too. For example, with an anchor of 4 and spacing 3, posts 1, 4 and 7 get ads.
		int appliedAdSpacing = this.adSpacing;
		if (appliedAdSpacing == -1)
			appliedAdSpacing = this.preferenceManager.getAdSpacing();
		
		if (appliedAdSpacing > 0)
		{
			// Keep the first existing ad position and space the other ads from it
			int adIndex = -1;
			int loc = 0;
			int size = this.posts.size();
			while (adIndex == -1 && loc < size)
			{
				if (this.posts.get(loc++).hasAd())
				{
					adIndex = loc - 1;
				}
			}
			if (adIndex == -1)
				adIndex = 0;
			
			for (int i=0; i<size; i++)
			{
				this.posts.get(i).setHasAd((i - adIndex) % appliedAdSpacing == 0 ? true : false);
			}
		}
		else
		{
			int size = this.posts.size();
			for (int i=0; i<size; i++)
			{
				this.posts.get(i).setHasAd(false);
			}
		}
	}

	
	public synchronized int getPostCount()
	{
		int count = 0;
		Iterator<Post> postIterator = this.posts.iterator();
		while (postIterator.hasNext())
		{
			Post post = postIterator.next();
			// Replies are not counted, so the result is the number of top-level posts only.
			if (!post.isReply())
				count++;
		}
		return count;
	}

	public synchronized void remove(Post post, boolean isDelete) 
	{
		if (this.posts.size() > 0 && this.posts.contains(post))
		{
			if (post.isReply())
			{
				// Only a delete adjusts the parent, which can be in either list. Its reply count
				// drops by one, and it collapses when the count reaches zero.
				if (isDelete)
				{
					Post inReplytoPost = getPostByPostId(post.getInReplyToPostId());
					if (inReplytoPost != null)
					{
						inReplytoPost.decrementReplyCount();
						if (inReplytoPost.getReplyCount() == 0)
							inReplytoPost.setExpanded(false);
					}
				}
			}
			this.posts.remove(this.posts.indexOf(post));
		}
	}

	public synchronized boolean has(Post post) 
	{
		boolean retVal = false;
		if (this.posts.contains(post))
			retVal = true;
		return retVal;
	}

	public synchronized void blockPostsByUserId(String blockUserId) {
		Iterator<Post> postIterator = this.posts.iterator();
		while (postIterator.hasNext())
		{
			Post postToBlock = postIterator.next();
			String postedByUserId = postToBlock.getPostedByUserId();
			if (postedByUserId.equals(blockUserId))
			{
				postIterator.remove();
			}
		}
	}

	public ArrayList<Post> getFeed() {
		return this.posts;
	}
	
	public Post getPostByPostId(String postIdToFind)
	{
		Post foundPost = null;
		Iterator<Post> postIterator = this.posts.iterator();
		// Searches visible posts first, then staged ones, and stops at the first id match. It
		// returns null if the id is in neither list.
		while (postIterator.hasNext() && foundPost == null)
		{
			Post post = postIterator.next();
			String postId = post.getID();
			if (postId.equals(postIdToFind))
				foundPost = post;
		}
		if (foundPost == null)
		{
			postIterator = this.pendingPosts.iterator();
			while (postIterator.hasNext() && foundPost == null)
			{
				Post post = postIterator.next();
				String postId = post.getID();
				if (postId.equals(postIdToFind))
					foundPost = post;
			}
		}
		return foundPost;
	}

	public synchronized void updatePostReplyCount(String postId, Integer replyCount) 
	{
		Post foundPost = getPostByPostId(postId);
		if (foundPost != null)
		{
			foundPost.setReplyCount(replyCount);
		}
	}

	public synchronized void updatePostLikeCount(String postId, Integer likeCount) 
	{
		Post foundPost = getPostByPostId(postId);
		if (foundPost != null)
		{
			foundPost.setLikeCount(likeCount);
		}
	}	

	@Override
	public int compareTo(Feed anotherFeed) {
		// Sorts feeds by ascending order value; equal orders compare as 0.
		if (!(anotherFeed instanceof Feed))
	        throw new ClassCastException("A Post object expected.");
	    
	    int anotherFeedOrder = anotherFeed.getOrder();
    	int returnVal;
    	if(anotherFeedOrder == order) {
    		returnVal=0;
    	} else if (anotherFeedOrder < order) {
    		returnVal=1;
    	} else{
    		returnVal=-1;
    	}
    	return returnVal;
	}

}
