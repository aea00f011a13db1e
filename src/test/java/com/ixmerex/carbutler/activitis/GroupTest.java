/*
 * Covers the community tab: creating a group with a camera icon and then a gallery icon, the two
 * group lists with paging, pull-to-refresh and offline retry, pinning, the directory by category,
 * search, and joining, quitting or deleting from the details screen. Groups, posts and memberships
 * are mostly made by direct server calls. Lists are then read through their adapters, building
 * each row's view at a given position, so rows the ListView has not laid out still count. Header
 * and footer rows occupy adapter positions, which is why the first group sits at position 1 in the
 * tab lists.
 */
package com.ixmerex.carbutler.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixmerex.carbutler.AppTest;
import com.ixmerex.carbutler.FakeMediaStore;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.fragment.CommunityFragment;

import stubserver.Json;

public class GroupTest extends AppTest {

	/** A group made on the server directly (no icon): its GroupId. */
	private static String newGroup(String owner, String name, int type) throws Exception {
		// The GroupId from the response, for later posts, joins and pins.
		return new JSONObject(call("communityAction/newGroup.do", "UserId", owner, "GroupName", name,
				"GroupContent", "公告", "GroupTypeId", String.valueOf(type))).getString("GroupId");
	}

	private static void post(String user, String group, String title) throws Exception {
		call("communityAction/addPost.do", "UserId", user, "GroupId", group, "PostTitle", title, "Content", "");
	}

