/*
 * Reads the display width in pixels from the context's current resources.
 */
package com.ixmerex.carbutler.utlis;

import android.content.Context;

public class MyTool {

	/**
	 * 屏幕宽度 (px)
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
