package com.ixmerex.carbutler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.ixmerex.carbutler.activitis.CitySelectActivity;
import com.ixmerex.carbutler.activitis.LoginActivity;
import com.ixmerex.carbutler.activitis.MainActivity;
import com.ixmerex.carbutler.activitis.StartActivity;

/**
 * The app's start command (see README): runs the launcher under Robolectric against the
 * replacement server, walks through the screens a new user reaches and writes a PNG of each to
 * target/screens/. Not part of the test suite (its name matches no test pattern).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

	@Test
	public void run() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shot(start, "01-guide");
		click(start, R.id.tvTiaoguo);
		LoginActivity login = next(start, LoginActivity.class);
		shot(login, "02-login");

		String phone = newPhone();
		call("userAction/registered.do", "LoginName", phone, "Password", "demo");
		logIn(login, phone, "demo");
		CitySelectActivity city = next(login, CitySelectActivity.class);
		ListView list = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) city
				.findViewById(R.id.slhCitys)).getWrappedList();
		waitFor(() -> list.getCount() > 2);
		shot(city, "03-city");
		((se.emilsjolander.stickylistheaders.WrapperView) list.getChildAt(2)).getItem().performClick();
		MainActivity main = next(city, MainActivity.class);
		waitFor(() -> true);
		shot(main, "04-home");
		click(main, R.id.ct_activity_main_news);
		shot(main, "05-community");
		click(main, R.id.ct_activity_main_message);
		shot(main, "06-mine");
	}

	private static void shot(Activity a, String name) throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screens/" + name + ".png");
	}
}
