package com.dralalia.scb.gcm;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.dralalia.scb.core.SCBAsyncTaskWebRequestWithStringsParams;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.utils.Utility;

import java.net.HttpURLConnection;

/**
 * Sends the user id and push registration id to the server, then reports the result code to every
 * subscriber.
 */
public class GCMRegistration extends SCBAsyncTaskWebRequestWithStringsParams {

    @Inject
    SCBPreferenceManager preferenceManager;

    @Override
    protected Object doInBackground(String... params) {
        int responseCode = -1;
        try {
        	// Expects params[0] to be the user id and params[1] the registration id. With fewer
        	// arguments this throws, and subscribers get -1.
        	String userID = params[0];
        	String registrationId = params[1];
        	
            String myURLString = "https://api.feedapp.example/Users/RegisterForPushNotifications";
            JsonObject request = new JsonObject();
            request.addProperty("UserId", userID);
            JsonParser parser = new JsonParser();
            // The id is parsed as JSON rather than added as a string. If it fails to parse, the
            // catch runs and subscribers get -1.
            request.add("PushNotificationId", parser.parse(registrationId));
            

            JsonObject response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);
            if (response != null && response.has("ResponseCode")) {
                responseCode = response.get("ResponseCode").getAsInt();
            } else {
                // 0 marks a response with no ResponseCode, while -1 means an exception was thrown.
                responseCode = 0;
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Saves the C2DM registration id to preferences for later updates to the account.
            	preferenceManager.UpdatePreference("SCBC2DMRegistrationId", registrationId);
            }
        } catch (Exception e) {
            
        } finally {
	        // Send a message to every subscriber, showing the results of the
	        // Web Service call.
	        if (subscribers != null) {
	            for (int i = 0; i < subscribers.size(); i++) {
	                try {
	                    // The response code travels in Message.what.
	                    subscribers.get(i).send(Message.obtain(null, responseCode));
	                } catch (RemoteException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
        }

        return null;
    }
    
    @Override
    public void addSubscriber(Messenger messenger) {
    	super.addSubscriber(messenger);
    }

    
}
