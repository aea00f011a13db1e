// Stand-in for Mob's SMSSDK (cn.smssdk), written for this app. Only what CarButler calls is here.
package cn.smssdk;

/**
 * Receives SMSSDK results. afterEvent runs on an SDK background thread.
 */
public abstract class EventHandler {

	/**
	 * @param event SMSSDK.EVENT_GET_VERIFICATION_CODE or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
	 * @param result SMSSDK.RESULT_COMPLETE, or another value on failure
	 * @param data on failure, a Throwable telling why
	 */
	public abstract void afterEvent(int event, int result, Object data);
}
