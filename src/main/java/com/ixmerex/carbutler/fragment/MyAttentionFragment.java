/*
 * Shows, as a paged pull-to-refresh list, the users returned by the relationship request sent with
 * TypeId 1. initView builds the list and starts the first load. httpMyrelationship posts the user
 * id, type and page number, parses each reply row into a MyRelationshipModle and appends it to
 * mList, which the adapter was given. The field page is shared by pull-down refresh, which resets
 * it to 1, and pull-up, which raises it; failed replies lower it again. Pull-up is enabled only
 * while the loaded count is below the server's CountLength.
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
import com.ixmerex.carbutler.adapter.MyrelationshipAdapter;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.dialog.LoadingDialog;
import com.ixmerex.carbutler.modle.MyRelationshipModle;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.NetUtils;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注列表
 */
public class MyAttentionFragment extends Fragment {

    private PullToRefreshListView listView;
    MyrelationshipAdapter adapter;
    List<String> list = new ArrayList<String>();
    List<MyRelationshipModle> mList = new ArrayList<MyRelationshipModle>();
    private int page = 1;
    /**
     * Server total from the last reply. A missing value reads as 0, which turns pull-up off.
     */
    int CountLength;
    LoadingDialog dialog;
    LinearLayout flWangluoflase, flShujuFlase;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myrelationsh, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Sets up the views once. The loading dialog is created before httpMyrelationship(true) uses
     * it.
     */
    public void initView() {
        flWangluoflase = (LinearLayout) getView().findViewById(R.id.flWangluoflase);
        flShujuFlase = (LinearLayout) getView().findViewById(R.id.flShujuFlase);
        listView = (PullToRefreshListView) getView().findViewById(R.id.listView);
        // 关注
        adapter = new MyrelationshipAdapter(getActivity(),
                R.layout.item_myrelationship, mList, 1);
        listView.setAdapter(adapter);
        dialog = new LoadingDialog(getActivity());
        httpMyrelationship(true);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the start reloads from page 1; PULL_DOWN_TO_REFRESH is the library's
                // alias for PULL_FROM_START. A pull from the end is possible only in BOTH mode and
                // asks for the next page.
                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
                    page = 1;
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    httpMyrelationship(false);
                } else {
                    page++;
                    httpMyrelationship(false);
                }
            }
        });
    }

    /**
     * 我的关注数据
     */
    private void httpMyrelationship(final boolean showDialog) {
        // With no network nothing is requested, and showView(0) makes flWangluoflase visible. This
        // fragment sets no click listener on that view, so a new load comes only from another
        // pull.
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
            if (showDialog) {
                dialog.show();
            }
            RequestParams params = new RequestParams();
            params.put("UserId", UserBaseInfo.getInstance()
                    .getUserId());
            params.put("TypeId", 1); // 元数据的类型：1关注、2粉丝

            // No row count is sent, so the page size is whatever the server uses. The paging check
            // below only compares totals.
            params.put("PageNumber", page);
            new Controller().httpPost(getActivity(), params,
                    new AndroidCallBack.HttpCallback() {

                        @Override
                        public void onBack(String msg) {
                            // Positions the list at the old row count, which is where this page's
                            // rows will begin once they are appended.
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                                listView.getRefreshableView().setSelection(mList.size());
                            }
                            dialog.dismiss();
                            try {
                                // optInt gives 0 for a missing status or CountLength, so a reply
                                // without a status is treated as success.
                                JSONObject root = new JSONObject(msg);
                                CountLength = root.optInt("CountLength");
                                int status = root.optInt("status");
                                if (status == 0) {
                                    showView(2);
                                    JSONArray data = root.getJSONArray("data");
                                    // Each row goes straight into mList as soon as it is parsed.
                                    // Missing fields become 0 or an empty string through optInt
                                    // and optString.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject item = data.getJSONObject(i);
                                        MyRelationshipModle modle = new MyRelationshipModle();
                                        modle.setFollowNumber(item.optInt("FollowNumber"));
                                        modle.setGrade(item.optInt("Grade"));
                                        modle.setId(item.optInt("Id"));
                                        modle.setPhoto(item.optString("Photo"));
                                        modle.setUserId(item.optString("UserId"));
                                        modle.setUserName(item.optString("UserName"));
                                        modle.setPostNumber(item.optInt("PostNumber"));
                                        mList.add(modle);
                                    }
                                    adapter.notifyDataSetChanged();
                                    // For example, with CountLength 35 and 20 rows loaded, 20 < 35
                                    // so pull-up stays on. Once 35 rows are loaded, only pull-down
                                    // remains.
                                    if (mList.size() < CountLength) {
                                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                                    } else {
                                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    }
                                } else {
                                    // A failed first page shows flShujuFlase. A failed later page
                                    // steps back, for example from 3 to 2, so the next pull-up
                                    // asks for page 3 again.
                                    if (page == 1) {
                                        showView(1);
                                    }
                                    page = (page <= 1 ? 1 : --page);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }, "communityAction/queryUserRelationship.do");
        }
    }

    /**
     * 显示不同的界面
     */
    private void showView(int flag) {
        // 0 shows flWangluoflase, 1 shows flShujuFlase and 2 hides both. There is no default
        // branch, so any other flag leaves both views as they were.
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
        }
    }

}
