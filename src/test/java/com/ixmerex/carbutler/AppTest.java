package com.ixmerex.carbutler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.ixmerex.carbutler.activitis.LoginActivity;
import com.ixmerex.carbutler.activitis.MainActivity;
import com.ixmerex.carbutler.activitis.StartActivity;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;

import stubserver.StubServer;

/** Starts the replacement server once, points the app at it, and drives screens as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));

	@BeforeClass
	public static void startServer() throws Exception {
		if (System.getProperty("carbutler.host") == null) {
			StubServer server = new StubServer(0, new File("stubs/server/data")).start();
			System.setProperty("carbutler.host", server.baseUrl());
		}
	}

	/** Runs the main looper until the condition holds (network answers arrive on it), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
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
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with that text. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/** Waits until the activity starts another one of that class, and starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A phone number no other test uses. */
	public static String newPhone() {
		return "139" + String.format("%08d", PHONES.incrementAndGet());
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** From the launcher to the login screen, past the guide. */
	public static LoginActivity loginScreen() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		click(start, R.id.tvTiaoguo);
		return next(start, LoginActivity.class);
	}

	/** Logs in on the login screen and waits for the answer. */
	public static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.evPhoneNumber, phone);
		type(login, R.id.evPwd, password);
		ShadowToast.reset();
		click(login, R.id.bvLogin);
		waitFor(() -> toast() != null && toast().startsWith("登录"));
	}

	/**
	 * A new user, registered on the server, logged in from the launcher with a stored city: the
	 * main screen it lands on. Returns the phone number through the main screen's prefs.
	 */
	public static MainActivity loggedInMain(String city) throws Exception {
		String phone = newPhone();
		call("userAction/registered.do", "LoginName", phone, "Password", "pw" + phone);
		LoginActivity login = loginScreen();
		new MyAndroidUtil().setUserInforString(login, city, "city");
		logIn(login, phone, "pw" + phone);
		assertEquals("登录成功", toast());
		return next(login, MainActivity.class);
	}

	/** Calls the server directly, as the app does, and returns the body. */
	public static String call(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("carbutler.host") + "car/" + path)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString(StandardCharsets.UTF_8);
		}
	}
}
