/*
 * Robolectric tests for the screens under the Mine tab: profile editing, logout, my home's post
 * and collection tabs, an author's home page, blacklisting and reporting, my relationships,
 * tidbits and about. Each test first builds server state through AppTest's call helpers, wrapped
 * here as user, group, post and collect. It then drives the screens with click, tap and next, and
 * uses waitFor to wait out the asynchronous loads. Finally it checks both the screen and fresh
 * server replies. The list assertions rely on pages of ten rows, and network(false) followed by
 * network(true) checks that an offline pull ends at once without losing the page to load.
 */
package com.ixmerex.carbutler.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixmerex.carbutler.AppTest;
import com.ixmerex.carbutler.FakeMediaStore;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.FileUtils;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;

/** On a phone-sized screen: Robolectric's default one is smaller than one post row of his home page. */
@Config(qualifiers = "w360dp-h640dp")
public class PeopleTest extends AppTest {

	// ---- screen helpers

	/** The rows a list shows (its own rows, not the loading header and footer). */
	private static int rows(PullToRefreshListView list) {
		// Once a header or footer view is added, the ListView's adapter is a
		// HeaderViewListAdapter. Unwrapping it counts only the data rows, so ten posts under a
		// loading footer count as 10, not 11.
		Adapter a = list.getRefreshableView().getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a.getCount();
	}

	/** The list of a fragment the screen added under that tag. */
	private static PullToRefreshListView list(android.support.v4.app.FragmentActivity a, String tag, int id) {
		// The fragment must already be added and have its view; findFragmentByTag returns null for
		// an unknown tag, and this line then throws.
		return (PullToRefreshListView) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
	}

	/** Mine tab → 我的主页, once its header has loaded. */
	private static MyHomeActivity myHome(MainActivity main) {
		click(main, R.id.ct_activity_main_message);
		click(main, R.id.lvMyhome);
		MyHomeActivity home = next(main, MyHomeActivity_.class);
		// The fans count is filled in only when the header reply arrives, so an empty text means
		// it hasn't loaded and callers would read blank header fields.
		waitFor(() -> text(home, R.id.tvFansCount).length() > 0);
		return home;
	}

	/** My home → 我的收藏 → the collected post with that title → its author's home page. */
	private static HisHomeActivity authorOfCollected(MainActivity main, String title) {
		MyHomeActivity home = myHome(main);
		click(home, R.id.lvUserCollectPosts);
		tap(home, title);
		LookPostsActivity look = next(home, LookPostsActivity_.class);
		// The author row of the post screen leads to that author's home page.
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
		// A fresh account under a new phone number keeps tests from sharing users; the nickname is
		// set in a second call.
		String id = otherUser(newPhone());
		call("userAction/updateUser.do", "UserId", id, "UserName", name);
		return id;
	}

	/** A group owned by that user: its GroupId. */
	private static String group(String owner) throws Exception {
		// The server answers with a numeric GroupId; it is turned into a String because call takes
		// string pairs.
		return String.valueOf(json("communityAction/newGroup.do", "GroupName", "车友会", "GroupContent", "",
				"GroupTypeId", "1", "UserId", owner).getInt("GroupId"));
	}

	/** A post of that user in that group: its PostId. */
	private static String post(String user, String group, String title) throws Exception {
		return String.valueOf(json("communityAction/addPost.do", "PostTitle", title, "Content", "内容", "GroupId", group,
				"UserId", user).getInt("PostId"));
	}

	private static void collect(String user, String post) throws Exception {
		// Status 0 is the success reply, so a refused collection fails the test here rather than
		// later on the screen.
		assertEquals(0, json("communityAction/userCollection.do", "UserId", user, "PostId", post).getInt("status"));
	}

	private static JSONObject relations(String user, int typeId) throws Exception {
		// Only the first page is asked for. As the last relationship test shows, TypeId 1 lists
		// followed users, 2 lists fans and 3 lists blacklisted users.
		return json("communityAction/queryUserRelationship.do", "UserId", user, "TypeId", String.valueOf(typeId),
				"PageNumber", "1");
	}

	// ---- jobs

