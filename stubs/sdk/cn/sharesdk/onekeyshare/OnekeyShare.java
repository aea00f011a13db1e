// Stand-in for ShareSDK's OnekeyShare module (cn.sharesdk.onekeyshare), written for this app: it
// shows no platform list and sends nothing. show() shares to Sina Weibo, the one platform of
// this build, and reports success through the callback:
// onComplete(platform, Platform.ACTION_SHARE, new HashMap) on the main thread.
// Only what CarButler calls is here.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class OnekeyShare {

	private static final String TAG = "OnekeyShare";

	/** The share content, under the SDK's ShareParams keys. */
	private final HashMap<String, Object> shareParams = new HashMap<String, Object>();
	private PlatformActionListener callback;
	private boolean disableSSO;

	/**
	 * Authorize through the web page, not the platform's own app.
	 */
	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setTitle(String title) {
		shareParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		shareParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		shareParams.put("text", text);
	}

	public void setImagePath(String imagePath) {
		shareParams.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		shareParams.put("url", url);
	}

	public void setComment(String comment) {
		shareParams.put("comment", comment);
	}

	public void setSite(String site) {
		shareParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		shareParams.put("siteUrl", siteUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Shares the content set so far and reports the outcome to the callback on the main thread.
	 */
	public void show(Context context) {
		final Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		final PlatformActionListener listener = callback;
		Log.i(TAG, "share to " + platform.getName() + (disableSSO ? " (web authorization)" : "") + ": "
				+ shareParams);
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}
}
