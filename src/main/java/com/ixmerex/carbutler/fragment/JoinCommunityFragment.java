/*
 * Shows the communities the logged-in user has joined as a paged pull-to-refresh list, where each
 * row is a group with its posts. Loading runs through getMyCommunity, which posts the page number
 * and user id, parses the reply into CommunityModle objects and appends them to mList, the list
 * the adapter reads. The field page is shared by pull-down refresh, pull-up paging, the two retry
 * views and the broadcast receiver. Every path that starts over sets page to 1 and clears mList
 * before calling getMyCommunity. The reply's total decides whether pull-up stays enabled, and
 * failures step page back so a later pull-up asks for the same page.
 */
package com.ixmerex.carbutler.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.ixmerex.carbutler.adapter.CommunityFragmentAdapter;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.dialog.LoadingDialog;
import com.ixmerex.carbutler.modle.CommunityModle;
import com.ixmerex.carbutler.modle.GroupModle;
import com.ixmerex.carbutler.modle.PostsModle;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.NetUtils;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for flWangluoflase and flShujuFlase, and a tap on either one
 * triggers a full reload.
 */
public class JoinCommunityFragment extends Fragment implements View.OnClickListener {

    private PullToRefreshListView listView;
    private CommunityFragmentAdapter adapter;
    LinearLayout flWangluoflase, flShujuFlase;
    /**
     * 1-based page number sent as PageNumber. It is raised before a pull-up request and lowered
     * again when that request yields nothing.
     */
    private int page = 1;
    LoadingDialog dialog;
    private Receiver receiver;

    /**
     * Passed to the adapter at construction. The code only ever clears and appends to this same
     * object, and it calls notifyDataSetChanged after each change.
     */
    private List<CommunityModle> mList = new ArrayList<CommunityModle>();
    /**
     * Total row count from the last reply's CountLength, compared with mList.size() to decide
     * whether more pages remain. If the reply lacks it, optInt gives 0.
     */
    private int CountLength;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_join_community, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        receiver = new Receiver();
        // One receiver object is registered for four actions. Any of them clears the list and
        // reloads it from page 1.
        getActivity().registerReceiver(receiver, new IntentFilter("login_true"));
        getActivity().registerReceiver(receiver, new IntentFilter("addgroup"));
        getActivity().registerReceiver(receiver, new IntentFilter("quitgroup"));
        getActivity().registerReceiver(receiver, new IntentFilter("deletegroup"));
        // initView must run before the first load, because getMyCommunity uses the dialog,
        // listView and the two views it sets up. The first load shows the loading dialog.
        initView();
        getMyCommunity(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single unregister removes all four registrations of this receiver.
        getActivity().unregisterReceiver(receiver);
    }

