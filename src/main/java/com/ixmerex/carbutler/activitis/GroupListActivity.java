/*
 * Shows a two-pane group browser: a left list of group categories and a right pull-to-refresh list
 * of the groups in the selected category. One request to communityAction/queryGroup.do fills the
 * categories and also the first category's groups. After that, each of these calls httpGetGroup: a
 * category tap, a pull down, a pull up, or a deletegroup, quitgroup or addgroup broadcast.
 * httpGetGroup posts typeId and groupPage to communityAction/queryGroupSingle.do and appends the
 * result. The shared fields typeId, groupPage and CountLength must be set before httpGetGroup
 * runs, and CountLength decides whether pull-up paging is offered.
 */
package com.ixmerex.carbutler.activitis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.MyBaseAdapter;
import com.ixmerex.carbutler.adapter.ViewHolder;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.modle.GroupModle;
import com.ixmerex.carbutler.modle.GroupStorModle;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组列表界面
 */
@EActivity(R.layout.activity_grouplist)
public class GroupListActivity extends TitleActivity {
    @ViewById
    ListView listViewSort;

    @ViewById
    PullToRefreshListView listViewGroup;

    //左边分类 List
    List<GroupStorModle> mListSort = new ArrayList<GroupStorModle>();
    //右边显示列表 List
    List<GroupModle> mListGroup = new ArrayList<GroupModle>();

