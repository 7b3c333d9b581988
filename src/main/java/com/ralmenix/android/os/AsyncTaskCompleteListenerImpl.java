package com.ralmenix.android.os;

import android.os.Bundle;

/**
 * Implementation of the listener interface for calling back a class on Done
 *
 */
public abstract class AsyncTaskCompleteListenerImpl implements IAsyncTaskCompleteListener<Bundle> {
	
	private Bundle taskResult = null;  // bundle delivered when the task completed
	
	/**
	 * Gets the entire bundle result from the call
	 * @return The bundle with the boolean result, a string body and a String response message
	 */
	public Bundle getResult() {
		return taskResult;
	}
	
	/**
	 * Updates the internal bundle with the result
	 */
	@Override
	public void onTaskComplete(Bundle result) {
		// The bundle is stored before onProcessResult, so the subclass can read it through
		// getResult, taskSucceeded and getMessage.
		taskResult = result;
		onProcessResult();
	}

	/**
	 * Determines whether the internal task succeeded
	 * @return True if the task succeeded, false otherwise
	 */
	public boolean taskSucceeded() {
		boolean returnValue = false;
		
		// A missing bundle or a missing "result" key counts as failure.
		if (taskResult == null) {
			returnValue = false;
		} else if (!taskResult.containsKey("result")) {
			returnValue = false;
		} else {
			returnValue = taskResult.getBoolean("result", false);
		};
		
		return returnValue;
	}
	/**
	 * Retrieves the message of the request
	 * @return <code>String</code> The message, or null if none was set
	 */
	public String getMessage() {
		String returnValue = null;
		
		if (taskResult != null) {
			if (taskResult.containsKey("message")) {
				// The key may be present with a null value, and then null is returned as well.
				returnValue = taskResult.getString("message");
			}
		}
		return returnValue;
	    };
	
	/**
	 * Called by the wrapper onTaskComplete
	 */
	@Override
	abstract public void onProcessResult();
}
