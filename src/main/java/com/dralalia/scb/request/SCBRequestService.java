/*
 * Polls a backend on a Timer while a user is logged in, and lets bound clients follow each poll.
 * Each poll tells the registered callbacks that an update is starting. It then builds a POST from
 * the active user's settings, sends it, and passes each section of the JSON reply to the tick,
 * post, score, preference and user managers. Last, it sends the HTTP status code back to the
 * callbacks. Clients register through the binder, and reset replaces the timer so that a new poll
 * interval from preferences takes effect. mServiceStarted stops repeated start commands from
 * scheduling extra timers.
 */
package com.dralalia.scb.request;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dralalia.scb.R;
import com.dralalia.scb.avatar.ImageDownloader;
import com.dralalia.scb.notification.DismissReceiver;
import com.dralalia.scb.notification.LikeNotification;
import com.dralalia.scb.post.PostManager;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.score.ScoresManager;
import com.dralalia.scb.sport.SportType;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.utils.Utility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.service.RoboService;

@Singleton
public class SCBRequestService extends RoboService {
	private static final String TAG = "SCBRequestService";
	@Inject SCBPreferenceManager preferenceManager;
	@Inject UserManager userManager;
	@Inject PostManager postManager;
	@Inject ScoresManager scoresManager;
	@Inject TickManager tickManager;
	
	/**
	 * Started in onCreate and quit in onDestroy; polls run on the Timer's own thread, not on this
	 * one.
	 */
	HandlerThread thread;
	/**
	 * Holds the most recent timer, which onDestroy and restartService cancel.
	 */
	private Timer timer = new Timer();
	long frequency = 10000;
	/**
	 * Set by startService and cleared in onDestroy, so later start intents to a running service
	 * add no second timer.
	 */
	boolean mServiceStarted = false;
	
	
	/**
	 * doInBackground is synchronized, so its begin/finish broadcast pairs never overlap;
	 * RemoteCallbackList throws if a broadcast begins while another is open.
	 */
	final RemoteCallbackList<IRequestServiceCallback> subscribers = new RemoteCallbackList<IRequestServiceCallback>();
	int mValue = 0;
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    thread = new HandlerThread("RequestServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
	    thread.start();
	}
	
	@Override
	public void onDestroy() {
		// The timer is cancelled first so no new poll starts; kill() then unregisters every
		// callback, and later register calls add nothing.
		timer.cancel();
		thread.quit();
		mServiceStarted = false;
		subscribers.kill();
		super.onDestroy();
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return mBinder;
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// The intent is never read, so the null intent that START_STICKY can deliver on a restart
    	// is fine; a recreated instance starts with the flag false and schedules a new timer.
    	if(!mServiceStarted)
    		startService();
        return START_STICKY;
    }
	

