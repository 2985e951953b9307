/*
 * Narrows AsyncTask so subclasses must supply doInBackground, while onPostExecute, which AsyncTask
 * runs on the main thread, does nothing unless overridden.
 */
package com.lanvaro.free;

import android.os.AsyncTask;

/**
 * An AsyncTask taking String params and giving a String result. Both callbacks are declared here
 * with String types so that raw uses (new BackgroundTask() {...}) override them too.
 */
public abstract class BackgroundTask<P extends String, G, R extends String> extends AsyncTask<P, G, R> {

	@Override
	protected abstract R doInBackground(P... params);

	@Override
	protected void onPostExecute(R result) {
	}
}
