/*
 * Shows the current user's collected posts in a pull-to-refresh list, fetched from the server one
 * page at a time. onActivityCreated wires the views in initView and then requests page 1 behind a
 * loading dialog. Later pulls go through the refresh listener, which resets or advances page
 * before calling httpGetNewPosts. Each reply's posts are appended to mList, the list the adapter
 * displays, and the reply's CountLength total decides whether pulling up for another page stays
 * enabled. showView switches between the no-network overlay, the no-data overlay and plain list
 * content.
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

public class UserCollectPostsFragment extends Fragment implements UserInterface {

    /**
     * Built over mList itself, so changes to mList appear once notifyDataSetChanged is called.
     */
    PostsAdapter adapter;
    PullToRefreshListView listView;
    /**
     * One-based number sent as PageNumber; it is raised before a pull-up request and lowered again
     * when that request fails.
     */
    int page = 1;
    /**
     * Holds every loaded page in order; only a pull-down clears it.
     */
    List<PostsModle> mList = new ArrayList<>();
    LoadingDialog dialog;
    /**
     * Overlays for the no-data and no-network states, changed only through showView.
     */
    LinearLayout flShujuFlase, flWangluoflase;
    /**
     * Total collected post count, from each response's CountLength (or setUserPostsCountLength).
     */
    private int CountLength;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_posts, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first: it finds the views through getView(), which exists only after
        // onCreateView, and it creates the dialog that the request uses.
        initView();
        // true shows the blocking dialog for this first load only; loads started by a pull pass
        // false and rely on the list's own refresh indicator.
        httpGetNewPosts(true);
    }

    public void initView() {
        dialog = new LoadingDialog(getActivity());
        listView = (PullToRefreshListView) getView().findViewById(R.id.postsListView);
        flWangluoflase = (LinearLayout) getView().findViewById(R.id.flWangluoflase);
        flShujuFlase = (LinearLayout) getView().findViewById(R.id.flShujuFlase);
        // Both directions start enabled; each non-empty page then sets the mode by comparing the
        // loaded count with CountLength.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new PostsAdapter(getActivity(), R.layout.item_posts, mList);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With BOTH set, the current mode tells which end was pulled: the start reloads
                // from page 1, and the end asks for the next page.
                if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH){
                    page=1;
                    // Clearing before the request keeps the reloaded page 1 from being appended
                    // after the old rows.
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    httpGetNewPosts(false);
                }else{
                    page++;
                    httpGetNewPosts(false);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * flag only decides whether the blocking dialog is shown. Without network it ends any running
     * refresh, shows the no-network overlay and sends nothing; otherwise it posts the user id and
     * page and handles the JSON reply in onBack.
     */
    private void httpGetNewPosts(boolean flag) {
        if (!NetUtils.hasNetWork()) {
            ShowToast.showShort(getActivity(), getString(R.string.net_flase));
            if(listView.isRefreshing()){
                listView.onRefreshComplete();
                // Moves the selection to position mList.size(), the end of the rows loaded so far.
                listView.getRefreshableView().setSelection(mList.size());
                // A pull-up raised page first: it steps back, so the next pull-up asks for it again.
                page = page < 2 ? 1 : page - 1;
            }
            showView(0);
        } else {
            if (flag)
                dialog.show();
            RequestParams params = new RequestParams();
            // The signed-in user's id, from the UserBaseInfo singleton, selects whose collection
            // is listed.
            params.put("FollowUserId", UserBaseInfo.getInstance().getUserId());
            params.put("PageNumber", page);
            new Controller().httpPost(getActivity(), params, new AndroidCallBack.HttpCallback() {
                @Override
                public void onBack(String msg) {
                    // The dialog and the refresh indicator are closed before parsing, so they
                    // close even when the reply cannot be parsed.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    if(listView.isRefreshing()){
                        listView.onRefreshComplete();
                        listView.getRefreshableView().setSelection(mList.size());
                    }
                    try {
                        JSONObject jo = new JSONObject(msg);
                        // A reply without CountLength keeps the previous total.
                        CountLength = jo.optInt("CountLength", CountLength);
                        // Any other status steps page back and shows the no-data overlay only when
                        // page is 1, so rows already shown stay visible.
                        if (jo.optInt("status") == 0) {
                            showView(2);
                            JSONArray ary = jo.getJSONArray("data");
                            // A status-0 reply with an empty data array leaves both the list and
                            // the pull mode as they were.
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
                                // Example: with CountLength 25 and pages of 10, 10 and 5 posts,
                                // sizes 10 and 20 keep pull-up enabled, and at 25 only pull-down
                                // remains.
                                if(mList.size() < CountLength){
                                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                                }else{
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                        } else {
                            if(page == 1){
                                showView(1);
                            }
                            // step back to the last page that loaded
                            page = page < 2 ? 1 : page - 1;
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed; no overlay is changed.
                        e.printStackTrace();
                    }
                }
            }, "communityAction/queryUserCollectionPost.do");
        }
    }

    // 0: no network, 1: no data, 2: list content
    private void showView(int type) {
        // Only the two overlays change; the list view's own visibility is never set here.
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
