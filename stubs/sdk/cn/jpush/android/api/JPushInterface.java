// Stand-in for the JPush Android SDK (cn.jpush.android.api), written for this app: it has no
// push service behind it, so no message ever arrives. It keeps the state the app sets (debug
// mode, the alias, whether an activity is in front) and answers setAlias at once with success.
// Only what CarButler calls is here.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPush";

	private static boolean debugMode;
	private static Context appContext;
	private static String alias;
	private static int resumedCount;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		if (debugMode) {
			Log.d(TAG, "init " + appContext.getPackageName());
		}
	}

	/**
	 * Activity statistics: an activity came to the front.
	 */
	public static void onResume(Context context) {
		resumedCount++;
		if (debugMode) {
			Log.d(TAG, "onResume " + context.getClass().getName() + ", in front: " + resumedCount);
		}
	}

	/**
	 * Activity statistics: an activity left the front.
	 */
	public static void onPause(Context context) {
		if (resumedCount > 0) {
			resumedCount--;
		}
		if (debugMode) {
			Log.d(TAG, "onPause " + context.getClass().getName() + ", in front: " + resumedCount);
		}
	}

	/**
	 * Binds this device to alias and reports gotResult(0, alias, null) on the main thread, as
	 * the SDK does once its server has accepted the alias.
	 */
	public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
		alias = newAlias;
		if (debugMode) {
			Log.d(TAG, "setAlias " + alias);
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, newAlias, null);
				}
			});
		}
	}
}
