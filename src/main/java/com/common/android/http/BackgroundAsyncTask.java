/*
 * Wraps one server call in an AsyncTask. onPreExecute may show a dialog on the main thread,
 * doInBackground runs the subclass's request, and onPostExecute closes the dialog and routes
 * resultCode to the listener. A subclass only has to fill resultCode and response inside request.
 */
package com.common.android.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.common.android.R;
import com.common.android.baseapi.IBaseApiResponse;

/**
 * Runs one request off the main thread and hands its outcome to the listener on the main thread:
 * onResponse with the body on HTTP 200, onFailure with the code otherwise. The request itself is
 * the subclass's, so the app keeps a single HTTP client.
 */
public abstract class BackgroundAsyncTask extends AsyncTask<Void, Void, Void> {

	/**
	 * The progress dialog of the task now running, if it asked for one.
	 */
	public static ProgressDialog progressDialog;

	private Context context;
	private IBaseApiResponse listener;
	private int requestCode;
	private boolean showProgress;

	/**
	 * Set by request: the HTTP status and the body.
	 */
	protected int resultCode;
	/**
	 * Stays null if request never sets it, and resultCode then stays 0, which goes to onFailure.
	 */
	protected String response;

	public BackgroundAsyncTask(Context context, IBaseApiResponse listener, int requestCode,
			boolean showProgress) {
		this.context = context;
		this.listener = listener;
		this.requestCode = requestCode;
		this.showProgress = showProgress;
	}

	/**
	 * Makes the request on the background thread and sets resultCode and response.
	 */
	protected abstract void request();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			// The last argument, false, makes the dialog not cancelable, so the user waits for
			// onPostExecute to close it.
			progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name),
					context.getString(R.string.please_wait), true, false);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		request();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (showProgress && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Only exactly 200 counts as success; 201, 204, or 0 from a failed connection all go to
		// onFailure.
		if (resultCode == 200) {
			listener.onResponse(response, requestCode);
		} else {
			listener.onFailure(resultCode);
		}
	}
}
