/*
 * Async task over Object parameters whose background step does nothing and returns null. It keeps
 * a Messenger list, created on first add, and adds each one only once.
 */
package com.dralalia.scb.core;

import android.os.Messenger;

import java.util.ArrayList;

public class SCBAsyncTaskWebRequestWithObjectParams extends SCBAsyncTask<Object, Object, Object>
{

	public ArrayList<Messenger> subscribers;

	@Override
	protected Object doInBackground(Object... params) {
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
