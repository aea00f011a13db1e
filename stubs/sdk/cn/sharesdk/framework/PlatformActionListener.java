// Stand-in for ShareSDK (cn.sharesdk.framework), written for this app. Only what CarButler calls
// is here.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * The outcome of a platform action such as Platform.ACTION_SHARE.
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
