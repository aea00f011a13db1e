/*
 * Converts dp to pixels with the application's display density. Adding 0.5 before truncating
 * rounds the result, so 3 dp at density 1.5 gives 4.5 and then 5.
 */
package com.ixmerex.carbutler.utlis;

import android.content.res.Resources;
import android.util.TypedValue;

import com.ixmerex.carbutler.app.CarButlerApplication;

public class ViewUtils {

	/**
	 * dp to px with the app's display density, rounded to the nearest pixel.
	 */
	public static int dp2Pix(float dp) {
		Resources res = CarButlerApplication.getInstance().getResources();
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				res.getDisplayMetrics()) + 0.5f);
	}
}
