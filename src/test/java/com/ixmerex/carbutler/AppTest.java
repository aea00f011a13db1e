/*
 * Base for Robolectric tests that run the real app screens against a local stub server.
 * startServer launches the server once per JVM and publishes its address in a system property.
 * answer swaps in an edited response for a path and records the original in REPLACED, so
 * restoreServer can put it back after each test. The other helpers drive screens as a user would,
 * by typing, clicking, tapping visible text, dragging and pulling, and they idle the main looper
 * afterwards so that network answers and posted work run. call reaches the server directly to set
 * up users.
 */
package com.ixmerex.carbutler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.ixmerex.carbutler.activitis.LoginActivity;
import com.ixmerex.carbutler.activitis.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixmerex.carbutler.activitis.StartActivity;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;

import stubserver.Action;
import stubserver.StubServer;

/** Starts the replacement server once, points the app at it, and drives screens as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Seeded from the clock so that phone numbers differ between runs, and incremented atomically
	 * for each new number.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));
	/** The replacement server the app talks to. */
	public static StubServer server;
	/** The server's own actions at the paths that answer() changed, put back after each test. */
	private static final Map<String, Action> REPLACED = new HashMap<String, Action>();

	@BeforeClass
	public static void startServer() throws Exception {
		// The field is static and shared, so only the first test class starts the server; later
		// classes reuse the same server and address.
		if (server == null) {
			server = new StubServer(0, new File("stubs/server/data")).start();
			// call builds its URLs from this property, and the app is pointed at the same address
			// through it.
			System.setProperty("carbutler.host", server.baseUrl());
		}
	}

	@After
	public void restoreServer() {
		// Each recorded original action is registered again at its path, which undoes every
		// answer() made during the test.
		REPLACED.forEach(server::register);
		REPLACED.clear();
	}

	/** An answer made from the server's own answer. */
	public interface Edit {
		Map<String, Object> apply(Map<String, Object> answer) throws Exception;
	}

	/** Takes the device's network away, or gives it back (a Wi-Fi connection). */
	public static void network(boolean on) {
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Until the test ends, the server answers at path with what edit makes of its own answer. */
	public static void answer(String path, Edit edit) {
		Action real = server.register(path, null);
		// putIfAbsent keeps the first original, so a second answer() on the same path wraps the
		// server's own action, not the previous edit.
		REPLACED.putIfAbsent(path, real);
		Action own = REPLACED.get(path);
		// Each request runs the original action afresh, and the edit reshapes that new answer.
		server.register(path, req -> edit.apply(own.run(req)));
	}

	/** Runs the main looper until the condition holds (network answers arrive on it), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 10 s of wall time and is checked before each pass, so a condition
		// already true costs no wait.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle after the condition holds lets work queued by that last callback run as
		// well.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with that text. */
	public static void waitForToast(String text) {
		// Only the latest toast is compared, so an older toast with the same text stops counting
		// once another has shown.
		waitFor(() -> text.equals(toast()));
	}

	/** Waits until the activity starts another one of that class, and starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] started = new Intent[1];
		// The array lets the lambda hand the intent out; getNextStartedActivity removes it from
		// the queue, so each call of next sees a new start.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		// The activity is built from that very intent so its extras arrive, and setup takes it to
		// the resumed state.
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		// performClick returns false when the view has no click listener, which fails the test.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A press of the back key, down and up. */
	public static void back(Activity a) {
		long now = SystemClock.uptimeMillis();
		// Both down and up are sent because the back action fires on the key's release.
		a.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		a.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A phone number no other test uses. */
	public static String newPhone() {
		// Example: counter 123 gives 13900000123, always eleven digits while the counter stays
		// below 100000000.
		return "139" + String.format("%08d", PHONES.incrementAndGet());
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** From the launcher to the login screen, past the guide. */
	public static LoginActivity loginScreen() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The launcher's click must start LoginActivity, or next fails on the class check.
		click(start, R.id.tvTiaoguo);
		return next(start, LoginActivity.class);
	}

	/** Logs in on the login screen and waits for the answer. */
	public static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.evPhoneNumber, phone);
		type(login, R.id.evPwd, password);
		// Reset first, so that the wait below sees only the toast this login produces.
		ShadowToast.reset();
		click(login, R.id.bvLogin);
		// Any toast starting with 登录 ends the wait, whether success or failure, so the caller
		// checks which one it was.
		waitFor(() -> toast() != null && toast().startsWith("登录"));
	}

	/**
	 * A new user, registered on the server, logged in from the launcher with a stored city: the
	 * main screen it lands on. Returns the phone number through the main screen's prefs.
	 */
	public static MainActivity loggedInMain(String city) throws Exception {
		String phone = newPhone();
		// Registered straight on the server with a password derived from the phone, e.g.
		// 13900000123 gets pw13900000123.
		call("userAction/registered.do", "LoginName", phone, "Password", "pw" + phone);
		LoginActivity login = loginScreen();
		// The city is stored before logging in, so it is already in place when the main screen
		// starts.
		new MyAndroidUtil().setUserInforString(login, city, "city");
		logIn(login, phone, "pw" + phone);
		assertEquals("登录成功", toast());
		return next(login, MainActivity.class);
	}

	// ---- the screens, as a finger and an eye meet them

	/** Lets pending layout passes and posted work run. */
	public static void settle() {
		// Idles 50 ms of simulated time, so that posts delayed within that window run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The shown TextView under root whose text is exactly text, or null. */
	public static TextView find(View root, String text) {
		// Hidden views and everything under them are skipped, so text a user could not see is
		// never found.
		if (!root.isShown()) {
			return null;
		}
		// The whole text must match exactly; a view showing more than the given text does not
		// count.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			// The search is depth-first in child order, and the first match wins.
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = find(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Taps what shows that text, as a finger would: its clickable view or its list row. */
	public static void tap(View root, String text) {
		TextView[] found = new TextView[1];
		waitFor(() -> {
			// Settling on each pass lets layout put rows in place before the search.
			settle();
			return (found[0] = find(root, text)) != null;
		});
		tapView(found[0]);
	}

	public static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	/** Taps the view: its own click listener, an enclosing one, or the list row it sits in. */
	public static void tapView(View v) {
		while (true) {
			// The nearest listener wins, so text inside a clickable row triggers the row's
			// listener.
			if (v.hasOnClickListeners()) {
				assertTrue(v.performClick());
				break;
			}
			ViewParent p = v.getParent();
			// A list row has no listener of its own, so the list's item click fires with the row's
			// position and id, as a real tap would.
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(v);
				assertTrue(list.performItemClick(v, pos, list.getItemIdAtPosition(pos)));
				break;
			}
			// Climbing to the root without finding a listener or a list fails the test.
			assertTrue("nothing to tap", p instanceof View);
			v = (View) p;
		}
		settle();
	}

	/** The popup the screen showed last. */
	public static View popup() {
		settle();
		// This is the latest popup of the whole app, so the call must come after whatever opened
		// it.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(p);
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list row (a direct child of the list) that shows that text. */
	public static View row(View list, String text) {
		settle();
		View v = find(list, text);
		assertNotNull("no row " + text, v);
		// Climbs until the parent is the list itself, which gives the whole row rather than the
		// text inside it.
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** A finger down on the view at (x, y), moved by dy in steps and lifted (dy 0: a tap). */
	public static void drag(View v, float x, float y, float dy, int steps) {
		// The view must already be laid out, so that the coordinates land on it.
		assertTrue(v.getHeight() > 0);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			// Each move comes 10 ms after the last and covers dy/steps; dy -300 in 3 steps moves
			// to y-100, y-200 and y-300.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / steps, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * steps + 10, MotionEvent.ACTION_UP, x, y + dy, 0));
		// 300 ms of idle lets flings and scroll animations finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Turns a wheel of the date popup by that many items (positive: to later items). */
	public static void turn(View p, int wheel, int items) {
		// Example: a wheel 400 px high turned by 2 items is dragged up from its middle by 2 × 2.8
		// × 400 / 8 = 280 px; a negative count drags it down.
		View w = p.findViewById(wheel);
		// The wheel's item spacing is 2.8 times its small text size, an eighth of its height.
		drag(w, w.getWidth() / 2f, w.getHeight() / 2f, -items * 2.8f * w.getHeight() / 8f, 1);
	}

	/** Opens the date popup of that row, turns its year, month and day wheels and takes the date. */
	public static void pickDate(Activity a, int row, int years, int months, int days) {
		click(a, row);
		// The popup must be showing before its wheels are looked up, and each turn moves from the
		// wheel's current item.
		View p = popup();
		turn(p, R.id.pickerview_years, years);
		turn(p, R.id.pickerview_months, months);
		turn(p, R.id.pickerview_days, days);
		// The OK view must have a click listener, or the date is not taken and the test fails.
		assertTrue(p.findViewById(R.id.txt_birthdayOK).performClick());
		settle();
	}

	/** Scrolls the pull-to-refresh view to its end and pulls it up, in the small steps of a finger. */
	public static void pullUp(PullToRefreshBase<?> ptr) {
		View content = ptr.getRefreshableView();
		if (content instanceof ScrollView) {
			// A scroll view is sent to the full height of its child, and the scroll view clamps
			// that to its real end.
			content.scrollTo(0, ((ScrollView) content).getChildAt(0).getHeight());
		} else {
			ListView rows = (ListView) content;
			// The loading footer cannot be selected: the last row can.
			int last = rows.getCount() - 1;
			// Walks back from the end while rows are disabled, and stops at 0 even if that row is
			// disabled too.
			while (last > 0 && !rows.getAdapter().isEnabled(last)) {
				last--;
			}
			rows.setSelection(last);
		}
		settle();
		// The finger starts at 80% of the height and moves up by the whole height in 40 moves,
		// each a fortieth of it.
		drag(ptr, ptr.getWidth() / 2f, ptr.getHeight() * 0.8f, -ptr.getHeight(), 40);
	}

	// ---- the server and its users

	/** The logged-in user's UserId. */
	public static String me() {
		// Valid only after a login has filled the shared user info.
		return UserBaseInfo.getInstance().getUserId();
	}

	/** An edit for answer(): the page's second post comes without its "Photo" array, as a text-only post may. */
	public static Map<String, Object> withoutPhoto(Map<String, Object> answer) {
		List<?> data = (List<?>) answer.get("data");
		// A page with fewer than two posts is returned as it is.
		if (data != null && data.size() > 1) {
			((Map<?, ?>) data.get(1)).remove("Photo");
		}
		return answer;
	}

	/** Another user, registered with that phone (its name) and logged in on the server: its UserId. */
	public static String otherUser(String phone) throws Exception {
		String registered = call("userAction/registered.do", "LoginName", phone, "Password", "pw");
		// Status 0 means success, and the raw body becomes the failure message.
		assertEquals(registered, 0, new JSONObject(registered).getInt("status"));
		String login = call("userAction/login.do", "LoginName", phone, "Password", "pw");
		assertEquals(login, 0, new JSONObject(login).getInt("status"));
		// The UserId comes from the first entry of the data array in the login answer.
		return new JSONObject(login).getJSONArray("data").getJSONObject(0).getString("UserId");
	}

	/** Calls the server directly, as the app does, and returns the body. */
	public static String call(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// Keys and values alternate, and a trailing key with no value is dropped; values are
		// URL-encoded but keys are not.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// The path is appended to the host after car/, so the host property must end with a slash.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("carbutler.host") + "car/" + path)
				.openConnection();
		// With output enabled the request becomes a POST that carries the form body.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an error status, so a failing call fails the test.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString(StandardCharsets.UTF_8);
		}
	}
}
