package com.ixmerex.carbutler.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixmerex.carbutler.AppTest;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.FileUtils;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;

/** On a phone-sized screen: Robolectric's default one is smaller than one post row of his home page. */
@Config(qualifiers = "w360dp-h640dp")
public class PeopleTest extends AppTest {

	// ---- screen helpers

	/** Lets pending layout passes and posted work run. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The shown TextView under root whose text is exactly text, or null. */
	private static TextView find(View root, String text) {
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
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
	private static void tap(View root, String text) {
		TextView[] found = new TextView[1];
		waitFor(() -> {
			settle();
			return (found[0] = find(root, text)) != null;
		});
		View v = found[0];
		while (true) {
			if (v.hasOnClickListeners()) {
				assertTrue(v.performClick());
				break;
			}
			ViewParent p = v.getParent();
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(v);
				assertTrue(list.performItemClick(v, pos, list.getItemIdAtPosition(pos)));
				break;
			}
			assertTrue("nothing to tap for " + text, p instanceof View);
			v = (View) p;
		}
		settle();
	}

	private static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	/** The popup the screen showed last. */
	private static View popup() {
		settle();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(p);
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger down at (x, y), moved by dy in steps and lifted. */
	private static void drag(View v, float x, float y, float dy, int steps) {
		assertTrue(v.getHeight() > 0);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / steps, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * steps + 10, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Opens the date popup of that row, turns its year wheel by that many items and takes the date. */
	private static void pickDate(Activity a, int row, int years) {
		click(a, row);
		View p = popup();
		View w = p.findViewById(R.id.pickerview_years);
		// The wheel's item spacing is 2.8 times its small text size, an eighth of its height.
		drag(w, w.getWidth() / 2f, w.getHeight() / 2f, -years * 2.8f * w.getHeight() / 8f, 1);
		assertTrue(p.findViewById(R.id.txt_birthdayOK).performClick());
		settle();
	}

	/** The rows a list shows (its own rows, not the loading header and footer). */
	private static int rows(PullToRefreshListView list) {
		Adapter a = list.getRefreshableView().getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a.getCount();
	}

	/** Scrolls the list to its end and pulls it up, in the small steps of a finger. */
	private static void pullUp(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		// The loading footer cannot be selected: the last row can.
		int last = rows.getCount() - 1;
		while (!rows.getAdapter().isEnabled(last)) {
			last--;
		}
		rows.setSelection(last);
		settle();
		drag(list, list.getWidth() / 2f, list.getHeight() * 0.8f, -list.getHeight(), 40);
	}

	/** The list of a fragment the screen added under that tag. */
	private static PullToRefreshListView list(android.support.v4.app.FragmentActivity a, String tag, int id) {
		return (PullToRefreshListView) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
	}

	/** Mine tab → 我的主页, once its header has loaded. */
	private static MyHomeActivity myHome(MainActivity main) {
		click(main, R.id.ct_activity_main_message);
		click(main, R.id.lvMyhome);
		MyHomeActivity home = next(main, MyHomeActivity_.class);
		waitFor(() -> text(home, R.id.tvFansCount).length() > 0);
		return home;
	}

	/** My home → 我的收藏 → the collected post with that title → its author's home page. */
	private static HisHomeActivity authorOfCollected(MainActivity main, String title) {
		MyHomeActivity home = myHome(main);
		click(home, R.id.lvUserCollectPosts);
		tap(home, title);
		LookPostsActivity look = next(home, LookPostsActivity_.class);
		click(look, R.id.rvUserInfo);
		HisHomeActivity his = next(look, HisHomeActivity_.class);
		waitFor(() -> text(his, R.id.tvFansCount).length() > 0);
		return his;
	}

	// ---- server set-up

	private static JSONObject json(String path, String... kv) throws Exception {
		return new JSONObject(call(path, kv));
	}

	/** A new user on the server with that nickname: its UserId. */
	private static String user(String name) throws Exception {
		String phone = newPhone();
		call("userAction/registered.do", "LoginName", phone, "Password", "pw");
		String id = json("userAction/login.do", "LoginName", phone, "Password", "pw").getJSONArray("data")
				.getJSONObject(0).getString("UserId");
		call("userAction/updateUser.do", "UserId", id, "UserName", name);
		return id;
	}

	/** A group owned by that user: its GroupId. */
	private static String group(String owner) throws Exception {
		return String.valueOf(json("communityAction/newGroup.do", "GroupName", "车友会", "GroupContent", "",
				"GroupTypeId", "1", "UserId", owner).getInt("GroupId"));
	}

	/** A post of that user in that group: its PostId. */
	private static String post(String user, String group, String title) throws Exception {
		return String.valueOf(json("communityAction/addPost.do", "PostTitle", title, "Content", "内容", "GroupId", group,
				"UserId", user).getInt("PostId"));
	}

	private static void collect(String user, String post) throws Exception {
		assertEquals(0, json("communityAction/userCollection.do", "UserId", user, "PostId", post).getInt("status"));
	}

	private static JSONObject relations(String user, int typeId) throws Exception {
		return json("communityAction/queryUserRelationship.do", "UserId", user, "TypeId", String.valueOf(typeId),
				"PageNumber", "1");
	}

	/** A small picture file, as the gallery or the camera leaves one. */
	private static void picture(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * The device's media store: one picture, at path, for the gallery's pick; a file handed to the
	 * camera is scanned into it as the next picture.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// ---- jobs

	@Test
	public void editMyProfileAndTheMineTabAndMyHomeFollow() throws Exception {
		MainActivity main = loggedInMain("北京市");
		MyHomeActivity home = myHome(main);
		assertTrue(home.getRightLinearLayout().performClick());
		PersonalActivity personal = next(home, PersonalActivity_.class);
		assertEquals(UserBaseInfo.getInstance().getLoginName(), text(personal, R.id.evName));
		type(personal, R.id.evName, "  ");
		assertTrue(personal.getRightLinearLayout().performClick());
		assertEquals("昵称不能为空", toast());

		type(personal, R.id.evName, "小王");
		click(personal, R.id.rvCompetence);
		tap(popup(), "仅自己可见");
		assertEquals("仅自己可见", text(personal, R.id.tvCompetence));
		int year = LocalDate.now().getYear();
		pickDate(personal, R.id.rvJiashi, -10);
		assertEquals((year - 10) + "-01-01", text(personal, R.id.tvJiashi));
		pickDate(personal, R.id.rvXingshi, 0);
		assertEquals(year + "-01-01", text(personal, R.id.tvXingshi));

		// An avatar from the gallery, then one from the camera, which replaces it.
		ShadowActivity shadow = shadowOf(personal);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(personal, R.id.rvCompileIcon);
		tap(popup(), "从相册选择");
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		String galleryFile = personal.getCacheDir() + "/gallery.jpg";
		picture(galleryFile);
		MediaStoreProvider.path = galleryFile;
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		click(personal, R.id.rvCompileIcon);
		tap(popup(), "拍照");
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		picture(FileUtils.getImgPath());
		shadow.receiveResult(camera, Activity.RESULT_OK, null);

		assertTrue(personal.getRightLinearLayout().performClick());
		waitForToast("修改成功");
		JSONObject me = json("userAction/login.do", "LoginName", UserBaseInfo.getInstance().getLoginName(),
				"Password", UserBaseInfo.getInstance().getPassword()).getJSONArray("data").getJSONObject(0);
		assertEquals("小王 3 " + (year - 10) + "-01-01 " + year + "-01-01", me.getString("UserName") + " "
				+ me.getInt("Authority") + " " + me.getString("DriveTime") + " " + me.getString("TravelTime"));
		assertTrue(me.getString("Photo").contains("/img/"));
		assertEquals(me.getString("Photo"), UserBaseInfo.getInstance().getPhoto());

		// My home redraws at once; the Mine tab when the main screen shows again.
		assertEquals("小王", text(home, R.id.tvUsername));
		personal.finish();
		home.finish();
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		settle();
		assertEquals("小王", text(main, R.id.tvUserName));
	}

	@Test
	public void logOutClearsTheStoredDataAndOpensLogin() throws Exception {
		MainActivity main = loggedInMain("上海市");
		MyHomeActivity home = myHome(main);
		assertTrue(home.getRightLinearLayout().performClick());
		PersonalActivity personal = next(home, PersonalActivity_.class);
		click(personal, R.id.bvLogout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		settle();
		next(personal, LoginActivity.class);
		assertFalse(UserBaseInfo.getInstance().getLoginCheck());
		MyAndroidUtil prefs = new MyAndroidUtil();
		assertEquals("", prefs.getUserInforString(personal, "userid") + prefs.getUserInforString(personal, "city")
				+ prefs.getUserInforString(personal, "phonenumber") + prefs.getUserInforString(personal, "password"));
		assertTrue(personal.isFinishing() && home.isFinishing() && main.isFinishing());
	}

	@Test
	public void myHomePagesMyPostsAndMyCollections() throws Exception {
		MainActivity main = loggedInMain("广州市");
		String me = UserBaseInfo.getInstance().getUserId();
		String mine = group(me);
		for (int i = 1; i <= 12; i++) {
			post(me, mine, "我的帖子" + i);
		}
		String other = user("老李");
		String his = group(other);
		for (int i = 1; i <= 11; i++) {
			collect(me, post(other, his, "收藏的帖子" + i));
		}
		click(main, R.id.ct_activity_main_message);
		click(main, R.id.lvMyhome);
		MyHomeActivity home = next(main, MyHomeActivity_.class);
		// 我的收藏 at once, before the header has come.
		click(home, R.id.lvUserCollectPosts);
		PullToRefreshListView collected = list(home, "userCollectPosts", R.id.postsListView);
		waitFor(() -> rows(collected) == 10);
		assertNotNull(find(collected, "收藏的帖子11"));
		pullUp(collected);
		waitFor(() -> rows(collected) == 11);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, collected.getMode());

		click(home, R.id.lvUserPosts);
		waitFor(() -> text(home, R.id.tvFansCount).length() > 0);
		assertEquals("粉丝  0|关注  0", text(home, R.id.tvFansCount) + "|" + text(home, R.id.tvFollowCount));
		PullToRefreshListView posts = list(home, "userPosts", R.id.postsListView);
		waitFor(() -> rows(posts) == 10);
		assertNotNull(find(posts, "我的帖子12"));
		pullUp(posts);
		waitFor(() -> rows(posts) == 12);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, posts.getMode());
	}

	@Test
	public void offlineMyHomeStillSwitchesTabs() throws Exception {
		MainActivity main = loggedInMain("广州市");
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(null);
		click(main, R.id.ct_activity_main_message);
		click(main, R.id.lvMyhome);
		MyHomeActivity home = next(main, MyHomeActivity_.class);
		click(home, R.id.lvUserCollectPosts);
		View collected = home.getSupportFragmentManager().findFragmentByTag("userCollectPosts").getView();
		assertTrue(collected.isShown());
		assertTrue(collected.findViewById(R.id.flWangluoflase).isShown());
	}

	@Test
	public void anAuthorsHomePageFollowAndMyOwnPage() throws Exception {
		MainActivity main = loggedInMain("深圳市");
		String me = UserBaseInfo.getInstance().getUserId();
		post(me, group(me), "我自己的帖子");
		String author = user("老张");
		// 老张 shows his posts to his fans only.
		call("userAction/updateUser.do", "UserId", author, "Authority", "1");
		String g = group(author);
		for (int i = 1; i <= 12; i++) {
			String p = post(author, g, "老张的帖子" + i);
			if (i == 12) {
				collect(me, p);
			}
		}
		HisHomeActivity his = authorOfCollected(main, "老张的帖子12");
		assertEquals("老张", text(his, R.id.tvUsername));
		assertEquals(View.VISIBLE, his.findViewById(R.id.tvQuanxian).getVisibility());
		assertEquals(0, rows(his.listView));
		assertEquals("添加关注", text(his, R.id.bvGuanzhu));
		click(his, R.id.bvGuanzhu);
		waitForToast("添加关注成功");
		assertEquals("已关注", text(his, R.id.bvGuanzhu));
		assertFalse(his.bvGuanzhu.isEnabled());

		// As his fan I see his posts, page by page.
		HisHomeActivity again = authorOfCollected(main, "老张的帖子12");
		assertEquals("粉丝  1|已关注", text(again, R.id.tvFansCount) + "|" + text(again, R.id.bvGuanzhu));
		assertEquals(View.GONE, again.findViewById(R.id.tvQuanxian).getVisibility());
		assertEquals(10, rows(again.listView));
		pullUp(again.listView);
		waitFor(() -> rows(again.listView) == 12);

		// My own page, from my own post: no following myself.
		MyHomeActivity home = myHome(main);
		tap(home, "我自己的帖子");
		LookPostsActivity look = next(home, LookPostsActivity_.class);
		click(look, R.id.rvUserInfo);
		HisHomeActivity own = next(look, HisHomeActivity_.class);
		waitFor(() -> text(own, R.id.tvFansCount).length() > 0);
		assertEquals("隐私设置", own.getRightTextView().getText().toString());
		assertEquals("不能添加自己关注", text(own, R.id.bvGuanzhu));
		assertFalse(own.bvGuanzhu.isEnabled());
		assertEquals(1, rows(own.listView));
	}

	@Test
	public void blacklistOrReportAUser() throws Exception {
		MainActivity main = loggedInMain("成都市");
		String me = UserBaseInfo.getInstance().getUserId();
		String author = user("捣乱的人");
		collect(me, post(author, group(author), "广告帖"));
		HisHomeActivity his = authorOfCollected(main, "广告帖");
		assertTrue(his.getRightLinearLayout().performClick());
		tap(popup(), "拉黑");
		waitForToast("操作成功");
		JSONObject black = relations(me, 3);
		assertEquals(author, black.getJSONArray("data").getJSONObject(0).getString("UserId"));
		ShadowToast.reset();
		assertTrue(his.getRightLinearLayout().performClick());
		tap(popup(), "拉黑");
		waitForToast("操作失败");
		assertTrue(his.getRightLinearLayout().performClick());
		tap(popup(), "举报");
		waitForToast("操作成功");
	}

	@Test
	public void myRelationshipsListAndRemoveOneOfEach() throws Exception {
		MainActivity main = loggedInMain("杭州市");
		String me = UserBaseInfo.getInstance().getUserId();
		String followed = user("我关注的人");
		String g = group(followed);
		post(followed, g, "一");
		post(followed, g, "二");
		call("communityAction/addfollow.do", "UserId", me, "FollowUserId", followed);
		for (int i = 1; i <= 11; i++) {
			call("communityAction/addfollow.do", "UserId", user("粉丝" + i), "FollowUserId", me);
		}
		String black = user("拉黑的人");
		post(black, group(black), "三");
		call("communityAction/pullBlack.do", "UserId", me, "BlackUserId", black);

		click(main, R.id.ct_activity_main_message);
		click(main, R.id.lvMyrelationship);
		MyrelationshipActivity rel = next(main, MyrelationshipActivity_.class);
		PullToRefreshListView attention = list(rel, "attention", R.id.listView);
		waitFor(() -> rows(attention) == 1);
		assertNotNull(find(attention, "我关注的人"));
		assertNotNull(find(attention, "粉丝1"));
		assertNotNull(find(attention, "发帖子  2"));
		tap(attention, "取消关注");
		waitForToast("操作成功");
		assertEquals(0, rows(attention));

		click(rel, R.id.lvgroupposts2);
		PullToRefreshListView fans = list(rel, "fans", R.id.listView);
		waitFor(() -> rows(fans) == 10);
		assertNotNull(find(fans, "粉丝11"));
		pullUp(fans);
		waitFor(() -> rows(fans) == 11);
		ShadowToast.reset();
		tap(fans, "删除");
		waitForToast("操作成功");
		assertEquals(10, rows(fans));

		click(rel, R.id.lvgroupposts3);
		PullToRefreshListView blacklist = list(rel, "blacklist", R.id.listView);
		waitFor(() -> rows(blacklist) == 1);
		assertNotNull(find(blacklist, "拉黑的人"));
		assertNotNull(find(blacklist, "发帖子  1"));
		ShadowToast.reset();
		tap(blacklist, "取消拉黑");
		waitForToast("操作成功");
		assertEquals(0, rows(blacklist));

		assertEquals(1, relations(me, 1).getInt("status"));
		assertEquals(10, relations(me, 2).getInt("CountLength"));
		assertEquals(1, relations(me, 3).getInt("status"));
	}

	@Test
	public void tidbitsListAndAnArticle() throws Exception {
		MainActivity main = loggedInMain("北京市");
		click(main, R.id.ct_activity_main_message);
		click(main, R.id.lvTidbits);
		TidbitsListActivity tidbits = next(main, TidbitsListActivity_.class);
		waitFor(() -> tidbits.listView.getCount() == 3);
		TextView newest = find(tidbits.listView.getChildAt(0), "雨天行车注意事项");
		assertNotNull(newest);
		assertNotNull(find(tidbits.listView.getChildAt(0), "03-03"));
		tap(tidbits, "机油多久换一次");
		TidbitsDetailsActivity details = next(tidbits, TidbitsDetailsActivity_.class);
		waitFor(() -> text(details, R.id.tvTitle).length() > 0);
		assertEquals("机油多久换一次|北京|2016-02-20 10:00", text(details, R.id.tvTitle) + "|"
				+ text(details, R.id.tvAddress) + "|" + text(details, R.id.tvDate));
		assertTrue(text(details, R.id.tvContent).startsWith("矿物机油一般5000公里"));
	}

	@Test
	public void aboutShowsTheVersionAndCallsTheServiceNumber() throws Exception {
		MainActivity main = loggedInMain("北京市");
		click(main, R.id.ct_activity_main_message);
		click(main, R.id.lvAbout);
		AboutActivity about = next(main, AboutActivity_.class);
		assertEquals("车媳妇V1.0", text(about, R.id.tvCode));
		click(about, R.id.tvPhoneone);
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
	}
}