	@Test
	public void editMyProfileAndTheMineTabAndMyHomeFollow() throws Exception {
		MainActivity main = loggedInMain("北京市");
		MyHomeActivity home = myHome(main);
		// The right side of my home's title bar opens the profile editor.
		assertTrue(home.getRightLinearLayout().performClick());
		PersonalActivity personal = next(home, PersonalActivity_.class);
		assertEquals(UserBaseInfo.getInstance().getLoginName(), text(personal, R.id.evName));
		// A name of only spaces must be refused as empty, so the save below is expected to stop at
		// a toast.
		type(personal, R.id.evName, "  ");
		assertTrue(personal.getRightLinearLayout().performClick());
		assertEquals("昵称不能为空", toast());

		type(personal, R.id.evName, "小王");
		click(personal, R.id.rvCompetence);
		tap(popup(), "仅自己可见");
		// This choice is what the server later stores as Authority 3.
		assertEquals("仅自己可见", text(personal, R.id.tvCompetence));
		int year = LocalDate.now().getYear();
		pickDate(personal, R.id.rvJiashi, -10, 0, 0);
		// With offsets of -10, 0 and 0, a current year Y is expected to give (Y-10)-01-01, so the
		// picker starts on January 1.
		assertEquals((year - 10) + "-01-01", text(personal, R.id.tvJiashi));
		pickDate(personal, R.id.rvXingshi, 0, 0, 0);
		assertEquals(year + "-01-01", text(personal, R.id.tvXingshi));

		// An avatar from the gallery, then one from the camera, which replaces it.
		ShadowActivity shadow = shadowOf(personal);
		// Installed before the pick so that FakeMediaStore.add can hand back a content Uri that
		// the screen can resolve.
		FakeMediaStore.install();
		click(personal, R.id.rvCompileIcon);
		tap(popup(), "从相册选择");
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		String galleryFile = personal.getCacheDir() + "/gallery.jpg";
		FakeMediaStore.writeImage(galleryFile, Color.BLUE);
		// Delivers the gallery result straight to the screen's result handler, with the new
		// image's Uri as data.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FakeMediaStore.add(galleryFile)));
		click(personal, R.id.rvCompileIcon);
		tap(popup(), "拍照");
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes nothing under test. The image is written at FileUtils.getImgPath(),
		// where the screen expects the capture, and the result is returned with null data.
		FakeMediaStore.writeImage(FileUtils.getImgPath(), Color.RED);
		shadow.receiveResult(camera, Activity.RESULT_OK, null);

		assertTrue(personal.getRightLinearLayout().performClick());
		waitForToast("修改成功");
		// Logging in again reads the saved profile from the server, independent of the app's
		// cached UserBaseInfo.
		JSONObject me = json("userAction/login.do", "LoginName", UserBaseInfo.getInstance().getLoginName(),
				"Password", UserBaseInfo.getInstance().getPassword()).getJSONArray("data").getJSONObject(0);
		// The four fields are joined into one string so that a single assertion shows every
		// difference at once.
		assertEquals("小王 3 " + (year - 10) + "-01-01 " + year + "-01-01", me.getString("UserName") + " "
				+ me.getInt("Authority") + " " + me.getString("DriveTime") + " " + me.getString("TravelTime"));
		assertTrue(me.getString("Photo").contains("/img/"));
		assertEquals(me.getString("Photo"), UserBaseInfo.getInstance().getPhoto());

		// My home redraws at once; the Mine tab when the main screen shows again.
		assertEquals("小王", text(home, R.id.tvUsername));
		personal.finish();
		home.finish();
		// Finishing the screens above doesn't resume the main screen under Robolectric, so a pause
		// and resume are driven by hand to trigger the Mine tab's redraw.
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
		// The positive button confirms the logout.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		settle();
		next(personal, LoginActivity.class);
		assertFalse(UserBaseInfo.getInstance().getLoginCheck());
		MyAndroidUtil prefs = new MyAndroidUtil();
		// A null value would concatenate as "null", so an empty result proves that each of the
		// four stored values is empty.
		assertEquals("", prefs.getUserInforString(personal, "userid") + prefs.getUserInforString(personal, "city")
				+ prefs.getUserInforString(personal, "phonenumber") + prefs.getUserInforString(personal, "password"));
		// Logout must finish the whole back stack, not just the profile screen.
		assertTrue(personal.isFinishing() && home.isFinishing() && main.isFinishing());
	}

