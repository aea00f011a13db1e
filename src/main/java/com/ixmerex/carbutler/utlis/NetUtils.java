/*
 * Asks the system connectivity service, through the application instance, whether an active
 * network is connected; when no network is active it answers false.
 */
package com.ixmerex.carbutler.utlis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixmerex.carbutler.app.CarButlerApplication;

/**
 * 网络状态
 */
public class NetUtils {

	/**
	 * Whether the device has a connected network right now.
	 */
	public static boolean hasNetWork() {
		ConnectivityManager manager = (ConnectivityManager) CarButlerApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
