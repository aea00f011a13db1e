/*
 * Fetches one group's posts from communityAction/quertPost.do using TypeId 3 and shows them in a
 * paged pull-to-refresh list. Control starts in onActivityCreated, which calls initView and then
 * loads page 1. Later loads come from pull gestures or taps on the placeholder panels, each
 * setting page before httpGetNewPosts runs. Parsed posts are appended to mList, the adapter's
 * backing list, and the reported CountLength decides whether pull-up remains available. setGroupID
 * must be called before the first load, since groupId is read when the request is built.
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
 * 帖子 热帖
 */
public class PostsPopularFragment extends Fragment implements GroupInterface,View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_posts, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView reads views through getView(), so it has to run after onCreateView. The first
        // request passes true to show the loading dialog.
        initView();
        httpGetNewPosts(true);
    }

    PostsAdapter adapter;
    PullToRefreshListView listView;
    /**
     * This is the list PostsAdapter is built with; each clear or append is followed by
     * notifyDataSetChanged.
     */
    List<PostsModle> mList = new ArrayList<PostsModle>();
    LinearLayout flWangluoflase, flShujuFlase;
    /**
     * page is 1-based. Load-more raises it first, and a non-zero status or no network lowers it
     * again.
     */
    int page = 1;
    /**
     * Reported total number of posts, reset on each parsed response. Pull-up stays available while
     * mList.size() is below it.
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

        // Start with pull-down only. A response enables pull-up once more posts exist than are
        // loaded.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new PostsAdapter(getActivity(), R.layout.item_posts, mList);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // PULL_DOWN_TO_REFRESH is an alias of PULL_FROM_START in this library, so this
                // branch is the top pull that restarts at page 1; the else branch is a pull-up.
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
     * Loads the current page. flag true shows the dialog for the first load and panel retries;
     * pulls pass false because the list is already showing its own pull progress.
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
            // Only TypeId, here 3, differs from the other post fragments' requests. GroupId is 0
            // if setGroupID has not been called.
            params.put("TypeId", 3);
            params.put("GroupId", groupId);
            params.put("PageNumber", page);

            new Controller().httpPost(getActivity(), params, new AndroidCallBack.HttpCallback() {
                @Override
                public void onBack(String msg) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    // Closes the pull and selects index mList.size() as it stood before this page
                    // is appended. That is where the new posts will appear, or 0 after a pull-down
                    // reload.
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        listView.getRefreshableView().setSelection(mList.size());
                    }

                    try {
                        JSONObject jo = new JSONObject(msg);

                        // Set before checking status, so even a failed response updates
                        // CountLength. optInt gives 0 if the key is missing.
                        CountLength = jo.optInt("CountLength");

                        if (jo.optInt("status") == 0) {
                            showView(2);
                            // getJSONArray throws when "data" is absent or is not an array. The
                            // catch below then ends parsing. A post without a "Photo" array gets
                            // an empty photo list.
                            JSONArray ary = jo.getJSONArray("data");
                            // An empty data array changes neither mList nor the pull mode.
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

                                // Example: CountLength 18 and a first page of 10 rows gives BOTH,
                                // so a pull-up fetches page 2; at 18 rows the list is limited to
                                // pull-down again.
                                if (mList.size() < CountLength)
                                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                                else
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                            }

                        } else {
                            // If the first page fails, the flShujuFlase panel fills the empty
                            // list. Later pages that fail keep the loaded rows and show no panel.
                            if (page == 1) {
                                showView(1);
                            }
                            // Reverses the pull-up increment. For example, a failed page 2 returns
                            // page to 1, and the next pull-up asks for 2 again.
                            page = page > 1 ? page - 1 : 1;
                        }

                    } catch (JSONException e) {
                        // Malformed JSON is only logged. State set before the exception is kept.
                        e.printStackTrace();
                    }
                }
            }, "communityAction/quertPost.do");
        }
    }

    /**
     * 0 shows flWangluoflase (no network), 1 shows flShujuFlase (failed first page), and 2 hides
     * both. Any other argument leaves the panels unchanged.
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
     * Only stores the group id. Nothing reloads until the next request.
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
                // Tapping either panel retries from page 1 with a cleared list and the loading
                // dialog shown.
                page = 1;
                mList.clear();
                adapter.notifyDataSetChanged();
                httpGetNewPosts(true);
                break;
        }
    }
}
