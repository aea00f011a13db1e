/*
 * Sends every request through one static loopj client shared by all Controller instances, so the
 * instances hold no state of their own. Each method builds the full address and wraps the caller's
 * callback in AndroidCallBack. For posts that is the app's server root plus a path; for the
 * weather and limit queries it is the URL, rewritten onto JISU_URL when needed. Requests are
 * asynchronous: the methods return at once and the answer arrives later.
 */
package com.ixmerex.carbutler.app.http;

import android.content.Context;

import com.ixmerex.carbutler.app.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * The app's HTTP requests. Each answer, or a {"status":-1} on failure, goes to the callback.
 */
public class Controller {

	/**
	 * JisuAPI's address in the callers. Requests to it go to Constant.JISU_URL instead.
	 */
	private static final String JISU_API = "http://api.jisuapi.com/";

	/**
	 * One client for all requests. Each request runs in its own HttpContext on top of the
	 * client's shared one: the shared one alone would let requests running at the same time read
	 * each other's connection from it (and fail with "Connection has been shut down").
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient,
				HttpContext httpContext, HttpUriRequest uriRequest, String contentType,
				ResponseHandlerInterface responseHandler, Context context) {
			// The new BasicHttpContext takes httpContext as its parent. Shared settings are still
			// read through it, while anything a request stores stays in its own context.
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext),
					uriRequest, contentType, responseHandler, context);
		}
	};

	/**
	 * POSTs the form to the app's server.
	 *
	 * @param path relative to Constant.BASE_URL, e.g. "userAction/login.do"
	 */
	public void httpPost(Context context, RequestParams params,
			AndroidCallBack.HttpCallback callback, String path) {
		client.post(context, Constant.BASE_URL + path, params, new AndroidCallBack(callback));
	}

	/**
	 * Like httpPost, but sent as multipart/form-data: used for the uploads, whose
	 * images travel as Base64 text in "Photo".
	 */
	public void httpFile(Context context, RequestParams params,
			AndroidCallBack.HttpCallback callback, String path) {
		// The flag is set on the caller's RequestParams object itself. Passing the same params to
		// httpPost afterwards would send that request as multipart as well.
		params.setForceMultipartEntityContentType(true);
		client.post(context, Constant.BASE_URL + path, params, new AndroidCallBack(callback));
	}

	/**
	 * GETs an absolute URL (the weather and vehicle-limit queries).
	 */
	public void getWeather(Context context, RequestParams params,
			AndroidCallBack.HttpCallback callback, String url) {
		if (url.startsWith(JISU_API)) {
			// Only the prefix is swapped and the rest of the address is kept. JISU_API followed by
			// weather/query becomes JISU_URL followed by weather/query.
			url = Constant.JISU_URL + url.substring(JISU_API.length());
		}
		client.get(context, url, params, new AndroidCallBack(callback));
	}
}
