// Stand-in for the AMap location SDK (com.amap.api.location), written for this app. Only what
// CarButler calls is here.
package com.amap.api.location;

import android.location.Location;

/**
 * One location result. Error code 0 means success; 12 (the SDK's "no location permission /
 * no position source") is what the stand-in reports when it has no city to give.
 */
public class AMapLocation extends Location {

	private final int errorCode;
	private final String city;

	AMapLocation(int errorCode, String city) {
		super("lbs");
		this.errorCode = errorCode;
		this.city = city;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the city name, or "" when there is none (failure, or no address asked for)
	 */
	public String getCity() {
		return city;
	}
}
