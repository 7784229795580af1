package com.common.android.baseapi;

/**
 * Receives the outcome of a BackgroundAsyncTask on the main thread.
 */
public interface IBaseApiResponse {

	/**
	 * The request answered HTTP 200; response is its body.
	 */
	void onResponse(String response, int requestCode);

	/**
	 * The request answered any other HTTP code, or none.
	 */
	void onFailure(int statusCode);
}
