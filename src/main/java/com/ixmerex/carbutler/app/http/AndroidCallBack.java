/*
 * Adapts loopj's separate success and failure handlers into the app's single callback. Every
 * outcome becomes one string for onBack: the server's body or the fixed failure JSON. Callers
 * therefore parse every answer the same way.
 */
package com.ixmerex.carbutler.app.http;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Turns a loopj text response into one HttpCallback.onBack call. The callback runs on the thread
 * that started the request (the UI thread for every caller).
 */
public class AndroidCallBack extends TextHttpResponseHandler {

	/**
	 * Sent to onBack when the request fails (no connection, HTTP error, empty body). Callers parse
	 * it with new JSONObject(msg) and read "status"; anything but 0 means failure.
	 */
	static final String FAILURE = "{\"status\":-1}";

	public interface HttpCallback {
		/**
		 * @param msg the response body, or FAILURE; never null
		 */
		void onBack(String msg);
	}

	private final HttpCallback callback;

	public AndroidCallBack(HttpCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		// A successful response with a blank body is reported as failure too, so a caller's JSON
		// parse never receives an empty string.
		if (responseString == null || responseString.trim().length() == 0) {
			callback.onBack(FAILURE);
		} else {
			callback.onBack(responseString);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		callback.onBack(FAILURE);
	}
}
