/*
 * Async task over String parameters whose background step does nothing and returns null. It keeps
 * a Messenger list, created on first add, and adds each one only once.
 */
package com.dralalia.scb.core;

import android.os.Messenger;

import java.util.ArrayList;

public class SCBAsyncTaskWebRequestWithStringsParams extends SCBAsyncTask<String, Object, Object>
{

	public ArrayList<Messenger> subscribers;

	@Override
	protected Object doInBackground(String... params) {
		return null;
	}
	
	/**Class subscription methods*/
    public void addSubscriber(Messenger newMessenger)
    {
    	if(subscribers == null) 	
    		subscribers = new ArrayList<Messenger>();
    	
    	if(!subscribers.contains(newMessenger))
    		subscribers.add(newMessenger);
    }
}
