// Stand-in for ShareSDK (cn.sharesdk.framework), written for this app: no network and no
// authorization page. Only what CarButler calls is here.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * A share target such as SinaWeibo.
 */
public abstract class Platform {

	public static final int ACTION_SHARE = 9;

	/**
	 * The account the SDK keeps after an authorization (token, user id). The stand-in shows no
	 * authorization page, so nothing fills it.
	 */
	private final HashMap<String, String> db = new HashMap<String, String>();

	public abstract String getName();

	/**
	 * Forgets the authorized account, so the next share has to authorize again.
	 */
	public void removeAccount() {
		db.clear();
	}
}
