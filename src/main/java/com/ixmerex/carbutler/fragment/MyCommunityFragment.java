/*
 * Shows a paged list of groups for the current user, each built from a GroupModle header plus its
 * PostsModle posts, requested with TypeId 1 and RowNumber 10. The first load starts in
 * onActivityCreated. After that, a pull-down, a tap on either status panel, or any of three
 * broadcasts resets page to 1, empties mList and fetches again, while a pull-up fetches the next
 * page. getMyCommunity parses each reply into whole groups before appending them. The reply's
 * CountLength then decides whether pull-up stays available. The receiver is registered on the
 * activity in onActivityCreated and removed in onDestroy.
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

public class MyCommunityFragment extends Fragment implements View.OnClickListener {
    private PullToRefreshListView listView;
    /**
     * One-based page to request next, stepped back on failure but never below 1.
     */
    private int page = 1;
    LinearLayout flWangluoflase;
    LinearLayout flShujuFlase;
    private CommunityFragmentAdapter adapter;
    /**
     * Total reported by the last reply. It is compared with mList.size() to decide whether pull-up
     * is offered.
     */
    private int CountLength;
    LoadingDialog dialog;
    /**
     * One instance serves all three broadcast actions.
     */
    private Receiver receiver;
    private List<CommunityModle> mList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_community, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        receiver = new Receiver();
        // The same receiver is registered once per action. create_group, login_true and
        // deletegroup each cause a full reload from page 1.
        getActivity().registerReceiver(receiver, new IntentFilter("create_group"));
        getActivity().registerReceiver(receiver, new IntentFilter("login_true"));
        getActivity().registerReceiver(receiver, new IntentFilter("deletegroup"));
        // initView must come before the first fetch, since the fetch reads listView and dialog,
        // which initView creates.
        initView();
        getMyCommunity(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One unregister call removes the receiver for all three filters registered in
        // onActivityCreated.
        getActivity().unregisterReceiver(receiver);
    }

    private void initView() {
        dialog = new LoadingDialog(getActivity());
        flWangluoflase = (LinearLayout) getView().findViewById(R.id.flWangluoflase);
        flShujuFlase = (LinearLayout) getView().findViewById(R.id.flShujuFlase);
        // Tapping either panel retries from page 1; see onClick.
        flShujuFlase.setOnClickListener(this);
        flWangluoflase.setOnClickListener(this);
        listView = (PullToRefreshListView) getView().findViewById(R.id.list_fragment_mycommunity);
        adapter = new CommunityFragmentAdapter(getActivity(), R.layout.item_commnuity_father, mList, 1, 1);
        listView.setAdapter(adapter);
        // Pull-up is added only once a reply reports more groups than are loaded.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 区分是上拉还是下拉，对数据进行处理
                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
                    // 下拉加载
                    page = 1;
                    // The list is emptied before the request is sent, so the reply fills it from
                    // page 1 instead of appending to stale rows.
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    getMyCommunity(false);
                } else {
                    // 上拉加载
                    page++;
                    getMyCommunity(false);
                }
            }
        });
    }

    /**
     * Requests the page in page and appends its groups. show is true for the first load and panel
     * taps, and false for pulls and broadcasts, which run without the dialog.
     */
    private void getMyCommunity(boolean show) {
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
            if (show) {
                dialog.show();
            }
            RequestParams params = new RequestParams();
            params.put("PageNumber", page);
            params.put("UserId", UserBaseInfo.getInstance().getUserId());
            params.put("TypeId", 1);
            params.put("RowNumber", 10);
            new Controller().httpPost(getActivity(), params, new AndroidCallBack.HttpCallback() {
                @Override
                public void onBack(String msg) {
                    // The dialog is dismissed only if showing, because pulls and broadcasts fetch
                    // without showing it.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Selects the row at the item count held before this page is appended. After a
                    // reset that count is 0.
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        listView.getRefreshableView().setSelection(mList.size());
                    }
                    try {
                        JSONObject jo = new JSONObject(msg);
                        // optInt returns 0 for a missing key, so a missing CountLength keeps
                        // pull-up off and a missing status counts as success.
                        CountLength = jo.optInt("CountLength");
                        if (jo.optInt("status") == 0) {
                            showView(2);
                            JSONArray ary = jo.getJSONArray("data");
                            // An empty data array returns here after the panels are hidden,
                            // leaving mList, page and the pull mode unchanged.
                            if (ary == null || ary.length() <= 0) {
                                return;
                            }
                            // Groups are collected in clist and added in one step. A JSONException
                            // partway through therefore leaves none of this page's groups in
                            // mList.
                            List<CommunityModle> clist = new ArrayList<>();
                            for (int i = 0; i < ary.length(); i++) {
                                CommunityModle community = new CommunityModle();
                                JSONObject item = ary.getJSONObject(i);
                                // getJSONObject and getJSONArray throw JSONException for a missing
                                // or mistyped key. A group without GroupMessage or data, or a post
                                // without a Photo array, sends the whole page to the catch below.
                                JSONObject gruop = item.getJSONObject("GroupMessage");
                                GroupModle gruopModle = new GroupModle();
                                gruopModle.setCreateTime(gruop.optString("CreateTime"));
                                gruopModle.setGroupId(gruop.optInt("GroupId"));
                                gruopModle.setGroupName(gruop.optString("GroupName"));
                                gruopModle.setGroupTypeId(gruop.optInt("GroupTypeId"));
                                gruopModle.setGroupTypeName(gruop.optString("GroupTypeName"));
                                gruopModle.setJoinState(gruop.optInt("JoinState"));
                                gruopModle.setPhoto(gruop.optString("Photo"));
                                gruopModle.setUserId(gruop.optString("UserId"));
                                gruopModle.setUserNumber(gruop.optInt("UserNumber"));
                                gruopModle.setUserName(gruop.optString("UserName"));
                                gruopModle.setUserPhoto(gruop.optString("UserPhoto"));
                                gruopModle.setGrade(gruop.optInt("Grade"));
                                gruopModle.setGroupContent(gruop.optString("GroupContent"));
                                gruopModle.setStick(gruop.optInt("Stick"));
                                community.setGroupMessage(gruopModle);

                                JSONArray postsAry = item.getJSONArray("data");
                                List<PostsModle> list = new ArrayList<>();
                                // A group with no posts skips setPost, so its model keeps whatever
                                // post list CommunityModle starts with.
                                if (postsAry != null && postsAry.length() > 0) {
                                    for (int j = 0; j < postsAry.length(); j++) {
                                        PostsModle pModle = new PostsModle();
                                        JSONObject posts = postsAry.getJSONObject(j);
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

                                        List<String> photo = new ArrayList<>();
                                        // Photo entries are copied as strings in reply order.
                                        JSONArray aryPhoto = posts.getJSONArray("Photo");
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
                            // Example with RowNumber 10 and CountLength 23: successive pages bring
                            // mList to 10, 20 and 23, so pull-up is on after the first two and off
                            // after the third.
                            if (mList.size() < CountLength) {
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            // flShujuFlase appears only when page 1 fails, so loaded groups stay
                            // visible. A pull-up from 2 to 3 that fails sets page back to 2, and
                            // the next pull-up asks for 3 again.
                            if (page == 1) {
                                showView(1);
                            }
                            page = page > 1 ? page - 1 : 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A page that fails to parse is treated as a failed one.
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
     * Type 0 shows flWangluoflase after a missing network, 1 shows flShujuFlase after a failed
     * first page, and 2 hides both on success. Other values leave both as they are.
     */
    private void showView(int type) {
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
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both panels trigger the same full reload from page 1, with the loading dialog shown.
        switch (v.getId()) {
            case R.id.flWangluoflase:
            case R.id.flShujuFlase:
                page = 1;
                mList.clear();
                adapter.notifyDataSetChanged();
                getMyCommunity(true);
                break;
            default:
                break;
        }
    }

    /**
     * On any registered action, it discards the loaded groups and reloads from page 1 without the
     * dialog.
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
