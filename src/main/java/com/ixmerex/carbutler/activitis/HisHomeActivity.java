/*
 * Shows a user's home page: a header with name, avatar, grade and fan, follow and rank counts, a
 * follow button, and that user's posts in a pull-to-refresh list. The target user ID comes from
 * the KEY_USERID extra. httpHome fills modle with the header and a first batch of posts and hands
 * it to initData. httpGetNewPosts pages further posts into mList, the same list that backs the
 * adapter. The page counter is shared by the refresh listener and httpGetNewPosts, which steps it
 * back on failure. Comparing the target ID with the signed-in ID switches the title action and
 * disables following oneself.
 */
package com.ixmerex.carbutler.activitis;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.PostsAdapter;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.Constant;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.customviews.ShowPopuWindow;
import com.ixmerex.carbutler.modle.PostsModle;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.modle.UserHomeModle;
import com.ixmerex.carbutler.utlis.NetUtils;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidAnnotations generates HisHomeActivity_ from this class, and that generated subclass is
 * the one to start, as this screen does with PersonalActivity_.
 */
@EActivity(R.layout.activity_hishome)
public class HisHomeActivity extends TitleActivity {


    @ViewById
    ImageView ivGrid;

    @ViewById
    CircleImageView ivUsericon;

    /**
     * Filled only by initData; the three counters are prefixed with their Chinese labels before
     * the number.
     */
    @ViewById
    TextView tvUsername, tvFansCount, tvFollowCount, tvRowNumber;
    /**
     * initData makes this container visible in both branches, so the button shows on one's own
     * page too, only disabled there.
     */
    @ViewById
    LinearLayout lvGuanzhu;// 关注按钮布局

    /**
     * Like flWangluoflase, this page is switched only through showView, so the two are never both
     * visible after a showView call.
     */
    @ViewById
    LinearLayout flShujuFlase;//  没有内容页面
    @ViewById
    LinearLayout flWangluoflase;//  没有网络页面

    /**
     * Hidden when another user's UserCompetence is 0 and shown when it is non-zero; initData
     * leaves it untouched on one's own page.
     */
    @ViewById
    TextView tvQuanxian;
    @ViewById
    Button bvGuanzhu;
    /**
     * 这是PullToRefreshListView
     */
    @ViewById
    PullToRefreshListView listView;


    /**
     * Intent extra key for the ID of the user whose page is shown; callers must put it, because
     * every request sends that ID as FollowUserId.
     */
    public static final String KEY_USERID = "userID";

    /**
     * One-based page number sent as PageNumber; a top pull resets it to 1, a bottom pull
     * increments it, and a failed or offline request steps it back, never below 1.
     */
    int page = 1;
    /**
     * Header data of the shown user; httpHome overwrites its fields and initData reads them.
     */
    private UserHomeModle modle = new UserHomeModle();
    PostsAdapter adapter;
    /**
     * Backing list of the adapter; initData and httpGetNewPosts append to it, and a top pull
     * clears it first, so it is the single source of the rows shown.
     */
    List<PostsModle> mList = new ArrayList<PostsModle>();

    /**
     * 当前查看主页的用户ID
     */
    private String FollowUserId;

