/*
 * Converts dp to pixels for the display density of the given Resources, truncating fractions.
 */
package com.ixmerex.carbutler.utlis;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	public static int dpToPx(Resources res, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, res.getDisplayMetrics());
	}
}