	/**
	 * A finger drags the list down (or up) and lets go, again while the list still scrolls: once
	 * it is at its top (end), the drag pulls it to refresh (to load more).
	 */
	private static void pull(PullToRefreshListView v, boolean down) {
		// The direction sign: 1 drags down, -1 drags up.
		int s = down ? 1 : -1;
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		// Points along one drag, e.g. down on an 800-high view: 400, 440, 442, then 2400, far past
		// the view's edge.
		float[] ys = { y, y + s * 40, y + s * 42, y + s * 2000 };
		// At most five drags, stopping at the first that leaves the list refreshing.
		for (int drag = 0; drag < 5; drag++) {
			long t = SystemClock.uptimeMillis();
			for (int i = 0; i < ys.length; i++) {
				// All events share one downTime and are spaced 20 ms apart on the uptime clock
				// that MotionEvent uses.
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20,
						i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0));
			}
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
			// Read right after ACTION_UP and before idling, since a refresh may finish while the
			// looper runs and clear the flag.
			boolean refreshing = v.isRefreshing();
			shadowOf(Looper.getMainLooper()).idle();
			if (refreshing) {
				return;
			}
		}
		// Five drags without a refresh fail the test.
		fail("the list did not refresh");
	}

	/** Opens the 社区 tab of the main screen. */
	private static CommunityFragment communityTab(MainActivity main) {
		click(main, R.id.ct_activity_main_news);
		// The main screen must have added the fragment under the tag "community".
		return (CommunityFragment) main.getSupportFragmentManager().findFragmentByTag("community");
	}

	/** Taps row n of the list shown in the latest popup window. */
	private static void popupRow(int listId, int n) {
		// The most recent popup window the application's shadow recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView items = (ListView) popup.getContentView().findViewById(listId);
		// The row's view is built from the adapter and passed with position and id both n. The
		// listener runs at once, then idling lets the work it posted run.
		items.performItemClick(items.getAdapter().getView(n, null, items), n, n);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The top-right popup of the 社区 tab, then its row (0 加入小组, 1 创建小组). */
	private static void communityMenu(CommunityFragment community, int row) {
		// performClick is true only when a listener is set, so a missing menu handler fails here.
		assertTrue(community.getView().findViewById(R.id.img_fragment_community_popu).performClick());
		popupRow(R.id.listView_popuwindow, row);
	}

	/** The screen of the community tab's sub-tab (0 我的社群, 1 加入的社群, once shown). */
	private static View subTab(CommunityFragment community, int tab) {
		// Child n of the sub-tab container; child 1 exists only once that tab has been opened.
		return ((ViewGroup) community.getView().findViewById(R.id.fl_fragment_conversation_fragment_contaoner))
				.getChildAt(tab);
	}

	private static PullToRefreshListView groupList(CommunityFragment community, int tab) {
		return (PullToRefreshListView) subTab(community, tab).findViewById(R.id.list_fragment_mycommunity);
	}

	/** The adapter position (header rows counted) of the row whose view id shows text. */
	private static int position(ListView list, int id, String text) {
		// Walks the adapter, not the laid-out children, building each row's view without a
		// convertView. Returns -1 when no row matches or none has that id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list).findViewById(id);
			if (v != null && text.equals(((TextView) v).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** The row whose view id shows text, as the list's adapter draws it. */
	private static View row(ListView list, int id, String text) {
		int p = position(list, id, text);
		assertTrue("no row " + text, p >= 0);
		return list.getAdapter().getView(p, null, list);
	}

	/** Whether there is a row whose view id shows text, and its view shown is visible. */
	private static boolean shows(ListView list, int id, String text, int shown) {
		int p = position(list, id, text);
		// False when no row shows the text.
		return p >= 0 && list.getAdapter().getView(p, null, list).findViewById(shown).getVisibility() == View.VISIBLE;
	}

	/** Taps the row whose view id shows text. */
	private static void tap(ListView list, int id, String text) {
		int p = position(list, id, text);
		assertTrue("no row " + text, p >= 0);
		// performItemClick is true only when an item click listener handled the tap.
		assertTrue(list.performItemClick(list.getAdapter().getView(p, null, list), p, p));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pin icon of a group row in the 社区 lists: the popup it opens, then its one item. */
	private static void stickMenu(ListView list, String group, String item) {
		assertTrue(row(list, R.id.tvGroupName, group).findViewById(R.id.ivTop).performClick());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's one item switches between pinning and unpinning. Checking its text asserts
		// the group's current state before tapping.
		assertEquals(item, ((ListView) popup.getContentView().findViewById(R.id.listView)).getAdapter().getItem(0));
		popupRow(R.id.listView, 0);
		waitForToast("操作成功");
		// Reset so the next stickMenu waits for a toast of its own.
		ShadowToast.reset();
	}

	private static boolean stuck(ListView list, String group) {
		return shows(list, R.id.tvGroupName, group, R.id.ivTtop);
	}

	/** Deletes every group of that category on the server, each by its owner. */
	private static void emptyCategory(int type) throws Exception {
		JSONObject page;
		// Fetches page 1 again after each round of deletions and stops only when the server
		// answers a non-zero status. Each group is deleted with its owner's UserId and OutOrDelete
		// 1.
		while ((page = new JSONObject(call("communityAction/queryGroupSingle.do", "GroupTypeId",
				String.valueOf(type), "PageNumber", "1", "UserId", ""))).getInt("status") == 0) {
			JSONArray groups = page.getJSONArray("data");
			for (int i = 0; i < groups.length(); i++) {
				call("communityAction/outOrDeleteGroup.do", "UserId", groups.getJSONObject(i).getString("UserId"),
						"GroupId", groups.getJSONObject(i).getString("GroupId"), "OutOrDelete", "1");
			}
		}
	}

	/** From the 社区 tab's popup, 加入小组: the group directory. */
	private static GroupListActivity groupDirectory(MainActivity main, CommunityFragment community) {
		communityMenu(community, 0);
		GroupListActivity directory = next(main, GroupListActivity_.class);
		ListView sorts = (ListView) directory.findViewById(R.id.listViewSort);
		// The category list must have rows before callers tap them.
		waitFor(() -> sorts.getAdapter().getCount() > 0);
		return directory;
	}

	private static ListView groups(GroupListActivity directory) {
		// The inner ListView that the pull-to-refresh view wraps.
		return ((PullToRefreshListView) directory.findViewById(R.id.listViewGroup)).getRefreshableView();
	}

	/** The texts of view id in each row the list's adapter draws (header and footer rows left out). */
	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// From the header count to the count minus footers, e.g. 1 header, 3 groups and 1 footer
		// give count 5 and indexes 1 to 3.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	@Test
	public void createGroup() throws Exception {
		MainActivity main = loggedInMain("北京市");
		CommunityFragment community = communityTab(main);
		communityMenu(community, 1);
		CreateGroupActivity create = next(main, CreateGroupActivity_.class);
		type(create, R.id.evGroupName, "车友会");
		type(create, R.id.evGroupbulletin, "周末自驾");
		click(create, R.id.lv_view_default_title_right);
		// A group without an icon is refused.
		assertEquals("请设置小组头像", toast());

		// the camera writes its picture where it was asked to
		FakeMediaStore.install();
		// The store was installed just above, so the camera's output Uri is a row whose DATA gives
		// a real file path.
		click(create, R.id.rvGroupIcon);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tvPhotograph).performClick());
		// The intent the screen started for a result, recorded rather than run.
		ShadowActivity.IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A red JPEG is written where the output Uri points, as a camera would, before RESULT_OK
		// comes back with no data intent.
		FakeMediaStore.writeImage(FakeMediaStore.file(out), Color.RED);
		shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(((ImageView) create.findViewById(R.id.ivGroupIcon)).getDrawable() != null);

		// then the gallery replaces it
		click(create, R.id.rvGroupIcon);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tvGallery).performClick());
		ShadowActivity.IntentForResult gallery = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The picked file is put in the store, so the result intent carries a content Uri the
		// screen can resolve back to this file.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM_0001.jpg");
		FakeMediaStore.writeImage(picked.getPath(), Color.BLUE);
		shadowOf(create).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(FakeMediaStore.add(picked.getPath())));

		click(create, R.id.rvGroupType);
		// Row 0 of the type popup is shown as 同城 and is stored as GroupTypeId 1, as asserted
		// below.
		popupRow(R.id.listView, 0);
		assertEquals("同城", ((TextView) create.findViewById(R.id.tvGroupType)).getText().toString());
		click(create, R.id.lv_view_default_title_right);
		waitForToast("创建成功");
		assertTrue(create.isFinishing());

		ListView mine = groupList(community, 0).getRefreshableView();
		waitFor(() -> texts(mine, R.id.tvGroupName).contains("车友会"));
		// The new user owns only this group, so data[0] is the group just created.
		JSONObject group = new JSONObject(call("communityAction/queryGroupUser.do", "UserId", me(), "TypeId",
				"1", "PageNumber", "1"))
				.getJSONArray("data").getJSONObject(0).getJSONObject("GroupMessage");
		assertEquals("周末自驾", group.getString("GroupContent"));
		assertEquals(1, group.getInt("GroupTypeId"));
		// The stored Photo path contains "/img/", showing the icon was uploaded with the group.
		assertTrue(group.getString("Photo").contains("/img/"));
	}

	@Test
	public void myAndJoinedGroupsWithTheirLatestPosts() throws Exception {
		MainActivity main = loggedInMain("北京市");
		// Eleven groups; only the last made gets four posts. A page holds ten, so one group is
		// left for the second page.
		for (int i = 1; i <= 11; i++) {
			String g = newGroup(me(), "我的组" + i, 2);
			if (i == 11) {
				for (int p = 1; p <= 4; p++) {
					post(me(), g, "帖子" + p);
				}
			}
		}
		String other = otherUser(newPhone());
		String theirs = newGroup(other, "别人的组", 2);
		call("communityAction/addGroup.do", "UserId", me(), "GroupId", theirs);
		post(other, theirs, "欢迎");

		CommunityFragment community = communityTab(main);
		PullToRefreshListView mine = groupList(community, 0);
		ListView list = mine.getRefreshableView();
		waitFor(() -> texts(list, R.id.tvGroupName).size() == 10);
		// Newest first: group 11 tops the first page.
		assertEquals("我的组11", texts(list, R.id.tvGroupName).get(0));
		// Position 1 is the first group, after the header. Its nested list shows the three newest
		// of its four posts.
		ListView posts = (ListView) list.getAdapter().getView(1, null, list).findViewById(R.id.listposts);
		assertEquals(Arrays.asList("帖子4", "帖子3", "帖子2"), texts(posts, R.id.tvpoststitle));

		// Offline, a pull-up ends at once under 网络连接失败，点击重试; online again, a tap on it reloads.
		network(false);
		// Offline, the pull-up must end at once instead of staying in the refreshing state.
		pullUp(mine);
		assertFalse(mine.isRefreshing());
		network(true);
		// Tapping the retry text reloads the first page.
		tap(main, "网络连接失败，点击重试");
		waitFor(() -> texts(list, R.id.tvGroupName).size() == 10);
		// A pull up loads page 2, adding group 1 as the eleventh row, at the end.
		pull(mine, false);
		waitFor(() -> texts(list, R.id.tvGroupName).size() == 11);
		assertEquals("我的组1", texts(list, R.id.tvGroupName).get(10));

		newGroup(me(), "我的组12", 2);
		// A pull down reloads from page 1, so the list is back to ten rows with the new group on
		// top.
		pull(mine, true);
		waitFor(() -> texts(list, R.id.tvGroupName).size() == 10);
		assertEquals("我的组12", texts(list, R.id.tvGroupName).get(0));

		click(main, R.id.lin_fragment_community_2);
		ListView joined = groupList(community, 1).getRefreshableView();
		waitFor(() -> texts(joined, R.id.tvGroupName).size() == 1);
		assertEquals("别人的组", texts(joined, R.id.tvGroupName).get(0));
		// Two members: the owner and the logged-in user.
		assertEquals("2", texts(joined, R.id.tvPeopleNumber).get(0));
		ListView joinedPosts = (ListView) joined.getAdapter().getView(1, null, joined).findViewById(R.id.listposts);
		assertEquals(Arrays.asList("欢迎"), texts(joinedPosts, R.id.tvpoststitle));
		// Offline, a pull from the top ends at once too.
		PullToRefreshListView joinedPull = groupList(community, 1);
		network(false);
		// Drags from 20% of the height down by the full height in 40 steps, starting at the list's
		// top.
		drag(joinedPull, joinedPull.getWidth() / 2f, joinedPull.getHeight() * 0.2f, joinedPull.getHeight(), 40);
		assertFalse(joinedPull.isRefreshing());
		assertTrue(find(subTab(community, 1), "网络连接失败，点击重试") != null);
		network(true);
	}

	@Test
	public void theCommunityTabKeepsOneOfEachListWhenRecreated() throws Exception {
		loggedInMain("北京市");
		// A separate main activity built here, so this test holds the controller needed to
		// recreate it.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		communityTab(screen.get());
		// Opens the joined sub-tab so both lists exist before the recreation.
		click(screen.get(), R.id.lin_fragment_community_2);
		// As on a rotation: the screen is made again, its fragments restored.
		screen.recreate();
		CommunityFragment community = communityTab(screen.get());
		ViewGroup lists = (ViewGroup) community.getView().findViewById(R.id.fl_fragment_conversation_fragment_contaoner);
		// Exactly two children, so the restored lists were not added a second time.
		assertEquals(2, lists.getChildCount());
		// After recreation the first sub-tab shows, even though the second was open before.
		assertTrue(subTab(community, 0).isShown());
		assertFalse(subTab(community, 1).isShown());
	}

	@Test
	public void stickAndUnstickInMyAndJoinedGroups() throws Exception {
		MainActivity main = loggedInMain("北京市");
		newGroup(me(), "老组", 2);
		newGroup(me(), "新组", 2);
		String other = otherUser(newPhone());
		call("communityAction/addGroup.do", "UserId", me(), "GroupId", newGroup(other, "先加入的组", 2));
		call("communityAction/addGroup.do", "UserId", me(), "GroupId", newGroup(other, "后加入的组", 2));
		CommunityFragment community = communityTab(main);
		PullToRefreshListView mine = groupList(community, 0);
		ListView list = mine.getRefreshableView();
		// With nothing pinned, newest first.
		waitFor(() -> texts(list, R.id.tvGroupName).equals(Arrays.asList("新组", "老组")));
		assertFalse(stuck(list, "老组"));

		stickMenu(list, "老组", "置  顶");
		// The pin mark shows at once, before any reload.
		assertTrue(stuck(list, "老组"));
		pull(mine, true);
		// After a refresh, the pinned group moves to the top.
		waitFor(() -> texts(list, R.id.tvGroupName).equals(Arrays.asList("老组", "新组")));
		assertTrue(stuck(list, "老组"));

		stickMenu(list, "老组", "取消置顶");
		assertFalse(stuck(list, "老组"));
		pull(mine, true);
		// Unpinned, the order goes back to newest first.
		waitFor(() -> texts(list, R.id.tvGroupName).equals(Arrays.asList("新组", "老组")));

		click(main, R.id.lin_fragment_community_2);
		PullToRefreshListView joined = groupList(community, 1);
		ListView joinedList = joined.getRefreshableView();
		waitFor(() -> texts(joinedList, R.id.tvGroupName).equals(Arrays.asList("后加入的组", "先加入的组")));
		stickMenu(joinedList, "先加入的组", "置  顶");
		pull(joined, true);
		// Pinning reorders the joined list the same way.
		waitFor(() -> texts(joinedList, R.id.tvGroupName).equals(Arrays.asList("先加入的组", "后加入的组")));
		assertTrue(stuck(joinedList, "先加入的组"));
	}

	@Test
	public void browseGroupsByCategoryEachWithOneGroup() throws Exception {
		MainActivity main = loggedInMain("北京市");
		// Other tests leave groups in these categories on the server; emptying both gives each
		// category exactly the one group made below.
		emptyCategory(1);
		emptyCategory(2);
		String other = otherUser(newPhone());
		newGroup(other, "本城的组", 1);
		newGroup(other, "品牌的组", 2);
		GroupListActivity directory = groupDirectory(main, communityTab(main));
		ListView sorts = (ListView) directory.findViewById(R.id.listViewSort);
		ListView groups = groups(directory);
		// The categories in server order; the first is selected when the screen opens.
		assertEquals(Arrays.asList("同城", "品牌"), texts(sorts, R.id.tvTypeName));
		assertEquals(Arrays.asList("本城的组"), texts(groups, R.id.tvGroupNmae));
		// One member, the owner.
		assertEquals("小组人数：1", texts(groups, R.id.tvGroupPeopleNumber).get(0));
		// ivGroupAdd shows on a group the logged-in user has not joined.
		assertTrue(shows(groups, R.id.tvGroupNmae, "本城的组", R.id.ivGroupAdd));

		tap(sorts, R.id.tvTypeName, "品牌");
		waitFor(() -> texts(groups, R.id.tvGroupNmae).equals(Arrays.asList("品牌的组")));
		tap(groups, R.id.tvGroupNmae, "品牌的组");
		GroupDetailsActivity details = next(directory, GroupDetailsActivity_.class);
		assertEquals("品牌的组", ((TextView) details.findViewById(R.id.tvGroupName)).getText().toString());
		assertEquals("公告", ((TextView) details.findViewById(R.id.tvGroupContent)).getText().toString());
		assertEquals("加入小组", ((TextView) details.findViewById(R.id.bvGroup)).getText().toString());
	}

	@Test
	public void aDirectoryWithNoCategoryOpensEmpty() throws Exception {
		MainActivity main = loggedInMain("北京市");
		answer("communityAction/queryGroup.do", a -> Json.obj("status", 0, "data", new ArrayList<Object>()));
		communityMenu(communityTab(main), 0);
		GroupListActivity directory = next(main, GroupListActivity_.class);
		// The latest dialog must be dismissed, so the empty answer has been handled before the
		// lists are checked.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) directory.findViewById(R.id.listViewSort)).getAdapter().getCount());
		assertTrue(texts(groups(directory), R.id.tvGroupNmae).isEmpty());
	}

	@Test
	public void searchGroupsByName() throws Exception {
		MainActivity main = loggedInMain("北京市");
		// A key unique to this run, from the tail of a new phone number, so groups left by earlier
		// runs don't match.
		String key = "查找" + newPhone().substring(6);
		String other = otherUser(newPhone());
		newGroup(other, key + "甲", 2);
		newGroup(other, key + "乙", 1);
		// This group's name lacks the key and must not be found.
		newGroup(other, "别的" + newPhone(), 2);
		GroupListActivity directory = groupDirectory(main, communityTab(main));
		assertTrue(directory.findViewById(R.id.tvGroupSerch).performClick());
		// An empty search field is refused before any screen opens.
		assertEquals("请输入关键字", toast());
		// The spaces around the key must not stop the search from matching.
		type(directory, R.id.evGroupSearch, " " + key + " ");
		assertTrue(directory.findViewById(R.id.tvGroupSerch).performClick());
		SearchGroupActivity search = next(directory, SearchGroupActivity_.class);
		ListView found = (ListView) search.findViewById(R.id.listView);
		waitFor(() -> found.getAdapter().getCount() > 0);
		// Matches from both categories, newest first, so 乙, made after 甲, comes first.
		assertEquals(Arrays.asList(key + "乙", key + "甲"), texts(found, R.id.tvGroupNmae));
		tap(found, R.id.tvGroupNmae, key + "甲");
		GroupDetailsActivity details = next(search, GroupDetailsActivity_.class);
		assertEquals(key + "甲", ((TextView) details.findViewById(R.id.tvGroupName)).getText().toString());
	}

	@Test
	public void joinQuitAndDeleteFromTheDetails() throws Exception {
		MainActivity main = loggedInMain("北京市");
		String name = newPhone();
		newGroup(otherUser(newPhone()), "他的组" + name, 2);
		newGroup(me(), "我的组" + name, 2);
		CommunityFragment community = communityTab(main);
		ListView mine = groupList(community, 0).getRefreshableView();
		waitFor(() -> texts(mine, R.id.tvGroupName).contains("我的组" + name));
		click(main, R.id.lin_fragment_community_2);
		ListView joined = groupList(community, 1).getRefreshableView();
		// flShujuFlase showing marks the joined list as empty.
		waitFor(() -> subTab(community, 1).findViewById(R.id.flShujuFlase).isShown());

		GroupListActivity directory = groupDirectory(main, community);
		// Both groups were made with type 2, listed as 品牌.
		tap((ListView) directory.findViewById(R.id.listViewSort), R.id.tvTypeName, "品牌");
		ListView groups = groups(directory);
		waitFor(() -> texts(groups, R.id.tvGroupNmae).contains("他的组" + name));

		tap(groups, R.id.tvGroupNmae, "他的组" + name);
		GroupDetailsActivity details = next(directory, GroupDetailsActivity_.class);
		assertEquals("加入小组", ((TextView) details.findViewById(R.id.bvGroup)).getText().toString());
		click(details, R.id.bvGroup);
		waitForToast("操作成功");
		// The details screen finishes after a join.
		assertTrue(details.isFinishing());
		waitFor(() -> texts(joined, R.id.tvGroupName).contains("他的组" + name));
		// The directory row switches to tvGroupYijiaru without the directory being reopened.
		waitFor(() -> shows(groups, R.id.tvGroupNmae, "他的组" + name, R.id.tvGroupYijiaru));
		// The count now includes the new member.
		assertEquals("小组人数：2", ((TextView) row(groups, R.id.tvGroupNmae, "他的组" + name)
				.findViewById(R.id.tvGroupPeopleNumber)).getText().toString());

		// Reset so the next wait sees the quit's own toast.
		ShadowToast.reset();
		tap(groups, R.id.tvGroupNmae, "他的组" + name);
		details = next(directory, GroupDetailsActivity_.class);
		// For a member, the same button quits instead of joining.
		assertEquals("退出分组", ((TextView) details.findViewById(R.id.bvGroup)).getText().toString());
		click(details, R.id.bvGroup);
		waitForToast("操作成功");
		waitFor(() -> texts(joined, R.id.tvGroupName).isEmpty());
		waitFor(() -> shows(groups, R.id.tvGroupNmae, "他的组" + name, R.id.ivGroupAdd));

		ShadowToast.reset();
		tap(groups, R.id.tvGroupNmae, "我的组" + name);
		details = next(directory, GroupDetailsActivity_.class);
		// For the owner, the button deletes the group.
		assertEquals("删除小组", ((TextView) details.findViewById(R.id.bvGroup)).getText().toString());
		click(details, R.id.bvGroup);
		waitForToast("操作成功");
		waitFor(() -> !texts(mine, R.id.tvGroupName).contains("我的组" + name));
		// The deleted group leaves the directory while the other group stays.
		waitFor(() -> texts(groups, R.id.tvGroupNmae).contains("他的组" + name)
				&& !texts(groups, R.id.tvGroupNmae).contains("我的组" + name));
	}
}
