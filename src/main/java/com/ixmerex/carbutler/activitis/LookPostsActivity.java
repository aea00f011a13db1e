/*
 * Shows one community post, along with its paged replies, in a pull-to-refresh scroll view.
 * AndroidAnnotations binds the views and click methods by name, and afterViews fills the header
 * from the PostsModle in the intent. It also starts the first reply request. Replies build up in
 * mList across pages. A "commentOK" broadcast resets paging to page 1 and reloads. The title-bar
 * menu, the like button, the comment popup and the photo grid each start a request or another
 * activity. A launcher-icon image is written to external storage for sharing and deleted in
 * onDestroy.
 */
package com.ixmerex.carbutler.activitis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.PhotoAdapter;
import com.ixmerex.carbutler.adapter.PostsReplyAdapter;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.customviews.ShowPopuWindow;
import com.ixmerex.carbutler.customviews.UnscrollableListView;
import com.ixmerex.carbutler.customviews.popu.ListViewPopuWindow;
import com.ixmerex.carbutler.modle.PostsModle;
import com.ixmerex.carbutler.modle.PostsReplyModle;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.ShareUtlis;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidAnnotations generates a LookPostsActivity_ subclass that does the actual view binding, so
 * that generated class is the one intents must start.
 */
@EActivity(R.layout.activity_lookposts)
public class LookPostsActivity extends TitleActivity {

	@ViewById
	LinearLayout flShujuFlase, flWangluoflase;
	@ViewById
	CircleImageView ivUserIcon;
	@ViewById
	ImageView ivDianzan, ivComment;
	@ViewById
	RelativeLayout rvUserInfo;
	@ViewById
	TextView tvUserName, tvPostsTitle, tvPostsTime, tvContent, tvNumber, tvContenNumber;
	@ViewById
	PullToRefreshScrollView pullScrollview;
	@ViewById
	GridView ivGrid;
	@ViewById
	UnscrollableListView listViewContent;
	private PostsModle modle;
	/**
	 * Registered in afterViews and unregistered in onDestroy, so the two must stay paired.
	 */
	private CommentReceiver Receiver;
	/**
	 * Total reply count: it starts from the post model and is then replaced by the server's
	 * CountLength, and it decides whether paging continues.
	 */
	int CountLength;

	public final static String KEY_POSTSDATA = "postsData";
	/**
	 * The same name is used to write the share image, to hand it to ShareUtlis, and to delete it.
	 */
	private static final String imgName = "carwife.jpg";

