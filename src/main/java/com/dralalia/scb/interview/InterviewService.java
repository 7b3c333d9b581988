/*
 * Runs a background poll that asks the web service for the active interview and pushes the result
 * to each registered callback. Clients bind to get the IInterviewService binder and register an
 * IInterviewServiceCallback. Starting the service schedules the timer once, and each tick fetches
 * only while a user is signed in. A successful fetch records the time in InterviewManager and
 * sends the JSON text in a Bundle under the Interview key. onDestroy cancels the timer.
 */
package com.dralalia.scb.interview;

import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.utils.Utility;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.service.RoboService;

public class InterviewService extends RoboService
{
	// Timer that controls re-querying the Web service.
	private Timer timer = new Timer();

	// Callbacks that are notified with the result of each request.
	final RemoteCallbackList<IInterviewServiceCallback> subscribers = new RemoteCallbackList<IInterviewServiceCallback>();

	int mValue = 0;

	HandlerThread thread;
	// Set by the first start, so a later start does not schedule a second poll.
	boolean mServiceStarted = false;

	@Inject
	UserManager userManager;
	
	private final IInterviewService.Stub mBinder = new IInterviewService.Stub()
	    {
		@Override
		public void registerCallback(IInterviewServiceCallback cb)
				throws RemoteException
		{
			// Null callbacks are ignored; RemoteCallbackList also drops a callback when its client
			// process dies.
			if (cb != null) {
	            subscribers.register(cb);
			}
		}

		@Override
		public void unregisterCallback(IInterviewServiceCallback cb)
				throws RemoteException
		{
			if (cb != null)
	            subscribers.unregister(cb);
		}
	    };

	@Override
	public IBinder onBind(Intent arg0)
	{
		return mBinder;
	}

	/**
	 * Sets up the service, but does not start any activity.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		thread = new HandlerThread("InterviewServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		if (mServiceStarted)
			return;
		mServiceStarted = true;
		
		// Checks for the active interview every 30 minutes.
		timer.scheduleAtFixedRate(new TimerTask() {

	        // The TimerTask runs on the Timer's own thread, so the network call stays off the main
	        // thread.
	        public void run() {
                if (userManager.getActiveUser() != null) {
                	doInBackground();
                }
	        }
	     }, 0, 1800000L);
		
	}

	private String doInBackground()
	{
		String jsonString = null;

		try
		{
			String myURLString = "https://api.feedapp.example/Interviews/Active";
            JsonObject request = new JsonObject();
            JsonObject response = Utility.WebRequestApplicationPOSTJSON(myURLString, request);
            int responseCode = 0;
            // A missing reply or missing ResponseCode leaves the code at 0, which fails the 200
            // check.
            if (response != null && response.has("ResponseCode")) {
                responseCode = response.get("ResponseCode").getAsInt();
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
            	InterviewManager.setWhenInterviewsLastUpdated(new Date());	
            	// The time is recorded before the body is read, so a 200 reply without
            	// ResponseBody still updates the time while subscribers get null.
            	jsonString = response.get("ResponseBody").getAsString();
            	 
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Send a message to every subscriber, showing the results of the
			// Web Service call.
			Bundle msgBundle = new Bundle();
			// On any failure the value is null, so subscribers are also told about failed polls.
			msgBundle.putString("Interview", jsonString);

			if (subscribers != null)
			{
				// beginBroadcast and finishBroadcast must be paired; a callback that throws
				// RemoteException is skipped, and the loop goes on to the next one.
				final int N = subscribers.beginBroadcast();
				for (int i = 0; i < N; i++)
				{
					try
					{
						subscribers.getBroadcastItem(i).updateInterview(
								msgBundle);
					}
					catch (RemoteException e)
					{

					}
				}
				subscribers.finishBroadcast();
			}
		}

		return null;
	}

	@Override
	public void onDestroy()
	{
		timer.cancel();
		thread.quit();
		super.onDestroy();
	}
}
