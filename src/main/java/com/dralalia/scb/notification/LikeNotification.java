/*
 * Groups likes into one Android notification per post, so several likes on the same post end up in
 * a single notification. Callers chain Builder.addLikedPost calls to record each post's text and
 * its likers in two static maps that every Builder shares. Builder.create then turns each recorded
 * post into a LikeNotification and empties the post map. Each notification gets an id, a title
 * quoting the post text, and a sentence naming who liked it.
 */
package com.dralalia.scb.notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LikeNotification {

	private int notificationId;
	private String title;
	private String text;
	
	public int getNotificationId()
	{
		return this.notificationId;
	}
	
	public void setNotificationId(int id)
	{
		this.notificationId = id;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public void setTitle(String value)
	{
		this.title = value;
	}
	
	public String getText()
	{
		return this.text;
	}
	
	public void setText(String textValue)
	{
		this.text = textValue;
	}
	
	public long getNotificationTimeInMillis()
	{
		return 0;
	}
	
	/**
	 * Private, so instances come only from Builder.create.
	 */
	private LikeNotification(int id, String titleValue, String textValue)
	{
		this.notificationId = id;
		this.title = titleValue;
		this.text = textValue;
	}
	
	public static class Builder
	{
		/**
		 * Static, so likes added through any Builder instance go into one shared pending set until
		 * create drains it.
		 */
		private static Map<String, String> postMap = null;
		private static Map<String, ArrayList<String>> likerMap = null;
		
		public Builder addLikedPost(String postId, String postText, String likedBy)
		{
			if (postMap == null)
			{
				postMap = Collections.synchronizedMap(new HashMap<String, String>());
				likerMap = Collections.synchronizedMap(new HashMap<String, ArrayList<String>>());	
			}
			
			// A post missing from postMap starts a fresh liker list, replacing any likerMap entry
			// left from an earlier create. A repeated liker on a known post is ignored.
			if (!postMap.containsKey(postId))
			{
				postMap.put(postId, postText);
				ArrayList<String> likerList = new ArrayList<String>();
				likerList.add(likedBy);
				likerMap.put(postId, likerList);
			}
			else
			{
				ArrayList<String> likerList = likerMap.get(postId);
				if (!likerList.contains(likedBy))
					likerList.add(likedBy);
			}
			return this;
		}
		
		public static ArrayList<LikeNotification> create()
		{
			ArrayList<LikeNotification> notifications = new ArrayList<LikeNotification>();
			if (postMap != null)
    		{
    			@SuppressWarnings("rawtypes")
				Iterator it = postMap.entrySet().iterator();
    			while (it.hasNext()) 
    			{
    				// Collects the likers of this post by scanning likerMap for its key; the list
    				// keeps the order of addLikedPost calls.
    				ArrayList<String> likers = new ArrayList<String>();
    				
    				@SuppressWarnings("rawtypes")
					Map.Entry pairs = (Map.Entry)it.next();
    				String postId = pairs.getKey().toString();
    				
    				@SuppressWarnings("rawtypes")
					Iterator lit = likerMap.entrySet().iterator();
    				while (lit.hasNext())
    				{
    					@SuppressWarnings("rawtypes")
						Map.Entry likerPairs = (Map.Entry)lit.next();
    					if (likerPairs.getKey().toString().equals(postId))
    					{
    						@SuppressWarnings("unchecked")
							ArrayList<String> likerList = (ArrayList<String>) likerPairs.getValue();
    						Iterator<String> ai = likerList.iterator();
    						while (ai.hasNext())
    						{
    							String element = ai.next();
    							likers.add(element);
    						}
    					}	
    				}
    				
    				// Uses the post id's hash, so the same post always gets the same notification
    				// id.
    				int notificationId = postId.hashCode();
    				String notificationTitle = String.format("You said: \"%s\"",(String) pairs.getValue());
    				String notificationText = buildNotificationText((String) pairs.getValue(), likers);
    				LikeNotification newNotification = new LikeNotification(notificationId, notificationTitle, notificationText);
    				notifications.add(newNotification);
    				// Removes the post through the iterator, so a second create without new likes
    				// returns an empty list.
    				it.remove();
    			}
    			
    			return notifications;
    		} 
    		else
    		{
    			return notifications;
    		}
		}
		
		private static String buildNotificationText(String postText, ArrayList<String> names)
		{
			StringBuilder sb = new StringBuilder();
			// Names at most two likers and counts the rest. For example, ["a","b","c","d"] gives
			// "a, b and 2 other people like this.", and three names give "1 other person". An
			// empty list gives "".
			if (names.size() == 1)
				sb.append(String.format("%s likes this.", names.get(0)));
			else if (names.size() == 2)
				sb.append(String.format("%s and %s like this.", names.get(0), names.get(1)));
			else if (names.size() == 3)
				sb.append(String.format("%s, %s and 1 other person like this.", names.get(0), names.get(1)));
			else if (names.size() > 3)
			{
				int peopleCount = names.size() - 2;
				sb.append(String.format("%s, %s and %s other people like this.", names.get(0), names.get(1), String.valueOf(peopleCount)));
			}
			return sb.toString();
		}
	}
}
