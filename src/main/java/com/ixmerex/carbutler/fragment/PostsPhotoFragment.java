/*
 * Shows one group's posts as a paged pull-to-refresh list, fetched from
 * communityAction/quertPost.do with TypeId 2. After onActivityCreated runs initView it requests
 * the first page. Afterwards, pull gestures and taps on the two placeholder panels change page and
 * call httpGetNewPosts. Each response is parsed into PostsModle objects appended to mList, which
 * backs the adapter, and CountLength then decides whether pull-up is offered. groupId comes from
 * setGroupID and is read when each request is built, so it must be set before the first load.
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

public class PostsPhotoFragment extends Fragment implements GroupInterface,View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_posts, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must follow onCreateView, because initView looks up its views through getView().
        // Passing true shows the loading dialog on the first load.
        initView();
        httpGetNewPosts(true);
    }

    PostsAdapter adapter;
    PullToRefreshListView listView;
    /**
     * The same list is given to PostsAdapter, so each change here is followed by
     * notifyDataSetChanged.
     */
    List<PostsModle> mList = new ArrayList<PostsModle>();
    LinearLayout flWangluoflase, flShujuFlase;
    /**
     * page is 1-based. It goes up before load-more and is rolled back when the server returns a
     * non-zero status or there is no network.
     */
    int page = 1;
    /**
     * Post total from the server, overwritten on each response that parses. While mList.size() is
     * below it, another page exists.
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

        // Pull-up stays off until a response shows that more posts remain than are loaded.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new PostsAdapter(getActivity(), R.layout.item_posts, mList);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The library defines PULL_DOWN_TO_REFRESH as PULL_FROM_START, so this branch is a
                // pull from the top; any other current mode is the pull-up that loads more.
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
     * flag controls only the loading dialog. It is true for the first load and panel retries, and
     * false for pulls, whose progress is already shown in the list header or footer.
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
            // TypeId 2 is the only request parameter that differs from the sibling post fragments.
            // GroupId is 0 unless setGroupID ran first.
            params.put("TypeId", 2);
            params.put("GroupId", groupId);
            params.put("PageNumber", page);

            new Controller().httpPost(getActivity(), params, new AndroidCallBack.HttpCallback() {
                @Override
                public void onBack(String msg) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    // Stops the pull animation and selects index mList.size(), counted before this
                    // response's posts are added. That is where the new rows begin, or 0 after a
                    // pull-down reload.
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        listView.getRefreshableView().setSelection(mList.size());
                    }

                    try {
                        JSONObject jo = new JSONObject(msg);

                        // CountLength is updated before status is checked, so it changes even when
                        // status is non-zero. A missing key yields 0.
                        CountLength = jo.optInt("CountLength");

                        if (jo.optInt("status") == 0) {
                            showView(2);
                            // getJSONArray throws if "data" is missing or is not an array. The
                            // exception is caught at the end of onBack. A post without a "Photo"
                            // array gets an empty photo list.
                            JSONArray ary = jo.getJSONArray("data");
                            // When data is empty, mList and the pull mode stay as they were.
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

                                // Example: CountLength 30 and 12 rows loaded keeps BOTH so pull-up
                                // can fetch more; once 30 rows are loaded the mode returns to
                                // pull-down only.
                                if (mList.size() < CountLength)
                                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                                else
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                            }

                        } else {
                            // A failed first page leaves the list empty, so flShujuFlase is shown.
                            // A failure on a later page keeps the existing rows and shows no
                            // panel.
                            if (page == 1) {
                                showView(1);
                            }
                            // Steps back from the pull-up increment. For example, a failure on
                            // page 4 sets page to 3, so the next pull-up retries 4; page never
                            // drops below 1.
                            page = page > 1 ? page - 1 : 1;
                        }

                    } catch (JSONException e) {
                        // JSON errors are only printed. Whatever panels, page and mode were set
                        // before the failure stay in place.
                        e.printStackTrace();
                    }
                }
            }, "communityAction/quertPost.do");
        }
    }

    /**
     * Code 0 shows flWangluoflase (no network), 1 shows flShujuFlase (failed first page), and 2
     * hides both. Other values do nothing.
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
     * Only records the group. The list reloads with it on the next request, not immediately.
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
                // A tap on either panel is a retry: start again from page 1 with an empty list,
                // and show the dialog.
                page = 1;
                mList.clear();
                adapter.notifyDataSetChanged();
                httpGetNewPosts(true);
                break;
        }
    }
}