	private void startService() {
		// A cancelled Timer cannot schedule tasks again, so each start needs a fresh one.
		timer = new Timer();
		// With a delay of 0 the first poll runs at once; at a fixed rate, a poll that runs past
		// the period makes later runs fire back to back to catch up.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override 
	        public void run() {
				if(userManager.getActiveUser() != null)
					doInBackground();
			}
		}, 0, loadFrequencyFromPrefs());
		mServiceStarted = true;
	}
	
	private void restartService() {
		timer.cancel();
		startService();
	}
	
	/**
	 * Maps the stored rate to milliseconds: 0 gives 30000, 1 gives 10000, and any other value,
	 * such as 2, gives 3000.
	 */
	private long loadFrequencyFromPrefs() {
		long result = 3000L;
		
		//check frequency of requests from preferences
		int frequencyQuantum = preferenceManager.getIntPreference(getResources().getString(R.string.account_rateofrequest));
		if(frequencyQuantum ==0)
			result = 30000;
		else if(frequencyQuantum ==1)
			result = 10000;
		return result;
	}

    /**
     * Runs on the timer thread and always returns null. Every exception is caught here because an
     * uncaught exception in a TimerTask ends the Timer's thread and stops all later polls. A poll
     * still running on the timer that reset replaced ends before the new timer's poll starts.
     */
    private synchronized String doInBackground() {
    	SCBResponse response = null;
    	try {
	    	//Only talk to the service when there is an active user.
	    	if(userManager.getActiveUser() != null) {
	    		if(userManager.getActiveUser() != null && subscribers != null) {
	    	        // If beginUpdate fails for a callback, the remaining callbacks still get it,
	    	        // because each call has its own catch.
	    	        int n = subscribers.beginBroadcast();
	    	        for (int i = 0; i < n; i++) {
	    	            try {
	    	                subscribers.getBroadcastItem(i).beginUpdate();
	    	            } catch (RemoteException e) {
	    	                // The RemoteCallbackList will take care of removing
	    	                // the dead object for us.
	    	            }
	    	        }
	    	        subscribers.finishBroadcast();
	    		}
		    	
		    	//now we do the dirty work and build the request, send the request, and process the request
		    	SCBRequest request = buildRequest();
		    	if(request != null) {
		    		response = sendAndProcessRequest(request);
		    	}
	    	}
	    	
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	} finally {
    		// response is assigned only after sendAndProcessRequest returns, so a throw in any
    		// section leaves it null and nothing is broadcast. The active user is checked again
    		// because the user may have logged out during the request.
    		if(response != null && userManager.getActiveUser() != null) {
		        Bundle msgBundle = new Bundle();
		        // Only the status code goes to clients, under "ResponseCode"; a non-200 reply is
		        // reported the same way, with no body.
		        msgBundle.putInt("ResponseCode", response.getResponseCode());
		        
		    	if(subscribers != null) {
			        int n = subscribers.beginBroadcast();
			        for (int i = 0; i < n; i++) {
			            try {
			                subscribers.getBroadcastItem(i).processUpdate(msgBundle);
			            } catch (RemoteException e) {
			                // The RemoteCallbackList will take care of removing
			                // the dead object for us.
			            }
			        }
			        subscribers.finishBroadcast();
		    	}
    		}
    	}
    	return null;	    	
    	
    }
    
    
   
    /**
     * Precondition: an active user exists. The caller checks this, and a null user would throw
     * inside doInBackground's catch. The verification flag is negated, so it is true while the
     * address is still unverified.
     */
    private SCBRequest buildRequest() {
    	SCBRequest.SCBRequestFactory builder = new SCBRequest.SCBRequestFactory();
    	builder.setUserId(userManager.getActiveUser().getUserId());
    	builder.setUseProfanityFilter(userManager.getActiveUser().getUseProfanityFilter());
    	builder.setSendEmailAddressVerified(!userManager.getActiveUser().isEmailAddressVerified());
    	
    	builder.setUrl("https://api.sportsfeed.example/api/appdata/v3").build();
    	return builder.build();
    }
    
    /**
     * A null or non-200 response skips all parsing, but the feed-name step below still runs.
     * Malformed JSON makes JsonParser throw; the exception passes up to doInBackground, so later
     * sections and the feed-name step are skipped.
     */
    private SCBResponse sendAndProcessRequest(SCBRequest request) {
    	Log.i(TAG, String.format("Requesting at %s", DateFormat.getDateTimeInstance().format(new Date())));
    	SCBResponse response = Utility.SendRequestPOSTAsApplicationJSON(request.getUrl(), request.getRequestParameters());
    	Log.i(TAG, String.format("Recieved at %s", DateFormat.getDateTimeInstance().format(new Date())));
    	
    	if(response != null) {
	    	if (response.isHTTPOk()) {
	    		// Logs only the body length, not its content.
	    		Log.i(TAG, Integer.toString(response.getResponseBody().length()) + ":");
	    		String body = response.getResponseBody();
	    		JsonParser parser = new JsonParser();	
	    		JsonElement rootElement = null;
	    		
	    			rootElement =  parser.parse(response.getResponseBody());
	    			
	    			// A root that is an array or a primitive skips every section. The order
	    			// matters: ticks merge before the other sections, and active feeds are handled
	    			// before posts.
	    			if(rootElement.isJsonObject()) {
	    	    		processTicks(rootElement);
	    	    		processActiveFeeds(rootElement);
	    	    		processAdSpacing(rootElement);
	    	    		processPosts(rootElement);
	    	    		processMyPostLikes(rootElement);
	    	    		processReplyCounts(rootElement);
	    	    		processLikeCounts(rootElement);
	    	    		processInactiveFeeds(rootElement);
	    	    		processScores(rootElement);
	    	    		processUpdatedAvatars(rootElement);
	    	    		processEmailAddressVerification(rootElement);
	    			}
	    		
	    	}
    	}
    	
    	//need to make sure that the feed IDs are processed after we have posts loaded into memory
    	if(postManager.getActiveFeedManager().getNamesGenerationNeeded())
    		postManager.updateFeedNames();
    	
    	Log.i(TAG, String.format("Processed at %s", DateFormat.getDateTimeInstance().format(new Date())));
    	return response;
    }
    
    /**
     * Every process method follows the same pattern: a missing key, a JSON null or the wrong JSON
     * type skips the section silently.
     */
    private void processTicks(JsonElement rootElement) {
		if(rootElement.isJsonObject()) {
			JsonObject rootObject = rootElement.getAsJsonObject();
			if(rootObject.has("Ticks")) {
				JsonElement ticksElement = rootObject.get("Ticks");
				if(!ticksElement.isJsonNull()) {
					if(ticksElement.isJsonObject()) {
						JsonObject ticksObject = ticksElement.getAsJsonObject();
						tickManager.createTicks(ticksObject);
					}
				}
			}
		}
	}
    
    private void processActiveFeeds(JsonElement rootElement) {
    	if(rootElement.isJsonObject()) {
			JsonObject rootObject = rootElement.getAsJsonObject();
			if(rootObject.has("ActiveFeeds")) {
				JsonElement postsElement = rootObject.get("ActiveFeeds");
				if(!postsElement.isJsonNull()) {
					if(postsElement.isJsonArray()) {
						postManager.processActiveFeeds(postsElement.getAsJsonArray());
					}
				}
			}
    	}
	}
    
    private void processInactiveFeeds(JsonElement rootElement) {
    	if(rootElement.isJsonObject()) {
			JsonObject rootObject = rootElement.getAsJsonObject();
			if(rootObject.has("InactiveFeeds")) {
				JsonElement postsElement = rootObject.get("InactiveFeeds");
				if(!postsElement.isJsonNull()) {
					if(postsElement.isJsonArray()) {
						postManager.processInactiveFeeds(postsElement.getAsJsonArray());
					}
				}
			}
    	}
	}
    
    private void processPosts(JsonElement rootElement) {
		if(rootElement.isJsonObject()) {
			JsonObject rootObject = rootElement.getAsJsonObject();
			if(rootObject.has("Feeds")) {
				JsonElement postsElement = rootObject.get("Feeds");
				if(!postsElement.isJsonNull()) {
					if(postsElement.isJsonObject()) {
						postManager.AddPendingPosts((JsonObject)postsElement);
					}
				}
			
			}
		}
	}
    
    private void processReplyCounts(JsonElement rootElement) {
		if(rootElement.isJsonObject()) {
			JsonObject rootObject = rootElement.getAsJsonObject();
			if(rootObject.has("PostReplyCounts")) {
				JsonElement postsElement = rootObject.get("PostReplyCounts");
				if(!postsElement.isJsonNull()) {
					if(postsElement.isJsonArray()) {
						postManager.processReplyCounts((JsonArray)postsElement);
					}
				}
			
			}
		}
	}
    private void processLikeCounts(JsonElement rootElement) {
		if(rootElement.isJsonObject()) {
			JsonObject rootObject = rootElement.getAsJsonObject();
			if(rootObject.has("PostLikeCounts")) {
				JsonElement postsElement = rootObject.get("PostLikeCounts");
				if(!postsElement.isJsonNull()) {
					if(postsElement.isJsonArray()) {
						postManager.processLikeCounts((JsonArray)postsElement);
					}
				}
			
			}
		}
	}
    /**
     * getAsInt on a string primitive that is not a number throws NumberFormatException, which ends
     * this poll's processing before posts are handled.
     */
    private void processAdSpacing(JsonElement rootElement) {
		if(rootElement.isJsonObject()) {
			JsonObject rootObject = rootElement.getAsJsonObject();
			if(rootObject.has("PostsBetweenAds")) {
				JsonElement postsElement = rootObject.get("PostsBetweenAds");
				if(!postsElement.isJsonNull()) {
					if(postsElement.isJsonPrimitive()) {
						int adSpacing = postsElement.getAsInt();
						preferenceManager.setAdSpacing(adSpacing);
					}
				}
			
			}
		}
	}
    
    /**
     * A like entry is used only when PostId, PostText and LikedBy are present and all three fields
     * are non-empty. Otherwise it is skipped.
     */
    private void processMyPostLikes(JsonElement rootElement) {
    	if(rootElement.isJsonObject()) {
    		JsonObject rootObject = rootElement.getAsJsonObject();
    		
    		LikeNotification.Builder notBuilder = new LikeNotification.Builder();
    		
    		if(rootObject.has("PostLikes")) {
    			JsonElement postsElement = rootObject.get("PostLikes");
    			if(!postsElement.isJsonNull()) {
    				if(postsElement.isJsonArray()) {
    					JsonArray myLikesArray = postsElement.getAsJsonArray();
    					JsonObject tempObj;
    					
    					for(int i = 0; i< myLikesArray.size(); i++) {
    						String messagePostId = "";
							String messagePostText = "";
							String messageLikeBy = "";
    						
    						// An element that is not an object throws IllegalStateException here,
    						// which ends processing of this reply.
    						tempObj = myLikesArray.get(i).getAsJsonObject();
    						if(tempObj.has("PostId") && tempObj.has("PostText") && tempObj.has("LikedBy")) {
    							messagePostId = tempObj.get("PostId").getAsString();
    							messagePostText = tempObj.get("PostText").getAsString();
    							messageLikeBy = tempObj.get("LikedBy").getAsString();
    						} else {
    							continue;
    						}
    						
    						if(messageLikeBy.length() > 0 && messagePostId.length() > 0 && messagePostText.length() > 0) {
    							notBuilder.addLikedPost(messagePostId, messagePostText, messageLikeBy);
    						}
    					}
    				}
    			}
	    		// Runs only when the reply has a "PostLikes" key, even if its value is null or
	    		// empty; the list comes from the static create call, not from notBuilder.
	    		ArrayList<LikeNotification> likies = LikeNotification.Builder.create();
	    		if(likies != null && likies.size() >0) {
					Iterator<LikeNotification> li = likies.iterator();
					while(li.hasNext()) {
						
						NotificationManager mNotificationManager =
						        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						LikeNotification ln = li.next();
						int icon = R.drawable.appicon_40;
						// A tap on the body opens the app; the Dismiss action clears the notification.
						PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
						
						NotificationCompat.Builder mBuilder =
						        new NotificationCompat.Builder(this)
						        .setSmallIcon(icon)
						        .setContentTitle(ln.getTitle())
						        .setContentText(ln.getText())
						        .setContentIntent(contentIntent)
						        .setStyle(new NotificationCompat.BigTextStyle().bigText(ln.getText()))
						        .addAction(R.drawable.notification_dismiss, "Dismiss", DismissReceiver.dismiss(this, ln.getNotificationId()));
						
						// A repeated notification id replaces the earlier notification; the
						// Dismiss action is built with the same id, so it clears this one.
						mNotificationManager.notify(ln.getNotificationId(), mBuilder.build());
		
					}
	    		}
    		}
    		
    	} 
    }
    
    /**
     * Each of the three keys is checked on its own, so a missing NFL block does not affect NHL or
     * MLB scores.
     */
    private void processScores(JsonElement rootElement) {
		if(rootElement.isJsonObject()) {
			JsonObject rootObject = rootElement.getAsJsonObject();
			if(rootObject.has("NflScores")) {
				JsonElement postsElement = rootObject.get("NflScores");
				if(!postsElement.isJsonNull()) {
					if(postsElement.isJsonArray()) {
						scoresManager.addPendingScores((JsonArray)postsElement, SportType.NFL);
					}
				}
			}
			
			if(rootObject.has("NhlScores")) {
				JsonElement postsElement = rootObject.get("NhlScores");
				if(!postsElement.isJsonNull()) {
					if(postsElement.isJsonArray()) {
						scoresManager.addPendingScores((JsonArray)postsElement, SportType.NHL);
					}
				}
			}
			if(rootObject.has("MlbScores")) {
				JsonElement postsElement = rootObject.get("MlbScores");
				if(!postsElement.isJsonNull()) {
					if(postsElement.isJsonArray()) {
						scoresManager.addPendingScores((JsonArray)postsElement, SportType.MLB);
					}
				}
			}
		}
    }

    /**
     * Changes the user only from unverified to verified; a reply of false leaves the user as is.
     * getAsBoolean also takes the string "true".
     */
    private void processEmailAddressVerification(JsonElement rootElement) {
		
    	if(userManager.getActiveUser() != null) {
			if(!userManager.getActiveUser().isEmailAddressVerified()) {
			
				if(rootElement.isJsonObject()) {
					JsonObject rootObject = rootElement.getAsJsonObject();
					if(rootObject.has("EmailAddressVerified")) {
						JsonElement emailElement = rootObject.get("EmailAddressVerified");
						
						if(!emailElement.isJsonNull()) {
							if(emailElement.isJsonPrimitive()) {
								JsonPrimitive emailJsonPrimitive = (JsonPrimitive)emailElement;
								boolean emailIsVerified = emailJsonPrimitive.getAsBoolean();
								if(emailIsVerified) {
									//ready to update user.
									userManager.getActiveUser().setEmailIsVerified(true);
									// The notify flag is only ever set here, never cleared, so a
									// later verification does not set it twice.
									if(!userManager.getNotifyUserOfVerification()) {
										userManager.setNotifyUserOfVerification(true);
									}
								}
							}
						}
					}
				}
			}
    	}
	}
    
    /**
     * An entry counts only when UserId and AvatarUrl are both present and non-null. The cache key
     * is built from the user id through Utility, and the AvatarUrl value itself is never read.
     */
    private void processUpdatedAvatars(JsonElement rootElement) {
    	if(rootElement.isJsonObject()) {
			JsonObject rootObject = rootElement.getAsJsonObject();
			if(rootObject.has("UpdatedAvatars")) {
				JsonElement avatarElement = rootObject.get("UpdatedAvatars");
				// Logs the raw value before the null check, so a JSON null is logged too.
				Log.i("UpdatedAvatars", avatarElement.toString());
				if(!avatarElement.isJsonNull()) {
					if(avatarElement.isJsonArray()) {
						JsonArray avatarJsonArray = (JsonArray)avatarElement; 
						for(int i=0; i< avatarJsonArray.size(); i++) {
							JsonElement changedAvatar = avatarJsonArray.get(i);
							if(!changedAvatar.isJsonNull()) {
								if(changedAvatar.isJsonObject()) {
									JsonElement userId = changedAvatar.getAsJsonObject().get("UserId");
									JsonElement avatarUrl = changedAvatar.getAsJsonObject().get("AvatarUrl");
									if(userId != null && !userId.isJsonNull() && avatarUrl != null && !avatarUrl.isJsonNull())
										ImageDownloader.clearCacheForURL(userId.getAsString(), Utility.getUserAvatarImageURL(userId.getAsString()));
								}
							}
						}
					}
				}
			}
		}
    }
    
    /**
     * This is the object that receives interactions from clients
     */
    private final IRequestService.Stub mBinder = new IRequestService.Stub() {
        // Null callbacks are ignored rather than passed to RemoteCallbackList.
        public void registerCallback(IRequestServiceCallback cb) throws RemoteException {
            if (cb != null) {
            	subscribers.register(cb);
            }
        }
        public void unregisterCallback(IRequestServiceCallback cb) throws RemoteException {
        	if (cb != null) {
            	subscribers.unregister(cb);
            }
            
        }
		// Runs on a binder thread; it cancels the current timer and schedules a new one at the
		// rate now stored in preferences.
		public void reset() throws RemoteException {
			restartService();
			
		}

    };
}
