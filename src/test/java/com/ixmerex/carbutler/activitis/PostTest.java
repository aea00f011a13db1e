/*
 * Robolectric tests for the community screens: a group's newest, photo and popular tabs,
 * publishing a post with photos, reading a post and its comments, praising, commenting and
 * replying, reporting, collecting and sharing. Helpers build server state (newGroup, serverPost,
 * comment, groupWithPost), and ok asserts each reply's status 0. picture plants image files in
 * MediaStore so that the photo wall and album screens have something to list. Screens started by
 * the photo picker are built by hand through started, because the tests must drive their lifecycle
 * step by step (pause, newIntent, resume). The tall screen lets a whole page of rows be laid out,
 * which tapItem, texts and check depend on, since they read only laid-out children.
 */
package com.ixmerex.carbutler.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixmerex.carbutler.AppTest;
import com.ixmerex.carbutler.FakeMediaStore;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.modle.PostsModle;
import com.ixmerex.carbutler.modle.UserBaseInfo;

import stubserver.Json;

/** A tall screen, so that a page of posts or comments is laid out whole. */
@Config(qualifiers = "w360dp-h2400dp")
public class PostTest extends AppTest {

	// ---- the screens

	/** Taps the row of a grid or list at that position. */
	private static void tapItem(AdapterView<?> grid, int position) {
		// Layout must be finished before the children are read.
		settle();
		// getChildAt indexes only the laid-out children, so the first visible position is
		// subtracted; position 12 with first visible 10 is child 2.
		View row = grid.getChildAt(position - grid.getFirstVisiblePosition());
		assertNotNull("no row " + position, row);
		// performItemClick returns true only when an item-click listener handled the tap.
		assertTrue(grid.performItemClick(row, position, grid.getItemIdAtPosition(position)));
		settle();
	}

	/** The texts of the views with that id under root, in layout order. */
	private static List<String> texts(View root, int id) {
		settle();
		List<String> out = new ArrayList<String>();
		collect(root, id, out);
		return out;
	}

