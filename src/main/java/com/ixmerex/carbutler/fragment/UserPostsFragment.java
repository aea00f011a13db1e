/*
 * Lists the current user's own posts in a pull-to-refresh list, loading them from the server page
 * by page. initView sets up the list and its refresh listener, and onActivityCreated then requests
 * page 1 behind a loading dialog. Pull-down reloads from page 1 and pull-up fetches the next page;
 * both end in httpGetNewPosts, whose reply handler appends parsed posts to mList, the list the
 * adapter displays. The total that allows further paging comes only from setUserPostsCountLength.
 */
package com.ixmerex.carbutler.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.PostsAdapter;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.dialog.LoadingDialog;
import com.ixmerex.carbutler.interfaces.UserInterface;
import com.ixmerex.carbutler.modle.PostsModle;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.NetUtils;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPostsFragment extends Fragment implements UserInterface {


    PostsAdapter adapter;
    PullToRefreshListView listView;
    /**
     * Page number sent as PageNumber, starting at 1; a pull-up increments it before requesting,
     * and a failed request steps it back.
     */
    int page = 1;
    /**
     * Holds all pages loaded so far; cleared only on pull-down.
     */
    List<PostsModle> mList = new ArrayList<>();
    LoadingDialog dialog;
    LinearLayout flShujuFlase, flWangluoflase;
    /**
     * Total number of posts, set only through setUserPostsCountLength; it stays 0 until that is
     * called.
     */
    private int CountLength;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_posts, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before the request, which uses the dialog and list that initView looks up
        // through getView().
        initView();
        httpGetNewPosts(true);
    }

    public void initView() {
        dialog = new LoadingDialog(getActivity());
        listView = (PullToRefreshListView) getView().findViewById(R.id.postsListView);
        flWangluoflase = (LinearLayout) getView().findViewById(R.id.flWangluoflase);
        flShujuFlase = (LinearLayout) getView().findViewById(R.id.flShujuFlase);
        // Only pull-down at first; pull-up is enabled after a page loads while fewer posts than
        // CountLength are held.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new PostsAdapter(getActivity(), R.layout.item_posts, mList);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Once BOTH is set, getCurrentMode tells which end was pulled.
                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
                    page = 1;
                    // Old rows are dropped first so page 1 replaces them rather than following
                    // them.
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
     * flag true shows the blocking dialog, which the first load uses; calls started by a pull pass
     * false. With no network the running refresh is ended, the no-network overlay is shown and no
     * request is sent.
     */
    private void httpGetNewPosts(boolean flag) {
        if (!NetUtils.hasNetWork()) {
            ShowToast.showShort(getActivity(), getString(R.string.net_flase));
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
                // Selects position mList.size(), the end of the loaded rows.
                listView.getRefreshableView().setSelection(mList.size());
                // A pull-up raised page first: it steps back, so the next pull-up asks for it again.
                page = page < 2 ? 1 : page - 1;
            }
            showView(0);
        } else {
            if (flag)
                dialog.show();
            RequestParams params = new RequestParams();
            // The signed-in user's id comes from the UserBaseInfo singleton.
            params.put("FollowUserId", UserBaseInfo.getInstance().getUserId());
            params.put("PageNumber", page);
            new Controller().httpPost(getActivity(), params, new AndroidCallBack.HttpCallback() {
                @Override
                public void onBack(String msg) {
                    // Closing the dialog and refresh indicator before parsing means they close
                    // even if parsing throws.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        listView.getRefreshableView().setSelection(mList.size());
                    }
                    try {
                        JSONObject jo = new JSONObject(msg);
                        // Any status but 0 steps page back; the no-data overlay appears only for
                        // page 1, so a failed later page keeps the rows already shown.
                        if (jo.optInt("status") == 0) {
                            showView(2);
                            JSONArray ary = jo.getJSONArray("data");
                            // A status-0 reply with an empty data array changes neither the list
                            // nor the mode.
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
                                    // A missing "Photo" key (a text-only post) gives an empty photo
                                    // list.
                                    JSONArray aryPhoto = posts.optJSONArray("Photo");
                                    List<String> photo = new ArrayList<>();
                                    if (aryPhoto != null && aryPhoto.length() > 0) {
                                        for (int j = 0; j < aryPhoto.length(); j++) {
                                            photo.add(aryPhoto.getString(j));
                                        }
                                    }
                                    pModle.setPhoto(photo);
                                    mList.add(pModle);
                                }
                                adapter.notifyDataSetChanged();
                                // With CountLength left at 0, the size is never below it and the
                                // list stays pull-down only; after setUserPostsCountLength(25), 10
                                // loaded posts enable pull-up and 25 turn it off.
                                if (mList.size() < CountLength) {
                                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                        } else {
                            if (page == 1) {
                                showView(1);
        }
                            // step back to the last page that loaded
                            page = page < 2 ? 1 : page - 1;
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed; no overlay is changed.
                        e.printStackTrace();
                    }
                }
            }, "communityAction/queryUserNewPost.do");
        }
    }

    // 0: no network, 1: no data, 2: list content
    private void showView(int type) {
        // Only the two overlays change; the list's own visibility is left as it was.
        switch (type) {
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
        }
    }

    @Override
    public void setUserPostsCountLength(int CountLength) {
        this.CountLength = CountLength;

    }
}
