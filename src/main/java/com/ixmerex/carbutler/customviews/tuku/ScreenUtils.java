/*
 * Caches the width in pixels of an activity's default display in a static field, so code with no
 * activity at hand can read it later; initScreen must run before getScreenW.
 */
package com.ixmerex.carbutler.customviews.tuku;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen width, read once by initScreen, for sizing the picker's thumbnails.
 */
public class ScreenUtils {

	private static int screenW;

	public static void initScreen(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenW = metrics.widthPixels;
	}

	/**
	 * @return the screen width in pixels, 0 before initScreen
	 */
	public static int getScreenW() {
		return screenW;
	}
}