	private static void collect(View v, int id, List<String> out) {
		// Hidden views and their subtrees are skipped, so texts in other tabs or in gone rows
		// aren't collected.
		if (!v.isShown()) {
			return;
		}
		// The depth-first walk in child order yields the texts in layout order.
		if (v.getId() == id && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	/** Starts the activity the screen started, as its controller. */
	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) {
		// A one-element array lets the lambda hand the intent back to this method.
		Intent[] intent = new Intent[1];
		// Waits until the screen has started something, taking the started intents in order.
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Checks the intent's target class before building that activity from it.
		assertEquals(expected.getName(), intent[0].getComponent().getClassName());
		// setup takes the activity through create, start and resume with the intent the screen
		// sent.
		return Robolectric.buildActivity(expected, intent[0]).setup();
	}

	// ---- the server

	private static JSONObject ok(String answer) throws Exception {
		JSONObject o = new JSONObject(answer);
		// The whole reply is the failure message, so a refused call shows what the server said.
		assertEquals(answer, 0, o.getInt("status"));
		return o;
	}

	/** A PNG of that size, as Base64 (for the server) or bytes. */
	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank RGB image; the size is the only thing that varies between images.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** A group of the logged-in user, made on the server. */
	private static int newGroup(String name) throws Exception {
		return ok(call("communityAction/newGroup.do", "GroupName", name, "GroupContent", "公告", "GroupTypeId", "1",
				"UserId", me())).getInt("GroupId");
	}

	/** A post with that many photos, made on the server. */
	private static int serverPost(int group, String user, String title, int photos) throws Exception {
		StringBuilder photo = new StringBuilder();
		for (int i = 0; i < photos; i++) {
			// Each photo is Base64 with a trailing comma, and zero photos give an empty string.
			// Widths of 20 + i make every image differ.
			photo.append(Base64.getEncoder().encodeToString(png(20 + i, 20))).append(',');
		}
		return ok(call("communityAction/addPost.do", "PostTitle", title, "Content", title + "的内容", "GroupId",
				String.valueOf(group), "UserId", user, "Photo", photo.toString())).getInt("PostId");
	}

	private static void comment(int post, String user, String content) throws Exception {
		ok(call("communityAction/commentPost.do", "CommentUserId", user, "PostId", String.valueOf(post), "Mark", "0",
				"Content", content));
	}

	/** From the 社区 tab, through my groups, into that group's posts. */
	private static GroupPostsActivity openGroup(MainActivity main, String name) {
		click(main, R.id.ct_activity_main_news);
		tap(main, name);
		return next(main, GroupPostsActivity_.class);
	}

	/** The post list of a tab of the group screen ("newFragment", "photoFragment", "popularFragment"). */
	@SuppressWarnings("unchecked")
	private static PullToRefreshBase<ListView> list(GroupPostsActivity group, String tab) {
		settle();
		return (PullToRefreshBase<ListView>) group.getSupportFragmentManager().findFragmentByTag(tab).getView()
				.findViewById(R.id.postsListView);
	}

	/** The titles of the posts the list holds, in order. */
	private static List<String> titles(PullToRefreshBase<ListView> list) {
		settle();
		List<String> out = new ArrayList<String>();
		ListView lv = list.getRefreshableView();
		for (int i = 0; i < lv.getCount(); i++) {
			// Header and footer items aren't PostsModle and are left out.
			if (lv.getItemAtPosition(i) instanceof PostsModle) {
				out.add(((PostsModle) lv.getItemAtPosition(i)).getPostTitle());
			}
		}
		return out;
	}

	/** A group of mine where another user posted that title: the post's id. */
	private static int groupWithPost(String group, String author, String title, int photos) throws Exception {
		int g = newGroup(group);
		// The other user joins my group so that he may post there.
		ok(call("communityAction/addGroup.do", "UserId", author, "GroupId", String.valueOf(g)));
		return serverPost(g, author, title, photos);
	}

	/** From the main screen through the group's newest list to that post. */
	private static LookPostsActivity openPost(MainActivity main, String group, String title) {
		GroupPostsActivity g = openGroup(main, group);
		PullToRefreshBase<ListView> news = list(g, "newFragment");
		// Waits until the post appears on the first page of the newest tab.
		waitFor(() -> titles(news).contains(title));
		tap(news, title);
		return next(g, LookPostsActivity_.class);
	}

	/** The texts of the comments the post screen shows, in order. */
	private static List<String> comments(LookPostsActivity look) {
		return texts(look.findViewById(R.id.listViewContent), R.id.tvContent);
	}

	/** The row of the comment with that text. */
	private static View commentRow(LookPostsActivity look, String text) {
		return row(look.findViewById(R.id.listViewContent), text);
	}

	/** Taps that item of the post screen's title-bar menu (举报 / 收藏 / 分享). */
	private static void menu(LookPostsActivity look, String item) {
		ShadowToast.reset();
		click(look, R.id.lv_view_default_title_right);
		tap(popup(), item);
	}

	// ---- the device's pictures

	/** A picture file on the device, in MediaStore. */
	private static void picture(String folder, String name, long date) throws Exception {
		// The folder's last name becomes the album name that the album list shows, as in
		// "Camera(2)".
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), png(30, 20));
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// DATE_MODIFIED values let the tests control the order of the pictures.
		v.put(MediaStore.Images.Media.DATE_MODIFIED, date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** "拍照" under the photo grid: the camera writes a picture where asked and returns OK. */
	private static void takePhoto(Activity a, AdapterView<?> grid) throws Exception {
		tapItem(grid, 0);
		tap(popup(), "拍照");
		Intent shot = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// FakeMediaStore.file maps the EXTRA_OUTPUT Uri to a path. Writing an image there stands
		// in for the camera, and the result carries no data, so the screen reads the file it asked
		// for.
		Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(FakeMediaStore.file(out)).toPath(), png(40, 30));
		shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
		settle();
	}

