// Stand-in for ShareSDK (cn.sharesdk.framework), written for this app. It knows one platform,
// SinaWeibo. Only what CarButler calls is here.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
	private static Context appContext;
	private static boolean removeCookieOnAuthorize;

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * @return the one instance of the named platform, or null for a platform this build lacks
	 */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null && SinaWeibo.NAME.equals(name)) {
			platform = new SinaWeibo();
			platforms.put(name, platform);
		}
		return platform;
	}

	/**
	 * Whether an authorization page first clears the cookies of earlier logins. The stand-in
	 * shows no such page, so the setting is only kept.
	 */
	public static void removeCookieOnAuthorize(boolean remove) {
		removeCookieOnAuthorize = remove;
	}
}
