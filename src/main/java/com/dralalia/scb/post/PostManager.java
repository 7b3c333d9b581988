/*
 * Keeps the app's in-memory feeds of posts, keyed by feed id in insertion order and seeded with
 * three built-in feeds, and applies server data to them. processActiveFeeds and
 * processInactiveFeeds add, update or drop feeds; AddPendingPosts adds fetched posts and re-sorts
 * them; reply and like counts wait in pending maps until mergeReplyCount and mergeLikeCount push
 * them into every feed. ActiveFeedManager sorts the feeds into a name array and notifies its
 * observers, but only when updateFeedNames is called after those updates. The inner Posts tasks
 * run post, like, delete and image-upload web requests in the background and report the response
 * code to Messenger subscribers or a callback.
 */
package com.dralalia.scb.post;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.dralalia.scb.R;
import com.dralalia.scb.avatar.ImageDownloader;
import com.dralalia.scb.core.SCBAsyncTaskWebRequestWithObjectParams;
import com.dralalia.scb.core.SCBAsyncTaskWebRequestWithStringsParams;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.utils.Utility;
import com.ralmenix.android.http.HttpUtils;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;
import com.ralmenix.android.os.TFAsyncTaskWithCallback;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Guice makes one instance per injector, so every caller shares the same feed map and pending
 * count maps.
 */
@Singleton
public class PostManager {
	
	/**
	 * Feed types double as postCollection keys, while titles are the display names that the
	 * name-based lookups compare; only Alerts has a title that differs from its type.
	 */
	private final String FEED_TYPE_EVERYONE					= "Everyone";
	private final String FEED_TITLE_EVERYONE				= "Everyone";
	private final String FEED_TYPE_FRIENDS					= "Friends";
	private final String FEED_TITLE_FRIENDS					= "Friends";
	private final String FEED_TYPE_ALERTS					= "Alerts";
	private final String FEED_TITLE_ALERTS					= "My Alerts";
	
	/**
	 * Created during construction, this Handler binds to the constructing thread's looper, so
	 * removals that deletePost posts to it run on that thread.
	 */
	private Handler mHandler								= new Handler();
	/**
	 * Decoded lazily by createPostCollection and shared by every feed without a team title;
	 * initialize always sets it, because none of the built-in titles is a team title, and
	 * getFeedBackgroundForFeedName falls back to it.
	 */
	BitmapDrawable defaultActionBarBackgroundImage;
	ActiveFeedManager activeFeedManager;

	ArrayList<?> feedSubscribers;
	Application mApplication;

	@Inject
	SCBPreferenceManager preferenceManager;
	@Inject
	UserManager userManager;
	@Inject
	ImageDownloader imageDownloader;

	private String activeFeed								= null;

    /**
     * Guice injects the annotated fields only after this constructor returns, so initialize must
     * not touch imageDownloader; the built-in feeds pass an empty header URL, which keeps
     * createPostCollection from calling it.
     */
    @Inject
    PostManager(Provider<Application> applicationProvider) {
    	mApplication = applicationProvider.get();
    	initialize();
    }
    
    public ActiveFeedManager getActiveFeedManager() { return activeFeedManager; }

	/**
	 * Pending counts map a post id to the newest count received and are emptied by the merge
	 * methods.
	 */
	private HashMap<String, Integer> pendingPostReplyCounts;
	private HashMap<String, Integer> pendingPostLikeCounts;
	/**
	 * Insertion order is the order in which every loop here visits feeds; the order shown to users
	 * comes from the sort in generateFeedNames instead.
	 */
	private LinkedHashMap<String, Feed> postCollection;
	
	/**
	 * Seeds the built-in feeds with orders -3, -2 and 0, which decide where they land once
	 * generateFeedNames sorts, and with ad spacing -1, the same value processActiveFeeds uses when
	 * the server sends none.
	 */
	private void initialize()
	{
		postCollection 				= new LinkedHashMap<String, Feed>();
		pendingPostReplyCounts 		= new HashMap<String, Integer>();
		pendingPostLikeCounts 		= new HashMap<String, Integer>();

		activeFeedManager 			= new ActiveFeedManager();

		// Add the default collections
		this.createPostCollection(FEED_TYPE_EVERYONE, FEED_TITLE_EVERYONE, -3, -1, "");
		this.createPostCollection(FEED_TYPE_FRIENDS, FEED_TITLE_FRIENDS, -2, -1, "");
		this.createPostCollection(FEED_TYPE_ALERTS, FEED_TITLE_ALERTS, 0, -1, "");
	}
	
	public String getActiveFeed() { return this.activeFeed; }
	
