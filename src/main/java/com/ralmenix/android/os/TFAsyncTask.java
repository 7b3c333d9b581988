package com.ralmenix.android.os;

import android.os.AsyncTask;

/**
 * Base of the library's background tasks: an AsyncTask whose doInBackground runs on a worker
 * thread and whose onPostExecute runs on the main thread.
 *
 * @param <Params> The object passed to the task
 * @param <Progress> The object passed to progress
 * @param <Result> The return object
 */
public abstract class TFAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
