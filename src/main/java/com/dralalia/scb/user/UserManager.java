/*
 * Keeps the signed-in user and the user whose profile is on show in one injected object, and runs
 * most user-related web calls as background task classes nested in Request. Each request posts a
 * JSON body through Utility and reads an integer ResponseCode and a string ResponseBody from the
 * reply; the body is itself JSON text and is parsed a second time. Tasks report back in one of two
 * ways: by sending a Message whose what is the outcome code to each subscribed Messenger, or by
 * returning a Boolean (or a Message in parcel) to a callback-based base class. Signin, Register
 * and UpdateProfile finish through SetActiveUserAndLoadProfile, which fetches the profile and
 * installs it as both the active and the current profile user. Block, Unblock, Follow and Unfollow
 * edit the active user's lists after a 200 reply, and DoLogout clears both users and the saved
 * last-user preferences.
 */
package com.dralalia.scb.user;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dralalia.scb.core.SCBAsyncTaskWebRequestWithObjectParams;
import com.dralalia.scb.core.SCBAsyncTaskWebRequestWithStringsParams;
import com.dralalia.scb.post.PostManager;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.utils.Utility;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;
import com.ralmenix.android.os.TFAsyncTaskWithCallback;

import java.net.HttpURLConnection;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;

import roboguice.util.RoboAsyncTask;

@Singleton
public class UserManager
{		
	/**
	 * Used only by DoLogout, to overwrite the saved last-user values.
	 */
	@Inject SCBPreferenceManager preferenceManager;
    /**
     * Used only by Request.Block, which calls its blockUser with the blocked id after a 200 reply.
     */
    @Inject PostManager postManager;
    
    /**
     * The signed-in user, set by AddAndMakeActiveUser and cleared by DoLogout. Block, Unblock,
     * Follow, FollowDeprecated and Unfollow edit its lists from their background threads after a
     * 200 reply, so they expect it to be non-null by then.
     */
    private User activeUser;
    /**
     * User whose profile is on show; while null, both profile getters fill it from the active user
     * on first read.
     */
    private User _currentProfileUser;
	/**
	 * Starts false and is only read and written through the two accessors below; nothing else in
	 * this class acts on it.
	 */
	private boolean notifyUserOfVerification = false; 
	
	@Inject
	public UserManager()
    { super(); }
	
    public User getActiveUser()
    { return activeUser; }
    
    public void setActiveUser(User activeUser)
    { this.activeUser = activeUser; }

	/**
	 * Returns null instead of throwing when nobody is signed in.
	 */
	public String getActiveUserId() {
		return ((activeUser == null) ? null : activeUser.getUserId());
	}
	public boolean getNotifyUserOfVerification() {
		return this.notifyUserOfVerification;
	}
	public void setNotifyUserOfVerification(boolean newStatus) {
		this.notifyUserOfVerification = newStatus;
	}

    /**
     * Lazy default: the first read with no profile user copies the current activeUser into the
     * field. A later setActiveUser is therefore not followed until the field is set to null again.
     * Returns null when both are null.
     */
    public User getCurrentProfileUser()
    {
    	if (_currentProfileUser == null)
    	{ setCurrentProfileUser(getActiveUser()); }
    	
    	return _currentProfileUser;
    }
    
    public void setCurrentProfileUser(User currentProfileUser)
    { this._currentProfileUser = currentProfileUser; }
    
    /**
     * Same default as getCurrentProfileUser, but it calls getUserId on the result, so a profile
     * user or an active user must be set before calling.
     */
    public String getCurrentProfileUserId()
    {
    	if (_currentProfileUser == null)
    	{ setCurrentProfileUser(getActiveUser()); }
    	
    	return _currentProfileUser.getUserId();
    }
    

    /**
     * Blocks on the network on the caller's thread; the Signin, Register and UpdateProfile tasks
     * call it from doInBackground. It posts the id to Users/Profile, expects ResponseBody to be a
     * JSON object in string form, and passes that object with the id and password to
     * AddAndMakeActiveUser. As a result the fetched user becomes both the active and the current
     * profile user.
     */
    public void SetActiveUserAndLoadProfile(String userId, String password) throws JSONException
    {    	    	
    	String myProfileURLString;
    	JsonObject profileRequest;
    	JsonObject profileResponse;
    	String profileResponseBody;

        myProfileURLString = "https://api.socialboard.example/Users/Profile";
        profileRequest = new JsonObject();
        profileResponse = new JsonObject();
        
        profileRequest.addProperty("UserId", userId);

        profileResponse = Utility.WebRequestApplicationPOSTJSON(myProfileURLString, profileRequest);                        
        if (profileResponse != null && profileResponse.has("ResponseCode"))
        { profileResponse.get("ResponseCode").getAsInt(); }

        // Success is judged by the body alone, not by ResponseCode. A null response returns
        // without changing anything or throwing. Any reply whose ResponseBody parses to a JSON
        // object is installed as the user.
        if (profileResponse != null)
        {                                             
            // A missing body becomes a checked JSONException. Signin and Register catch it, and
            // their reported code then stays 0.
            if (!profileResponse.has("ResponseBody"))
            { throw new JSONException("An error occured retrieving your user profile:Missing ResponseBody"); }
            
            profileResponseBody = profileResponse.get("ResponseBody").getAsString();                    
            // ResponseBody is JSON text nested in the outer JSON, so it needs its own parse. A
            // JSON null, array or primitive is refused with JSONException, so the cast below only
            // sees an object.
            final JsonElement dataObj = new JsonParser().parse(profileResponseBody);
            if (dataObj.isJsonNull() || !dataObj.isJsonObject())
            { throw new JSONException("An error occured retrieving your user profile: Missing ResponseBody.Content"); }
            else
            {
            	JsonObject profileResponseBodyJSON = (JsonObject)dataObj;
            	AddAndMakeActiveUser(userId, profileResponseBodyJSON, password);
            }        
        }	        
    }
    
    /**
     * Fetches a profile without touching the active or the current profile user, and packs the
     * result into a Message with no target Handler. what is Utility.Data.PROFILE_LOADED for a 200
     * reply and otherwise the raw ResponseCode; obj is the built User or null. For example, a 404
     * reply gives what = 404, and a null response gives what = 0 with obj null. Used by Profile
     * and ProfileRedux.
     */
    public Message getUserProfile(String userId) throws Resources.NotFoundException, JSONException
    {
    	String myURLString = "https://api.socialboard.example/Users/Profile";
        JsonObject request = new JsonObject();
        JsonObject response = new JsonObject();
        int responseCode = 0;
        String responseBody;        
        User user = null;
        
        request.addProperty("UserId", userId);

        response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);                        
        if (response != null && response.has("ResponseCode"))
        {                        	
        	responseCode = response.get("ResponseCode").getAsInt();
        }
        
