package com.dralalia.scb.core;

import android.os.AsyncTask;

/**
 * Base of the app's web request tasks: execute runs doInBackground on an AsyncTask worker thread;
 * results go out through the tasks' own subscribers. It does not extend AsyncTask, whose static
 * execute(Runnable) would make a call like execute(null) ambiguous.
 */
public abstract class SCBAsyncTask<Params, Progress, Result>
{
	protected abstract Result doInBackground(Params... params);

	public void execute(Params... params)
	{
		new AsyncTask<Params, Progress, Result>() {
			@Override
			protected Result doInBackground(Params... p) {
				return SCBAsyncTask.this.doInBackground(p);
			}
		}.execute(params);
	}
}
