/*
 * Shows one post and its replies as a list and lets the user like, share, reply to or delete the
 * post and open avatars and posted images. onCreate takes the post ID from the intent's "bundle"
 * extra and calls loadThread, which runs PostLoader off the main thread to fetch and parse the
 * post, build a sorted list and store it in loadedThread. LoadPostCallback then queues
 * updateAdapter on the handler, which copies that list into the shared thread list and creates or
 * refreshes the adapter. A failed load closes the activity, and liking from a row reloads the
 * whole thread.
 */
package com.dralalia.scb.post;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.crittercism.app.Crittercism;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.SCBBaseListActivity;
import com.dralalia.scb.adapters.PostArrayProtoAdapter;
import com.dralalia.scb.avatar.ImageDownloader;
import com.dralalia.scb.core.ProfilePopupWindow;
import com.dralalia.scb.user.User;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.utils.Utility;
import com.dralalia.scb.widgets.EmailConfirmNotification;
import com.dralalia.scb.widgets.InlineNotification;
import com.ralmenix.android.http.HttpUtils;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;
import com.ralmenix.android.os.TFAsyncTaskWithCallback;
import com.ralmenix.android.utils.DiagnosticSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import roboguice.inject.InjectView;

public class PostActivity extends SCBBaseListActivity implements ActionBar.OnNavigationListener
{    
	/*----------------
	 * Protected and Private Fields
	 *----------------*/
	private static final Handler handler = new Handler();
	/**
	 * The same list object is handed to the adapter. Reloads build loadedThread off the main thread,
	 * and the main thread refills this list from it in place, so the adapter only needs notifying.
	 */
	private ArrayList<Post> thread;	
	/**
	 * Replaced whole by each finished load on the background thread and read only in
	 * updateAdapter. Until the first load completes it is an empty list.
	 */
	private ArrayList<Post> loadedThread = new ArrayList<Post>();
	private PostArrayProtoAdapter postAdapter;
	/**
	 * Kept from onCreateOptionsMenu so addDeleteActionIfNeeded can add the delete item once the
	 * post is loaded.
	 */
	private Menu mMenu;  
	String originalPostId;
	private Post originalPost;
	
	/**
	 * Each callback instance is reused by every loader or profile request started from this
	 * activity.
	 */
	private LoadProfileCallback profileLoaderCallback = new LoadProfileCallback();
	private LoadPostCallback  postLoaderCallback = new LoadPostCallback ();
	
	/*----------------
	 * Injected Fields
	 *----------------*/
	@InjectView(R.id.notification)
	InlineNotification notificationView;
	@InjectView(R.id.RootView)
	RelativeLayout rootView;
	@Inject
	UserManager userManager;
	@Inject
	PostManager postManager;
	@Inject
	ImageDownloader imageDownloader;
	
