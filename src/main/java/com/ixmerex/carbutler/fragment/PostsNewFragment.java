/*
 * Loads one group's posts from communityAction/quertPost.do with TypeId 1 and shows them as a
 * paged pull-to-refresh list. onActivityCreated sets up the views in initView and then asks for
 * page 1. Pull gestures and taps on either placeholder panel adjust page and call httpGetNewPosts
 * again. The response callback turns each JSON post into a PostsModle, appends it to mList (the
 * list given to the adapter), and uses CountLength to decide whether pull-up stays enabled.
 * setGroupID has to run before the first request, because groupId is only read when the parameters
 * are built.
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
import com.ixmerex.carbutler.interfaces.GroupInterface;
import com.ixmerex.carbutler.modle.PostsModle;
import com.ixmerex.carbutler.utlis.NetUtils;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子 新帖
 */
public class PostsNewFragment extends Fragment implements GroupInterface, View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_posts, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView calls getView(), so it can run only after onCreateView has returned the layout.
        // The first load passes true so the loading dialog covers the empty screen.
        initView();
        httpGetNewPosts(true);
    }

    PostsAdapter adapter;
    PullToRefreshListView listView;
    /**
     * This is the list given to PostsAdapter in initView. Each clear or append below is followed
     * by notifyDataSetChanged.
     */
    List<PostsModle> mList = new ArrayList<PostsModle>();
    LinearLayout flWangluoflase, flShujuFlase;
    /**
     * page starts at 1. It goes up before a load-more request and comes back down if the server
     * returns a non-zero status or there is no network.
     */
    int page = 1;
    /**
     * Total post count reported by the server, rewritten on each response that parses as JSON. It
     * is compared with mList.size() to tell whether another page remains.
     */
    int CountLength;

    LoadingDialog dialog;

    public void initView() {
        dialog = new LoadingDialog(getActivity());
        listView = (PullToRefreshListView) getView().findViewById(R.id.postsListView);
        flWangluoflase = (LinearLayout) getView().findViewById(R.id.flWangluoflase);
        flShujuFlase = (LinearLayout) getView().findViewById(R.id.flShujuFlase);

        flShujuFlase.setOnClickListener(this);
        flWangluoflase.setOnClickListener(this);

        // Only pull-down is allowed at first. Pull-up is turned on only after a response shows
        // that more posts remain.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new PostsAdapter(getActivity(), R.layout.item_posts, mList);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // PULL_DOWN_TO_REFRESH is this library's alias for PULL_FROM_START, so this branch
                // handles a pull from the top: reset to page 1 and drop the old rows before
                // reloading.
                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
                    page = 1;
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
     * Requests the current page. flag true shows the loading dialog; the first load and panel taps
     * pass true. Pulls pass false because the list's own pull indicator is already showing.
     */
    private void httpGetNewPosts(boolean flag) {
        if (!NetUtils.hasNetWork()) {
            ShowToast.showShort(getActivity(), getString(R.string.net_flase));
            // A pull ends here too. A pull-up raised page first, so it steps back and the next
            // pull-up asks for the same page again.
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
                page = page > 1 ? page - 1 : 1;
            }
            showView(0);
        } else {
            if (flag)
                dialog.show();
            RequestParams params = new RequestParams();
            // The TypeId value is what separates this list's requests from the other post
            // fragments. GroupId is whatever setGroupID stored, or 0 if it was never called.
            params.put("TypeId", 1);
            params.put("GroupId", groupId);
            params.put("PageNumber", page);

            new Controller().httpPost(getActivity(), params, new AndroidCallBack.HttpCallback() {
                @Override
                public void onBack(String msg) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    // Ends the pull animation before parsing. The selection index is mList.size()
                    // taken before this page is appended, which is where the new rows will start;
                    // after a pull-down reload it is 0.
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        listView.getRefreshableView().setSelection(mList.size());
                    }


                    try {
                        JSONObject jo = new JSONObject(msg);

                        // This is read before the status check, so CountLength is updated even for
                        // a failed response. optInt returns 0 when the key is missing.
                        CountLength = jo.optInt("CountLength");

                        if (jo.optInt("status") == 0) {
                            showView(2);
                            // getJSONArray throws when "data" is missing or is not an array. The
                            // catch below then ends parsing. A post without a "Photo" array (a
                            // text-only post) gets an empty photo list.
                            JSONArray ary = jo.getJSONArray("data");
                            // An empty data array leaves mList and the pull mode unchanged, so a
                            // pull-up that returns nothing simply ends.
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

                                    JSONArray aryPhoto = posts.optJSONArray("Photo");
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

                                // Example: with 10 posts per page and CountLength 25, 10 and then
                                // 20 rows keep BOTH so pull-up stays open; at 25 rows the list
                                // goes back to pull-down only.
                                if (mList.size() < CountLength)
                                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                                else
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                            }

                        } else {
                            // With a non-zero status on page 1 there is nothing to show, so the
                            // flShujuFlase panel appears. On later pages the rows already loaded
                            // stay visible and no panel is shown.
                            if (page == 1) {
                                showView(1);
                            }
                            // Undoes the pull-up increment. For example, a failed request for page
                            // 3 leaves page at 2, so the next pull-up asks for 3 again; page 1
                            // stays 1.
                            page = page > 1 ? page - 1 : 1;
                        }

                    } catch (JSONException e) {
                        // A parse error is only logged. page, mode and panels keep whatever was
                        // set before the throw.
                        e.printStackTrace();
                    }
                }
            }, "communityAction/quertPost.do");
        }
    }

    /**
     * 0 shows flWangluoflase (no network), 1 shows flShujuFlase (non-zero status on page 1), and 2
     * hides both after a successful status. Any other value changes nothing.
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
        }
    }

    private int groupId;

    /**
     * Only stores the id and does not reload. A change made after the first load takes effect on
     * the next request.
     */
    @Override
    public void setGroupID(int gID) {
        groupId = gID;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flWangluoflase:
            case R.id.flShujuFlase:
                // Either panel acts as a retry. It resets to page 1, clears the rows, and reloads
                // with the dialog, just like the first load.
                page = 1;
                mList.clear();
                adapter.notifyDataSetChanged();
                httpGetNewPosts(true);
                break;
        }
    }
}
