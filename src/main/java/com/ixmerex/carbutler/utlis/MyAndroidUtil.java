/*
 * Reads and writes typed values in Android SharedPreferences, keyed by the string constants
 * declared here. Each setter opens the preference file through the given Context, puts one value
 * and commits it. Each getter opens the same file and returns a fixed default when the key is
 * absent. Most methods use the file named by SHARED_NAME, but the two OneAPP methods use a
 * separate "ONE_APP" file, so remove() clears the first file and leaves those flags alone. The
 * class keeps no instance state, so any instance reads and writes the same data.
 */
package com.ixmerex.carbutler.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地信息存储
 */
public class MyAndroidUtil {
	/**
	 * Name of the main preference file. Every method except the two OneAPP ones opens it, so
	 * renaming it hides all values saved earlier.
	 */
	private static final String SHARED_NAME = "carutler";// 文件名
	/**
	 * Read each key with the getter of the type it was written with, because SharedPreferences
	 * throws ClassCastException on a type mismatch.
	 */
	public static final String USER_NAME = "name";
	public static final String USER_PHONENUMBER = "phonenumber";
	public static final String USER_PASSWORD = "password";
	public static final String USER_PHOTO = "phono";
	public static final String USER_ID = "userid";
	public static final String USER_TravelTime = "TravelTime";// 出行比率
	public static final String USER_DriveTime = "DriveTime";// 驾驶比率
	public static final String USER_Grade = "Grade";
	public static final String USER_Authority = "Authority";
	public static final String ID = "ID";
	public static final String CarId = "CarId";
	public static final String CarName = "CarName";
	public static final String carSelect = "select";// 爱车信息list的选择
	public static final String carPhoto = "Photo";//爱车图片
    public static final String KEY_LOGIN = "login";
    public static final String KEY_ONE_APP = "carbuter_one";
	public static final String carData = "carData";//天气信息
	public static final String CITY= "city";//城市
	public static final String CITY_LIST = "city_list";//城市列表
	/**
	 * 用户信息String => sp
	 */
	public void setUserInforString(Context context, String info, String key) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, info);
		// commit writes synchronously and blocks the calling thread until it finishes. Its success
		// flag is ignored here.
		editor.commit();
	}

	/**
	 * 用户信息int => sp
	 */
	public void setUserInforInt(Context context, int info, String key) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt(key, info);
		editor.commit();
	}

	/**
	 * 用户信息Boolean => sp
	 */
	public void setUserInforBoolean(Context context, Boolean info, String key) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean(key, info);
		editor.commit();
	}

	/**
	 * 获取用户信息String <= sp
	 */
	public String getUserInforString(Context context, String key) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				SHARED_NAME, Activity.MODE_PRIVATE);
		// A missing key yields an empty string, never null, so an unset value looks the same as a
		// stored empty string.
		return mySharedPreferences.getString(key, "");
	}

	/**
	 * 获取用户信息Boolean <= sp
	 */
	public Boolean getUserInforBoolean(Context context, String key) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				SHARED_NAME, Activity.MODE_PRIVATE);
		return mySharedPreferences.getBoolean(key, false);
	}
	
	/**
	 * 获取用户信息int <= sp
	 */
	public int getUserInforInt(Context context, String key) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				SHARED_NAME, Activity.MODE_PRIVATE);
		// A missing key yields -2, so a stored -2 cannot be told apart from an unset value.
		return mySharedPreferences.getInt(key, -2);
	}
	/**
	 * 用户信息Boolean => sp
	 */
	public void setUserInforOneAPPBoolean(Context context, Boolean info, String key) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"ONE_APP", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean(key, info);
		editor.commit();
	}

	/**
	 * 获取用户信息Boolean <= sp
	 */
	public Boolean getUserInforOneAPPBoolean(Context context, String key) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"ONE_APP", Activity.MODE_PRIVATE);
		return mySharedPreferences.getBoolean(key, false);
	}
	public void remove(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				SHARED_NAME, Activity.MODE_PRIVATE);
		// Clears every key of the main file in one commit. The "ONE_APP" file is not touched.
		mySharedPreferences.edit().clear().commit();
	}
}