	@Test
	public void myHomePagesMyPostsAndMyCollections() throws Exception {
		MainActivity main = loggedInMain("广州市");
		String me = UserBaseInfo.getInstance().getUserId();
		String mine = group(me);
		// Twelve posts are more than one page of ten, so the last two need a pull-up.
		for (int i = 1; i <= 12; i++) {
			post(me, mine, "我的帖子" + i);
		}
		String other = user("老李");
		String his = group(other);
		for (int i = 1; i <= 11; i++) {
			// Eleven collections: the first page shows ten, newest first, so post 11 is visible at
			// once and the oldest arrives with page 2.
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
		// Offline, a pull-up ends at once and asks for no page: online again, the next one brings page 2.
		network(false);
		pullUp(collected);
		assertFalse(collected.isRefreshing());
		// The network-failure frame lives in the list's parent, not in the list itself.
		assertTrue(((View) collected.getParent()).findViewById(R.id.flWangluoflase).isShown());
		network(true);
		pullUp(collected);
		waitFor(() -> rows(collected) == 11);
		// Once the last page is in, pull-from-end is dropped and only pull-from-start remains.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, collected.getMode());

		click(home, R.id.lvUserPosts);
		waitFor(() -> text(home, R.id.tvFansCount).length() > 0);
		// A new account has no fans and follows no one.
		assertEquals("粉丝  0|关注  0", text(home, R.id.tvFansCount) + "|" + text(home, R.id.tvFollowCount));
		PullToRefreshListView posts = list(home, "userPosts", R.id.postsListView);
		waitFor(() -> rows(posts) == 10);
		assertNotNull(find(posts, "我的帖子12"));
		network(false);
		pullUp(posts);
		assertFalse(posts.isRefreshing());
		assertTrue(((View) posts.getParent()).findViewById(R.id.flWangluoflase).isShown());
		network(true);
		pullUp(posts);
		// Ten rows from page 1 plus the remaining two gives 12.
		waitFor(() -> rows(posts) == 12);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, posts.getMode());
	}

	@Test
	public void myHomeShowsPostsWithoutTheirPhotoArray() throws Exception {
		MainActivity main = loggedInMain("广州市");
		String mine = group(me());
		for (int i = 1; i <= 3; i++) {
			collect(me(), post(me(), mine, "文字帖" + i));
		}
		// Both replies pass through withoutPhoto, so the posts arrive without their photo array
		// and all three rows must still show.
		answer("communityAction/queryUserNewPost.do", AppTest::withoutPhoto);
		answer("communityAction/queryUserCollectionPost.do", AppTest::withoutPhoto);
		MyHomeActivity home = myHome(main);
		PullToRefreshListView posts = list(home, "userPosts", R.id.postsListView);
		waitFor(() -> rows(posts) == 3);
		click(home, R.id.lvUserCollectPosts);
		PullToRefreshListView collected = list(home, "userCollectPosts", R.id.postsListView);
		waitFor(() -> rows(collected) == 3);
	}