    private void initView() {
        dialog = new LoadingDialog(getActivity());
        flWangluoflase = (LinearLayout) getView().findViewById(R.id.flWangluoflase);
        flShujuFlase = (LinearLayout) getView().findViewById(R.id.flShujuFlase);
        flShujuFlase.setOnClickListener(this);
        flWangluoflase.setOnClickListener(this);
        listView = (PullToRefreshListView) getView().findViewById(
                R.id.list_fragment_mycommunity);
        adapter = new CommunityFragmentAdapter(getActivity(),
                R.layout.item_commnuity_father, mList,
                2, 2);
        listView.setAdapter(adapter);
        // Starts with only pull-down enabled. The reply handler switches to BOTH once it knows
        // more rows exist.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While the mode is BOTH, getCurrentMode tells which end was pulled.
                // PULL_DOWN_TO_REFRESH is the library's alias for PULL_FROM_START, so this branch
                // is a pull-down and the else branch is a pull-up from the end.
                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
                    // A pull-down discards what is loaded and starts again at page 1, without the
                    // loading dialog.
                    page = 1;
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    getMyCommunity(false);
                } else {
                    // A pull-up asks for the next page, and the reply handler lowers page again if
                    // nothing comes back.
                    page++;
                    getMyCommunity(false);
                }
            }
        });
    }

    /**
     * 我加入的圈子
     */
    private void getMyCommunity(final boolean showDialog) {
        // Connectivity is checked before anything else. With no network no request is sent, and
        // showView(0) makes flWangluoflase visible so that a tap on it retries.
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
            // Only the first load and taps on the retry views pass true. Pulls and broadcasts pass
            // false.
            if (showDialog) {
                dialog.show();
            }
            RequestParams params = new RequestParams();
            params.put("PageNumber", page);
            params.put("UserId", UserBaseInfo.getInstance().getUserId());
            params.put("TypeId", 2);
            // Asks for 10 rows a page. With CountLength 25, pages 1 and 2 leave 10 and 20 rows,
            // both under 25, so pull-up stays on; page 3 brings the count to 25 and pull-up is
            // switched off.
            params.put("RowNumber", 10);
            new Controller().httpPost(getActivity(), params,
                    new AndroidCallBack.HttpCallback() {

                        @Override
                        public void onBack(String msg) {
                            // The busy UI is cleared before parsing, so the dialog and pull
                            // indicator end whether the reply succeeds, is empty or fails to
                            // parse.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                                // mList still holds only the rows from before this reply, so the
                                // list is positioned at the index where this page's rows will
                                // start. After a pull-down has cleared the list, that index is 0.
                                listView.getRefreshableView().setSelection(mList.size());
                            }
                            try {
                                JSONObject root = new JSONObject(msg);
                                CountLength = root.optInt("CountLength");
                                // A non-zero status shows the empty-data view on page 1 and steps
                                // a pull-up's page back, as a page that fails to parse does.
                                if (root.optInt("status") == 0) {
                                    showView(2);
                                    JSONArray dataArray = root.getJSONArray("data");
                                    if (dataArray != null && dataArray.length() > 0) {
                                        // Rows are built in clist and added to mList only after
                                        // the whole page parses. If any item lacks GroupMessage or
                                        // data, or any post lacks Photo, getJSONObject or
                                        // getJSONArray throws and none of the page's rows are
                                        // added.
                                        List<CommunityModle> clist = new ArrayList<CommunityModle>();
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            CommunityModle community = new CommunityModle();
                                            JSONObject item = dataArray
                                                    .getJSONObject(i);
                                            JSONObject group = item
                                                    .getJSONObject("GroupMessage");
                                            // Group fields use optString and optInt, so a missing
                                            // field becomes an empty string or 0 instead of
                                            // failing the page.
                                            GroupModle gruopModle = new GroupModle();
                                            gruopModle.setCreateTime(group
                                                    .optString("CreateTime"));
                                            gruopModle.setGroupId(group
                                                    .optInt("GroupId"));
                                            gruopModle.setGroupName(group
                                                    .optString("GroupName"));
                                            gruopModle.setGroupTypeId(group
                                                    .optInt("GroupTypeId"));
                                            gruopModle.setGroupTypeName(group
                                                    .optString("GroupTypeName"));
                                            gruopModle.setJoinState(group
                                                    .optInt("JoinState"));
                                            gruopModle.setPhoto(group
                                                    .optString("Photo"));
                                            gruopModle.setUserId(group
                                                    .optString("UserId"));
                                            gruopModle.setUserNumber(group
                                                    .optInt("UserNumber"));
                                            gruopModle.setUserName(group
                                                    .optString("UserName"));
                                            gruopModle.setUserPhoto(group
                                                    .optString("UserPhoto"));
                                            gruopModle.setGrade(group.optInt("Grade"));
                                            gruopModle.setGroupContent(group.optString("GroupContent"));
                                            gruopModle.setStick(group.optInt("Stick"));
                                            community.setGroupMessage(gruopModle);
                                            // 创建帖子
                                            JSONArray postsAry = item
                                                    .getJSONArray("data");
                                            List<PostsModle> list = new ArrayList<PostsModle>();
                                            // With no posts, setPost is never called and the
                                            // community keeps whatever CommunityModle holds by
                                            // default.
                                            if (postsAry != null && postsAry.length() > 0) {
                                                for (int j = 0; j < postsAry.length(); j++) {
                                                    PostsModle pModle = new PostsModle();
                                                    JSONObject posts = postsAry
                                                            .getJSONObject(j);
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
                                                    List<String> photo = new ArrayList<String>();
                                                    JSONArray aryPhoto = posts.getJSONArray("Photo");
                                                    // Each post's Photo array may be empty. Its entries
                                                    // are kept as strings in their original order.
                                                    for (int k = 0; k < aryPhoto.length(); k++) {
                                                        photo.add(aryPhoto.getString(k));
                                                    }
                                                    pModle.setPhoto(photo);
                                                    list.add(pModle);
                                                }
                                                community.setPost(list);
                                            }
                                            clist.add(community);
                                        }
                                        mList.addAll(clist);
                                        adapter.notifyDataSetChanged();
                                        // More rows remain only while the loaded count is below
                                        // the server total. In that case pull-up from the end is
                                        // enabled through BOTH; otherwise only pull-down stays.
                                        if (mList.size() < CountLength) {
                                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                                        } else {
                                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        }
                                    } else {
                                        // An empty data array on page 1 shows flShujuFlase. On a
                                        // pull-up it only steps page back, so the next pull-up
                                        // retries the same page.
                                        if (page == 1) {
                                            showView(1);
                                        }
                                        page--;
                                    }
                                } else {
                                    // Clamped at 1, so a failed first page keeps page at 1, while
                                    // a failed page 3 drops it to 2.
                                    if (page == 1) {
                                        showView(1);
                                    }
                                    page = page > 1 ? page - 1 : 1;
                                }
                            } catch (JSONException e) {
                                // The dialog and refresh state were already cleared above.
                                e.printStackTrace();
                                if (page == 1) {
                                    showView(1);
                                }
                                page = page > 1 ? page - 1 : 1;
                            }
                        }

                    }, "communityAction/queryGroupUser.do");
        }
    }

    /**
     * 显示不同的界面
     */
    private void showView(int flag) {
        // Flag 0 shows only flWangluoflase, 1 shows only flShujuFlase and 2 hides both. Other
        // values change nothing, and the list itself is never hidden here.
        switch (flag) {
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

    @Override
    public void onClick(View v) {
        // Both views clear what is shown and reload from page 1 with the loading dialog.
        switch (v.getId()) {
            case R.id.flWangluoflase:
            case R.id.flShujuFlase:
                page = 1;
                mList.clear();
                adapter.notifyDataSetChanged();
                getMyCommunity(true);
                break;
        }
    }

    /**
     * An inner class, so onReceive works directly on this fragment's page, mList and adapter. It
     * ignores the intent's action and extras, so all four actions behave the same.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            page = 1;
            mList.clear();
            adapter.notifyDataSetChanged();
            getMyCommunity(false);
        }

    }

}
