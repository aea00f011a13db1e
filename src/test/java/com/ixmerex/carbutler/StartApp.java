/*
 * Drives one continuous session through the app. Each step acts on the current activity, picks up
 * the activity it started, and goes on from there, so every step depends on the earlier ones
 * having worked. Server data the screens need, such as the account, a car, and a group with a post
 * by another user, is made by direct server calls just before the screens that show it. shot first
 * lets the main looper run queued work and then draws the window, so each image shows the screen
 * after pending updates.
 */
package com.ixmerex.carbutler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.ixmerex.carbutler.activitis.CitySelectActivity;
import com.ixmerex.carbutler.activitis.GroupPostsActivity;
import com.ixmerex.carbutler.activitis.GroupPostsActivity_;
import com.ixmerex.carbutler.activitis.HisHomeActivity;
import com.ixmerex.carbutler.activitis.HisHomeActivity_;
import com.ixmerex.carbutler.activitis.IllegalinquiryActivity;
import com.ixmerex.carbutler.activitis.IllegalinquiryActivity_;
import com.ixmerex.carbutler.activitis.LoginActivity;
import com.ixmerex.carbutler.activitis.LookPostsActivity;
import com.ixmerex.carbutler.activitis.LookPostsActivity_;
import com.ixmerex.carbutler.activitis.MainActivity;
import com.ixmerex.carbutler.activitis.PublishingActivity_;
import com.ixmerex.carbutler.activitis.RegisterFontPwdActivity;
import com.ixmerex.carbutler.activitis.SelectCarActivity_;
import com.ixmerex.carbutler.activitis.StartActivity;
import com.ixmerex.carbutler.activitis.TidbitsListActivity;
import com.ixmerex.carbutler.activitis.TidbitsListActivity_;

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
		// setup() takes the activity through create, start and resume, so its views are laid out
		// before the first shot.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shot(start, "01-guide");
		((ViewPager) start.findViewById(R.id.viewpager1)).setCurrentItem(3);
		// Taken after the pager was moved to index 3; startImg is clicked from that page.
		shot(start, "02-guide-last");
		click(start, R.id.startImg);
		LoginActivity login = next(start, LoginActivity.class);
		shot(login, "03-login");
		click(login, R.id.ivLookPwd);
		shot(login, "04-login-password-shown");
		click(login, R.id.tvRegister);
		// The register screen is only captured. The account is made by a direct server call
		// instead, and the session goes on from the login screen.
		shot(next(login, RegisterFontPwdActivity.class), "05-register");

		String phone = newPhone();
		// A fresh number registered with password "demo", so the logIn that follows can succeed.
		call("userAction/registered.do", "LoginName", phone, "Password", "demo");
		logIn(login, phone, "demo");
		CitySelectActivity city = next(login, CitySelectActivity.class);
		// getWrappedList gives the inner ListView, whose laid-out children are wrapper views.
		ListView list = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) city
				.findViewById(R.id.slhCitys)).getWrappedList();
		// More than two rows are needed because the tap below uses child 2, the third row laid
		// out. getItem gives the row's own view inside its wrapper, and that view takes the click.
		waitFor(() -> list.getCount() > 2);
		shot(city, "06-city");
		((se.emilsjolander.stickylistheaders.WrapperView) list.getChildAt(2)).getItem().performClick();
		MainActivity main = next(city, MainActivity.class);
		waitFor(() -> true);
		shot(main, "07-home");

		// A car on the home card, and a pinned group of mine where another user posted.
		call("startAction/addCar.do", "CarTypeId", "10101", "UserId", me(), "LssuingData", "2016-01-01",
				"CarNumber", "京A12345", "EngineNumber", "E10101", "Frameno", "", "TravelKM", "", "Ident", "1",
				"InsuranceData", "");
		click(main, R.id.lin_fragment_home_addcar);
		// The text shown for CarTypeId 10101, the car just added on the server, so it must match
		// the catalogue text exactly.
		tap(next(main, SelectCarActivity_.class), "一汽-大众速腾 2016款 1.6L 自动舒适型");
		click(main, R.id.rel_home_fragment_weizhang);
		IllegalinquiryActivity violations = next(main, IllegalinquiryActivity_.class);
		// The violation screen counts as loaded once tvNumber has any text.
		waitFor(() -> text(violations, R.id.tvNumber).length() > 0);
		shot(violations, "08-violations");
		// The GroupId from the response is reused to pin the group, let another user join it, and
		// post in it.
		String group = new JSONObject(call("communityAction/newGroup.do", "GroupName", "自驾小组", "GroupContent",
				"周末一起出发", "GroupTypeId", "1", "UserId", me())).getString("GroupId");
		call("communityAction/userStick.do", "UserId", me(), "GroupId", group, "TypeId", "1");
		// A second account, so the post is by someone else and the author page opened later
		// belongs to that user.
		String other = otherUser(newPhone());
		call("communityAction/addGroup.do", "UserId", other, "GroupId", group);
		call("communityAction/addPost.do", "PostTitle", "周末去哪儿", "Content", "郊外自驾", "GroupId", group, "UserId",
				other, "Photo", "");

		click(main, R.id.ct_activity_main_news);
		// Searches the whole window for the group name, since the list fills only after the server
		// answers.
		waitFor(() -> find(main.getWindow().getDecorView(), "自驾小组") != null);
		shot(main, "09-community");
		tap(main, "自驾小组");
		GroupPostsActivity posts = next(main, GroupPostsActivity_.class);
		waitFor(() -> find(posts.getWindow().getDecorView(), "周末去哪儿") != null);
		shot(posts, "10-group");
		click(posts, R.id.lv_view_default_title_right);
		shot(next(posts, PublishingActivity_.class), "11-publish");
		// The publish screen is only captured; this tap acts on the group screen's list, not on
		// it.
		tap(posts, "周末去哪儿");
		LookPostsActivity post = next(posts, LookPostsActivity_.class);
		shot(post, "12-post");
		click(post, R.id.rvUserInfo);
		// rvUserInfo on the post screen opens the author's home page, which is shot once its fan
		// count has text.
		HisHomeActivity author = next(post, HisHomeActivity_.class);
		waitFor(() -> text(author, R.id.tvFansCount).length() > 0);
		shot(author, "13-his-home");

		// The main activity stayed alive under the screens started from it, so its tab bar is used
		// directly.
		click(main, R.id.ct_activity_main_message);
		shot(main, "14-mine");
		click(main, R.id.lvTidbits);
		TidbitsListActivity tidbits = next(main, TidbitsListActivity_.class);
		// Waits until the list has at least one row before the last shot.
		waitFor(() -> ((ListView) tidbits.findViewById(R.id.listView)).getCount() > 0);
		shot(tidbits, "15-tidbits");
	}

	private static void shot(Activity a, String name) throws Exception {
		// Twenty rounds of idling the main looper with 25 ms sleeps, about half a second, so work
		// posted to it from other threads during the sleeps also runs before the draw.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		View root = a.getWindow().getDecorView();
		// Math.max(1, ...) keeps createBitmap from throwing on a view that has width or height 0;
		// such a view yields a 1-pixel image.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		// The decor view is drawn, so the picture covers the whole window rather than only the
		// content view.
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		// Relative to the working directory; mkdirs does nothing if the folder already exists.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality value has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Tells whoever runs the command where each image went.
		System.out.println("screen: target/screens/" + name + ".png");
	}
}
