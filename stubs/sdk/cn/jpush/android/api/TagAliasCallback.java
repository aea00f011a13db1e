// Stand-in for the JPush Android SDK (cn.jpush.android.api), written for this app: it has no
// push service behind it. Only what CarButler calls is here.
package cn.jpush.android.api;

import java.util.Set;

/**
 * The result of JPushInterface.setAlias: responseCode 0 means success.
 */
public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
