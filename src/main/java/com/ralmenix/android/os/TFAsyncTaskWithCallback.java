package com.ralmenix.android.os;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * An async task wrapper that when inherited provides capability for a callback
 * class
 * 
 * @param <Params> The object passed to the task
 * @param <Progress> The object passed to progress
 * @param <Result> The return object
 */
public abstract class TFAsyncTaskWithCallback<Params, Progress, Result>
		extends TFAsyncTask<Params, Progress, Boolean> {
	
	// Callback to class
	protected AsyncTaskCompleteListenerImpl callback;
	
	// Response message passed to the callback
	protected String responseMessage = null; 
	
	// Response body passed to the callback
	protected String responseBody = null;
	
	// Parcel object
	protected Parcelable parcel = null;

	/**
	 * Calls back inheriting class with a bundle containing the result,
	 * message and body.
	 * 
	 * 
	 * @see TFAsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		
		// Set some values on a bundle for understanding the result
	    Bundle resultBundle = new Bundle();
	    // The Boolean is unboxed here, so a null result from the task throws NullPointerException.
	    resultBundle.putBoolean("result", result);
	    // The bundle carries what this task instance assigned.
	    resultBundle.putString("message", responseMessage);
	    resultBundle.putString("body", responseBody);
	    // "message" and "body" keys are always present, possibly null. "parcel" is present only
	    // when set.
	    if (parcel != null) {
	    	resultBundle.putParcelable("parcel", parcel);
	    }
	    
	    // Callback
	    if (callback != null) {
		    // Without a callback, the bundle is discarded.
		    callback.onTaskComplete(resultBundle);
	    }
	}
}