	public void setActiveFeed(String feedType) { 
		this.activeFeed = feedType;
	}	

	/**
	 * Does nothing when the type is already a key, so a repeated call never replaces a feed or its
	 * posts. A title of exactly "Steelers", "Penguins" or "Pirates" gets its own bundled drawable,
	 * decoded anew for each feed; any other title shares the default background.
	 */
	private void createPostCollection(String feedType, String feedTitle, int order, int adSpacing, String feedHeaderImageUrl)
	{
		// Only add if doesn't already exist
		if(!postCollection.containsKey(feedType)) {
			BitmapDrawable feedBackground = null;
			
			if(feedTitle.toString().equals("Steelers"))
			{
				Bitmap theImage = BitmapFactory.decodeResource(mApplication.getBaseContext().getResources(), R.drawable.spp_steelers);
				feedBackground = new BitmapDrawable(mApplication.getBaseContext().getResources(), theImage);
			}
			else if(feedTitle.toString().equals("Penguins"))
			{
				Bitmap theImage = BitmapFactory.decodeResource(mApplication.getBaseContext().getResources(), R.drawable.spp_penguins);
				feedBackground = new BitmapDrawable(mApplication.getBaseContext().getResources(), theImage);				
			}
			else if(feedTitle.toString().equals("Pirates"))
			{
				Bitmap theImage = BitmapFactory.decodeResource(mApplication.getBaseContext().getResources(), R.drawable.spp_pirates);
				feedBackground = new BitmapDrawable(mApplication.getBaseContext().getResources(), theImage);				
			}
			else
			{
				if(defaultActionBarBackgroundImage == null)
				{
					Bitmap theDefaultImage = BitmapFactory.decodeResource(mApplication.getBaseContext().getResources(), R.drawable.ab_transparent_scb);
					defaultActionBarBackgroundImage = new BitmapDrawable(mApplication.getBaseContext().getResources(), theDefaultImage);
				}
				
				feedBackground = defaultActionBarBackgroundImage;
			}		
			
			// The Feed itself is handed to the downloader as the target, so the header image is
			// delivered to this object rather than looked up again by id.
			Feed newPostCollection = new Feed(feedType, feedTitle, order, feedBackground, adSpacing);
			this.postCollection.put(feedType, newPostCollection);
			
			// Get the image
			if(feedHeaderImageUrl.length() > 0)
			{
				imageDownloader.download(feedHeaderImageUrl, newPostCollection);
			}
		}
	}
	
	/**
	 * Returns null for an unknown id, including a null id; getPostCount relies on that when no
	 * feed has the requested name.
	 */
	public Feed getFeedById(String feedId) {
		if(postCollection.containsKey(feedId)) {
			return this.postCollection.get(feedId);
		}
		else
			return null; 
	}
	
	public ArrayList<Post> getPostsForFeedId(String feedType) {
		if(postCollection.containsKey(feedType)) {
			return this.postCollection.get(feedType).getFeed();
		}
		else
			return null;

	}	