	/*----------------
	 * Click Handlers
	 *----------------*/
	private View.OnClickListener avatarClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Here the tag is the post ID string, not a Post. A tag of another type, or an ID that
			// matches no loaded post, makes the code throw, and the catch only prints the trace.
			if(view.getTag() != null){
				try{
					Post selectedPost = getPostByPostId((String)view.getTag());
					String selectedPostedByUserId = selectedPost.getPostedByUserId();
					
					// The profile arrives in LoadProfileCallback, which shows it in a popup
					// anchored on rootView.
					UserManager.Request.ProfileRedux request = userManager.new Request().new ProfileRedux(profileLoaderCallback);
					request.execute(selectedPostedByUserId);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Shares the post in the row's tag through the system chooser. The text is the sharing link, a
	 * space and newline, then the sharing message.
	 */
	private View.OnClickListener shareClickHandler = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if((v.getTag() != null) && (v.getTag().getClass().equals(Post.class))){
				Post activePost = (Post) v.getTag();
					
				if(activePost !=null){
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT,activePost.getPostSocialSharingLink() + " \n" +activePost.getPostSocialSharingMessage());
					startActivity(Intent.createChooser(sendIntent,getResources().getText(R.string.share_to)));
				}
			}
		}
		
	};
	
	/**
	 * Sends the like to the server, marks the local Post as liked, and then reloads the whole
	 * thread from the server. The toast shows at once, without waiting for the request.
	 */
	private View.OnClickListener likeClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if((v.getTag() != null) && (v.getTag().getClass().equals(Post.class))){
				Post activePost = (Post) v.getTag();
				if(activePost != null)
				{
					PostManager.Posts.Like likeTask = postManager.getWebRequestPostsLike();
					likeTask.execute(activePost.getID(), userManager.getActiveUserId());
					activePost.Like();
					Toast.makeText(PostActivity.this, "You've liked this post",  Toast.LENGTH_SHORT).show();
					loadThread();
				}
			}
		}
	};
	
	/**
	 * The tag holds the image or album link as a string and is opened with a view intent.
	 */
	private View.OnClickListener postedImageClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			Object tag = view.getTag();

			try {
				if(tag != null){
					String albumLink = (String)view.getTag();

					Intent intent = null;

					int currentapiVersion = DiagnosticSupport.ANDROID_API_LEVEL;
					if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB){
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(albumLink), "image/*");
					}
					else
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(albumLink));

					if(intent != null)
						startActivityForResult(intent, Utility.Data.VIEW_IMAGE);
				}
			} catch (Exception ex) {
				Crittercism.logHandledException( ex );
			}
		}
	};
	
	/*----------------
	 * Override and Abstract Methods
	 *----------------*/
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        
        setContentView(R.layout.post_layout);
        
        Intent currIntent = getIntent();                   
        initialize(currIntent.getBundleExtra("bundle"));
    }
	
	private void initialize(Bundle getParms) {

		// Must exist before the first load finishes, because updateAdapter clears and refills this
		// same list.
		thread = new ArrayList<Post>();
		originalPostId = getParms.getString("postId");

		loadThread();

	}

	@Override
	public void onStart(){
		super.onStart();		
		initActionBar();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();		
		actionBar.setDisplayHomeAsUpEnabled(true);	
		actionBar.setTitle("");		
	}
	
	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		mMenu = menu;
		
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.post_action, menu);
	    
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		
		// The else below pairs only with the menu_reply test. So share, like and delete also reach
		// the base handler and its result is returned, while reply returns true.
		if(item.getItemId() == android.R.id.home){
			NavUtils.navigateUpFromSameTask(this);
		}else{
			if(item.getItemId() == R.id.menu_share){
				if(this.originalPost != null){
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT,originalPost.getPostSocialSharingLink() + " \n" + originalPost.getPostSocialSharingMessage());
					startActivity(Intent.createChooser(sendIntent,getResources().getText(R.string.share_to)));
				}
			}
			if(item.getItemId() == R.id.menu_like){
				if(this.originalPost != null){
					String postId = originalPost.getID();
					
					PostManager.Posts.Like likeTask = postManager.getWebRequestPostsLike();
					likeTask.execute(postId, userManager.getActiveUserId());
					// Unlike the row handler, this marks the post liked without reloading the
					// thread.
					originalPost.Like();
					Toast.makeText(this, "You've liked this post",  Toast.LENGTH_SHORT).show();
				}
			}
			if(item.getItemId() == R.id.menu_reply){
				// An unverified user gets the email confirmation notice instead of the composer,
				// shown only if no notice is already visible.
				if (userManager.getActiveUser().isEmailAddressVerified() == true){
					if(originalPost != null){
						postManager.composeReply(this,originalPost);
					}
				}else{					
					if (!notificationView.isShowing()) {
						notificationView.showNotification(new EmailConfirmNotification(this, R.layout.confirm_email));						
					}
				}
			}
			else{
				if(item.getItemId() == R.id.post_delete){
					if(originalPost != null){
						// deletePost sends the server delete and shows the toast only when the
						// active user posted it.
						postManager.deletePost(this, originalPost, null);		
					}
				}
				success = super.onOptionsItemSelected(item);
			}
		}
		return success;
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Always reports the navigation item as not handled.
		return false;
	}
	
	/*----------------
	 * Async Tasks
	 *----------------*/
	private class PostLoader extends TFAsyncTaskWithCallback<String, Object, Boolean> {
		
		/**
		 * The callback is stored for the base task, which calls its onProcessResult once
		 * doInBackground finishes.
		 */
		public PostLoader(AsyncTaskCompleteListenerImpl cb) 
		{
			this.callback = cb;
		}
		
		@Override
	    protected Boolean doInBackground(String... parameters) {
			
			boolean success = true;
			
			try
			{
				// A null or empty ID skips the request and leaves success true. The callback then
				// shows whatever loadedThread already holds, which is empty on the first load.
				if(parameters != null && parameters.length > 0 && parameters[0] != null && parameters[0].length() > 0){
					
					String url = "https://api.postfeed.example/api/posts/"+ parameters[0];
					
					JsonObject response = Utility.WebRequestApplicationGET(url);
					responseMessage =  HttpUtils.getResponseMessageAsString(response);				
					success = HttpUtils.isResponseHttpOK(response);
					
					if(success == true)
					{
						// The body comes back as a JSON string and is parsed a second time. A body
						// that is not a JSON object fails the cast, and the catch turns that into
						// a failed load.
						String jsonString = response.get("ResponseBody").getAsString();
			
						JsonElement je = new JsonParser().parse(jsonString);
						JsonObject json = (JsonObject) je;
						
						buildPostsCollection(json);						
										
					}					
				}
			}
			catch(Exception ex){
				success = false;
			}
			
			return success;
			
		}

		/**
		 * Runs on the background thread. It builds a new list, so a response without "Post" or
		 * "Replies" leaves it empty, and hands it to the main thread through loadedThread.
		 */
		public void buildPostsCollection(JsonObject jsonPostsObject) {
			ArrayList<Post> loaded = new ArrayList<Post>();
			
			if(jsonPostsObject != null && !jsonPostsObject.isJsonNull()){
				if(jsonPostsObject.has("Post"))
				{					
					JsonElement jsonPostElement = jsonPostsObject.get("Post");
					
					if(!jsonPostElement.isJsonNull() && jsonPostElement.isJsonObject()){
						
						JsonObject postObject = jsonPostElement.getAsJsonObject();
						// Written from the background thread. The UI reads it only after the
						// callback runs.
						originalPost = new Post(postObject);
						
						loaded.add(originalPost);					
					}
				}
				if(jsonPostsObject.has("Replies"))
				{					
					JsonElement jsonPostElement = jsonPostsObject.get("Replies");				
					
					if(!jsonPostElement.isJsonNull() && jsonPostElement.isJsonArray()){
						
						JsonArray jsonReplies = jsonPostElement.getAsJsonArray();
						
						for(int jindex = 0; jindex < jsonReplies.size(); jindex++){
							JsonElement jsonArrayElement = jsonReplies.get(jindex); 
							
							if(!jsonArrayElement.isJsonNull() && jsonArrayElement.isJsonObject())
							{	
								
								JsonObject replyObject = jsonArrayElement.getAsJsonObject();
								Post reply = new Post(replyObject);
								
								if(reply != null){
									// Each reply copies its parent data from originalPost. The
									// reply list therefore needs a parsed "Post" in the same
									// response; without one the load fails in the catch.
									reply.setInReplyToPostId(originalPost.getID());
									reply.setInReplyToPostedById(originalPost.getPostedByUserId());
									reply.setInReplyToPostedAt(originalPost.getPostedAt());
									reply.setInReplyToRootPostId(originalPost.getInReplyToPostId());
									
									loaded.add(reply);
								}
							}
						}
					}
				}
			}
			
			//Sort the posts by PostDateTime ASC, then by poster id
			Collections.sort(loaded, new Comparator<Post>(){
				 @Override
				 public int compare(Post lhs, Post rhs) {
					 // For example, posts at equal times by users "a" and "b" sort with "a" first.
					 // Otherwise the earlier post comes first, so the original usually leads the
					 // list.
					 int result = lhs.getPostedAt().compareTo(rhs.getPostedAt());
					 
					 if(result == 0)
						 result = lhs.getPostedByUserId().compareTo(rhs.getPostedByUserId());
					 
					 return result;
				 } 
			});
			// Replaces the reference instead of mutating the shared list, so the adapter's list
			// changes only on the main thread.
			loadedThread = loaded;
		}
	}
	
	/**
	 * Each call starts a new loader for originalPostId. Several reloads can be in flight at once.
	 */
	private synchronized void loadThread(){
		
		PostLoader loader = new PostLoader(postLoaderCallback);
		loader.execute(originalPostId);
	}
	
	/*----------------
	 * Callbacks
	 *----------------*/
	private class LoadPostCallback extends AsyncTaskCompleteListenerImpl
	{		
		  @Override
	      public void onProcessResult(){
			  boolean success = taskSucceeded();

			  if(success)
			  {
				  // A delay of zero still queues the update as a message, so it runs after the
				  // messages already waiting on the handler.
				  handler.postDelayed(new updateAdapter(), 0);	     			  
			  }else{
				  // Any failed or empty-handed load closes the screen.
				  finish();
			  }
		}		
	}
	
	private class LoadProfileCallback extends AsyncTaskCompleteListenerImpl
	{		
		  @Override
	      public void onProcessResult(){
			  boolean success = taskSucceeded();			  
			  if(success)
			  {
				  // The profile comes as a Message in the result bundle under "parcel". Its obj
				  // must be exactly a User, so a subclass would be ignored.
				  Message msg = (Message) getResult().getParcelable("parcel");
				  
				  if(msg != null && msg.obj != null){
					  if(msg.obj.getClass().equals(User.class)){
					  
						  ProfilePopupWindow pw = new ProfilePopupWindow(PostActivity.this, (User)msg.obj);
						  pw.show(rootView);
					  }
				  }
			  }else{
				  // A failed profile lookup also closes the whole activity, not just the popup
				  // attempt.
				  finish();
			  }
		}		
	}
	
	/**
	 * Runs on the handler's thread and makes the freshly loaded list visible.
	 */
	public class updateAdapter implements Runnable {
        @Override
        public void run() {
        	
        	addDeleteActionIfNeeded();
        	// Clearing and refilling in place keeps the adapter bound to the same list object.
        	thread.clear();
        	thread.addAll(loadedThread);
        	
        	// The adapter is built again when there is none, or when it reports empty after the
        	// refill. Otherwise a change notice is enough, because it already holds thread.
        	if(postAdapter == null || postAdapter.isEmpty())
			{					
				postAdapter = new PostArrayProtoAdapter(getBaseContext(),
														R.layout.post_original,
				 										R.layout.feed_replyrow,
				 										thread, 
				 										avatarClickHandler,
				 										postedImageClickHandler,
				 										likeClickHandler,
				 										shareClickHandler,
				 										true);
				getListView().setFastScrollEnabled(true);
				setListAdapter(postAdapter);
			}	
			else
			{
				postAdapter.notifyDataSetChanged();
			}
        }
	}

	/**
	 * Adds the delete item only when the active user posted the original. The findItem check keeps
	 * it from being added twice across reloads.
	 */
	private void addDeleteActionIfNeeded() {
		if(originalPost != null){
			//Check to see if we own the post and add the Delete option to OptionMenu
			if(originalPost.getPostedByUserId().equals(userManager.getActiveUserId())){
				MenuItem delete = mMenu.findItem(R.id.post_delete);
				if(delete == null)
				{
					// Added in group 1 with no title, then given its icon, its title and an
					// always-visible action slot.
					delete = mMenu.add(1, R.id.post_delete, Menu.NONE, null);					
				    if(delete != null){
				    	delete.setIcon(R.drawable.scb_action_delete);
				    	delete.setTitle("Delete");
				    	delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				    }
				}
			}
		}
	}	
	
	/**
	 * Checks the original post first and then scans the list in order, stopping at the first ID
	 * match. It returns null when nothing matches.
	 */
	private Post getPostByPostId(String selectedPostId) {
		Post post = null;
		
		if(originalPost.getID().equals(selectedPostId))
			post = originalPost;
		else
		{
			Iterator<Post> it = thread.iterator();
			while(it.hasNext() && post== null){				
				Post currPost = it.next();
				String currPostId = currPost.getID();
				if(currPostId.equals(selectedPostId)){
					post = currPost;					
				}				
			}	
		}
		
		return post;
	}
}
