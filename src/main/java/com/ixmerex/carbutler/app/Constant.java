/*
 * Gathers values used across the app: the server roots, all built from one host; a table from user
 * level to badge drawable; and the list of plate prefixes. All are static and fixed when the class
 * loads, and the host property is read only at that moment, so changing it later has no effect.
 */
package com.ixmerex.carbutler.app;

import android.view.View;
import android.widget.ImageView;

import com.ixmerex.carbutler.R;

/**
 * App-wide constants: the server addresses, the user-level badges and the licence-plate
 * prefixes.
 */
public class Constant {

	/**
	 * Root of the servers the app talks to. It can be set with the system property
	 * "carbutler.host"; the default points at this machine.
	 */
	public static final String HOST = System.getProperty("carbutler.host", "http://127.0.0.1:7070/");
	/** The app's own server; Controller appends paths such as "userAction/login.do". */
	public static final String BASE_URL = HOST + "car/";
	/** Stands in for http://api.jisuapi.com/ (weather and vehicle limits). */
	public static final String JISU_URL = HOST + "jisu/";
	/** The update package. */
	public static final String UPDATE_URL = BASE_URL + "update/CarButler.apk";

	/**
	 * Badge of user level n (用户等级) at index n - 1.
	 */
	private static final int[] GRADE_IMGS = {
			R.drawable.v_1, R.drawable.v_2, R.drawable.v_3, R.drawable.v_4, R.drawable.v_5,
			R.drawable.v_6, R.drawable.v_7, R.drawable.v_8, R.drawable.v_9, R.drawable.v_10,
			R.drawable.v_11, R.drawable.v_12, R.drawable.v_13, R.drawable.v_14, R.drawable.v_15,
			R.drawable.v_16, R.drawable.v_17, R.drawable.v_18, R.drawable.v_19, R.drawable.v_20,
			R.drawable.v_21, R.drawable.v_22, R.drawable.v_23, R.drawable.v_24, R.drawable.v_25,
			R.drawable.v_26, R.drawable.v_27, R.drawable.v_28, R.drawable.v_29, R.drawable.v_30
	};

	/**
	 * Shows the badge of the given user level (1 to 30). Any other level clears and hides the
	 * image, so a recycled list row shows no stale badge.
	 */
	public static void getGridImg(ImageView iv, int grade) {
		// The range check keeps grade - 1 inside the array. Level 1 reads index 0 (v_1) and level
		// 30 reads index 29, the last; 0 or 31 would fall outside it.
		if (grade >= 1 && grade <= GRADE_IMGS.length) {
			iv.setImageResource(GRADE_IMGS[grade - 1]);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setImageDrawable(null);
			// GONE rather than INVISIBLE, so the row lays out as if the badge were absent.
			iv.setVisibility(View.GONE);
		}
	}

	/**
	 * 车牌
	 */
	public static class LincensePlate {
		/**
		 * The province prefixes of a licence plate. Each appears once: AddCarActivity uses them
		 * as map keys.
		 */
		public static final String[] address = {
				"京", "津", "冀", "晋", "蒙", "辽", "吉", "黑",
				"沪", "苏", "浙", "皖", "闽", "赣", "鲁", "豫",
				"鄂", "湘", "粤", "桂", "琼", "渝", "川", "贵",
				"云", "藏", "陕", "甘", "青", "宁", "新"
		};
	}
}
