package com.ixmerex.carbutler.app.http;

import android.content.Context;

import com.ixmerex.carbutler.app.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * The app's HTTP requests. Each answer, or a {"status":-1} on failure, goes to the callback.
 */
public class Controller {

	/**
	 * JisuAPI's address in the callers. Requests to it go to Constant.JISU_URL instead.
	 */
	private static final String JISU_API = "http://api.jisuapi.com/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * POSTs the form to the app's server.
	 *
	 * @param path relative to Constant.BASE_URL, e.g. "userAction/login.do"
	 */
	public void getershoulistFun(Context context, RequestParams params,
			AndroidCallBack.HttpCallback callback, String path) {
		client.post(context, Constant.BASE_URL + path, params, new AndroidCallBack(callback));
	}

	/**
	 * Like getershoulistFun, but sent as multipart/form-data: used for the uploads, whose
	 * images travel as Base64 text in "Photo".
	 */
	public void httpFile(Context context, RequestParams params,
			AndroidCallBack.HttpCallback callback, String path) {
		params.setForceMultipartEntityContentType(true);
		client.post(context, Constant.BASE_URL + path, params, new AndroidCallBack(callback));
	}

	/**
	 * GETs an absolute URL (the weather and vehicle-limit queries).
	 */
	public void getWeather(Context context, RequestParams params,
			AndroidCallBack.HttpCallback callback, String url) {
		if (url.startsWith(JISU_API)) {
			url = Constant.JISU_URL + url.substring(JISU_API.length());
		}
		client.get(context, url, params, new AndroidCallBack(callback));
	}
}