    @AfterViews
    protected void afterViews() {
        setTitle("");
        CarButlerApplication.getInstance().addActivity(this);
        // If the extra is missing this is null, and equals then returns false, so the page is
        // treated as someone else's.
        FollowUserId = getIntent().getStringExtra(KEY_USERID);
        // On one's own page the title bar shows a privacy-settings text; otherwise it shows a more
        // icon that opens a popup.
        if (UserBaseInfo.getInstance().getUserId().equals(FollowUserId)) {
            getRightTextView().setText("隐私设置");
            getRightTextView().setTextColor(getResources().getColor(R.color.tvRight));
        } else {
            getRightImageView().setImageResource(R.drawable.more_btn);
        }
        getRightLinearLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-checked at click time with the same comparison, so the action always matches
                // the title-bar control set above.
                if (UserBaseInfo.getInstance().getUserId().equals(FollowUserId)) {
                    Intent mIntent = new Intent(mContext, PersonalActivity_.class);
                    startActivity(mIntent);
                } else {
                    // The popup is anchored to the right image view and reports the chosen item
                    // through the CommunitySelectPopu callback.
                    ShowPopuWindow popu = new ShowPopuWindow(mContext, getRightImageView(), ShowPopuWindow.HOME);
                    popu.setCommunitySelectPopu(new ShowPopuWindow.CommunitySelectPopu() {

                        @Override
                        public void onCommunitySelectPopu(int num) {

                            // The chosen item number is forwarded unchanged as the request type.
                            httpPullback_report(num);
                        }
                    });
                }
            }
        });
        // httpHome is started before initView creates the adapter; initData, reached from the
        // httpHome callback, uses that adapter.
        httpHome();
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The list starts with top pulling only; initData widens it to both directions when the
        // server reports more posts than are shown.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new PostsAdapter(mContext, R.layout.item_posts, mList);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the top reloads from page 1; any other pull, which can only come
                // from the bottom, asks for the next page.
                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
                    page = 1;
                    // Clearing before the request keeps the reloaded first page from being
                    // appended after the old rows.
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    httpGetNewPosts(false);
                } else {
                    page++;
                    httpGetNewPosts(false);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Copies modle into the header and appends its posts to the list; it must run after httpHome
     * has filled modle and after initView has created the adapter.
     */
    private void initData() {
        tvUsername.setText(modle.getUserName());
        if (!"".equals(modle.getPhoto())) {
            ImageLoader.getInstance().displayImage(modle.getPhoto(), ivUsericon);
        } else {
            ivUsericon.setImageResource(R.drawable.tx_default);
        }
        ivGrid.setVisibility(View.VISIBLE);
        // The grade value is passed to Constant.getGridImg, which sets the image of ivGrid.
        Constant.getGridImg(ivGrid, modle.getGrade());
        tvFansCount.setText("粉丝  " + modle.getFansCount());
        tvFollowCount.setText("关注  " + modle.getFollowCount());
        tvRowNumber.setText("排名  " + modle.getRowNumber());

        // Compares the ID returned by the server with the signed-in ID, so following oneself is
        // blocked even if the extra matched differently.
        if (modle.getUserId().equals(UserBaseInfo.getInstance().getUserId())) {
            lvGuanzhu.setVisibility(View.VISIBLE);
            bvGuanzhu.setText("不能添加自己关注");
            bvGuanzhu.setEnabled(false);
        } else {
            lvGuanzhu.setVisibility(View.VISIBLE);
            // FollowIdent 0 means not yet followed and keeps the button enabled; any other value
            // disables it as already followed.
            if (modle.getFollowIdent() == 0) {
                bvGuanzhu.setText("添加关注");
            } else {
                bvGuanzhu.setText("已关注");
                bvGuanzhu.setEnabled(false);
            }
            if (modle.getUserCompetence() == 0) {
                tvQuanxian.setVisibility(View.GONE);
                // The empty-content page appears only for another user with UserCompetence 0 and
                // no posts.
                if (modle.getUserPost() == null || modle.getUserPost().size() <= 0) {
                    showView(1);
                }
            } else {
                tvQuanxian.setVisibility(View.VISIBLE);
            }
        }
        // On one's own page and with UserCompetence non-zero the posts are still appended.
        mList.addAll(modle.getUserPost());
        adapter.notifyDataSetChanged();
        // Example: CountLength 25 and 10 posts shown gives 10 < 25, so pulling from the bottom is
        // enabled; with 25 or more shown only top pulling remains.
        if (mList.size() < modle.getCountLength()) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }


    }


    /**
     * Does nothing unless modle says the user is not followed yet; a successful follow disables
     * the button instead of changing modle.
     */
    @Click
    protected void bvGuanzhu() {
        if (modle.getFollowIdent() == 0) {
            httpFollow();
        }
    }

    /**
     * 设置显示View，0，显示没有网络页面，1，显示没有内容页面，2，显示列表
     *
     * @param i 0，显示没有网络页面，1，显示没有内容页面，2，显示列表
     */
    private void showView(int i) {
        switch (i) {
            case 0:
                flShujuFlase.setVisibility(View.GONE);
                flWangluoflase.setVisibility(View.VISIBLE);
                break;
            case 1:
                flShujuFlase.setVisibility(View.VISIBLE);
                flWangluoflase.setVisibility(View.GONE);
                break;
            case 2:
                flShujuFlase.setVisibility(View.GONE);
                flWangluoflase.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * 拉取用户信息
     */
    private void httpHome() {
        Nointernet();
        RequestParams params = new RequestParams();
        // Both the viewer's and the viewed user's IDs are sent, which lets the answer carry
        // FollowIdent for this pair.
        params.put("UserId", UserBaseInfo.getInstance().getUserId());
        params.put("FollowUserId", FollowUserId);
        new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {

            @Override
            public void onBack(String msg) {
                // The dialog is dismissed first so it closes even when parsing below fails.
                dismissDialog();
                try {
                    JSONObject jo = new JSONObject(msg);
                    // CountLength is stored before the status check, so it is kept even on a
                    // failed answer.
                    modle.setCountLength(jo.optInt("CountLength"));
                    // getInt throws when status is missing; the catch below then only logs, and
                    // nothing further is shown.
                    if (jo.getInt("status") == 0) {
                        JSONArray ary = jo.getJSONArray("data");
                        if (ary != null && ary.length() > 0) {
                            // Every data element writes the same modle fields, so with several
                            // elements the last one wins; the inner User loop works the same way.
                            for (int i = 0; i < ary.length(); i++) {
                                JSONObject userHome = ary.getJSONObject(i);
                                JSONArray user = userHome.getJSONArray("User");
                                if (user != null && user.length() > 0) {
                                    for (int j = 0; j < user.length(); j++) {
                                        modle.setUserName(user.getJSONObject(j).optString("UserName"));
                                        modle.setGrade(user.getJSONObject(j).optInt("Grade"));
                                        modle.setUserId(user.getJSONObject(j).optString("UserId"));
                                        modle.setPhoto(user.getJSONObject(j).optString("Photo"));
                                    }
                                }
                                modle.setFollowIdent(userHome.optInt("FollowIdent"));
                                modle.setUserCompetence(userHome.optInt("UserCompetence"));
                                // getJSONObject throws when UserFollow is missing, which aborts
                                // parsing before initData runs.
                                JSONObject UserFollow = userHome.getJSONObject("UserFollow");
                                modle.setFansCount(UserFollow.optInt("FansCount"));
                                modle.setRowNumber(UserFollow.optInt("RowNumber"));
                                modle.setFollowCount(UserFollow.optInt("FollowCount"));

                                JSONArray UserPost = userHome.optJSONArray("UserPost");
                                // Each post is parsed field by field, the same way as in
                                // httpGetNewPosts. A missing UserPost (null) gives no posts.
                                List<PostsModle>postsList=new ArrayList<PostsModle>();
                                for (int j = 0; UserPost != null && j < UserPost.length(); j++) {
                                    PostsModle pModle=new PostsModle();
                                    JSONObject posts=UserPost.getJSONObject(j);
                                    pModle.setCommentNumber(posts.optInt("CommentNumber"));
                                    pModle.setContent(posts.optString("Content"));
                                    pModle.setCreateTime(posts.optString("CreateTime"));
                                    pModle.setGroupId(posts.optInt("GroupId"));
                                    pModle.setPostId(posts.optInt("PostId"));
                                    pModle.setPostTitle(posts.optString("PostTitle"));
                                    pModle.setPraisedNumber(posts.optInt("PraisedNumber"));
                                    pModle.setUserId(posts.optString("UserId"));
                                    pModle.setUserName(posts.optString("UserName"));
                                    pModle.setUserPhoto(posts.optString("UserPhoto"));
                                    // Photo is required on every post: getJSONArray throws if it
                                    // is absent, and the whole answer is dropped.
                                    JSONArray aryPhoto = posts.getJSONArray("Photo");
                                    List<String> photo = new ArrayList<String>();
                                    if (aryPhoto != null && aryPhoto.length() > 0) {
                                        for (int k = 0; k < aryPhoto.length(); k++) {
                                            photo.add(aryPhoto.getString(k));
                                        }
                                    }
                                    pModle.setPhoto(photo);
                                    postsList.add(pModle);
                                }
                                modle.setUserPost(postsList);
                            }
                            // initData runs only when data holds at least one element.
                            initData();
                        }

                    } else {
                        titleSetShujuFalse();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, "communityAction/queryFollow.do");
    }

    /**
     * 关注操作
     */
    private void httpFollow() {
        // Offline, only a toast is shown and no request is sent.
        if (!(hasNetConnected())) {
            ShowToast.showShort(mContext, getString(R.string.net_flase));
        } else {
            showDialog();
            RequestParams params = new RequestParams();
            params.put("UserId", UserBaseInfo.getInstance().getUserId());
            params.put("FollowUserId", FollowUserId);
            new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {

                @Override
                public void onBack(String msg) {
                    dismissDialog();
                    try {
                        JSONObject jo = new JSONObject(msg);
                        // On success the button is switched to the followed state right away,
                        // without reloading the page.
                        if (jo.optInt("status") == 0) {
                            ShowToast.showShort(mContext, "添加关注成功");
                            bvGuanzhu.setText("已关注");
                            bvGuanzhu.setEnabled(false);
                        } else {
                            ShowToast.showShort(mContext, "添加关注失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, "communityAction/addfollow.do");
        }
    }


    /**
     * 举报，拉黑操作。
     *
     * @param type 0，拉黑，1，检举
     */
    private void httpPullback_report(int type) {
        String path = "";
        // The type picks both the endpoint and the ID parameter: 0 sends BlackUserId, 1 sends
        // ReportType 1 with ReportUserId.
        if (type == 0) {
            path = "communityAction/pullBlack.do";
        } else if (type == 1) {
            path = "communityAction/userReport.do";
        }
        if (!(hasNetConnected())) {
            ShowToast.showShort(mContext, getString(R.string.net_flase));
        } else {
            showDialog();
            RequestParams params = new RequestParams();
            params.put("UserId", UserBaseInfo.getInstance().getUserId());
            if (type == 0) {
                params.put("BlackUserId", FollowUserId);
            } else if (type == 1) {
                params.put("ReportType", 1);
                params.put("ReportUserId", FollowUserId);
            }
            new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {

                @Override
                public void onBack(String msg) {
                    dismissDialog();
                    try {
                        JSONObject jo = new JSONObject(msg);
                        // Both outcomes only show a toast; the page content is left as is.
                        if (jo.optInt("status") == 0) {
                            ShowToast.showShort(mContext, "操作成功");

                        } else {
                            ShowToast.showShort(mContext, "操作失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, path);
        }
    }

    /**
     * 拉取用户帖子信息
     */
    private void httpGetNewPosts(boolean flag) {
        // Offline, any running refresh is finished so the header does not stay spinning, the
        // page steps back as after a failed answer, and the no-network page is shown.
        if (!NetUtils.hasNetWork()) {
            ShowToast.showShort(mContext, getString(R.string.net_flase));

            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
                listView.getRefreshableView().setSelection(mList.size());
            }
            // Example: page 3 offline becomes 2, so the next bottom pull asks for page 3 again.
            page = page <= 1 ? 1 : page - 1;
            showView(0);

        } else {
            // Both callers pass false, so pull refreshes rely on the list header instead of a
            // dialog.
            if (flag) {
                showDialog();
            }
            RequestParams params = new RequestParams();
            // Unlike httpHome, only the viewed user's ID and the page number are sent.
            params.put("FollowUserId", FollowUserId);
            params.put("PageNumber", page);
            new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {

                @Override
                public void onBack(String msg) {
                    dismissDialog();
                    // The refresh is finished before parsing, so the header stops even if parsing
                    // fails.
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        // Scrolls to the index just past the rows held before this page is
                        // appended.
                        listView.getRefreshableView().setSelection(mList.size());
                    }
                    try {
                        JSONObject jo = new JSONObject(msg);
                        if (jo.optInt("status") == 0) {
                            showView(2);// 显示内容
                            JSONArray ary = jo.getJSONArray("data");
                            // An empty data array leaves the list unchanged and keeps the page
                            // number, so the next bottom pull asks for the following page.
                            if (ary != null && ary.length() > 0) {

                                for (int i = 0; i < ary.length(); i++) {
                                    PostsModle pModle = new PostsModle();
                                    JSONObject posts = ary.getJSONObject(i);
                                    pModle.setCommentNumber(posts.optInt("CommentNumber"));
                                    pModle.setContent(posts.optString("Content"));
                                    pModle.setCreateTime(posts.optString("CreateTime"));
                                    pModle.setGroupId(posts.optInt("GroupId"));
                                    pModle.setPostId(posts.optInt("PostId"));
                                    pModle.setPostTitle(posts.optString("PostTitle"));
                                    pModle.setPraisedNumber(posts.optInt("PraisedNumber"));
                                    pModle.setUserId(posts.optString("UserId"));
                                    pModle.setUserName(posts.optString("UserName"));
                                    pModle.setUserPhoto(posts.optString("UserPhoto"));
                                    JSONArray aryPhoto = posts.getJSONArray("Photo");
                                    List<String> photo = new ArrayList<String>();
                                    if (aryPhoto != null && aryPhoto.length() > 0) {
                                        for (int j = 0; j < aryPhoto.length(); j++) {
                                            photo.add(aryPhoto.getString(j));
                                        }
                                    }
                                    pModle.setPhoto(photo);
                                    mList.add(pModle);
                                }

                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            // The empty-content page replaces the list only when the first page
                            // fails; later pages just roll back.
                            if (page == 1) {
                                showView(1);// 显示没有内容页面
                            }
                            // Example: a failed page 4 sets page to 3, so a retry requests page 4
                            // again.
                            page = page <= 1 ? 1 : page - 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, "communityAction/queryUserNewPost.do");
        }
    }


}
