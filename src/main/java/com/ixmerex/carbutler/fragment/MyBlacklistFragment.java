/*
 * Shows a paged list of relationship rows for the current user, fetched with TypeId 3 into a
 * pull-to-refresh list. mList holds the rows, and the adapter reads them by reference. initView
 * wires the views and sends the first request. After that, a pull-down resets page to 1 and
 * empties the list, and a pull-up raises page and appends. httpMyrelationship turns each reply
 * into MyRelationshipModle rows, and the reply's CountLength decides whether pull-up is offered.
 * showView switches the two status panels to match the outcome.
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

public class MyBlacklistFragment extends Fragment {
    LinearLayout flWangluoflase;
    LinearLayout flShujuFlase;
    private PullToRefreshListView listView;
    MyrelationshipAdapter adapter;
    /**
     * One-based page to request next. Pulls move it, and failures step it back, never below 1.
     */
    private int page = 1;
    /**
     * Total row count from the last reply. Once mList reaches it, pull-up is switched off.
     */
    int CountLength;
    LoadingDialog dialog;
    List<MyRelationshipModle> mList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myrelationsh, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the lookups here because getView() already holds the layout returned by
        // onCreateView.
        initView();
    }

    public void initView() {

        flWangluoflase = (LinearLayout) getView().findViewById(R.id.flWangluoflase);
        flShujuFlase = (LinearLayout) getView().findViewById(R.id.flShujuFlase);
        listView = (PullToRefreshListView) getView().findViewById(R.id.listView);
        // The adapter receives mList itself, so rows must be changed in place and announced with
        // notifyDataSetChanged.
        adapter = new MyrelationshipAdapter(getActivity(), R.layout.item_myrelationship, mList, 3);
        listView.setAdapter(adapter);
        // listView and dialog are assigned before the first fetch because its no-network path
        // reads listView and its request path shows the dialog.
        dialog=new LoadingDialog(getActivity());
        httpMyrelationship(true);
        // Only pull-down is allowed until a reply reports more rows than are loaded.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 区分是上拉还是下拉，对数据进行处理
                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
                    // 下拉加载
                    page = 1;
                    // Emptying the list first makes the reply replace the rows instead of
                    // appending duplicates of page 1.
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    httpMyrelationship(false);
                } else {
                    // 上拉加载
                    page++;
                    httpMyrelationship(false);
                }
            }
        });
    }

    /**
     * Requests the page held in page and appends its rows. show is true only for the first load;
     * pulls pass false.
     */
    private void httpMyrelationship(boolean show) {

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
            if(show){
                dialog.show();
                }

            RequestParams params = new RequestParams();
            params.put("UserId", UserBaseInfo.getInstance().getUserId());
            params.put("TypeId", 3);
            params.put("PageNumber", page);
            new Controller().httpPost(getActivity(), params, new AndroidCallBack.HttpCallback() {
                @Override
                public void onBack(String msg) {
                    // Ends a pull and selects the row at the count held before this reply is
                    // appended. After a pull-down that count is 0, so the list stays at its top.
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        listView.getRefreshableView().setSelection(mList.size());
                    }
                    dialog.dismiss();
                    try {
                        JSONObject jo = new JSONObject(msg);
                        // optInt gives 0 for a missing key, so a reply without CountLength leaves
                        // pull-up off.
                        CountLength=jo.optInt("CountLength");
                        if (jo.optInt("status") == 0) {
                            showView(2);
                            JSONArray ary = jo.getJSONArray("data");
                            for (int i = 0; i < ary.length(); i++) {
                                JSONObject item = ary.getJSONObject(i);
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
                            // Example with CountLength 25 and ten rows a page: after the first and
                            // second pages mList holds 10 and 20, so both pulls are on. After the
                            // third it holds 25, and only pull-down remains.
                            if(mList.size()<CountLength) {
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }else {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            // flShujuFlase appears only when page 1 fails, so rows already loaded
                            // stay in view. A pull-up from 2 to 3 that fails sets page back to 2,
                            // and the next pull-up asks for 3 again.
                            if (page == 1) {
                                showView(1);
                            }
                            page = page > 1 ? page - 1 : 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, "communityAction/queryUserRelationship.do");
        }
    }
    /**
     * Type 0 shows flWangluoflase for a missing network, 1 shows flShujuFlase for a failed first
     * page, and 2 hides both after success. Other values change nothing.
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


}
