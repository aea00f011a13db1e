// Stand-in for Mob's SMSSDK (cn.smssdk), written for this app: it sends no SMS. For each phone it
// makes a random 4-digit code and logs the text the SMS would bring (tag "SMSSDK", level INFO,
// "SMS to +<country> <phone>: 验证码 <code>" with the code last), then checks submitted codes
// against it. Results go to every registered EventHandler on a background thread, as with the
// SDK. Only what CarButler calls is here.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {

	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	/** The SDK's RESULT_ERROR. */
	private static final int RESULT_ERROR = 0;

	private static final String TAG = "SMSSDK";

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	/** "country phone" (both trimmed) to the last code sent there. */
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "SMSSDK");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static Context appContext;
	private static String appKey;

	private SMSSDK() {
	}

	public static void initSDK(Context context, String key, String secret) {
		appContext = context.getApplicationContext();
		appKey = key;
		Log.d(TAG, "initSDK " + appContext.getPackageName() + ", appkey " + appKey);
	}

	public static void registerEventHandler(EventHandler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * "Sends" a new code to phone: a new random 4-digit code replaces any earlier one, the SMS
	 * text is logged, and EVENT_GET_VERIFICATION_CODE / RESULT_COMPLETE is reported.
	 */
	public static void getVerificationCode(final String country, final String phone) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				String code = String.format(Locale.US, "%04d", random.nextInt(10000));
				String target = key(country, phone);
				synchronized (codes) {
					codes.put(target, code);
				}
				Log.i(TAG, "SMS to +" + target + ": 验证码 " + code);
				report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
			}
		});
	}

	/**
	 * Checks code against the last one sent to phone. A match reports
	 * EVENT_SUBMIT_VERIFICATION_CODE / RESULT_COMPLETE and uses the code up; anything else
	 * reports a failure with a Throwable as data.
	 */
	public static void submitVerificationCode(final String country, final String phone, final String code) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				synchronized (codes) {
					String expected = codes.get(key(country, phone));
					ok = expected != null && code != null && expected.equals(code.trim());
					if (ok) {
						codes.remove(key(country, phone));
					}
				}
				if (ok) {
					report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
				} else {
					report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
							new Throwable("验证码错误"));
				}
			}
		});
	}

	private static String key(String country, String phone) {
		return (country == null ? "" : country.trim()) + " " + (phone == null ? "" : phone.trim());
	}

	private static void report(int event, int result, Object data) {
		for (EventHandler handler : handlers) {
			handler.afterEvent(event, result, data);
		}
	}
}