        // Only 200 is remapped. Every other code passes through unchanged, including 0 when there
        // was no response or no ResponseCode field.
        switch (responseCode)
        {
            case HttpURLConnection.HTTP_OK:
            	responseCode = Utility.Data.PROFILE_LOADED;
                break;

            default:
                break;
        }
        
        // The User is built whatever the code was, so a non-200 reply whose body parses to a JSON
        // object still yields a User in obj. The cast assumes the body is an object.
        if (response != null)
        {                                             
            
            responseBody = response.get("ResponseBody").getAsString();                    
            JsonObject responseBodyJSON = (JsonObject)new JsonParser().parse(responseBody);
            
            // The requested id is written into the body JSON before construction, so it is part of
            // what the User constructor receives.
            responseBodyJSON.addProperty("UserId", userId);
            user = new User(responseBodyJSON);
        }
        return Message.obtain(null, responseCode, user);
    }
    
    /**
     * Builds the User from the profile body, then applies the given id and password with the
     * setters after construction. The same object becomes both the active user and the current
     * profile user. UpdateProfile later reads the stored password back through getPassword to
     * reload the profile.
     */
    public void AddAndMakeActiveUser(String UserId, JsonObject responseBody, String password)
    {
        User newUser = new User(responseBody);
        newUser.setUserId(UserId);
        newUser.setPassword(password);

        setActiveUser(newUser);
        setCurrentProfileUser(newUser);
    }
    
    /**
     * Starts DoLogout on the activity's context and finishes the activity at once without waiting
     * for the task. The in-memory users and saved values may still be being cleared while the
     * screen closes.
     */
    public void logout(final Activity activity)
    {
    	DoLogout task = new DoLogout(activity);
    	task.execute();    	
    	activity.finish();
    }
       
    

    
    
    /*
     * 
     *  SUBCLASSES
     *  
     */    
	public class Request 
	{
        

		/**
		 * Signs in with params[0] as the screen name and params[1] as the password. Both are read
		 * before the try, so fewer than two strings throws before any subscriber hears anything.
		 * Subscribers then get what = 200 only after the profile was installed, and 0 if a 200
		 * body lacked UserId or the load threw. A bad request gives the body's ErrorCode (or 400),
		 * other codes arrive as received, and a null response gives -1.
		 */
		public class Signin extends SCBAsyncTaskWebRequestWithStringsParams
        {	
            /**
             * Outcome sent as what; -1 is left only when the response was null or an exception
             * came before any code was read.
             */
            int responseCode = -1;
            
	        @Override
	        protected Object doInBackground(String... params) {                 
	            String myURLString, screenName, password;
	            JsonObject request;
	            JsonObject response;
	            String responseBody;
	            JsonObject responseBodyJSON;

	            screenName = params[0];
	            password = params[1];

	            try
	            {
	                myURLString = "https://api.socialboard.example/Users/Signin";
                    request = new JsonObject();

                    // The password is also kept here for SetActiveUserAndLoadProfile, which stores
                    // it on the new User.
                    request.addProperty("ScreenName", screenName);
                    request.addProperty("Password", password);

                    response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);

                    if (response != null)
                    {                        	
                        // A reply without ResponseCode counts as 0, which no case matches, so 0 is
                        // reported.
                        responseCode = (response.has("ResponseCode")) ? response.get("ResponseCode").getAsInt() : 0;

                        switch (responseCode)
                        {
                            case HttpURLConnection.HTTP_OK:
                                responseCode = 0; // stays a failure until the profile below is loaded
                                //get the user id from the response.
                            	responseBody = response.get("ResponseBody").getAsString();
	                            responseBodyJSON = (JsonObject)new JsonParser().parse(responseBody);
	                            // Without a UserId in the body the code stays 0, so a 200 reply on
	                            // its own never reports success.
	                            if (responseBodyJSON.has("UserId"))
                                {
	                            	String tmpUserId = responseBodyJSON.get("UserId").getAsString();
	                                // If this throws, the catch skips the next line, so
	                                // subscribers receive 0 and the active user is left as it was.
	                                SetActiveUserAndLoadProfile(tmpUserId, password);	                                    
	                                responseCode = HttpURLConnection.HTTP_OK;
                                }
                               
                                break;

                            // The body of a 400 reply is JSON text whose ErrorCode, when present,
                            // replaces 400. For example, a body of {"ErrorCode":7} is reported as
                            // what = 7; without ErrorCode, 400 is reported.
                            case HttpURLConnection.HTTP_BAD_REQUEST:
                                //Bad request: use the error code from the body.
                            	responseBody = response.get("ResponseBody").getAsString();
	                            responseBodyJSON = (JsonObject)new JsonParser().parse(responseBody);
	                            if (responseBodyJSON.has("ErrorCode"))
                                { responseCode = responseBodyJSON.get("ErrorCode").getAsInt(); }
                                break;
                            default:
                                break;
                        }
                    }                                
                }
	            catch (Exception e)
	            {}
	            finally
                {

                    // Runs whether or not the request failed. One try encloses the whole loop, so
                    // a RemoteException from one Messenger stops the messages to every subscriber
                    // after it in the list.
                    if (subscribers != null)
                    {
                        try
                        { 
                            for (int i = 0; i < subscribers.size(); i++)
                            {
                            	// A fresh Message is obtained for each subscriber instead of
                            	// sending one instance repeatedly.
                            	Message message = Message.obtain(null, responseCode);
                            	Messenger messenger = subscribers.get(i);
                            	messenger.send(message);
                            }
                        }
                        catch (RemoteException e)
                        { e.printStackTrace(); }
                    }

                }
	            // The result travels only through the Messages; doInBackground itself returns
	            // null.
	            return null;
	        }

	        @Override
	        public void addSubscriber(Messenger messenger)
	        { 
	            super.addSubscriber(messenger);
	        }            
        }
		
		
		/**
		 * Registers the account in the Registration passed as params[0]. On a 200 reply carrying
		 * UserId, it signs the new user in through SetActiveUserAndLoadProfile with the
		 * registration password. Subscribers get the outcome code as what and, for a bad request,
		 * the reply's ResponseMessage as obj. Unlike Signin, runtime exceptions such as a failed
		 * cast are rethrown after the finally block has notified subscribers. Checked ones, such
		 * as the JSONException from the profile load, are swallowed.
		 */
		public class Register extends SCBAsyncTaskWebRequestWithObjectParams
        {	
            int responseCode = -1;
            /**
             * Set only on a 400 reply; null in every other outcome.
             */
            String responseMessage = null;
            
            
	        @Override
	        protected Object doInBackground(Object... params)
	        { // params[0] = Registration object
	                
	            // Anything other than a non-null Registration skips the request and sends no
	            // Message, so subscribers get no reply. The class is matched exactly, so
	            // subclasses are refused too.
	            if (params != null && params[0] != null) {
	            	
	                if (params[0].getClass().equals(Registration.class))
	                {
	                	Registration registration = (Registration)params[0];

	                    String myURLString;
	                    JsonObject request;
	                    JsonObject response;
		                String responseBody;	                        
	                    JsonObject responseBodyJSON;
	                    try
	                    {
                            myURLString = "https://api.socialboard.example/Users/Register";
                            request = new JsonObject();

                            request.addProperty("FullName", registration.getFullName());
                            request.addProperty("ScreenName", registration.getScreenName());
                            request.addProperty("EmailAddress", registration.getEmailAddress());
                            request.addProperty("Password", registration.getPassword());
                            request.addProperty("City", registration.getCity());
                            request.addProperty("State", registration.getState());
                            request.addProperty("Country", registration.getCountry());
                            request.addProperty("ZipCode", registration.getZipCode());
                            request.addProperty("ReferredBy", registration.getReferredBy());
                            // Booleans go to the server as 1 or 0, not as JSON true or false.
                            request.addProperty("ShowHometown", (registration.getShowHometown() ? 1 : 0));
                            request.addProperty("SubscribeToNewsletters", (registration.getSubscribe() ? 1 : 0));
                            
                            
                            response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);
        
                            if (response != null)
                            {
                                // A reply without ResponseCode counts as 0 and is reported as 0.
                                responseCode = (response.has("ResponseCode")) ? response.get("ResponseCode").getAsInt() : 0;
        
                                switch (responseCode)
                                {
                                    case HttpURLConnection.HTTP_OK:
                                    	responseCode = 0; // stays a failure until the profile below is loaded
                                    	//get the user id from the response.
	                                	responseBody = response.get("ResponseBody").getAsString();
		                                responseBodyJSON = (JsonObject)new JsonParser().parse(responseBody);
		                                // Same rule as Signin: the code turns from 0 to 200 only
		                                // after the new user's profile is installed.
		                                if (responseBodyJSON.has("UserId"))
                                        {
                                            String tmpUserId = responseBodyJSON.get("UserId").getAsString();
                                            SetActiveUserAndLoadProfile(tmpUserId, registration.getPassword());	                                    
                                            responseCode = HttpURLConnection.HTTP_OK;
                                        }
		                                
                                        break;
        
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        //Bad request: keep the message and use the error code from the body.
                                    	responseBody = response.get("ResponseBody").getAsString();
                                    	// ResponseMessage is taken from the outer reply, while
                                    	// ErrorCode comes from the parsed body.
                                    	responseMessage = response.get("ResponseMessage").getAsString();
                                    	responseBodyJSON = (JsonObject)new JsonParser().parse(responseBody);
                                    	 if (responseBodyJSON.has("ErrorCode"))
                                        { responseCode = responseBodyJSON.get("ErrorCode").getAsInt(); }
                                        break;
                                    default:
                                        break;
                                }
                            }
	                    } 
	                	catch (RuntimeException e)
	                    { throw e; }
	                	catch (Exception e) { }
	                    finally
	                    {
	                        // Here each send has its own try, so one failing Messenger does not
	                        // stop the rest. This block runs before any rethrown runtime exception
	                        // leaves the method.
	                        if (subscribers != null)
	                        {
	                            for (int i = 0; i < subscribers.size(); i++)
	                            {
	                                try
	                                { subscribers.get(i).send(Message.obtain(null, responseCode, responseMessage)); }
	                                catch (RemoteException e)
	                                { e.printStackTrace(); }
	                            }
	                        }

	                    }
	                }
	            }
	            return null;
	        }

	        @Override
	        public void addSubscriber(Messenger messenger)
	        {
	            super.addSubscriber(messenger);
	        }
	        
        }
		
		
		/**
		 * Loads a profile for params[0] through getUserProfile and forwards its what and obj to
		 * each subscriber; the active user is not changed. A thrown exception is reported as what
		 * = 0 with no obj.
		 */
		public class Profile extends SCBAsyncTaskWebRequestWithStringsParams
        {	
	        @Override
	        protected Object doInBackground(String... params) {
	            
	        	String userId = params[0];
	        	Message message = null;
	        	
	            try
	            { 
	            	message = getUserProfile(userId);
	            }
	            catch (Exception e)
	            { message = Message.obtain(null, 0); } // no profile: subscribers still hear of it
	            finally
                {
                    if (subscribers != null && message != null)
                    {
                        for (int i = 0; i < subscribers.size(); i++)
                        {
                            // Each subscriber gets its own Message carrying what and obj, so the
                            // Message from getUserProfile is never sent itself. All copies share
                            // the same User object in obj.
                            try
                            { subscribers.get(i).send(Message.obtain(null, message.what, message.obj)); }        		               
                            catch (RemoteException e)
                            { e.printStackTrace(); }
                        }
                    }
                }
	            
	            return null;
	        }

	        @Override
	        public void addSubscriber(Messenger newMessenger) {
	            super.addSubscriber(newMessenger);
	        }
        }
		
		
		/**
		 * Posts params[0] as UserId to Users/Information and tells subscribers only the
		 * ResponseCode. The body is not read, so this reports whether the lookup answered, not
		 * what it returned. A null response or missing code gives 0; an exception before that,
		 * such as an empty params array, leaves -1.
		 */
		public class Information extends SCBAsyncTaskWebRequestWithStringsParams
        {	
            int responseCode = -1;
            
	        @Override
	        protected Object doInBackground(String... params) {
	                
	            
	            try
	            {	                                        	
                    String myURLString;
                    JsonObject request;
                    JsonObject response;                         

            		myURLString = "https://api.socialboard.example/Users/Information";
                    request = new JsonObject();

                    request.addProperty("UserId", params[0]);

                    response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);

                    if (response != null && response.has("ResponseCode"))
                    { 
                    	responseCode = response.get("ResponseCode").getAsInt();                    
	                }   
	                else 
	                { responseCode = 0; }
                }
	            catch (Exception e) { }
	            finally
                {
                    if (subscribers != null)
                    {
                        for (int i = 0; i < subscribers.size(); i++)
                        {
                            try
                            { subscribers.get(i).send(Message.obtain(null, responseCode)); }
                            catch (RemoteException e)
                            { e.printStackTrace(); }
                        }
                    }

                }
	            
	            return null;
	        }

	        @Override
	        public void addSubscriber(Messenger newMessenger) {
	            super.addSubscriber(newMessenger);
	        }
        }
		
		/**
		 * Searches for users whose screen name contains params[0]. A 200 reply is reported as what
		 * = Utility.Data.FIND_SOCIALFRIENDS, with the ResponseBody string left unparsed in obj for
		 * the receiver to read. Any other code is passed as received with a null obj, and a null
		 * response or missing code gives 0.
		 */
		public class FindUsersByScreenNameContains extends SCBAsyncTaskWebRequestWithStringsParams
        {	
            int responseCode = -1;
            String responseJSON = null;
            
	        @Override
	        protected Object doInBackground(String... params) {
	                                        	                
                String screenNameContains, myURLString, responseBody;
                JsonObject request;
                JsonObject response;              
                
	            try
	            {
            		screenNameContains = params[0];
		            
            		myURLString = "https://api.socialboard.example/Users/FindUsersByScreenNameContains";
	                request = new JsonObject();

	                // This key is spelt in lower camel case, unlike the other request bodies in
	                // this class.
	                request.addProperty("screenNameContains", screenNameContains);

	                response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);

		            // Only 200 is remapped; the switch has no default, so other codes keep their
		            // raw value.
		            if (response != null && response.has("ResponseCode"))
	                { 
		            	responseCode = response.get("ResponseCode").getAsInt();
		            	
	                    switch (responseCode)
	                    {
	                        case HttpURLConnection.HTTP_OK:
		                        responseCode = Utility.Data.FIND_SOCIALFRIENDS;
	                            responseBody = response.get("ResponseBody").getAsString();	                                
	                            responseJSON = responseBody;
	                            break;
	                    }                       
	                }
	                else 
                    { responseCode = 0; }

	                
	            }
	            catch (Exception e) { }
	            finally
                {
                    if (subscribers != null)
                    {
                        for (int i = 0; i < subscribers.size(); i++)
                        {
                            try
                            { subscribers.get(i).send(Message.obtain(null, responseCode, responseJSON)); }
                            catch (RemoteException e)
                            { e.printStackTrace(); }
                        }
                    }

                }
	            
	            return null;
	        }

	        @Override
	        public void addSubscriber(Messenger newMessenger) {
	            super.addSubscriber(newMessenger);
	        }
        }
		
		
		/**
		 * Sends the listed fields of the User in params[0] with PUT. On 200 it reloads the profile
		 * through SetActiveUserAndLoadProfile with that user's id and password, which replaces
		 * both the active and the current profile user with a new User built from the fetched
		 * profile. Booleans go out as 1 or 0. Only an exact User instance is accepted; anything
		 * else sends no request and no Message.
		 */
		@Deprecated
		public class UpdateProfile extends SCBAsyncTaskWebRequestWithObjectParams
        {	
            int responseCode = -1;
            
	        @Override
	        protected Object doInBackground(Object... params) {
	            
            	if (params[0] != null && params[0].getClass() == User.class) {
                    
            		String userId = ((User)params[0]).getUserId();
            		String emailAddress = ((User)params[0]).getEmailAddress();
            		String screenName = ((User)params[0]).getScreenName();
            		String fullName = ((User)params[0]).getFullName();
            		String city = ((User)params[0]).getCity();
            		String state = ((User)params[0]).getState();
            		String zipCode = ((User)params[0]).getZipCode();
            		String country = ((User)params[0]).getCountry();
            		String password = ((User)params[0]).getPassword();
	                boolean showHometown = ((User)params[0]).getShowHometown();
	                boolean subscribe = ((User)params[0]).getSubscribeToNewsletters();
	                boolean displayEmailInProfile = ((User)params[0]).getDisplayEmailInProfile();
	                boolean useProfanityFilter = ((User)params[0]).getUseProfanityFilter();
	                boolean sendNotificationEmails = ((User)params[0]).wantsNotificationEmails();
	                          
		            try
		            {
	                    String myURLString, responseBody;
	                    JsonObject request;
	                    JsonObject response;                      	                    

	                    myURLString = "https://api.socialboard.example/Users/UpdateProfile";
	                    request = new JsonObject();
		                                                       
                        request.addProperty("UserId", userId);
                        request.addProperty("EmailAddress", emailAddress);
                        request.addProperty("DisplayEmailinProfile", ((displayEmailInProfile ? 1 : 0)));
                        request.addProperty("ScreenName", screenName);  
                        request.addProperty("FullName", fullName);  
                        request.addProperty("City", city);  
                        request.addProperty("State", state);  
                        request.addProperty("Country", country);  
                        request.addProperty("ZipCode", zipCode);  
                        request.addProperty("Password", password);
                        request.addProperty("UseProfanityFilter", (useProfanityFilter ? 1 : 0));  
                        request.addProperty("ShowHometown", ((showHometown ? 1 : 0)));                     
                        request.addProperty("SubscribeToNewsletters", ((subscribe ? 1 : 0)));
                        request.addProperty("SendNotificationEmails", ((sendNotificationEmails ? 1 : 0)));
                        
	                    response = Utility.WebRequestApplicationPUTJSON(myURLString, request);                            
	                    if (response != null) {	                        
	                    	
	                    	// A reply without ResponseCode counts as 0 and falls through to the
	                    	// default case, so 0 is reported.
	                    	responseCode = (response.has("ResponseCode")) ? response.get("ResponseCode").getAsInt() : 0;               

		                    switch (responseCode) {
			                    case HttpURLConnection.HTTP_OK:
				                    	
		                        	responseBody = response.get("ResponseBody").getAsString();
		                        	
		                            JsonObject responseBodyJSON = new JsonObject();
		                                                        
		                            responseBodyJSON.addProperty("UserId", userId);                              
		                            
		                            // Unlike Signin and Register, the code is not reset before
		                            // this call. A JSONException from the reload is swallowed
		                            // below, and subscribers still get 200.
		                            SetActiveUserAndLoadProfile(userId, password);
	                                break;
			
	                            case HttpURLConnection.HTTP_BAD_REQUEST:
	                            	
	                            	responseBody = response.get("ResponseBody").getAsString();
	                                responseBodyJSON = (JsonObject)new JsonParser().parse(responseBody);                                    	
	                                // ErrorCode replaces 400 only when the body has it; otherwise
	                                // 400 is reported.
	                                if (responseBodyJSON.has("ErrorCode")) {	                                            	
	                                	responseCode = responseBodyJSON.get("ErrorCode").getAsInt();
	                                }
	                                
	                                break;
	                            default:
	                                break;
	                        }
	                    }                                
	            	}

	                catch (RuntimeException e)
	                { throw e; }
	                catch (Exception e) { }

	            	finally
	                {
	                    if (subscribers != null)
	                    {
	                        for (int i = 0; i < subscribers.size(); i++)
	                        {
	                            try
	                            {                        	
	                            	Message msg = Message.obtain(null, responseCode); 
	                            	subscribers.get(i).send(msg);
	                            }
	                            catch (RemoteException e)
	                            { e.printStackTrace(); }
	                        }
	                    }

	                }
            	}
	            
	            return null;
	        }

	        @Override
	        public void addSubscriber(Messenger newMessenger)
	        {
	            super.addSubscriber(newMessenger);
	        }
        }
		
		
		/**
		 * Uploads an avatar for the given user; params[0] is the image Uri. The multipart form
		 * carries the user id as a UserId text part, and the form, URL, context and Uri all go to
		 * Utility.WebRequestApplicationPOSTFILE. The constructor refuses a null context or a null
		 * or empty user id, and stores the callback in the field inherited from the base class.
		 */
		public class UploadAvatar extends TFAsyncTaskWithCallback<Uri, Void, Boolean>
        {
            String userId;
            /**
             * Handed to the upload helper together with the Uri.
             */
            Context mContext;
                            
            
            public UploadAvatar(Context context, String userId, AsyncTaskCompleteListenerImpl callback)
            {
                super();
                if (context == null) { throw new IllegalArgumentException("Context cannot be null"); }                                
                if (userId == null || userId.length() == 0) { throw new IllegalArgumentException("User Id cannot be null"); }                
                this.callback = callback;
                this.userId = userId;
                this.mContext = context;
            }
            
            @Override
            protected Boolean doInBackground(Uri... params) {
                
                boolean ret = false;
                int responseCode = -1;
                
                
                try                
                {                                          		                    		                			
                    String myURLString = "https://api.socialboard.example/Users/UploadAvatar";
                    StringBody UserId = null;
                    Uri avatarURI = null;
                    MultipartEntity entity = null;
                    JsonObject response;

            		// Only the id is added to the form here; the image is passed to the helper
            		// through its Uri.
            		UserId = new StringBody(userId);
            		avatarURI = params[0];

            		entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            		entity.addPart("UserId", UserId);
                    
                    response = Utility.WebRequestApplicationPOSTFILE(entity, myURLString, mContext, avatarURI);
                    
                    if (response != null && response.has("ResponseCode"))
                    { 
                    	responseCode = response.get("ResponseCode").getAsInt();                    
	                }   
	                else 
	                { responseCode = 0; }
                }    
                catch (Exception e) { } // swallow
                finally {                	
                    // Setting ret in finally also covers the swallowed-exception path.
                    // responseCode is then still -1, or 0 after a null reply or missing code, so
                    // false is returned; true needs a ResponseCode of 200.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                    	ret = true;
                    }
                    else {
                    	ret = false;
                    }
                }
                
                return ret;
            }                        
        }
		
		
		/**
		 * Blocks the user in params[1] on behalf of params[0] with a PUT. After a 200 reply, it
		 * adds that user's short record to the active user's blocking list and passes the id to
		 * postManager.blockUser. Returns true exactly when the server answered 200.
		 */
		public class Block extends TFAsyncTaskWithCallback<String, Void, Boolean>
        {	           
            public Block(AsyncTaskCompleteListenerImpl callback)
            {
                super();
                this.callback = callback;              
            }
            
            @Override
            protected Boolean doInBackground(String... params) {
                
                // params[0] = UserId of logged in user
                // params[1] = UserId of user to block
            	
                boolean ret = false;
                int responseCode = -1;            	            	          	           
                
                try
	            {
	            	// A null array or a null id skips everything, so the code stays -1 and false
	            	// is returned. An array shorter than two throws inside the try and also ends
	            	// as false.
	            	if (params != null && params[0] != null && params[1] != null) {
	                    
	            		String myURLString = "https://api.socialboard.example/Users/Block";              		
	                    String myUserId = params[0];
		                String blockUserId = params[1];
		                JsonObject request = new JsonObject();
		                JsonObject response = new JsonObject();
	                    
	                    request.addProperty("UserId", myUserId);
	                    request.addProperty("BlockUserId", blockUserId);
		                        
		                response = Utility.WebRequestApplicationPUTJSON(myURLString, request);                            
		                if (response != null && response.has("ResponseCode")) {
		            		
		                    responseCode = response.get("ResponseCode").getAsInt();
		                }
		                else {
		                	responseCode = 0;
		                }	                    
	                    
	                    // add user to local data
	                    ShortUser userToBlock = GetUserInformation(blockUserId);
	                    // The information lookup just before this check runs whatever the block's
	                    // code was. If it throws, the catch skips both local updates, yet a 200
	                    // reply still makes the method return true.
	                    if (userToBlock != null && responseCode == HttpURLConnection.HTTP_OK) {
		                    activeUser.addBlockingUser(userToBlock);
	                    }
	                    
	                    if (responseCode == HttpURLConnection.HTTP_OK) {
	                    	// This needs only the 200 code, not a found ShortUser, so postManager
	                    	// is told even when the lookup returned null.
	                    	postManager.blockUser(blockUserId);
	                    }
	
	            	}
	            }

                catch (Exception e)
                { e.printStackTrace(); } // swallow

	            // Reached after the catch too: -1 (no request made) and 0 (null reply or no code)
	            // both give false.
	            if (responseCode == HttpURLConnection.HTTP_OK) {
	            	ret = true;
	            }
	            else {
	            	ret = false;
	            }	            
	            return ret;
            }
        }
		
		
		/**
		 * Unblocks params[1] for params[0] with a POST (Block uses PUT). After a 200 reply it
		 * removes that id from the active user's blocking list; no lookup is needed because
		 * removal goes by id. Returns true only for a 200 reply; null input, a null reply or an
		 * exception before the code is read gives false.
		 */
		public class Unblock extends TFAsyncTaskWithCallback<String, Void, Boolean>
        {	           
            public Unblock(AsyncTaskCompleteListenerImpl callback)
            {
                super();
                this.callback = callback;              
            }
            
            @Override
            protected Boolean doInBackground(String... params) {
                
                // params[0] = UserId of logged in/active user
                // params[1] = UserId of user to unblock
            	
                boolean ret = false;
                int responseCode = -1;
	            	                                
                try
	            {
	            	if (params != null && params[0] != null && params[1] != null) {
	            	                    
	                    String myURLString = "https://api.socialboard.example/Users/Unblock";
	                    String userId = params[0], unblockUserId = params[1];
	                    JsonObject request = new JsonObject();
	                    JsonObject response = new JsonObject();
	                    
	                    request.addProperty("UserId", userId);
		                request.addProperty("UnblockUserId", unblockUserId);
		                        
		                response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);                            
		                if (response != null && response.has("ResponseCode")) {		            		
		                    responseCode = response.get("ResponseCode").getAsInt();
		                }        
		                else {		                	
		                	responseCode = 0;
		                }
		                
		                // Local state changes only after the server confirmed with 200.
		                if (responseCode == HttpURLConnection.HTTP_OK) {
		                	activeUser.removeBlockingUser(unblockUserId);
		                }
	            	}
                }
                catch (Exception e)
                { e.printStackTrace(); } // swallow

                if (responseCode == HttpURLConnection.HTTP_OK) {
                	ret = true;
                }
                else {
                	ret = false;	
                }	            

	            return ret;
            }
        }
		
		
		
		/**
		 * Older follow task that reports the code to subscribers instead of returning a Boolean.
		 * Params are read inside the try, so missing ones are reported as -1.
		 */
		@Deprecated
		public class FollowDeprecated extends SCBAsyncTaskWebRequestWithStringsParams
        {	
            int responseCode = -1;
            
	        @Override
	        protected Object doInBackground(String... params) {
	            
	            try
                {
	            	String myURLString = "https://api.socialboard.example/Users/Follow";
	                String myUserId = params[0];
	                String followUserId = params[1];
	                
	                JsonObject request = new JsonObject();
	                JsonObject response = new JsonObject();
	                
	                request.addProperty("UserId", myUserId);
	                request.addProperty("FollowUserId", followUserId);

	                response = Utility.WebRequestApplicationPUTJSON(myURLString, request);                            
	                if (response != null && response.has("ResponseCode"))
	                { 
	                    responseCode = response.get("ResponseCode").getAsInt();
	                }
	                else {
	                	responseCode = 0;
	                }
                    
                    // Looked up whatever the code. The add below needs both a found record and a
                    // 200 reply, and a throwing lookup leaves the code already set, so it is still
                    // reported.
                    ShortUser userToFollow = GetUserInformation(followUserId);
                    if (userToFollow != null && responseCode == HttpURLConnection.HTTP_OK) {
	                    activeUser.addFollowingUser(userToFollow);
                    }

                }
                catch (Exception e) { }
                finally
                {
                    if (subscribers != null)
                    {
                        for (int i = 0; i < subscribers.size(); i++)
                        {
                            try
                            { subscribers.get(i).send(Message.obtain(null, responseCode)); }
                            catch (RemoteException e)
                            { e.printStackTrace(); }
                        }
                    }

                }
	            
	            return null;
	        }

	        @Override
	        public void addSubscriber(Messenger newMessenger) {
	            super.addSubscriber(newMessenger);
	        }            
        }
		
		
		
		/**
		 * Follows params[1] on behalf of params[0] with a PUT. Params are read inside the try, so
		 * a null or short array ends as false and does not propagate an exception. The result is
		 * true exactly when the server answered 200, even if the lookup afterwards failed.
		 */
		public class Follow extends TFAsyncTaskWithCallback<String, Void, Boolean>
        {	           
            public Follow(AsyncTaskCompleteListenerImpl callback)
            {
                super();
                this.callback = callback;              
            }
            
            @Override
            protected Boolean doInBackground(String... params) {
                
                // params[0] = UserId of the logged in user
                // params[1] = UserId of user to follow
            	
                boolean ret = false;
                int responseCode = -1;              	           
                
                try
                {
            		String myURLString = "https://api.socialboard.example/Users/Follow";
	                String myUserId = params[0];
	                String followUserId = params[1];
	                
	                JsonObject request = new JsonObject();
	                JsonObject response = new JsonObject();
	                
	                request.addProperty("UserId", myUserId);
	                request.addProperty("FollowUserId", followUserId);

	                response = Utility.WebRequestApplicationPUTJSON(myURLString, request);                            
	                if (response != null && response.has("ResponseCode")) { 
	                    responseCode = response.get("ResponseCode").getAsInt();
	                }
	                else {
	                	responseCode = 0;
	                }
                    
                    // The short record is fetched only after a 200 reply, so a refused follow
                    // costs no second request; a null record is simply not added.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
	                    ShortUser userToFollow = GetUserInformation(followUserId);
	                    if (userToFollow != null) {
		                    activeUser.addFollowingUser(userToFollow);
	                    }
                    }
                }
                catch (Exception e)
                { e.printStackTrace(); }

                if (responseCode == HttpURLConnection.HTTP_OK) {
                	ret = true;
                }
                else {
                	ret = false;	
                }	            

	            return ret;
            }
        }	

				
        
		
		/**
		 * Unfollows params[1] for params[0] with a POST. After a 200 reply it drops that id from
		 * the active user's following list. Returns true only for a 200 reply; null input, a null
		 * reply or an early exception gives false.
		 */
		public class Unfollow extends TFAsyncTaskWithCallback<String, Void, Boolean>
        {	           
            public Unfollow(AsyncTaskCompleteListenerImpl callback)
            {
                super();
                this.callback = callback;              
            }
            
            @Override
            protected Boolean doInBackground(String... params) {
                
                // params[0] = UserId of the logged in user
                // params[1] = UserId of user to unfollow
            	
                boolean ret = false;
                int responseCode = -1;
	                            
                try
                {
	            	if (params != null && params[0] != null && params[1] != null) {
	                    
	            		String userId = params[0];
		                String followingUserId = params[1];
	            		String myURLString = "https://api.socialboard.example/Users/Unfollow";
	                    
	            		JsonObject request = new JsonObject();
	            		JsonObject response = new JsonObject();
	                    
	                    request.addProperty("UserId", userId);
		                request.addProperty("UnfollowUserId", followingUserId);
		                        
	                    response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);
	                    if (response != null && response.has("ResponseCode")) {
		            		
		                    responseCode = response.get("ResponseCode").getAsInt();
		                }        
		                else {
		                	responseCode = 0;
		                }
	                    
	                    // Removal goes by id, so no user lookup is needed, unlike Follow.
	                    if (responseCode == HttpURLConnection.HTTP_OK) {
	                    	activeUser.removeFollowingUser(followingUserId);
	                    }

	            	}
	            }

                catch (Exception e)
                { e.printStackTrace(); } // swallow

            	if (responseCode == HttpURLConnection.HTTP_OK) {
            		ret = true;
            	}
            	else {
            		ret = false;	
            	}	            

	            return ret;
            }
        }
		
		
		/**
		 * Tells the server that the user in params[0] opened the app.
		 */
		public class EnteredApp extends SCBAsyncTaskWebRequestWithStringsParams
        {	
            int responseCode = -1;
            
	        @Override
	        protected Object doInBackground(String... params) {	            
                	                                
	            try
	            {
	            	String myURLString = "https://api.socialboard.example/Users/EnteredApp";
	                String myUserId = params[0];                
	                JsonObject request = new JsonObject();
	                JsonObject response = new JsonObject();
	                
	                request.addProperty("UserId", myUserId);                  

	                response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);                            
	                if (response != null && response.has("ResponseCode"))
	                { 
	                    responseCode = response.get("ResponseCode").getAsInt();
	                }
	                else {
	                	responseCode = 0;
	                }

                }               
	            catch (Exception e) { } // swallow

	            // The Boolean is returned as the Object result. No Message is sent, so subscribers
	            // added to this task hear nothing; true needs a 200 reply, and an exception, a
	            // null reply or a missing code all end as false.
	            if (responseCode == HttpURLConnection.HTTP_OK) {
	                return true;
	            }
	            else {
	            	return false;
	            }	                    	                    	            
	        }

	        @Override
	        public void addSubscriber(Messenger newMessenger) {
	            super.addSubscriber(newMessenger);
	        }
        }
		
		
		/**
		 * Tells the server that the user in params[0] left the app, with the device token from
		 * params[1]. The outcome is not reported: the task returns null, sends no Message and
		 * swallows every exception.
		 */
		public class ExitedApp extends SCBAsyncTaskWebRequestWithStringsParams
        {	
	        @Override
	        protected Object doInBackground(String... params) {	            
                	                                	            
	            try
	            {
	            	String myURLString = "https://api.socialboard.example/Users/ExitedApp";
	            	String myUserId = params[0];
	            	String deviceToken = params[1];
	                JsonObject request = new JsonObject();
	                JsonObject response = new JsonObject();
	                
	                request.addProperty("UserId", myUserId);
	                // A fixed OS value sent alongside the token so the token can be paired with
	                // the platform.
	                request.addProperty("DeviceOS", "Android");
	                request.addProperty("DeviceToken", deviceToken);
		            	                
	                response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);                            
	                if (response != null && response.has("ResponseCode"))
	                { 
	                    response.get("ResponseCode").getAsInt();
	                }

                }               
	            catch (Exception e) { } // swallow
	 
	            return null;
	        }

	        @Override
	        public void addSubscriber(Messenger newMessenger) {
	            super.addSubscriber(newMessenger);
	        }
        }
		
		
		/**
		 * Callback-based form of Profile that stores the Message from getUserProfile in the base
		 * class's parcel field. true only means the call returned, not that the profile loaded.
		 * The receiver compares parcel.what with Utility.Data.PROFILE_LOADED and reads the User
		 * from parcel.obj; for example, a 404 reply returns true with parcel.what = 404.
		 */
		public class ProfileRedux extends TFAsyncTaskWithCallback<String, Object, Boolean>
        {	           
            public ProfileRedux(AsyncTaskCompleteListenerImpl callback)
            {
                super();
                this.callback = callback;              
            }
            
            @Override
            protected Boolean doInBackground(String... params) {
                
                // params[0] = UserId
	            
            	String userId = params[0];
	        	
            	// On an exception parcel is set to null and false is returned, so a receiver that
            	// sees false must not read parcel.
            	try
                { parcel = getUserProfile(userId); }
                catch (Exception e)
                { parcel = null; return false; } // a failed load hands on no profile
            	return true;
            }
        }

		
        /**
         * Asks the server to send a reset-password email to params[0]. A missing, null or empty
         * address sends no request and no Message. Otherwise subscribers get the ResponseCode, 0
         * for a null reply or missing code, or -1 if an exception came first; that exception's
         * message is logged.
         */
        public class ResetPassword extends SCBAsyncTaskWebRequestWithStringsParams
        {
            int responseCode = -1;

            @Override
            protected Object doInBackground(String... params)
            {	            
            	String emailAddress, myURLString;
                JsonObject request;
                JsonObject response;
	                
                // The whole request and the notification sit inside this check, so invalid input
                // leaves subscribers waiting with no reply.
                if (params!= null && params.length > 0 && params[0] != null && params[0].length() > 0)                    	            	                
                {
                    emailAddress = params[0];
		            
                    try
                    {
	            		myURLString = "https://api.socialboard.example/Users/SendResetPasswordEmail";
		                request = new JsonObject();

		                request.addProperty("EmailAddress", emailAddress);
		                

		                response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);

			            if (response != null && response.has("ResponseCode"))
		                { 
			            	responseCode = response.get("ResponseCode").getAsInt();		                    
		                }
		                else
		                { responseCode = 0; }
                    }
                    catch (Exception e)
                    { 
                    	Log.e("UserManager.Request.ResetPassword", e.getMessage());
                    }
                    finally
                    {
                        if (subscribers != null)
                        {
                            for (int i = 0; i < subscribers.size(); i++)
                            {
                                try
                                { subscribers.get(i).send(Message.obtain(null, responseCode)); }
                                catch (RemoteException e)
                                { e.printStackTrace(); }
                            }
                        }

                    }
                }
                return null;
            }

            @Override
            public void addSubscriber(Messenger messenger)
            {
                super.addSubscriber(messenger);
            }

        }
        
        
        /**
         * Sends the feedback text in params[1] from the user in params[0] to Feedback/Provide.
         * Each subscriber gets the ResponseCode, 0 for a null reply or missing code, or -1 when
         * reading params or making the request threw first.
         */
        public class ProvideFeedback extends SCBAsyncTaskWebRequestWithStringsParams {	
        	int responseCode = -1;
            
	        @Override
	        protected Object doInBackground(String... params) {
	            	                                    	                
                String myURLString, myUserId;
                String myMessage;
                JsonObject request;
                JsonObject response;
                
                try {
                    myURLString = "https://api.socialboard.example/Feedback/Provide";
                    myUserId = params[0];
	                myMessage = params[1];
	                
	                request = new JsonObject();

	                request.addProperty("UserId", myUserId);
	                request.addProperty("Message", myMessage);

	                response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);

	                if (response != null && response.has("ResponseCode")) { 
	                    responseCode = response.get("ResponseCode").getAsInt();
	                }
	                else {
	                	responseCode = 0;
	                }
	                
	            }
            	catch (Exception e) { } // swallow
            	finally
                {
                    if (subscribers != null)
                    {
                        for (int i = 0; i < subscribers.size(); i++)
                        {
                            try
                            { subscribers.get(i).send(Message.obtain(null, responseCode)); }
                            catch (RemoteException e)
                            { e.printStackTrace(); }
                        }
                    }

                }
	            
	            return null;
	        }

	        @Override
	        public void addSubscriber(Messenger newMessenger) {
	            super.addSubscriber(newMessenger);
	        }
        }
        
        
        /**
         * Asks for the verification email to be sent again to the active user. The id comes from
         * getActiveUser, and params are not read.
         */
        public class ResendVerificationEmail extends SCBAsyncTaskWebRequestWithStringsParams
        {
            int responseCode = -1;

            @Override
            protected Object doInBackground(String... params)
            {	            
            	String myURLString;
                JsonObject request;
                JsonObject response;
	                
                
                // With no active user, or one without an id, nothing is sent and subscribers get
                // no Message.
                if (getActiveUser() != null && getActiveUser().getUserId() != null) {
                	
                	try
                    {
	            		myURLString = "https://api.socialboard.example/api/users/resendverificationemail";
		                request = new JsonObject();
	
		                request.addProperty("UserId", getActiveUser().getUserId());
		                
		                response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);
	
			            if (response != null && response.has("ResponseCode"))
		                { 
			            	responseCode = response.get("ResponseCode").getAsInt();		                    
		                }
		                else
		                { responseCode = 0; }
                    }
                    catch (Exception e)
                    { 
                    	Log.e("UserManager.Request.ResendVerificationEmail", e.getMessage());
                    }
                    finally
                    {
                        if (subscribers != null)
                        {
                            for (int i = 0; i < subscribers.size(); i++)
                            {
                                try
                                { subscribers.get(i).send(Message.obtain(null, responseCode)); }
                                catch (RemoteException e)
                                { e.printStackTrace(); }
                            }
                        }
                    }	                
                }
                
                return null;
            }

            @Override
            public void addSubscriber(Messenger messenger)
            { super.addSubscriber(messenger);}
        }
        
                
        
        /**
         * Disables the account of params[0] on the server. Returns true only for a 200 reply, and
         * an exception before that ends as false. The active user and the saved preferences are
         * left untouched here.
         */
        public class DisableAccount extends TFAsyncTaskWithCallback<String, Object, Boolean>
        {	           
            public DisableAccount(AsyncTaskCompleteListenerImpl callback)
            {
                super();
                this.callback = callback;              
            }
            
            @Override
            protected Boolean doInBackground(String... params) {
                
                // params[0] = UserId
            	
                int responseCode = -1;
	                            
                try
                {
                	String myURLString = "https://api.socialboard.example/api/users/disable";
                    String myUserId = params[0];
                                                        
                    JsonObject request = new JsonObject();
                    JsonObject response = new JsonObject();
	                
                    // This request sends the id under the key id, while the other user-id requests
                    // in this class use UserId.
                    request.addProperty("id", myUserId);                    
                    response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);                            
                    if (response != null && response.has("ResponseCode"))
                    { responseCode = response.get("ResponseCode").getAsInt(); }
                    else
                    { responseCode = 0; }
                }
                catch (Exception e)
                { }

            	if (responseCode == HttpURLConnection.HTTP_OK) {
            		return true;
            	}
            	else {
            		return false;	
            	}	            
                
            }
        }
        
        /**
         * Fetches a user's short record for Block, FollowDeprecated and Follow, blocking on the
         * calling thread. The outcome is decided by the body alone: a ResponseBody that parses to
         * a JSON object with ScreenName gives a ShortUser, and without ScreenName the result is
         * null. A null reply, or one without ResponseBody, ends in an exception, which the
         * callers' catch blocks absorb.
         */
        private ShortUser GetUserInformation(String userId) throws JSONException
        {
        	String userInformationURL;
            JsonObject userInfoRequest;
            JsonObject userInfoResponse;
            String userInfoResponseBody;
            JsonObject userInfoResponseBodyJSON;
            ShortUser user = null;
        	
            userInformationURL = "https://api.socialboard.example/Users/Information";
            userInfoRequest = new JsonObject();
            userInfoRequest.addProperty("UserId", userId);
            
            userInfoResponse = Utility.WebRequestApplicationPOSTJSON(userInformationURL, userInfoRequest);
            if (userInfoResponse != null && userInfoResponse.has("ResponseCode"))
            {
            	userInfoResponse.get("ResponseCode").getAsInt();
            }
            
            userInfoResponseBody = userInfoResponse.get("ResponseBody").getAsString();
            userInfoResponseBodyJSON = (JsonObject)new JsonParser().parse(userInfoResponseBody);
            
            // The requested id is written into the JSON before construction, so it is part of what
            // the ShortUser constructor receives.
            if (userInfoResponseBodyJSON.has("ScreenName"))
            {
            	userInfoResponseBodyJSON.addProperty("UserId", userId);            	
            	user = new ShortUser(userInfoResponseBodyJSON);
            }
            
            return user;
        }
    }
    

	/**
	 * Background task started by logout. It drops both in-memory users, then overwrites the saved
	 * last-user id, screen name and password.
	 */
	public class DoLogout extends RoboAsyncTask<Object>
	{				
		protected DoLogout(Context context) { 
			super(context); 
		}

		@Override
		public Object call() throws Exception
		{        
			setCurrentProfileUser(null);
        	setActiveUser(null);   
            
        	// Empty strings are written over the three saved values rather than removing the keys.
        	preferenceManager.UpdatePreference("LastActiveUserId", "");
        	preferenceManager.UpdatePreference("LastActiveUserScreenName", "");
        	preferenceManager.UpdatePreference("LastActiveUserPassword", "");
        	
            return null;
		}		
	}
}
