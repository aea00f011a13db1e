/*
 * Runs once per process before any activity. It publishes itself as the static instance, then
 * starts the image loader and the push, SMS and share SDKs. Activities add themselves to
 * activityList as they are created, and onTerminate walks that list to finish them. getInstance
 * returns null until onCreate has run.
 */
package com.ixmerex.carbutler.app;

import android.app.Activity;
import android.app.Application;

import com.ixmerex.carbutler.BuildConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

/**
 * The app's Application. getInstance() serves as a Context from anywhere (UserBaseInfo, the
 * broadcasts). It also keeps every activity that registers itself with addActivity, so that
 * onTerminate can close them all ("再按一次退出程序").
 */
public class CarButlerApplication extends Application {

	/**
	 * The tree holds no SMSSDK keys. These are placeholders, like "YOUR_JISUAPI_APPKEY" in
	 * HomeFragment; put the real ones here.
	 */
	private static final String SMSSDK_APPKEY_PLACEHOLDER = "YOUR_SMSSDK_APPKEY";
	private static final String SMSSDK_APPSECRET_PLACEHOLDER = "YOUR_SMSSDK_APPSECRET";

	private static CarButlerApplication instance;

	private List<Activity> activityList = new ArrayList<Activity>();

	public static CarButlerApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else in onCreate, because getInstance returns null until this line.
		instance = this;
		// ImageLoader.displayImage is used all over the app, and nothing else initialises it.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		// The push SDK logs in debug builds only.
		JPushInterface.setDebugMode(BuildConfig.DEBUG);
		JPushInterface.init(this);
		SMSSDK.initSDK(this, SMSSDK_APPKEY_PLACEHOLDER, SMSSDK_APPSECRET_PLACEHOLDER);
		ShareSDK.initSDK(this);
	}

	/**
	 * Called by each activity in its onCreate (or @AfterViews).
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * The system never calls this on a device. The app calls it on the second back press to
	 * leave: every activity added with addActivity is finished.
	 */
	@Override
	public void onTerminate() {
		for (Activity activity : activityList) {
			// Activities already finishing are skipped, so finish is not called on them twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared so the finished activities are no longer referenced from the application.
		activityList.clear();
		super.onTerminate();
	}
}