	/**
	 * Scans the feeds in insertion order and returns the first whose name equals feedName exactly,
	 * else null; for example "My Alerts" finds the Alerts feed but "Alerts" does not.
	 */
	public ArrayList<Post> getPostsForFeedName(String feedName) {
		ArrayList<Post> result = null;

		Set<String> feedTypeKeys = postCollection.keySet();
		Iterator<String> feedTypeIterator = feedTypeKeys.iterator();
		while (feedTypeIterator.hasNext()) {
			
			String feedId  = feedTypeIterator.next();
			if(getFeedById(feedId) != null && getFeedById(feedId).getName().toString().equals(feedName)) {
				result = getFeedById(feedId).getFeed();
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Applies the block to every feed; no null check is needed because every map value is a Feed
	 * built by createPostCollection.
	 */
	public void blockUser(String blockUserId) {
		Set<String> feedTypeKeys = postCollection.keySet();
		Iterator<String> feedTypeIterator = feedTypeKeys.iterator();
		while (feedTypeIterator.hasNext()) {
			String feedType = feedTypeIterator.next();
			postCollection.get(feedType).blockPostsByUserId(blockUserId);
		}
	}

	
	/**
	 * Reads only the JSON keys that match an existing feed id, so posts for a feed that
	 * processActiveFeeds has not yet created are ignored; for example, with keys "Everyone" and
	 * "X" and no feed "X", only Everyone is processed. Each matched feed is re-sorted by Post's
	 * natural order after its posts are added.
	 */
	public synchronized void AddPendingPosts(JsonObject responseBodyJSON) 
	{
		// Pending posts is a collection of posts that have been fetched
		// but have not been added to the posting collection
		if(!responseBodyJSON.isJsonNull()) {
		    
			// Go through each post type
			Set<String> feedIdKeys = postCollection.keySet();
			Iterator<String> feedIdIterator = feedIdKeys.iterator();
			while (feedIdIterator.hasNext()) {
		         
				String feedId  = feedIdIterator.next();
				if(responseBodyJSON.has(feedId))
				{
					AddPostForJsonByPostType(feedId, responseBodyJSON);
					
					Collections.sort(getPostsForFeedId(feedId));
				}
			}
		}
	}

	/**
	 * Entries lacking PostId or ReplyCount are skipped. Removing before putting leaves one entry
	 * per post id, holding the last count seen, so a later entry for the same post overrides an
	 * earlier one. Counts are not applied until mergeReplyCount runs.
	 */
	public synchronized void processReplyCounts(JsonArray allEntries)
	{
		if(!allEntries.isJsonNull()) {
			
			for(int i=0;i<allEntries.size();i++) {
				JsonObject tmpObj 	= allEntries.get(i).getAsJsonObject();
				if(tmpObj.has("PostId") && tmpObj.has("ReplyCount")) {
					String postId 	= tmpObj.get("PostId").getAsString();
					int replyCount		= tmpObj.get("ReplyCount").getAsInt();
					
					// Add post to the pending collection
					// Remove it if it's already existing in the collection
					if(pendingPostReplyCounts.containsKey(postId)) 
						pendingPostReplyCounts.remove(postId);

					pendingPostReplyCounts.put(postId, replyCount);
				}
			}
		}
	}
	
	/**
	 * Same staging as processReplyCounts, for like counts read from LikeCount.
	 */
	public synchronized void processLikeCounts(JsonArray allEntries)
	{
		if(!allEntries.isJsonNull()) {
			
			for(int i=0;i<allEntries.size();i++) {
				JsonObject tmpObj 	= allEntries.get(i).getAsJsonObject();
				if(tmpObj.has("PostId") && tmpObj.has("LikeCount")) {
					String postId 	= tmpObj.get("PostId").getAsString();
					int likeCount		= tmpObj.get("LikeCount").getAsInt();
					
					// Add post to the pending collection
					// Remove it if it's already existing in the collection
					if(pendingPostLikeCounts.containsKey(postId)) 
						pendingPostLikeCounts.remove(postId);

					pendingPostLikeCounts.put(postId, likeCount);
				}
			}
		}
	}	
	
	
	/**
	 * Shares this manager's lock with AddPendingPosts and the count methods, so adding posts and
	 * merging never interleave.
	 */
	public synchronized void merge() 
	{
		// Merge all items pending
		Set<String> feedIdKeys = postCollection.keySet();
		Iterator<String> feedIdIterator = feedIdKeys.iterator();
		while (feedIdIterator.hasNext()) {
			String feedId  = feedIdIterator.next();
			if(getFeedById(feedId) != null) {
				this.getFeedById(feedId).merge();
			}
		}		
	}
	
	/**
	 * Offers each pending count to every feed and leaves it to the Feed to apply it to a post it
	 * holds; for example, pending {p1:5} with three feeds gives three updatePostReplyCount("p1",
	 * 5) calls. Each entry is removed through the iterator, which avoids a
	 * ConcurrentModificationException, so the map ends empty.
	 */
	public synchronized void mergeReplyCount() 
	{
		Integer replyCount = 0;
		
		// Merge all items pending
		Iterator<Map.Entry<String, Integer>> it = pendingPostReplyCounts.entrySet().iterator();
	    while (it.hasNext()) {

	        Map.Entry<String, Integer> pairs = it.next();
	        
			Set<String> feedIdKeys = postCollection.keySet();
			Iterator<String> feedIdIterator = feedIdKeys.iterator();
			while (feedIdIterator.hasNext()) {
				String feedId  = feedIdIterator.next();
				String keyPostId = pairs.getKey();
				replyCount = pairs.getValue();

				if(getFeedById(feedId) != null) {
					this.getFeedById(feedId).updatePostReplyCount(keyPostId, replyCount);
				}
			}

		    // Now remove this item from the pending collection
	        it.remove();
	    }
	}
	

	/**
	 * Works like mergeReplyCount, using like counts and updatePostLikeCount.
	 */
	public synchronized void mergeLikeCount() 
	{
		Integer likeCount = 0;
		
		// Merge all items pending
		Iterator<Map.Entry<String, Integer>> it = pendingPostLikeCounts.entrySet().iterator();
	    while (it.hasNext()) {
	    	
	        Map.Entry<String, Integer> pairs = it.next();
	        
			Set<String> feedIdKeys = postCollection.keySet();
			Iterator<String> feedIdIterator = feedIdKeys.iterator();
			while (feedIdIterator.hasNext()) {
				String feedId  = feedIdIterator.next();
				String keyPostId = pairs.getKey();
				likeCount = pairs.getValue();
				
				if(getFeedById(feedId) != null) {
					this.getFeedById(feedId).updatePostLikeCount(keyPostId, likeCount);
				}
			}

		    // Now remove this item from the pending collection
	        it.remove();
	    }
	}

	
	/**
	 * Expects the value under feedId to be an array of JSON objects; each element becomes a Post
	 * that is added together with the active user's id.
	 */
	private void AddPostForJsonByPostType(String feedId, JsonObject responseBodyJSON) 
	{
		if(!responseBodyJSON.isJsonNull()) {
			JsonArray allEntries 	= responseBodyJSON.getAsJsonArray(feedId);
			
			for(int i=0;i<allEntries.size();i++) {
				Post newPost = new Post(allEntries.get(i).getAsJsonObject());
				addPost(feedId, newPost, userManager.getActiveUserId());
			}
		}
	}
	
	/**
	 * The feed must exist or getFeedById returns null; AddPostForJsonByPostType only passes ids it
	 * found in postCollection.
	 */
	public synchronized void addPost(String feedId, Post post, String userId) {
		this.getFeedById(feedId).add(post);
	}

	/**
	 * Each factory call builds a new Posts holder and a fresh task, so every request gets its own
	 * task instance.
	 */
	public Posts.NewPost getNewPost()
	{
		Posts dao = new Posts();
		return dao.new NewPost();
	}
	
	public Posts.Like getWebRequestPostsLike()
	{
		Posts dao = new Posts();
		return dao.new Like();
	}
	
	public Posts.Delete getWebRequestPostsDelete()
	{
		Posts dao = new Posts();
		return dao.new Delete();
	}
	
	public Posts.UploadImage getWebRequestPostUploadImage(Context context, AsyncTaskCompleteListenerImpl messenger)
	{
		Posts dao = new Posts();
		return dao.new UploadImage(context, messenger);
	}    

	/**
	 * An unknown feed id is ignored; isDelete is passed through to Feed.remove.
	 */
	public synchronized void removePost(String feedId, Post post, boolean isDelete) {
		Feed posts = getFeedById(feedId);
		if(posts != null)
			getFeedById(feedId).remove(post, isDelete);
	}
		
	/**
	 * Same first-match-by-exact-name scan as getPostsForFeedName, but returns the feed id, or null
	 * if no name matches.
	 */
	public String getFeedIdForFeedName(String feedName) 
	{	
		String feedId = null;

		Set<String> feedIdKeys = postCollection.keySet();
		Iterator<String> feedIdIterator = feedIdKeys.iterator();
		while (feedIdIterator.hasNext()) {
	         
			String id  = feedIdIterator.next();
			if(getFeedById(id) != null && getFeedById(id).getName().toString().equals(feedName)) {
				feedId = id;
				break;				
			}
		}				
		
		return feedId;
	}	
	
	/**
	 * Returns the shared default background when no feed has this name.
	 */
	public BitmapDrawable getFeedBackgroundForFeedName(String feedName) 
	{	
		BitmapDrawable result = defaultActionBarBackgroundImage;

		Set<String> feedIdKeys = postCollection.keySet();
		Iterator<String> feedIdIterator = feedIdKeys.iterator();
		while (feedIdIterator.hasNext()) {
	         
			String feedId  = feedIdIterator.next();
			if(getFeedById(feedId) != null && getFeedById(feedId).getName().toString().equals(feedName)) {
				result = getFeedById(feedId).getActionBarBackground();
				break;				
			}
		}				
		
		return result;
	}
	
	/**
	 * An unmatched name yields a null id, getFeedById(null) yields null, and the count is then 0.
	 */
	public synchronized int getPostCount(String feedName) 
	{	
		Feed feed = this.getFeedById(this.getFeedIdForFeedName(feedName));
		return feed != null ? feed.getPostCount() : 0;
	}
	
	/**
	 * Starts ComposePostActivity with the reply ids inside a Bundle stored under the extra key
	 * "bundle". When the original is itself a reply, its InReplyToPostId is passed on as the root;
	 * otherwise the original's own id is the root.
	 */
	public void composeReply(Context context, Post originalPost)
	{
		String inReplyToPostId = originalPost.getID();
		String inReplyToPostedById = originalPost.getPostedByUserId();
		// Keep the original root in reply if this is a reply to a reply then pass it through
		String inReplyToRootPostId = "";
		if(originalPost.isReply())
			inReplyToRootPostId = originalPost.getInReplyToPostId();
		else
			inReplyToRootPostId = originalPost.getID();

		Bundle bundle = new Bundle();
		bundle.putString("InReplyToPostId", inReplyToPostId);		
		bundle.putString("InReplyToPostedById", inReplyToPostedById);		
		bundle.putString("InReplyToRootPostId", inReplyToRootPostId);

		Intent intent = new Intent(context, ComposePostActivity.class);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}

	/**
	 * Acts only when the active user posted the original; otherwise nothing happens and no toast
	 * is shown. The toast is shown as soon as the request starts, before any server answer. Only
	 * when no Messenger is given does this also queue RemovePostFromCollections on the Handler.
	 */
	public void deletePost(Context context, Post originalPost, Messenger messenger)
	{
		if(originalPost.getPostedByUserId().equals(userManager.getActiveUserId())) {

			Posts.Delete deleteTask = this.getWebRequestPostsDelete();
			if(messenger != null)
				deleteTask.addSubscriber(messenger);
			deleteTask.execute(originalPost);

			Toast.makeText(context, "Post Deleted", Toast.LENGTH_SHORT).show();

			if(messenger == null)
				mHandler.post(new RemovePostFromCollections(originalPost));
		}
	}

	
	/**
	 * Elements need to be objects with Id, Name and Order, and an empty Id is skipped. An unknown
	 * id creates a feed; a known one gets its order, ad spacing and header image updated but keeps
	 * its name. The regeneration flag is set even when nothing changed, and names are rebuilt only
	 * by updateFeedNames.
	 */
	public void processActiveFeeds(JsonArray activeFeedsArray)
	{
		if(!activeFeedsArray.isJsonNull()) {
			
			for(int i=0;i<activeFeedsArray.size();i++) {
				
				JsonElement tmpElement = activeFeedsArray.get(i);
				
				if(!tmpElement.isJsonNull() && tmpElement.isJsonObject()) {
					JsonObject tmpFeedJsonObject 	= tmpElement.getAsJsonObject();
					
					// These values must be set!
					if(tmpFeedJsonObject.has("Id") && tmpFeedJsonObject.has("Name") && tmpFeedJsonObject.has("Order")) {

						String feedId 		= tmpFeedJsonObject.get("Id").getAsString();
						
						if(feedId != null && feedId.length() > 0) {
						
							// No feed with this Id in our collection yet and need to add it
							if(!postCollection.containsKey(feedId)) {
														
								String feedName 		= tmpFeedJsonObject.get("Name").getAsString();
								int feedOrder 		= tmpFeedJsonObject.get("Order").getAsInt();
		
								// AdSpacing is optional
								int adSpacing = -1;
								if(tmpFeedJsonObject.has("AdSpacing"))
									adSpacing = tmpFeedJsonObject.get("AdSpacing").getAsInt();						
		
								String feedHeaderImageUrl = "";
								// A missing or JSON-null header URL stays empty, so no download is
								// started.
								if(tmpFeedJsonObject.has("HeaderImageUrl") && !tmpFeedJsonObject.get("HeaderImageUrl").isJsonNull()) {
									feedHeaderImageUrl = tmpFeedJsonObject.get("HeaderImageUrl").getAsString();
								}
								
								// Must have a Name to be added
								if(feedName != null)
									this.createPostCollection(feedId, feedName, feedOrder, adSpacing, feedHeaderImageUrl);
							}
							else {
								
								int feedOrder = tmpFeedJsonObject.get("Order").getAsInt();
								
								// AdSpacing is optional
								int adSpacing = -1;
								if(tmpFeedJsonObject.has("AdSpacing"))
									adSpacing = tmpFeedJsonObject.get("AdSpacing").getAsInt();						
		
								String feedHeaderImageUrl = "";
								if(tmpFeedJsonObject.has("HeaderImageUrl") && !tmpFeedJsonObject.get("HeaderImageUrl").isJsonNull()) {
									feedHeaderImageUrl = tmpFeedJsonObject.get("HeaderImageUrl").getAsString();
								}
								
								Feed foundFeed = this.getFeedById(feedId);
								if(foundFeed != null) {
									
									// Update the feed order
									foundFeed.setOrder(feedOrder);
									// AdSpacing is optional, so an existing feed whose entry omits
									// it is reset to -1 here.
									foundFeed.setAdSpacing(adSpacing);
		
									// Get the image
									if(feedHeaderImageUrl.length() > 0)
									{
										imageDownloader.download(feedHeaderImageUrl, foundFeed);
									}
								}
							}
						}
					}
				}
			}

			// Mark it for refresh after update has occurred
			activeFeedManager.namesGenerationNeeded = true;
		}
	}
	
	/**
	 * Each element is a feed id given as a JSON primitive; a listed feed is dropped along with its
	 * posts, built-in feeds included. Unknown ids are ignored.
	 */
	public void processInactiveFeeds(JsonArray activeFeedsArray)
	{
		if(!activeFeedsArray.isJsonNull()) {
			
			for(int i=0;i<activeFeedsArray.size();i++) {
				
				JsonElement tmpElement = activeFeedsArray.get(i);
				
				if(!tmpElement.isJsonNull() && tmpElement.isJsonPrimitive()) {
					String feedId 		= tmpElement.getAsString();
					
					// These values must be set!
					if(feedId != null && feedId.length() > 0) {
						
						// Remove it from our collection
						if(postCollection.containsKey(feedId)) {
							postCollection.remove(feedId);						          
						}
					}
				}
			}
			
			// Mark it for refresh after update has occurred
			activeFeedManager.namesGenerationNeeded = true;
		}
	}

	/**
	 * Overwrites the spacing of every feed, built-in ones included; a later processActiveFeeds
	 * sets it again for each feed it lists.
	 */
	public void updateFeedAdSpacing(int adSpacing) {

		Set<String> feedTypeKeys = postCollection.keySet();
		Iterator<String> feedTypeIterator = feedTypeKeys.iterator();
		while (feedTypeIterator.hasNext()) {
			String feedId = feedTypeIterator.next();			
			postCollection.get(feedId).setAdSpacing(adSpacing);
		}		
	}
	
	/**
	 * Names must be generated before notifying, so observers receive the new array rather than the
	 * previous one.
	 */
	public void updateFeedNames()
	{
		// Generate the feed names in order
		this.activeFeedManager.generateFeedNames(this.postCollection);
		// Notify the observers of the active feeds
		this.activeFeedManager.updateActiveFeeds();
	}
	

	
	/**
	 * Observers receive the current String[] of feed names as the notifyObservers argument.
	 */
	public class ActiveFeedManager extends Observable
	{
		private boolean namesGenerationNeeded = true;
		
		/**
		 * Starts empty so that name lookups work before the first generation.
		 */
		private String[] feedNames = new String[0];

		public String[] getFeedNames() { 
			return feedNames != null ? feedNames : new String[0]; 
		}
		
		public synchronized boolean getNamesGenerationNeeded() {
			return namesGenerationNeeded;
		}
		
		/**
		 * Checks every entry and returns the index of the last match, or -1; for example, with
		 * ["Everyone", "Friends", "My Alerts"], "Friends" gives 1.
		 */
		public int getPositionForFeedName(String feedName) {
			int position = -1;
			
			for(int i=0;i<feedNames.length;i++) {
				if(feedNames[i].equals(feedName))
					position = i;
			}
			
			return position;
		}
		
		/**
		 * setChanged is required because Observable.notifyObservers does nothing unless the
		 * changed flag is set, and it clears the flag again.
		 */
		void updateActiveFeeds()
		{
			setChanged();
			notifyObservers(feedNames);
		}

		/**
		 * Builds a new array sized to the outer postCollection, sorts a copy of its feeds by
		 * Feed's natural order and stores the names, so arrays already handed to observers are not
		 * altered. It then clears the regeneration flag.
		 */
		public String[] generateFeedNames(LinkedHashMap<String, Feed> postCollection)
		{
			int count = 0;
			feedNames = new String[PostManager.this.postCollection.size()];
			ArrayList<Feed> tempCollection = new ArrayList<Feed>();
			
			// Sort by using Feeds and using Order value
			Set<String> feedTypeKeys = PostManager.this.postCollection.keySet();
			Iterator<String> feedTypeIterator = feedTypeKeys.iterator();
			while (feedTypeIterator.hasNext()) {
				
				String feedId = feedTypeIterator.next();			
				tempCollection.add(PostManager.this.postCollection.get(feedId));
			}
	
			Collections.sort(tempCollection);
			
			for(int i=0;i<tempCollection.size();i++) {
				feedNames[i] = tempCollection.get(i).getName();
			}
			            
			// Now generate the feedName strings and store them in the ActiveFeedManager
			for (Feed feed : tempCollection) {
				feedNames[count++] = feed.getName();
			}
			
			this.namesGenerationNeeded = false;
			
			return feedNames;
		}
	}
	
	/**
	 * Holds the web request tasks; they are inner classes, so each task is created from a Posts
	 * instance, as the factory methods do.
	 */
	public class Posts
	{
		/**
		 * Takes exactly one argument whose class is exactly PendingPost, so subclasses are
		 * rejected too. Subscribers get the server's ResponseCode, or 0 when the response is null
		 * or lacks it, or -1 when anything throws before that. The result reaches them only as the
		 * Message what value, since the method returns null.
		 */
		public class NewPost extends SCBAsyncTaskWebRequestWithObjectParams
		{
			@Override
			protected Object doInBackground(Object... p) {
				
				int result = -1;
				
				try 
				{
					// Ensure PendingPost sent
					if(p != null && p.length == 1 && p[0].getClass().equals(PendingPost.class)) 
					{
						PendingPost pendingPost = (PendingPost)p[0]; 
						
						// A post counts as a reply when it has a non-null InReplyToPostId, and
						// only then are the three reply fields sent.
						boolean isReply = false;
						if(pendingPost.getInReplyToPostId() != null) {
							isReply = true;
						}		
						
						String myURLString = "http://api.app-backend.example/Posts/Post";

						// Create the JSON object to send
						JsonObject jsonObjectToSend = new JsonObject();
						jsonObjectToSend.addProperty("PostedById", 		pendingPost.getPostedById());
						jsonObjectToSend.addProperty("Text", 			pendingPost.getText());
						jsonObjectToSend.addProperty("PostedToId", 		pendingPost.getFeedId());

						// Attach an image
						if(pendingPost.getAttachedImageId() != null && pendingPost.getAttachedImageId().length() > 0) {
							jsonObjectToSend.addProperty("AttachedImageId",		pendingPost.getAttachedImageId());
						}
						
						// Identify as reply
						if(isReply) {
							jsonObjectToSend.addProperty("InReplyToPostId", 	pendingPost.getInReplyToPostId());
							jsonObjectToSend.addProperty("InReplyToPostedById", pendingPost.getInReplyToPostedById());
							jsonObjectToSend.addProperty("InReplyToRootPostId", pendingPost.getInReplyToRootPostId());
						}

						JsonObject response			= Utility.WebRequestApplicationPOSTJSON(myURLString, jsonObjectToSend);

						// Transfer the ResponseCode from the JSON object
						result = ((response != null) && response.has("ResponseCode") ? response.get("ResponseCode").getAsInt() : 0) ;
					}
					else
						throw new Exception();
				} 
				catch (Exception ex) {
					ex.printStackTrace();
				} 
				finally {		
					// Runs after success or failure, so each subscriber gets one message; a
					// RemoteException from one subscriber is caught so the rest are still
					// notified.
					if(subscribers != null) {
						for(int i=0; i < subscribers.size(); i++) {
							try {
								subscribers.get(i).send(Message.obtain(null, result));
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
	
				return null;
			}
			@Override
			public void addSubscriber(Messenger subscriber) {
				super.addSubscriber(subscriber);
			}
		}
		
		/**
		 * Needs a non-null Context, passed to the file upload along with the Uri; the result goes
		 * to the given callback.
		 */
		public class UploadImage extends TFAsyncTaskWithCallback<Uri, Void, Boolean>
		{
			Context mContext;
			
			public UploadImage(Context context, AsyncTaskCompleteListenerImpl cb) {
				super();
				if(context == null) {
					throw new IllegalArgumentException("Context cannot be null");
				}
				
				this.callback = cb;
				this.mContext = context;
			}
			
			/**
			 * Uses only the first Uri; a null Uri returns false, and an empty argument array
			 * throws and is caught, which also returns false. The response message and body are
			 * stored only when the JSON ResponseCode is 200, and success then comes from
			 * HttpUtils.isResponseHttpOK. Exceptions are reported to the crash reporter.
			 */
			@Override
			protected Boolean doInBackground(Uri... p) 
			{
				boolean success = false;
				
				try {
					
					if(p[0] != null) {
						
				        String myURLString = "http://api.app-backend.example/Posts/UploadImage";
						
						Uri imageUri = p[0]; 			
						
						// Send the file as a multipart request
						JsonObject response = Utility.WebRequestApplicationPOSTFILE(new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE), myURLString, mContext, imageUri);
						
						// Get the response code to perform operations on
						int responseCode = ((response != null) && response.has("ResponseCode") ? response.get("ResponseCode").getAsInt() : 0) ;
						
						if(responseCode == HttpURLConnection.HTTP_OK) {
							responseMessage = HttpUtils.getResponseMessageAsString(response);
							responseBody = HttpUtils.getResponseBodyAsString(response);
							success = HttpUtils.isResponseHttpOK(response);
						}
					}
				}
				catch(Exception ex) {
					Crittercism.logHandledException(ex);
					return false;
				}
				
				// Request is finished here
				return success;
			}
		}	

		/**
		 * Expects the liked post id in p[0] and the user id in p[1]; fewer arguments throw, and
		 * subscribers then get -1. The request is sent as a PUT.
		 */
		public class Like extends SCBAsyncTaskWebRequestWithStringsParams
		{
			@Override
			protected Object doInBackground(String... p) {
				
				int result = -1;
				
				try 
				{
			        String myURLString = "http://api.app-backend.example/Posts/Like";

					String LikedPostId = p[0];
					String LikedByUserId = p[1];						
					
					JsonObject jsonObjectToSend = new JsonObject();				
					jsonObjectToSend.addProperty("PostId", 		LikedPostId);
					jsonObjectToSend.addProperty("UserId", 		LikedByUserId);

					JsonObject response			= Utility.WebRequestApplicationPUTJSON(myURLString, jsonObjectToSend);

					// Transfer the ResponseCode from the JSON object
					result = ((response != null) && response.has("ResponseCode") ? response.get("ResponseCode").getAsInt() : 0) ;
				} 
				catch (Exception ex) {
					ex.printStackTrace();
				} 
				finally {		
					if(subscribers != null) {
						for(int i=0; i < subscribers.size(); i++) {
							try {
								subscribers.get(i).send(Message.obtain(null, result));
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
	
				return null;
			}
			@Override
			public void addSubscriber(Messenger subscriber) {
				super.addSubscriber(subscriber);
			}
		}

		/**
		 * Takes one argument whose class is exactly Post. A 200 ResponseCode is turned into
		 * Utility.Data.DELETE_POST, and each message carries the Post as its obj. When the
		 * argument is wrong or missing, postToDelete stays null and no subscriber gets any
		 * message, unlike NewPost and Like.
		 */
		public class Delete extends SCBAsyncTaskWebRequestWithObjectParams
		{
			@Override
			protected Object doInBackground(Object... p) {
				
				int result = -1;
				Post postToDelete = null;
				
				try 
				{
					// Make sure item is not null and is passed as the proper type
					if(p != null && p[0] != null && p[0].getClass().equals(Post.class))
					{
				        String myURLString = "http://api.app-backend.example/Posts/Delete";
	
				     	postToDelete = (Post)p[0]; 
						
						JsonObject jsonObjectToSend = new JsonObject();				
						jsonObjectToSend.addProperty("PostId", 		postToDelete.getID());
						
						Log.i("PostManager.Delete", jsonObjectToSend.toString());
	
						JsonObject response			= Utility.WebRequestApplicationPOSTJSON(myURLString, jsonObjectToSend);
	
						// Transfer the ResponseCode from the JSON object
						result = ((response != null) && response.has("ResponseCode") ? response.get("ResponseCode").getAsInt() : 0) ;
	
						// Scale it up
						if(result == HttpURLConnection.HTTP_OK)
							result = Utility.Data.DELETE_POST;
					}
				} 
				catch (Exception ex) {
					// Subscribers are still notified with the current result
				} 
				finally {		
					if(subscribers != null) {
						for(int i=0; i < subscribers.size(); i++) {
							try {
								if(postToDelete != null)
									subscribers.get(i).send(Message.obtain(null, result, postToDelete));
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
	
				return null;
			}
			@Override
			public void addSubscriber(Messenger subscriber) {
				super.addSubscriber(subscriber);
			}
		}
	}

	/**
	 * Queued on the Handler by deletePost; removes the post from every feed with isDelete set.
	 * removePost leaves the map's keys unchanged, so walking the key set here is not disturbed,
	 * and a null post is ignored.
	 */
	public class RemovePostFromCollections implements Runnable {

		Post postToDelete = null;
		public RemovePostFromCollections(Post post) {
			postToDelete = post;
			}		
			@Override
			public void run() {
				if(postToDelete != null) {
					// Go through each post type
					Set<String> feedIdKeys = postCollection.keySet();
					Iterator<String> feedIdIterator = feedIdKeys.iterator();
					while (feedIdIterator.hasNext()) {
						 
						String feedId  = feedIdIterator.next();
						
						if(getFeedById(feedId) != null) {
						
							removePost(feedId, postToDelete, true);
						}
					}
				}
			}
		}
}
