// Stand-in for the AMap location SDK (com.amap.api.location), written for this app: a device
// stand-in with no positioning. The city it locates is the system property
// "carbutler.location.city"; with the property unset every fix fails with error code 12.
// Only what CarButler calls is here.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	/** Where the stand-in reads its located city. */
	private static final String CITY_PROPERTY = "carbutler.location.city";
	/** The SDK's code for "no location permission / no position source". */
	private static final int ERROR_NO_LOCATION = 12;

	private final Handler mainHandler;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;
	private boolean destroyed;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started || destroyed) {
				return;
			}
			AMapLocation location = locateNow();
			if (option.onceLocation) {
				started = false;
			} else {
				mainHandler.postDelayed(this, option.interval);
			}
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	};

	/**
	 * The SDK needs the context for its service; the stand-in reports on the main thread only.
	 */
	public AMapLocationClient(Context context) {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	/**
	 * Starts locating: the first fix is reported through the listener on the main thread; with
	 * onceLocation that is the only one, otherwise one follows every interval. Calling it while
	 * started restarts it.
	 */
	public void startLocation() {
		if (destroyed) {
			return;
		}
		mainHandler.removeCallbacks(locate);
		started = true;
		mainHandler.post(locate);
	}

	/**
	 * Stops locating for good; nothing more reaches the listener.
	 */
	public void onDestroy() {
		destroyed = true;
		started = false;
		mainHandler.removeCallbacks(locate);
		listener = null;
	}

	private AMapLocation locateNow() {
		String city = System.getProperty(CITY_PROPERTY);
		if (city == null || city.trim().length() == 0) {
			return new AMapLocation(ERROR_NO_LOCATION, "");
		}
		return new AMapLocation(0, option.needAddress ? city.trim() : "");
	}
}