	/** Checks the pictures at those positions of the photo wall's grid. */
	private static void check(PhotoWallActivity wall, int... positions) {
		AdapterView<?> grid = (AdapterView<?>) wall.findViewById(R.id.gridview_publish_photo_wall);
		settle();
		for (int p : positions) {
			// Tapping a cell's photo view checks that picture. The positions are child indices,
			// which works because the tall screen lays out the whole grid.
			tapView(grid.getChildAt(p).findViewById(R.id.photo_wall_item_photo));
		}
	}

	// ---- the jobs

	@Test
	public void browseTheTabsAndPullUpForMore() throws Exception {
		MainActivity main = loggedInMain("北京市");
		int g = newGroup("浏览小组");
		String other = otherUser(newPhone());
		ok(call("communityAction/addGroup.do", "UserId", other, "GroupId", String.valueOf(g)));
		int first = 0;
		for (int i = 1; i <= 12; i++) {
			// Even posts are mine and odd ones the other user's. Every third post has 5 photos, so
			// posts 3, 6, 9 and 12 carry pictures.
			int post = serverPost(g, i % 2 == 0 ? me() : other, "帖子" + i, i % 3 == 0 ? 5 : 0);
			// Keeps the id of post 1, the oldest.
			first = i == 1 ? post : first;
		}
		// The oldest post, praised and commented, leads 热帖.
		ok(call("communityAction/userPraised.do", "UserId", other, "TypeId", "1", "PostId", String.valueOf(first)));
		comment(first, other, "顶");
		GroupPostsActivity group = openGroup(main, "浏览小组");
		assertEquals("浏览小组", text(group, R.id.tvGroupName));
		// The two members are me and the other user.
		assertEquals("2", text(group, R.id.tvPeopleNumber));

		PullToRefreshBase<ListView> news = list(group, "newFragment");
		waitFor(() -> titles(news).size() == 10);
		assertEquals("帖子12", titles(news).get(0));
		// BOTH remains while more pages may follow.
		assertEquals(PullToRefreshBase.Mode.BOTH, news.getMode());
		View twelve = row(news.getRefreshableView(), "帖子12");
		assertEquals("5图", ((TextView) twelve.findViewById(R.id.tvPhotoNumber)).getText().toString());
		// Offline, a pull-up ends at once under 网络连接失败; online again, a tap on it reloads.
		network(false);
		pullUp(news);
		assertFalse(news.isRefreshing());
		network(true);
		// Tapping the failure text reloads page 1, which is why the count is ten again before the
		// next pull-up.
		tap(group, "网络连接失败");
		waitFor(() -> titles(news).size() == 10);
		pullUp(news);
		waitFor(() -> titles(news).size() == 12);
		assertEquals("帖子1", titles(news).get(11));
		// With all 12 posts in, pull-from-end is dropped.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, news.getMode());

		tap(group, "图片");
		PullToRefreshBase<ListView> photos = list(group, "photoFragment");
		assertFalse(news.isShown());
		// Only the four posts with pictures, newest first.
		waitFor(() -> titles(photos).size() == 4);
		assertEquals(Arrays.asList("帖子12", "帖子9", "帖子6", "帖子3"), titles(photos));
		// A thumbnail opens the gallery on that photo, over the post's network pictures.
		AdapterView<?> grid = (AdapterView<?>) row(photos.getRefreshableView(), "帖子12").findViewById(R.id.ivGrid);
		// The grid shows 4 of the post's 5 photos. Its third cell opens the gallery at index 2 of
		// all five.
		assertEquals(4, grid.getCount());
		tapItem(grid, 2);
		GalleryActivity gallery = next(group, GalleryActivity.class);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery01);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());

		tap(group, "热帖");
		PullToRefreshBase<ListView> popular = list(group, "popularFragment");
		waitFor(() -> titles(popular).size() == 10);
		// Post 1, praised and commented, leads, followed by the newest post.
		assertEquals(Arrays.asList("帖子1", "帖子12"), titles(popular).subList(0, 2));
		network(false);
		pullUp(popular);
		assertFalse(popular.isRefreshing());
		network(true);
		tap(group, "网络连接失败");
		waitFor(() -> titles(popular).size() == 10);
		pullUp(popular);
		waitFor(() -> titles(popular).size() == 12);
	}

	@Test
	public void aPostWithoutItsPhotoArrayStillShowsInEachTab() throws Exception {
		MainActivity main = loggedInMain("北京市");
		int g = newGroup("文字小组");
		for (int i = 1; i <= 3; i++) {
			serverPost(g, me(), "文字帖" + i, 1);
		}
		// quertPost.do answers without photo arrays, and the three tabs must each still list every
		// post.
		answer("communityAction/quertPost.do", AppTest::withoutPhoto);
		GroupPostsActivity group = openGroup(main, "文字小组");
		List<String> all = Arrays.asList("文字帖3", "文字帖2", "文字帖1");
		waitFor(() -> titles(list(group, "newFragment")).equals(all));
		tap(group, "图片");
		waitFor(() -> titles(list(group, "photoFragment")).equals(all));
		tap(group, "热帖");
		waitFor(() -> titles(list(group, "popularFragment")).equals(all));
	}

	@Test
	public void publishAPostWithPhotosFromTheAlbumsAndTheCamera() throws Exception {
		MainActivity main = loggedInMain("北京市");
		newGroup("发帖小组");
		FakeMediaStore.install();
		// Three pictures in two folders, with dates 100, 200 and 300.
		picture("DCIM/Camera", "c1.png", 100);
		picture("Pictures/Screenshots", "s1.png", 200);
		picture("DCIM/Camera", "c2.png", 300);
		GroupPostsActivity group = openGroup(main, "发帖小组");
		PullToRefreshBase<ListView> news = list(group, "newFragment");
		// A group without posts shows the no-data frame.
		waitFor(() -> group.findViewById(R.id.flShujuFlase).isShown());
		click(group, R.id.lv_view_default_title_right);
		PublishingActivity publish = next(group, PublishingActivity_.class);
		click(publish, R.id.lv_view_default_title_right);
		// An empty title is refused before anything is sent.
		assertEquals("标题不能为空", toast());
		type(publish, R.id.evTitle, "周末自驾");
		type(publish, R.id.evContent, "去郊外");

		// 相册: the photo wall shows the recent pictures; its "相册" leads to the albums.
		tapItem(publish.gvImg, 0);
		tap(popup(), "从相册选择");
		ActivityController<PhotoWallActivity> wall = started(publish, PhotoWallActivity.class);
		assertEquals(3, ((AdapterView<?>) wall.get().findViewById(R.id.gridview_publish_photo_wall)).getCount());
		click(wall.get(), R.id.lv_view_default_title_left);
		ActivityController<PhotoAlbumActivity> albums = started(wall.get(), PhotoAlbumActivity.class);
		assertEquals(Arrays.asList("最近照片(3)", "Camera(2)", "Screenshots(1)"),
				texts(albums.get().getWindow().getDecorView(), R.id.select_img_gridView_path));
		tap(albums.get(), "Camera(2)");
		// The album list brings the photo wall back to the front with that folder.
		albums.pause();
		wall.newIntent(shadowOf(albums.get()).getNextStartedActivity());
		assertEquals(2, ((AdapterView<?>) wall.get().findViewById(R.id.gridview_publish_photo_wall)).getCount());
		check(wall.get(), 0, 1);
		tap(wall.get(), "完成");
		assertTrue(wall.get().isFinishing());
		albums.resume();
		// The album list finishes itself once it resumes after the wall is done.
		assertTrue(albums.get().isFinishing());
		settle();
		// Two checked pictures plus the add cell make 3.
		assertEquals(3, publish.gvImg.getCount());
		// Another app's broadcast of the same name adds none of its files.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("getPhotos").putStringArrayListExtra("photos",
				new ArrayList<String>(Arrays.asList(Environment.getExternalStorageDirectory() + "/DCIM/Camera/c1.png"))));
		settle();
		assertEquals(3, publish.gvImg.getCount());

		takePhoto(publish, publish.gvImg);
		takePhoto(publish, publish.gvImg);
		takePhoto(publish, publish.gvImg);
		// Five photos plus the add cell make 6.
		assertEquals(6, publish.gvImg.getCount());
		click(publish, R.id.lv_view_default_title_right);
		// Five photos exceed the limit of four, so publishing is refused.
		assertEquals("只能添加4张或以下图片", toast());
		// A tapped thumbnail opens the gallery on it, over the local files.
		tapItem(publish.gvImg, 2);
		ViewPager pager = (ViewPager) next(publish, GalleryActivity.class).findViewById(R.id.gallery01);
		assertEquals(5, pager.getAdapter().getCount());
		// Grid position 2 is the second photo, which is index 1 in the gallery of five local
		// files.
		assertEquals(1, pager.getCurrentItem());
		tapView(publish.gvImg.getChildAt(5).findViewById(R.id.ivDelete));
		// Deleting the last photo leaves four photos, which the post then shows as "4图".
		assertEquals(5, publish.gvImg.getCount());

		click(publish, R.id.lv_view_default_title_right);
		waitForToast("发表帖子成功");
		assertTrue(publish.isFinishing());
		// The group's list follows the new post.
		waitFor(() -> titles(news).equals(Arrays.asList("周末自驾")));
		assertEquals("4图", ((TextView) row(news.getRefreshableView(), "周末自驾").findViewById(R.id.tvPhotoNumber))
				.getText().toString());
		assertFalse(group.findViewById(R.id.flShujuFlase).isShown());
	}

	@Test
	public void readAPostWithItsPhotosAndCommentsPageByPage() throws Exception {
		MainActivity main = loggedInMain("北京市");
		String other = otherUser(newPhone());
		int post = groupWithPost("阅读小组", other, "川西游记", 2);
		// Twenty-five comments make pages of 10, 10 and 5.
		for (int i = 1; i <= 25; i++) {
			comment(post, other, "评论" + i);
		}
		LookPostsActivity look = openPost(main, "阅读小组", "川西游记");
		assertEquals("川西游记", text(look, R.id.tvPostsTitle));
		assertEquals("川西游记的内容", text(look, R.id.tvContent));
		waitFor(() -> comments(look).size() == 10);
		assertEquals("25", text(look, R.id.tvContenNumber));
		assertEquals("评论1", comments(look).get(0));

		// One pull up loads one page.
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) look.findViewById(R.id.pullScrollview);
		pullUp(pull);
		waitFor(() -> comments(look).size() == 20);
		// Idling for another 500 ms proves that one pull loaded only one page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(20, comments(look).size());
		assertFalse(pull.isRefreshing());
		// Offline, a pull ends at once; back online, the next pull loads the next page.
		network(false);
		pullUp(pull);
		assertFalse(pull.isRefreshing());
		network(true);
		pullUp(pull);
		waitFor(() -> comments(look).size() == 25);
		assertEquals("评论25", comments(look).get(24));
		// After the last page, pulling is disabled.
		assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());

		// The second photo opens the gallery at index 1 of 2.
		tapItem((AdapterView<?>) look.findViewById(R.id.ivGrid), 1);
		ViewPager pager = (ViewPager) next(look, GalleryActivity.class).findViewById(R.id.gallery01);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void praiseAPostOnce() throws Exception {
		MainActivity main = loggedInMain("北京市");
		String other = otherUser(newPhone());
		groupWithPost("点赞小组", other, "新车提车", 0);
		LookPostsActivity look = openPost(main, "点赞小组", "新车提车");
		assertEquals("0", text(look, R.id.tvNumber));
		click(look, R.id.ivDianzan);
		waitForToast("点赞成功");
		assertEquals("1", text(look, R.id.tvNumber));
		ShadowToast.reset();
		click(look, R.id.ivDianzan);
		// A second praise is refused and the count stays at 1.
		waitForToast("操作失败或已经点赞");
		assertEquals("1", text(look, R.id.tvNumber));
		// The server's count confirms that one praise was stored.
		assertEquals(1, ok(call("communityAction/queryUserNewPost.do", "FollowUserId", other, "PageNumber", "1"))
				.getJSONArray("data").getJSONObject(0).getInt("PraisedNumber"));
	}

	@Test
	public void commentWithAPhotoAndReplyToAComment() throws Exception {
		MainActivity main = loggedInMain("北京市");
		FakeMediaStore.install();
		String otherPhone = newPhone();
		String other = otherUser(otherPhone);
		int post = groupWithPost("评论小组", other, "求推荐轮胎", 0);
		comment(post, other, "先顶一下");
		LookPostsActivity look = openPost(main, "评论小组", "求推荐轮胎");
		waitFor(() -> comments(look).equals(Arrays.asList("先顶一下")));

		click(look, R.id.ivComment);
		tap(popup(), "评  论");
		PostsCommentActivity comment = next(look, PostsCommentActivity_.class);
		// With no picture on the device, the photo wall opens empty; a picture taken meanwhile shows
		// in its folder, chosen from the albums. 完成 with nothing checked adds nothing.
		tapItem(comment.gvImg, 0);
		tap(popup(), "从相册选择");
		ActivityController<PhotoWallActivity> wall0 = started(comment, PhotoWallActivity.class);
		PhotoWallActivity empty = wall0.get();
		// With no pictures on the device, the photo wall opens empty.
		assertEquals(0, ((AdapterView<?>) empty.findViewById(R.id.gridview_publish_photo_wall)).getCount());
		// A picture added while the wall is open shows only after its folder is chosen from the
		// albums.
		picture("Pictures/Screenshots", "s0.png", 50);
		click(empty, R.id.lv_view_default_title_left);
		ActivityController<PhotoAlbumActivity> albums = started(empty, PhotoAlbumActivity.class);
		tap(albums.get(), "Screenshots(1)");
		albums.pause();
		wall0.newIntent(shadowOf(albums.get()).getNextStartedActivity());
		assertEquals(1, ((AdapterView<?>) empty.findViewById(R.id.gridview_publish_photo_wall)).getCount());
		tap(empty, "完成");
		assertTrue(empty.isFinishing());
		// Only the add cell remains, since nothing was checked.
		assertEquals(1, comment.gvImg.getCount());
		// Another app's broadcast of the same name, without a list, doesn't reach the screen.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("getPhotos"));
		settle();
		assertEquals(1, comment.gvImg.getCount());
		type(comment, R.id.evContent, "米其林不错");
		takePhoto(comment, comment.gvImg);
		click(comment, R.id.lv_view_default_title_right);
		waitForToast("操作成功");
		assertTrue(comment.isFinishing());
		waitFor(() -> comments(look).equals(Arrays.asList("先顶一下", "米其林不错")));
		// The new comment's row shows its one camera photo.
		assertEquals(1, ((AdapterView<?>) commentRow(look, "米其林不错").findViewById(R.id.ivGrid)).getCount());

		// A reply to the other user's comment, with a picture from the photo wall only.
		picture("DCIM/Camera", "c1.png", 100);
		// The comment icon on the other user's row starts a reply to that comment.
		tapView(commentRow(look, "先顶一下").findViewById(R.id.ivcomment));
		tap(popup(), "回  复");
		PostsCommentActivity reply = next(look, PostsCommentActivity_.class);
		ShadowToast.reset();
		click(reply, R.id.lv_view_default_title_right);
		// A reply with neither text nor picture is refused.
		assertEquals("请输入回复内容或添加图片", toast());
		tapItem(reply.gvImg, 0);
		tap(popup(), "从相册选择");
		PhotoWallActivity wall = started(reply, PhotoWallActivity.class).get();
		check(wall, 0);
		tap(wall, "完成");
		click(reply, R.id.lv_view_default_title_right);
		waitForToast("操作成功");
		waitFor(() -> comments(look).size() == 3);
		View reply3 = ((ViewGroup) look.findViewById(R.id.listViewContent)).getChildAt(2);
		assertEquals(UserBaseInfo.getInstance().getLoginName(),
				((TextView) reply3.findViewById(R.id.tvUserName)).getText().toString());
		// The replied-to user's name is shown after "@". The other user was never renamed, so the
		// name is his phone number.
		assertEquals("@" + otherPhone, ((TextView) reply3.findViewById(R.id.tvUserNamemOld)).getText().toString());
		assertEquals(1, ((AdapterView<?>) reply3.findViewById(R.id.ivGrid)).getCount());
		JSONObject r = ok(call("communityAction/queryCommentPost.do", "PostId", String.valueOf(post), "PageNumber",
				"1")).getJSONArray("data").getJSONObject(2);
		// The server stores the reply with Mark 1, the replied-to user's UserId and empty Content.
		assertEquals("1 " + other + " ", r.getInt("Mark") + " " + r.getString("UserId") + " " + r.getString("Content"));
	}

	@Test
	public void aCommentWhoseReloadFailsLeavesNoOldRows() throws Exception {
		MainActivity main = loggedInMain("北京市");
		String other = otherUser(newPhone());
		comment(groupWithPost("重载小组", other, "玻璃水", 0), other, "冬天用防冻的");
		LookPostsActivity look = openPost(main, "重载小组", "玻璃水");
		waitFor(() -> comments(look).size() == 1);
		// From now on, every comment reload answers status 2. The screen must then clear its old
		// rows and show the no-data frame.
		answer("communityAction/queryCommentPost.do", a -> Json.obj("status", 2));
		click(look, R.id.ivComment);
		tap(popup(), "评  论");
		PostsCommentActivity comment = next(look, PostsCommentActivity_.class);
		type(comment, R.id.evContent, "同意");
		click(comment, R.id.lv_view_default_title_right);
		waitForToast("操作成功");
		waitFor(() -> look.findViewById(R.id.flShujuFlase).isShown());
		assertEquals(0, comments(look).size());
	}

	@Test
	public void praiseACommentOnce() throws Exception {
		MainActivity main = loggedInMain("北京市");
		String other = otherUser(newPhone());
		int post = groupWithPost("赞评小组", other, "保养心得", 0);
		comment(post, other, "五千公里一换");
		LookPostsActivity look = openPost(main, "赞评小组", "保养心得");
		waitFor(() -> comments(look).size() == 1);
		tapView(commentRow(look, "五千公里一换").findViewById(R.id.ivDianzan));
		waitForToast("点赞成功");
		assertEquals("1", ((TextView) commentRow(look, "五千公里一换").findViewById(R.id.tvNumber)).getText().toString());
		ShadowToast.reset();
		tapView(commentRow(look, "五千公里一换").findViewById(R.id.ivDianzan));
		waitForToast("操作失败或已经点赞");
		assertEquals("1", ((TextView) commentRow(look, "五千公里一换").findViewById(R.id.tvNumber)).getText().toString());
	}

	@Test
	public void reportAndCollectAPost() throws Exception {
		MainActivity main = loggedInMain("北京市");
		groupWithPost("收藏小组", otherUser(newPhone()), "违章代办", 0);
		LookPostsActivity look = openPost(main, "收藏小组", "违章代办");
		menu(look, "举报");
		waitForToast("操作成功");
		menu(look, "收藏");
		waitForToast("操作成功");
		menu(look, "收藏");
		// Collecting the same post a second time is refused, and only one collection is stored.
		waitForToast("操作失败");
		JSONArray collected = ok(call("communityAction/queryUserCollectionPost.do", "FollowUserId", me(), "PageNumber",
				"1")).getJSONArray("data");
		assertEquals(1, collected.length());
		assertEquals("违章代办", collected.getJSONObject(0).getString("PostTitle"));
	}

	@Test
	public void shareAPostForExperience() throws Exception {
		MainActivity main = loggedInMain("北京市");
		groupWithPost("分享小组", otherUser(newPhone()), "自驾路线", 0);
		String phone = UserBaseInfo.getInstance().getLoginName();
		// The grade is read before sharing, so the check after it can show a rise.
		int grade = ok(call("userAction/login.do", "LoginName", phone, "Password", "pw" + phone)).getJSONArray("data")
				.getJSONObject(0).getInt("Grade");
		LookPostsActivity look = openPost(main, "分享小组", "自驾路线");
		menu(look, "分享");
		waitForToast("分享加经验成功");
		assertTrue(ok(call("userAction/login.do", "LoginName", phone, "Password", "pw" + phone)).getJSONArray("data")
				.getJSONObject(0).getInt("Grade") > grade);
	}
}