	@AfterViews
	protected void afterViews() {
		Receiver = new CommentReceiver();
		registerReceiver(Receiver, new IntentFilter("commentOK"));
		// Callers must put a PostsModle under KEY_POSTSDATA; every header field and request below
		// reads from it.
		modle = (PostsModle) getIntent().getSerializableExtra(KEY_POSTSDATA);
		setTitle(modle.getUserName()+"的帖子");
		getRightImageView().setImageResource(R.drawable.right_imageview_selector);
		tvUserName.setText(modle.getUserName());
		tvPostsTitle.setText(modle.getPostTitle());
		tvPostsTime.setText(modle.getCreateTime());
		tvContent.setText(modle.getContent());
		tvNumber.setText(modle.getPraisedNumber() + "");
		tvContenNumber.setText(modle.getCommentNumber() + "");
		CountLength = modle.getCommentNumber();
		ImageLoader.getInstance().displayImage(modle.getUserPhoto(), ivUserIcon);
		// The launcher icon is saved as the image the share option uses.
		Bitmap bp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		saveBitmap(bp, imgName);
		getRightLinearLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPopuWindow popu = new ShowPopuWindow(mContext, getRightImageView(),
						ShowPopuWindow.POSTS);
				popu.setCommunitySelectPopu(new ShowPopuWindow.CommunitySelectPopu() {
					@Override
					public void onCommunitySelectPopu(int num) {
						// Menu index 2 shares the post; any other index goes to
						// httpReport_Collect, which maps 0 to report and 1 to collect.
						if (num == 2) {
							new ShareUtlis(mContext, modle.getPostTitle(), imgName,
									"", modle.getContent());
						}
						else {
							httpReport_Collect(num);
						}
					}
				});
			}
		});
		ivGrid.setAdapter(new PhotoAdapter(mContext, R.layout.item_grid_img, modle.getPhoto()));
		adapter = new PostsReplyAdapter(mContext, R.layout.item_posts_reply, mList);
		listViewContent.setAdapter(adapter);
		// Pulling stays off until a loaded page shows there are more replies than mList holds.
		pullScrollview.setMode(PullToRefreshBase.Mode.DISABLED);
		pullScrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull-down clears everything and restarts at page 1; any other pull asks for
				// the next page and appends.
				if (pullScrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
					page = 1;
					mList.clear();
					adapter.notifyDataSetChanged();
					httpGetPinglun(false);
				}
				else {
					page++;
					httpGetPinglun(false);
				}
			}
		});
		// Only this first load shows the loading dialog; refreshes and reloads pass false.
		httpGetPinglun(true);
	}

	@Click
	protected void rvUserInfo() {
		Intent intent = new Intent(mContext, HisHomeActivity_.class);
		intent.putExtra("userID", modle.getUserId());
		startActivity(intent);
	}

	/**
	 * Replies from every loaded page, in arrival order; the adapter is built on this same list, so
	 * changes need notifyDataSetChanged.
	 */
	private List<PostsReplyModle> mList = new ArrayList<>();
	/**
	 * 1-based page index sent as PageNumber; it steps back when a request fails.
	 */
	private int page = 1;
	private PostsReplyAdapter adapter;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(Receiver);
		// Removes the share image written in afterViews.
		deleteFile(new File("/sdcard/", imgName));
	}

	@Click
	protected void ivDianzan() {
		httpDianzan();
	}

	@Click
	protected void ivComment() {
		ListViewPopuWindow popu = new ListViewPopuWindow(mContext,
				ListViewPopuWindow.TYPE_POSTS);
		popu.setListSelectInterface(new ListViewPopuWindow.ListSelectInterface() {
			@Override
			public void onSelectItem(String selectName, int num) {
				// Any item chosen in the popup opens the comment screen with mark 0 for this post
				// and its author.
				Intent intent = new Intent(mContext, PostsCommentActivity_.class);
				intent.putExtra("postsID", modle.getPostId());
				intent.putExtra("mark", 0);
				intent.putExtra("userID", modle.getUserId());
				intent.putExtra("username", modle.getUserName());
				startActivity(intent);
			}
		});
		// The popup is anchored to a freshly inflated copy of this layout, not to a view on
		// screen.
		popu.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.activity_lookposts, null));
	}

	/**
	 * Receives the tapped position, so the gallery opens on that photo in the post's photo list.
	 */
	@ItemClick
	protected void ivGrid(int num) {
		Intent intent = new Intent(mContext, GalleryActivity.class);
		intent.putExtra("imgPath", (Serializable) modle.getPhoto());
		intent.putExtra("imgFlag", true);
		intent.putExtra("imgPosition", num);
		startActivity(intent);
	}

	class CommentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The same reset as a pull-down: the list is cleared and page 1 is fetched again.
			page = 1;
			mList.clear();
			adapter.notifyDataSetChanged();
			httpGetPinglun(false);
		}
	}

	/**
	 * 收藏/举报
	 */
	private void httpReport_Collect(int num) {
		String path = "";
		// Any num other than 0 or 1 leaves path empty.
		if (num == 0) {
			path = "communityAction/userReport.do";
		}
		else if (num == 1) {
			path = "communityAction/userCollection.do";
		}
		if (!hasNetConnected()) {
			ShowToast.showShort(mContext, getString(R.string.net_flase));
		}
		else {
			showDialog();
			RequestParams params = new RequestParams();
			params.put("UserId", UserBaseInfo.getInstance().getUserId());
			params.put("PostId", modle.getPostId());
			// ReportType is sent as 1 for both report and collect.
			params.put("ReportType", 1);
			new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {
				@Override
				public void onBack(String msg) {
					dismissDialog();
					try {
						JSONObject jo = new JSONObject(msg);
						if (jo.optInt("status") == 0) {
							ShowToast.showShort(mContext, "操作成功");
						}
						else {
							ShowToast.showShort(mContext, "操作失败");
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, path);
		}
	}

	/**
	 * 点赞
	 */
	private void httpDianzan() {
		// Unlike the other requests, this one runs without a network check or loading dialog.
		RequestParams params = new RequestParams();
		params.put("PostId", modle.getPostId());
		params.put("UserId", UserBaseInfo.getInstance().getUserId());
		params.put("TypeId", 1);
		new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {
			@Override
			public void onBack(String msg) {
				try {
					JSONObject jo = new JSONObject(msg);
					if (jo.optInt("status") == 0) {
						ShowToast.showShort(mContext, "点赞成功");
						// The count shown is the model's value plus one and the model is not
						// changed, so a praised number of 7 shows 8 after every success.
						tvNumber.setText((modle.getPraisedNumber() + 1) + "");
					}
					else {
						ShowToast.showShort(mContext, "操作失败或已经点赞");
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "communityAction/userPraised.do");
	}

	/**
	 * show decides only whether the loading dialog appears; the request, the paging and the view
	 * updates are the same either way.
	 */
	private void httpGetPinglun(boolean show) {
		if (!hasNetConnected()) {
			ShowToast.showShort(mContext, getString(R.string.net_flase));
			showView(0);
			// A pull ends here too, and its page steps back as after a failed answer.
			pullScrollview.onRefreshComplete();
			// Example: a failed request for page 3 leaves page 2, so the next pull asks for page 3
			// again; page 1 stays 1.
			page = page > 1 ? page - 1 : 1;
		}
		else {
			if (show) {
				showDialog();
			}
			RequestParams params = new RequestParams();
			params.put("PostId", modle.getPostId());
			params.put("PageNumber", page);
			new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {
				@Override
				public void onBack(String msg) {
					dismissDialog();
					pullScrollview.onRefreshComplete();
					try {
						JSONObject jo = new JSONObject(msg);
						if (jo.optInt("status") == 0) {
							// The server's total replaces the local count before the list is
							// extended.
							CountLength = jo.optInt("CountLength");
							tvContenNumber.setText(CountLength + "".trim());
							JSONArray ary = jo.optJSONArray("data");
							// A status-0 reply with no data changes neither the views nor page.
							if (ary != null && ary.length() > 0) {
								showView(2);
								for (int i = 0; i < ary.length(); i++) {
									JSONObject reply = ary.optJSONObject(i);
									// This local modle hides the field inside the loop, so here it
									// is the new reply, not the post.
									PostsReplyModle modle = new PostsReplyModle();
									modle.setCommentUserName(reply.optString("CommentUserName"));
									modle.setCommentGrade(reply.optInt("CommentGrade"));
									modle.setCommentUserId(reply.optString("CommentUserId"));
									modle.setCommentPhoto(reply.optString("CommentPhoto"));
									modle.setContent(reply.optString("Content"));
									modle.setCreateTime(reply.optString("CreateTime"));
									modle.setMark(reply.optInt("Mark"));
									modle.setID(reply.optInt("Id"));
									List<String> list = new ArrayList<>();
									JSONArray photo = reply.optJSONArray("Photo");
									if (photo != null && photo.length() > 0) {
										for (int j = 0; j < photo.length(); j++) {
											list.add(photo.optString(j));
										}
									}
									modle.setPhoto(list);
									modle.setPostId(reply.optInt("PostId"));
									// getInt, unlike the opt calls, throws when PraisedNumber is
									// missing or not a number, which jumps straight to the catch.
									modle.setPraisedNumber(reply.getInt("PraisedNumber"));
									modle.setUserId(reply.optString("UserId"));
									modle.setUserName(reply.optString("UserName"));
									mList.add(modle);
								}
								adapter.notifyDataSetChanged();
								// Example: 10 replies loaded with CountLength 25 allows pulling
								// from the end; once all 25 are loaded, pulling is turned off.
								if (mList.size() < CountLength) {
									pullScrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
								}
								else {
									pullScrollview.setMode(PullToRefreshBase.Mode.DISABLED);
								}
							}
						}
						else {
							// The data-error panel appears only when the first page fails; a later
							// page failing keeps the replies already shown.
							if (page == 1) {
								showView(1);
							}
							page = page > 1 ? page - 1 : 1;
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, "communityAction/queryCommentPost.do");
		}
	}

	/**
	 * Writes only when external storage is mounted, and any existing file with the name is removed
	 * first.
	 */
	private void saveBitmap(Bitmap myBitmap, String bitName) {
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File file = new File("/sdcard/", bitName);
			if (file.exists()) {
				file.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(file);
				// PNG is lossless, so the quality value 90 has no effect.
				myBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes a file, or a directory's contents recursively followed by the directory itself, and
	 * only while external storage is mounted.
	 */
	private void deleteFile(File file) {
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				}
				else if (file.isDirectory()) {
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						this.deleteFile(files[i]);
					}
				}
				file.delete();
			}
		}
	}

	/**
	 * 0 shows the network-error panel, 1 the data-error panel, and 2 hides both; any other value
	 * changes nothing.
	 */
	private void showView(int num) {
		switch (num) {
		case 0:// 网络错误
			flShujuFlase.setVisibility(View.GONE);
			flWangluoflase.setVisibility(View.VISIBLE);
			break;
		case 1:// 数据错误
			flShujuFlase.setVisibility(View.VISIBLE);
			flWangluoflase.setVisibility(View.GONE);
			break;
		case 2:
			flShujuFlase.setVisibility(View.GONE);
			flWangluoflase.setVisibility(View.GONE);
			break;
		}
	}
}
