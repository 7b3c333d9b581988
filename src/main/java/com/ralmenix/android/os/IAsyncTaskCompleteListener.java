package com.ralmenix.android.os;

/**
 * Callback interface for a wrapper
 * 
 * @param <T> The type of the result
 */
public interface IAsyncTaskCompleteListener<T> {
	/**
	 * Call this method when the wrapped task has completed
	 * @param result The wrapped result
	 */
	public void onTaskComplete(T result);
	
	/**
	 * Process the result of the task
	 */
	public void onProcessResult();
}