	@Test
	public void offlineMyHomeStillSwitchesTabs() throws Exception {
		MainActivity main = loggedInMain("广州市");
		network(false);
		click(main, R.id.ct_activity_main_message);
		click(main, R.id.lvMyhome);
		MyHomeActivity home = next(main, MyHomeActivity_.class);
		click(home, R.id.lvUserCollectPosts);
		// Even offline, the collections fragment must show, with its network-failure frame
		// visible.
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
				// Only post 12, the newest, is collected, which is the route authorOfCollected
				// takes to the author.
				collect(me, p);
			}
		}
		// A reply that leaves out the hidden posts' list still shows the header.
		answer("communityAction/queryFollow.do", a -> {
			// The reply's data array holds one home-page object. The equals(1) test below matches
			// only when the parsed number is an Integer.
			Map<?, ?> home = (Map<?, ?>) ((List<?>) a.get("data")).get(0);
			if (home.get("UserCompetence").equals(1)) {
				home.remove("UserPost");
			}
			return a;
		});
		HisHomeActivity his = authorOfCollected(main, "老张的帖子12");
		assertEquals("老张", text(his, R.id.tvUsername));
		assertEquals(View.VISIBLE, his.findViewById(R.id.tvQuanxian).getVisibility());
		// As a non-fan, the privacy notice shows and no post rows are loaded.
		assertEquals(0, rows(his.listView));
		assertEquals("添加关注", text(his, R.id.bvGuanzhu));
		click(his, R.id.bvGuanzhu);
		waitForToast("添加关注成功");
		assertEquals("已关注", text(his, R.id.bvGuanzhu));
		// After following, the button is disabled so the user can't follow twice.
		assertFalse(his.bvGuanzhu.isEnabled());

		// As his fan I see his posts, page by page.
		HisHomeActivity again = authorOfCollected(main, "老张的帖子12");
		assertEquals("粉丝  1|已关注", text(again, R.id.tvFansCount) + "|" + text(again, R.id.bvGuanzhu));
		assertEquals(View.GONE, again.findViewById(R.id.tvQuanxian).getVisibility());
		// Ten rows are page 1 of the author's twelve posts.
		assertEquals(10, rows(again.listView));
		// A pull offline loads nothing; the next one online loads the next page.
		network(false);
		pullUp(again.listView);
		network(true);
		pullUp(again.listView);
		// The offline pull must not use up page 2; the online pull loads it, giving 10 + 2 rows.
		waitFor(() -> rows(again.listView) == 12);

		// My own page, from my own post: no following myself.
		MyHomeActivity home = myHome(main);
		tap(home, "我自己的帖子");
		LookPostsActivity look = next(home, LookPostsActivity_.class);
		click(look, R.id.rvUserInfo);
		HisHomeActivity own = next(look, HisHomeActivity_.class);
		waitFor(() -> text(own, R.id.tvFansCount).length() > 0);
		// On one's own page the title bar offers privacy settings, and the follow button is
		// disabled with its own text.
		assertEquals("隐私设置", own.getRightTextView().getText().toString());
		assertEquals("不能添加自己关注", text(own, R.id.bvGuanzhu));
		assertFalse(own.bvGuanzhu.isEnabled());
		// The one post made at the start of this test.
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
		// TypeId 3 lists the blacklisted users, and the author must be the first of them.
		JSONObject black = relations(me, 3);
		assertEquals(author, black.getJSONArray("data").getJSONObject(0).getString("UserId"));
		// Cleared so that the earlier success toast can't satisfy the next wait.
		ShadowToast.reset();
		assertTrue(his.getRightLinearLayout().performClick());
		tap(popup(), "拉黑");
		// Blacklisting the same user a second time is refused.
		waitForToast("操作失败");
		assertTrue(his.getRightLinearLayout().performClick());
		tap(popup(), "举报");
		waitForToast("操作成功");
	}

	/** Offline, a pull from the top ends at once. */
	private static void pullDownOffline(PullToRefreshListView list) {
		network(false);
		// Drags downward from near the top of the list, which starts a pull from the top while
		// offline.
		drag(list, list.getWidth() / 2f, list.getHeight() * 0.2f, list.getHeight(), 40);
		assertFalse(list.isRefreshing());
		network(true);
	}

	@Test
	public void myRelationshipsListAndRemoveOneOfEach() throws Exception {
		MainActivity main = loggedInMain("杭州市");
		String me = UserBaseInfo.getInstance().getUserId();
		String followed = user("我关注的人");
		String g = group(followed);
		post(followed, g, "一");
		post(followed, g, "二");
		// The set-up gives me one followed user with two posts, eleven fans, and one blacklisted
		// user with one post.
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
		// The attention list holds exactly the one followed user.
		waitFor(() -> rows(attention) == 1);
		assertNotNull(find(attention, "我关注的人"));
		assertNotNull(find(attention, "粉丝1"));
		assertNotNull(find(attention, "发帖子  2"));
		tap(attention, "取消关注");
		waitForToast("操作成功");
		// Removing the only followed user empties the list at once, without a reload.
		assertEquals(0, rows(attention));
		pullDownOffline(attention);

		click(rel, R.id.lvgroupposts2);
		PullToRefreshListView fans = list(rel, "fans", R.id.listView);
		// Ten fans on page 1, with the newest, fan 11, among them.
		waitFor(() -> rows(fans) == 10);
		assertNotNull(find(fans, "粉丝11"));
		// Offline, a pull-up ends at once and asks for no page: online again, the next one brings page 2.
		network(false);
		pullUp(fans);
		assertFalse(fans.isRefreshing());
		assertTrue(((View) fans.getParent()).findViewById(R.id.flWangluoflase).isShown());
		network(true);
		pullUp(fans);
		waitFor(() -> rows(fans) == 11);
		ShadowToast.reset();
		tap(fans, "删除");
		waitForToast("操作成功");
		// Deleting one fan leaves 10 of the 11 rows.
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
		pullDownOffline(blacklist);

		// After the removals, the followed and blacklist queries answer with status 1, and 10 fans
		// remain.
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
		// The stub server serves three tidbits, and the first row is the newest, dated 03-03.
		waitFor(() -> tidbits.listView.getCount() == 3);
		TextView newest = find(tidbits.listView.getChildAt(0), "雨天行车注意事项");
		assertNotNull(newest);
		assertNotNull(find(tidbits.listView.getChildAt(0), "03-03"));
		tap(tidbits, "机油多久换一次");
		TidbitsDetailsActivity details = next(tidbits, TidbitsDetailsActivity_.class);
		waitFor(() -> text(details, R.id.tvTitle).length() > 0);
		// The title, address and date are joined so that one assertion checks the details header.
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
		// The service number is dialled with ACTION_CALL, not shown with ACTION_DIAL.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
	}
}
