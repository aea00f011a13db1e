/*
 * Exercises the main screen and the ways into it under Robolectric, against the app's backend
 * (reached through AppTest's call helper) and the weather and vehicle-limit service at
 * Constant.JISU_URL. Tests share state through the UserBaseInfo singleton, the city stored with
 * MyAndroidUtil, and the system property carbutler.location.city, which decides whether location
 * succeeds and with which city. Screens are reached by clicks, and each started intent is taken in
 * order from the activity's shadow. Expected texts are read from the same service the home screen
 * uses, so the assertions follow its data instead of fixed numbers.
 */
package com.ixmerex.carbutler.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.ixmerex.carbutler.AppTest;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.CitiesAdapter;
import com.ixmerex.carbutler.app.Constant;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.SideBar;
import com.ixmerex.carbutler.modle.CharacterParser;
import com.ixmerex.carbutler.modle.City;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MainScreenTest extends AppTest {
	/** A 1x1 PNG, the avatar of the Mine test. */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	@After
	public void noLocation() {
		// Without the property, location fails, and cityIsPickedAfterTheFirstLoginAndFromHome
		// waits for that failure text. Clearing it here keeps one test's located city from leaking
		// into the next.
		System.clearProperty("carbutler.location.city");
	}

	/** The replacement of api.jisuapi.com asked directly, as the home screen asks it. */
	private static JSONObject jisu(String path, String city) throws Exception {
		// City names are Chinese, so they are URL-encoded as UTF-8. Callers pass the form each
		// endpoint takes: "成都" or "北京" for weather, "beijing" for the limit.
		URL url = new URL(Constant.JISU_URL + path + "?appkey=k&city=" + URLEncoder.encode(city, "UTF-8"));
		try (InputStream in = url.openStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			// Only the "result" object is returned; tests compare its fields with the texts on
			// screen.
			return new JSONObject(b.toString(StandardCharsets.UTF_8)).getJSONObject("result");
		}
	}

	/** A later launch: the launcher, after its 2 s, opens the main screen with silent re-login. */
	private static MainActivity laterLaunch() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The main looper is paused, so it has to be advanced 2 s before the launcher's delayed
		// start fires and MainActivity appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = next(start, MainActivity.class);
		// KEY_LOGIN set to true marks the silent re-login path, as opposed to arriving straight
		// from LoginActivity.
		assertTrue(main.getIntent().getBooleanExtra(MainActivity.KEY_LOGIN, false));
		return main;
	}

	/** The password of the stored account changed elsewhere: the silent re-login fails. */
	private static MainActivity failedSilentLogin() throws Exception {
		// Logging in first stores an account. Its password is then changed on the server, so the
		// stored credentials no longer match.
		loggedInMain("北京市");
		call("userAction/userModify.do", "LoginName", UserBaseInfo.getInstance().getLoginName(), "Password", "other");
		MainActivity main = laterLaunch();
		// The silent login runs asynchronously; the login-check flag dropping is the sign that it
		// has failed.
		waitFor(() -> !UserBaseInfo.getInstance().getLoginCheck());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		return main;
	}

	@Test
	public void laterLaunchLogsInSilentlyAndFallsBackToLogin() throws Exception {
		loggedInMain("北京市");
		String id = UserBaseInfo.getInstance().getUserId();
		// The name is changed only on the server, so seeing "老王" later proves the silent login
		// fetched fresh user data rather than reusing the stored data.
		call("userAction/updateUser.do", "UserId", id, "UserName", "老王");
		MainActivity main = laterLaunch();
		waitFor(() -> "老王".equals(UserBaseInfo.getInstance().getUserName()));
		assertTrue(UserBaseInfo.getInstance().getLoginCheck());

		main = failedSilentLogin();
		// A failed silent login clears the stored login name, password and city, which is why the
		// user has to log in and pick a city again.
		assertEquals("", UserBaseInfo.getInstance().getLoginName());
		assertEquals("", UserBaseInfo.getInstance().getPassword());
		assertEquals("", new MyAndroidUtil().getUserInforString(main, "city"));
	}

	@Test
	public void cityIsPickedAfterTheFirstLoginAndFromHome() throws Exception {
		// A new phone number has no stored city, so a successful login leads to the city picker
		// instead of the main screen.
		String phone = newPhone();
		call("userAction/registered.do", "LoginName", phone, "Password", "pw");
		LoginActivity login = loginScreen();
		logIn(login, phone, "pw");
		CitySelectActivity cities = next(login, CitySelectActivity.class);
		waitFor(() -> "定位失败点击重试".equals(text(cities, R.id.tvLocation)));
		StickyListHeadersListView list = (StickyListHeadersListView) cities.findViewById(R.id.slhCitys);
		waitFor(() -> list.getAdapter() != null);
		CitiesAdapter adapter = (CitiesAdapter) list.getAdapter();
		ArrayList<String> names = new ArrayList<String>();
		StringBuilder headers = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).getName());
			// The header id cast to char gives the letter a city is grouped under. For example,
			// 长春市 falls under C because CharacterParser turns 长 into "chang".
			headers.append((char) adapter.getHeaderId(i));
		}
		assertEquals(Arrays.asList("北京市", "成都市", "长春市", "贵阳市", "杭州市", "兰州市", "南昌市", "天津市", "西安市", "郑州市"), names);
		assertEquals("BCCGHLNTXZ", headers.toString());

		// the side bar: touching "H" (8th of A-Z#) shows it and scrolls to 杭州市 (header row + 4)
		SideBar bar = (SideBar) cities.findViewById(R.id.mSidBar);
		// The bar is read as 27 equal slots, A to Z then #. H is slot index 7, so 7.5/27 of the
		// height lands in the middle of its slot.
		float y = bar.getHeight() * 7.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("H", text(cities, R.id.mSidBarCenterTXT));
		assertEquals(View.VISIBLE, cities.findViewById(R.id.mSidBarCenterTXT).getVisibility());
		// The scroll is posted to the looper, so it has to run before the first visible position
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, list.getFirstVisiblePosition());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));

		// With no city chosen yet, the left back button only answers with a toast and the picker
		// stays open.
		cities.getLeftImageView().performClick();
		assertEquals("请选择城市", toast());
		assertFalse(cities.isFinishing());

		// Only rows that are laid out are children of the wrapped ListView; the side-bar scroll
		// above is what brings 杭州市 among them.
		ListView rows = list.getWrappedList();
		View hangzhou = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_view_city_list_item_city_name);
			if (name != null && "杭州市".equals(name.getText().toString())) {
				// The name's parent is taken as the row, and the row is what carries the click
				// listener.
				hangzhou = (View) name.getParent();
			}
		}
		// performClick returns true only when a click listener ran, so this also proves the row is
		// clickable.
		assertTrue(hangzhou.performClick());
		assertEquals("杭州市", new MyAndroidUtil().getUserInforString(cities, "city"));
		assertTrue(cities.isFinishing());
		MainActivity main = next(cities, MainActivity.class);
		assertEquals("杭州市", text(main, R.id.txt_fragment_home_city));

		// from home: the located city, after a retry, is picked and home follows it
		click(main, R.id.lin_fragment_home_selectcity);
		CitySelectActivity again = next(main, CitySelectActivity.class);
		waitFor(() -> "定位失败点击重试".equals(text(again, R.id.tvLocation)));
		// Setting the property before clicking tvLocation turns the retry into a success with 成都市.
		System.setProperty("carbutler.location.city", "成都市");
		click(again, R.id.tvLocation);
		assertEquals("定位成功", text(again, R.id.tvLocation));
		// The current-city header picks the located city, closes the picker and updates the stored
		// city and the home screen.
		click(again, R.id.tv_view_city_select_list_header_current_city);
		assertTrue(again.isFinishing());
		assertEquals("成都市", new MyAndroidUtil().getUserInforString(main, "city"));
		assertEquals("成都市", text(main, R.id.txt_fragment_home_city));
		// The expected weather comes from the service for 成都. The limit line is only checked for
		// its prefix, since the numbers depend on the day.
		String weather = jisu("weather/query", "成都").getString("weather");
		waitFor(() -> text(main, R.id.tvWeather).equals(weather) && text(main, R.id.tvXianhao).startsWith("当前城市今日限号"));
	}

	@Test
	public void homeShowsTheWeatherOfTheStoredCity() throws Exception {
		MainActivity main = loggedInMain("北京市");
		// The weather is fetched before waiting, so the expected values match what the home screen
		// receives.
		JSONObject w = jisu("weather/query", "北京");
		waitFor(() -> main.findViewById(R.id.LvTianqi).getVisibility() == View.VISIBLE);
		assertEquals(w.getString("weather"), text(main, R.id.tvWeather));
		// The temperatures join as low°C-high°C; for example, templow 2 and temphigh 10 give
		// "2°C-10°C".
		assertEquals(w.getInt("templow") + "°C-" + w.getInt("temphigh") + "°C", text(main, R.id.tvtemplow));
		assertEquals(w.getString("week") + "," + w.getString("date"), text(main, R.id.tvDate));
		assertEquals("运动指数:" + w.getJSONObject("aqi").getJSONObject("aqiinfo").getString("measure"),
				text(main, R.id.tvYundong));
		assertEquals(View.GONE, main.findViewById(R.id.tvTianqiFalse).getVisibility());

		// For 上海市 the test expects the failure text instead of the weather panel, and the panel to
		// be hidden.
		MainActivity unknown = loggedInMain("上海市");
		waitFor(() -> unknown.findViewById(R.id.tvTianqiFalse).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, unknown.findViewById(R.id.LvTianqi).getVisibility());
	}

	@Test
	public void homeShowsTodaysLimitAndItsDetails() throws Exception {
		MainActivity main = loggedInMain("北京市");
		JSONObject limit = jisu("vehiclelimit/query", "beijing");
		String number = limit.getString("number");
		waitFor(() -> text(main, R.id.tvXianhao).equals("当前城市今日限号" + number));
		click(main, R.id.lvXianhao);
		XianhaoDataActivity details = next(main, XianhaoDataActivity_.class);
		// The title wraps the city name without its 市 suffix.
		assertEquals("限号城市(北京)", text(details, R.id.tvCity));
		assertEquals(limit.getString("numberrule"), text(details, R.id.tvGuize));
		assertEquals(limit.getString("area"), text(details, R.id.tvQuyu));
		assertEquals(limit.getString("number"), text(details, R.id.tvxiangqingNumber));
		assertEquals(limit.getString("summary"), text(details, R.id.tvZaiyao));
		click(details, R.id.ivBack);
		assertTrue(details.isFinishing());

		// a located city without a rule: the row no longer opens the old city's details
		System.setProperty("carbutler.location.city", "上海市");
		click(main, R.id.lin_fragment_home_selectcity);
		CitySelectActivity cities = next(main, CitySelectActivity.class);
		waitFor(() -> "定位成功".equals(text(cities, R.id.tvLocation)));
		click(cities, R.id.tv_view_city_select_list_header_current_city);
		waitFor(() -> text(main, R.id.tvXianhao).equals("暂不支持当前城市"));
		// Besides the "not supported" text, the row is disabled, so tapping it can no longer open
		// the previous city's details.
		assertFalse(main.findViewById(R.id.lvXianhao).isEnabled());
	}

	@Test
	public void homeScrollsTheNewestNotice() throws Exception {
		MainActivity main = loggedInMain("北京市");
		waitFor(() -> text(main, R.id.tvMessage).equals("春季用车提示：气温回升，记得检查轮胎气压和空调滤清器"));
	}

	@Test
	public void updateIsOfferedAndItsPackageChecked() throws Exception {
		MainActivity main = loggedInMain("北京市");
		// The update check answers asynchronously, so the test waits for an AlertDialog to become
		// the latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("车媳妇更新啦", shadowOf(dialog).getTitle().toString());
		assertEquals("新版本1.1：优化天气与限行显示，修复已知问题", shadowOf(dialog).getMessage().toString());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Confirming the update replaces the alert with a ProgressDialog once the looper has run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// After the package check fails, the progress dialog must be closed, no CarButler.apk may
		// remain in external storage, and no activity may be started.
		waitForToast("更新包校验失败");
		assertFalse(progress.isShowing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "CarButler.apk").exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void mineShowsTheUserAndOpensItsEntries() throws Exception {
		String phone = newPhone();
		call("userAction/registered.do", "LoginName", phone, "Password", "pw");
		// The UserId is taken from the first element of the login response's data array; later
		// calls and the MyHome intent extra use it.
		String id = new JSONObject(call("userAction/login.do", "LoginName", phone, "Password", "pw"))
				.getJSONArray("data").getJSONObject(0).getString("UserId");
		call("userAction/updateUser.do", "UserId", id, "UserName", "小李", "Photo", PNG);
		call("userAction/collectionGrade.do", "UserId", id);
		LoginActivity login = loginScreen();
		// Storing a city before logging in skips the city picker, so login leads straight to
		// MainActivity.
		new MyAndroidUtil().setUserInforString(login, "北京市", "city");
		logIn(login, phone, "pw");
		MainActivity main = next(login, MainActivity.class);
		// This tab shows the Mine page, where the user's name, grade and avatar appear.
		click(main, R.id.ct_activity_main_message);
		assertEquals("小李", text(main, R.id.tvUserName));
		ImageView grade = (ImageView) main.findViewById(R.id.ivGrid);
		assertEquals(View.VISIBLE, grade.getVisibility());
		// After one collectionGrade.do call, the grade icon is expected to come from v_2.
		assertEquals(R.drawable.v_2, shadowOf(grade.getDrawable()).getCreatedFromResId());
		ImageView avatar = (ImageView) main.findViewById(R.id.ivUserIcon);
		// The avatar loads asynchronously; it counts as loaded once the drawable no longer comes
		// from tx_default.
		waitFor(() -> avatar.getDrawable() != null
				&& shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.tx_default);

		// entries and screens are parallel arrays: entry i must start screen i, and each started
		// intent is taken from the shadow straight after its click.
		int[] entries = { R.id.ivUserIcon, R.id.lvMyhome, R.id.lvMyCar, R.id.lvMyrelationship, R.id.lvTidbits,
				R.id.lvAbout };
		Class<?>[] screens = { PersonalActivity_.class, MyHomeActivity_.class, SelectCarActivity_.class,
				MyrelationshipActivity_.class, TidbitsListActivity_.class, AboutActivity_.class };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (entries[i] == R.id.lvMyhome) {
				assertEquals(id, started.getStringExtra("userID"));
			} else if (entries[i] == R.id.lvMyCar) {
				assertEquals(11141122, started.getIntExtra("cartype", 0));
			}
		}
		// While logged in, clicking the name starts nothing.
		click(main, R.id.tvUserName);
		assertNull(shadowOf(main).getNextStartedActivity());

		// logged out (the silent re-login of a later launch failed): 立即登陆, and 社区 asks to log in
		MainActivity out = failedSilentLogin();
		click(out, R.id.ct_activity_main_message);
		assertEquals("立即登陆", text(out, R.id.tvUserName));
		assertEquals(View.GONE, out.findViewById(R.id.ivGrid).getVisibility());
		click(out, R.id.tvUserName);
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		click(out, R.id.ct_activity_main_news);
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void doubleBackExits() throws Exception {
		MainActivity main = loggedInMain("北京市");
		back(main);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void rulesTheJobsRestOn() throws Exception {
		// The parser gives lowercase pinyin for Chinese characters and lowercases Latin letters,
		// as "MINI" to "mini" shows.
		assertEquals("beijing", CharacterParser.getInstance().convert("北京"));
		assertEquals("chang", CharacterParser.getInstance().convert("长"));
		assertEquals("mini", CharacterParser.getInstance().convert("MINI"));

		ArrayList<City> list = new ArrayList<City>();
		// The empty name sorts first and is grouped under '#'. The rest sort by pinyin, so 成都市
		// (cheng) comes before 长春市 (chang? no: both under C, in the order shown).
		for (String n : new String[] { "郑州市", "", "成都市", "北京市", "长春市" }) {
			City c = new City();
			c.setName(n);
			list.add(c);
		}
		CitiesAdapter adapter = new CitiesAdapter(list, org.robolectric.RuntimeEnvironment.getApplication());
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			order.append(adapter.getItem(i).getName()).append((char) adapter.getHeaderId(i)).append(' ');
		}
		assertEquals("# 北京市B 成都市C 长春市C 郑州市Z ", order.toString());
		// The section position is the index of the first city under the letter: C starts at index
		// 2 with 成都市. A letter with no city gives -1.
		assertEquals(2, adapter.getPositionForSection('C'));
		assertEquals(-1, adapter.getPositionForSection('A'));

		ImageView iv = new ImageView(org.robolectric.RuntimeEnvironment.getApplication());
		// Grade 30 maps to v_30. Grade 31 leaves the view with no drawable, and both 31 and 0 hide
		// the view.
		Constant.getGridImg(iv, 30);
		assertEquals(R.drawable.v_30, shadowOf(iv.getDrawable()).getCreatedFromResId());
		Constant.getGridImg(iv, 31);
		assertNull(iv.getDrawable());
		assertEquals(View.GONE, iv.getVisibility());
		Constant.getGridImg(iv, 0);
		assertEquals(View.GONE, iv.getVisibility());

		String[] answer = new String[1];
		// Port 1 on the loopback address accepts no connection, so the request fails. The callback
		// still gets an answer, a JSON object with status -1, rather than no answer at all.
		new Controller().getWeather(org.robolectric.RuntimeEnvironment.getApplication(), null,
				msg -> answer[0] = msg, "http://127.0.0.1:1/nothing");
		waitFor(() -> answer[0] != null);
		assertEquals("{\"status\":-1}", answer[0]);
	}
}