    /**
     * Both adapters wrap mListSort and mListGroup themselves, so the UI is updated by changing
     * those lists and then calling notifyDataSetChanged.
     */
    private GroupListSortAdapter groupStorAdapter;
    private GruopListAdapter groupAdapter;
    /**
     * Sent as PageNumber. It starts at 1, is reset to 1 whenever mListGroup is cleared, is raised
     * by one before a pull-up request and is lowered by one when the server answers with a
     * non-zero status.
     */
    private int groupPage = 1;
    /**
     * GroupTypeId of the category shown on the right. It is set from the first category after
     * loading and from the tapped category in listViewSort, and stays 0 until then.
     */
    private int typeId;
    /**
     * CountLength of the selected category. After each load it is compared with mListGroup.size()
     * to choose the pull mode.
     */
    int CountLength;
    private GroupReceiver receiver;
    /**
     * Runs once the annotated views are bound. The receiver is registered before any request, so a
     * broadcast that arrives before the categories load calls httpGetGroup with typeId still 0.
     */
    @AfterViews
    protected void afterViews() {
        receiver = new GroupReceiver();
        registerReceiver(receiver, new IntentFilter("deletegroup"));
        registerReceiver(receiver, new IntentFilter("quitgroup"));
        registerReceiver(receiver, new IntentFilter("addgroup"));
        CarButlerApplication.getInstance().addActivity(this);
        // 初始化界面控件
        initView();
        // 获取数据
        httpGetGroupSort();
        addTitleHeader(getTitleContainer(), TYPE_GROUP);
        getGroupSearchText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the check, so input of only spaces shows the prompt
                // instead of starting a search; the same trimmed text is sent as the groupdate
                // extra.
                if(TextUtils.isEmpty(getGroupSearchEditTextView().getText().toString().trim())){
                    ShowToast.showShort(mContext, "请输入关键字");
                }else{
                    Intent intent = new Intent(mContext,
                            SearchGroupActivity_.class);
                    intent.putExtra("groupdate", getGroupSearchEditTextView().getText().toString().trim());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in afterViews, so no broadcast reaches this activity
        // once it is destroyed.
        unregisterReceiver(receiver);
    }

    /**
     * Handles a tap on a category row. It marks only that row as selected, empties the right list
     * before the request so the old category's groups do not stay visible, and loads page 1 of the
     * tapped category.
     */
    @ItemClick
    protected void listViewSort(int number) {

        // Example: with three categories and a tap on row 1, the map becomes {0=false, 1=true,
        // 2=false}. The adapter unboxes map.get(position), so the map needs an entry for every
        // index of mListSort.
        Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        for (int i = 0; i < mListSort.size(); i++) {
            if (number == i) {
                map.put(i, true);
            } else {
                map.put(i, false);
            }
        }

        // CountLength is set before the request, so the mode check in httpGetGroup compares
        // against the tapped category.
        CountLength = mListSort.get(number).getCountLength();

        groupStorAdapter.setMap(map);
        groupStorAdapter.notifyDataSetChanged();
        typeId = mListSort.get(number).getGroupTypeId();
        groupPage = 1;
        mListGroup.clear();
        groupAdapter.notifyDataSetChanged();
        httpGetGroup();
    }

    /**
     * Opens GroupDetailsActivity_ with the tapped GroupModle under the groupDate key. The num - 1
     * offset treats position 0 as the pull-to-refresh header row, so position 1 maps to element 0
     * of mListGroup.
     */
    protected void listViewGroup(int num){

        Intent intent = new Intent(mContext,
                GroupDetailsActivity_.class);
        intent.putExtra("groupDate", mListGroup.get(num-1));
        startActivity(intent);
    }

    private void initView() {
        groupStorAdapter = new GroupListSortAdapter(mContext,
                R.layout.item_group_list_sort, mListSort);
        listViewSort.setAdapter(groupStorAdapter);

        groupAdapter = new GruopListAdapter(mContext, R.layout.item_group_list,
                mListGroup);
        listViewGroup.setAdapter(groupAdapter);
        // The listener goes on the ListView inside the pull-to-refresh wrapper, and its raw
        // positions, header row included, go straight to listViewGroup.
        listViewGroup.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listViewGroup(position);
            }
        });

        // Starts in pull-down-only mode; pull-up is switched on only after a load leaves fewer
        // groups than CountLength.
        listViewGroup
                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listViewGroup
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // getCurrentMode reports which end was pulled. Pulling the start reloads
                        // page 1 into an emptied list; pulling the end asks for the next page,
                        // which is appended.
                        if (listViewGroup.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {// 下拉刷新

                            groupPage = 1;
                            mListGroup.clear();
                            groupAdapter.notifyDataSetChanged();
                            httpGetGroup();
                        } else {// 上拉加载
                            groupPage++;
                            httpGetGroup();
                        }
                    }
                });
    }

    /**
     * 获取左边分类小组
     */
    private void httpGetGroupSort() {
        // Without a connection nothing is requested and titleSetWangluoFalse is called instead.
        // This method is only called from afterViews, so the categories stay empty for this
        // activity instance.
        if (!hasNetConnected()) {
            titleSetWangluoFalse();
        } else {
            // The dialog is dismissed as the first step of onBack, before any parsing, so a JSON
            // error does not leave it open.
            showDialog();
            RequestParams params = new RequestParams();
            params.put("UserId", UserBaseInfo.getInstance().getUserId());
            new Controller().httpPost(mContext, params,
                    new AndroidCallBack.HttpCallback() {

                        @Override
                        public void onBack(String msg) {
                            dismissDialog();
                            try {
                                JSONObject jo = new JSONObject(msg);
                                // Only status 0 is handled; any other status leaves both lists
                                // empty without a message.
                                if (jo.optInt("status") == 0) {
                                    // Each element of data is one category that holds its own data
                                    // array of groups. getJSONArray throws if a key is missing,
                                    // which ends parsing in the catch block with no notify call.
                                    JSONArray ary = jo.getJSONArray("data");
                                    for (int i = 0; i < ary.length(); i++) {
                                        JSONObject groupstor = ary
                                                .getJSONObject(i);
                                        GroupStorModle stormodle = new GroupStorModle();
                                        JSONArray groups = groupstor
                                                .getJSONArray("data");
                                        // A category whose group array is empty is skipped and
                                        // never appears in the left list. Its GroupTypeId comes
                                        // from its first group, not from the category object.
                                        if(groups != null && groups.length() > 0){
                                            stormodle.setGroupTypeId(groups.getJSONObject(0).optInt("GroupTypeId"));
                                        List<GroupModle> list = new ArrayList<GroupModle>();
                                        // Maps every field of each group object to a GroupModle,
                                        // key for key as httpGetGroup does. optString and optInt
                                        // give an empty string or 0 for a missing key.
                                        for (int j = 0; j < groups.length(); j++) {
                                            GroupModle modle = new GroupModle();
                                            JSONObject group = groups
                                                    .getJSONObject(j);
                                            modle.setCreateTime(group
                                                    .optString("CreateTime"));
                                            modle.setGroupId(group
                                                    .optInt("GroupId"));
                                            modle.setGroupName(group
                                                    .optString("GroupName"));
                                            modle.setGroupTypeId(group
                                                    .optInt("GroupTypeId"));
                                            modle.setGroupTypeName(group
                                                    .optString("GroupTypeName"));
                                            modle.setJoinState(group
                                                    .optInt("JoinState"));
                                            modle.setPhoto(group
                                                    .optString("Photo"));
                                            modle.setUserId(group
                                                    .optString("UserId"));
                                            modle.setUserNumber(group
                                                    .optInt("UserNumber"));
                                            modle.setUserName(group
                                                    .optString("UserName"));
                                            modle.setUserPhoto(group
                                                    .optString("UserPhoto"));
                                            modle.setGrade(group
                                                    .optInt("Grade"));
                                            modle.setGroupContent(group
                                                    .optString("GroupContent"));
                                            list.add(modle);
                                        }
                                        stormodle.setGroup(list);
                                        stormodle.setGroupTypeName(groupstor.optString("GroupTypeName"));
                                        // CountLength is the loaded size at which pull-up paging
                                        // is turned off, both below and in httpGetGroup.
                                        stormodle.setCountLength(groupstor.optInt("CountLength"));
                                        mListSort.add(stormodle);
                                        }
                                    }
                                    groupStorAdapter.notifyDataSetChanged();
                                    // The first category's groups come inline with this response
                                    // and are shown without a separate page request. This matches
                                    // the sort adapter highlighting row 0 while its map is null.
                                    // With no category that has a group, both lists stay empty.
                                    if (mListSort.size() > 0) {
                                        typeId = mListSort.get(0).getGroupTypeId();
                                        CountLength = mListSort.get(0).getCountLength();
                                        mListGroup.addAll(mListSort.get(0).getGroup());
                                        groupAdapter.notifyDataSetChanged();
                                        // Example: CountLength 25 with 10 inline groups gives 10 <
                                        // 25, so mode BOTH lets a pull-up ask for page 2. With
                                        // CountLength 10 and 10 groups, only pull-down stays.
                                        if(mListGroup.size() < CountLength){
                                            listViewGroup.setMode(PullToRefreshBase.Mode.BOTH);
                                        }else{
                                            listViewGroup.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, "communityAction/queryGroup.do");
        }
    }

    /**
     * 获取右边小组列表
     */
    private void httpGetGroup() {
        // Requests one page of groups for typeId and appends it to mListGroup. For a fresh load,
        // callers clear the list and set groupPage to 1 first; for the next page they raise
        // groupPage. Unlike httpGetGroupSort, there is no network check or dialog.
        RequestParams params = new RequestParams();
        params.put("GroupTypeId", typeId);
        params.put("PageNumber", groupPage);
        params.put("UserId", UserBaseInfo.getInstance().getUserId());
        new Controller().httpPost(mContext, params,
                new AndroidCallBack.HttpCallback() {

                    @Override
                    public void onBack(String msg) {
                        // The refresh indicator is closed before parsing, so it stops even when
                        // the response cannot be parsed. setSelection uses the count from before
                        // this page is appended, which keeps the view near the previous end of the
                        // list after a pull-up.
                        if (listViewGroup.isRefreshing()) {
                            listViewGroup.onRefreshComplete();

                            listViewGroup.getRefreshableView().setSelection(mListGroup.size());
                        }
                        try {
                            JSONObject jo = new JSONObject(msg);
                            if (jo.optInt("status") == 0) {

                                JSONArray ary = jo.getJSONArray("data");
                                for (int i = 0; i < ary.length(); i++) {
                                    JSONObject group = ary.getJSONObject(i);
                                    GroupModle modle = new GroupModle();
                                    modle.setCreateTime(group
                                            .optString("CreateTime"));
                                    modle.setGroupId(group.optInt("GroupId"));
                                    modle.setGroupName(group
                                            .optString("GroupName"));
                                    modle.setGroupTypeId(group
                                            .optInt("GroupTypeId"));
                                    modle.setGroupTypeName(group
                                            .optString("GroupTypeName"));
                                    modle.setJoinState(group
                                            .optInt("JoinState"));
                                    modle.setPhoto(group.optString("Photo"));
                                    modle.setUserId(group.optString("UserId"));
                                    modle.setUserNumber(group
                                            .optInt("UserNumber"));
                                    modle.setUserName(group
                                            .optString("UserName"));
                                    modle.setUserPhoto(group
                                            .optString("UserPhoto"));
                                    modle.setGrade(group.optInt("Grade"));
                                    modle.setGroupContent(group
                                            .optString("GroupContent"));
                                    mListGroup.add(modle);
                                }
                                groupAdapter.notifyDataSetChanged();
                                // Same rule as the first load: pull-up stays available only while
                                // fewer groups are loaded than CountLength.
                                if(mListGroup.size() < CountLength){
                                    listViewGroup.setMode(PullToRefreshBase.Mode.BOTH);
                                }else{
                                    listViewGroup.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }else if (jo.optInt("status") == 1) {
                                groupPage = groupPage - 1;
                            } else {
                                ShowToast.showShort(mContext, "获取小组列表失败");
                                groupPage = groupPage - 1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, "communityAction/queryGroupSingle.do");
    }

    /**
     * Adapter for the left column. The selected category gets a white background with
     * groupSelectColor text; the others get activity_bg with color_777777 text. map stays null
     * until the first category tap and is then set by listViewSort.
     */
    class GroupListSortAdapter extends MyBaseAdapter<GroupStorModle> {
        private Map<Integer, Boolean> map = null;

        public GroupListSortAdapter(Context context, int layoutId,
                                    List<GroupStorModle> itemList) {
            super(context, layoutId, itemList);
        }

        public Map<Integer, Boolean> getMap() {
            return map;
        }

        public void setMap(Map<Integer, Boolean> map) {
            this.map = map;
        }

        @Override
        public void setViewHolder(int position, ViewHolder mViewHolder,
                                  List<GroupStorModle> itemList) {
            TextView typeNmae = mViewHolder.getView(R.id.tvTypeName);
            typeNmae.setText(itemList.get(position).getGroupTypeName());
            if (map == null) {
                if (position == 0) {
                    typeNmae.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    typeNmae.setTextColor(mContext.getResources()
                            .getColor(R.color.groupSelectColor));
                } else {
                    typeNmae.setBackgroundColor(mContext.getResources().getColor(R.color.activity_bg));
                    typeNmae.setTextColor(mContext.getResources().getColor(
                            R.color.color_777777));
                }
            } else {
                // map.get is unboxed, so it needs an entry for this position; listViewSort puts
                // one entry per category into the map.
                if (map.get(position)) {
                    typeNmae.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    typeNmae.setTextColor(mContext.getResources()
                            .getColor(R.color.groupSelectColor));
                } else {
                    typeNmae.setBackgroundColor(mContext.getResources().getColor(R.color.activity_bg));
                    typeNmae.setTextColor(mContext.getResources().getColor(
                            R.color.color_777777));
                }
            }
        }
    }

    /**
     * Adapter for the right column. It loads the group photo through ImageLoader, shows the name
     * and member count, and shows either ivGroupAdd or tvGroupYijiaru.
     */
    class GruopListAdapter extends MyBaseAdapter<GroupModle> {

        public GruopListAdapter(Context context, int layoutId,
                                List<GroupModle> itemList) {
            super(context, layoutId, itemList);
        }

        @Override
        public void setViewHolder(int position, ViewHolder mViewHolder,
                                  List<GroupModle> itemList) {
            CircleImageView icon = mViewHolder.getView(R.id.ivCroupIcon);
            TextView name = mViewHolder.getView(R.id.tvGroupNmae);
            TextView number = mViewHolder.getView(R.id.tvGroupPeopleNumber);
            ImageView addgruoup = mViewHolder.getView(R.id.ivGroupAdd);
            TextView yijiaru = mViewHolder.getView(R.id.tvGroupYijiaru);

            ImageLoader.getInstance().displayImage(
                    itemList.get(position).getPhoto(), icon);
            name.setText(itemList.get(position).getGroupName());
            number.setText("小组人数："
                    + itemList.get(position).getUserNumber());
            // JoinState 0 shows the add icon; any other value shows tvGroupYijiaru instead. In
            // every row exactly one of the two is visible and the other is GONE.
            if (itemList.get(position).getJoinState() == 0) {
                addgruoup.setVisibility(View.VISIBLE);
                yijiaru.setVisibility(View.GONE);
            } else {
                addgruoup.setVisibility(View.GONE);
                yijiaru.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Treats all three actions alike without reading the intent: it reloads page 1 of the current
     * typeId and keeps the selected category and CountLength.
     */
    class GroupReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            groupPage = 1;
            mListGroup.clear();
            groupAdapter.notifyDataSetChanged();
            httpGetGroup();
        }

    }
}
