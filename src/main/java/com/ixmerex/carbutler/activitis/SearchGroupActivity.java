/*
 * Lists groups matching a search term passed under KEY_SEARCH_NAME, and reloads whenever a
 * "deletegroup", "quitgroup" or "addgroup" broadcast arrives. httpSearchGroup posts the user id
 * and the term. It turns each entry of the reply's data array into a GroupModle and appends it to
 * mListGroup, the list the adapter renders. GroupReceiver empties that list and queries again.
 * Tapping a row opens the group's detail screen with that row's model.
 */
package com.ixmerex.carbutler.activitis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.ixmerex.carbutler.modle.UserBaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索小组
 *
 */
@EActivity(R.layout.activity_search_group)
public class SearchGroupActivity extends TitleActivity {
    public final static String KEY_SEARCH_NAME = "groupdate";

    private String GroupData;

    @ViewById
    ListView listView;
    /**
     * Shared by the adapter and the search callback. Items are added only by httpSearchGroup and
     * removed only by GroupReceiver, so each query must start from an empty list to avoid
     * duplicate rows.
     */
    List<GroupModle> mListGroup = new ArrayList<>();

    private GruopListAdapter groupAdapter = null;

    private GroupReceiver receiver;

    /**
     * Runs after the annotated views are injected, so listView is non-null here. The adapter is
     * bound before the first query so that the callback's notifyDataSetChanged refreshes a visible
     * list.
     */
    @AfterViews
    protected void afterViews() {
        setTitle("搜索小组");
        receiver = new GroupReceiver();
        // One receiver is registered under three filters. onReceive never checks the action, so
        // all three broadcasts trigger the same reload.
        registerReceiver(receiver, new IntentFilter("deletegroup"));
        registerReceiver(receiver, new IntentFilter("quitgroup"));
        registerReceiver(receiver, new IntentFilter("addgroup"));
        CarButlerApplication.getInstance().addActivity(this);
        GroupData = getIntent().getStringExtra(KEY_SEARCH_NAME);
        groupAdapter = new GruopListAdapter(mContext, R.layout.item_group_list,
                mListGroup);
        listView.setAdapter(groupAdapter);

        httpSearchGroup();
    }

    protected void onDestroy() {
        super.onDestroy();
        // A single unregisterReceiver removes all three registrations made in afterViews.
        unregisterReceiver(receiver);
    }

    /**
     * Bound by its name to the view with id listView. num is the tapped position, which indexes
     * mListGroup directly because the adapter renders that same list.
     */
    @ItemClick
    protected void listView(int num) {
        Intent intent = new Intent(mContext, GroupDetailsActivity_.class);
        intent.putExtra("groupDate",
                mListGroup.get(num));
        startActivity(intent);
    }

    /**
     *
     * 搜索小组
     *
     */
    private void httpSearchGroup() {
        Nointernet();
        RequestParams params = new RequestParams();
        params.put("UserId", UserBaseInfo.getInstance().getUserId());
        params.put("SearchGroupName", GroupData);
        new Controller().httpPost(mContext, params,
                new AndroidCallBack.HttpCallback() {

                    @Override
                    public void onBack(String msg) {
                        dismissDialog();
                        try {
                            JSONObject jo = new JSONObject(msg);
                            if (jo.optInt("status") == 0) {
                                titleSetHttpTrue();
                                // getJSONArray throws when data is missing or not an array, which
                                // ends in the catch with nothing added.
                                JSONArray ary = jo.getJSONArray("data");
                                // If a JSONException stops this loop part way, the rows already
                                // appended stay in mListGroup, but notifyDataSetChanged is not
                                // called for them.
                                for (int i = 0; i < ary.length(); i++) {
                                    JSONObject group = ary.getJSONObject(i);
                                    GroupModle modle = new GroupModle();
                                    // optString and optInt fill a missing field with an empty
                                    // string or 0, so a group without JoinState is shown as not
                                    // joined.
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
                                    modle.setGroupContent(group.optString("GroupContent"));
                                    mListGroup.add(modle);
                                }
                                groupAdapter.notifyDataSetChanged();
                            } else {
                                // A non-zero status leaves the list exactly as it was.
                                titleSetShujuFalse();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, "communityAction/searchGroup.do");
    }

    class GroupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing and notifying first takes the old rows off screen during the request and
            // keeps the append-only callback from duplicating them.
            mListGroup.clear();
            groupAdapter.notifyDataSetChanged();
            httpSearchGroup();
        }
    }

    class GruopListAdapter extends MyBaseAdapter<GroupModle> {

        public GruopListAdapter(Context context, int layoutId,
                                List<GroupModle> itemList) {
            super(context, layoutId, itemList);
        }

        /**
         * Fills one row from itemList at position. Both visibility branches set both views, so the
         * pair always reflects this item's JoinState.
         */
        @Override
        public void setViewHolder(int position, ViewHolder mViewHolder,
                                  List<GroupModle> itemList) {
            CircleImageView icon = mViewHolder
                    .getView(R.id.ivCroupIcon);
            TextView name = mViewHolder.getView(R.id.tvGroupNmae);
            TextView number = mViewHolder
                    .getView(R.id.tvGroupPeopleNumber);
            ImageView addgruoup = mViewHolder
                    .getView(R.id.ivGroupAdd);
            TextView yijiaru = mViewHolder
                    .getView(R.id.tvGroupYijiaru);
            ImageLoader.getInstance().displayImage(
                    itemList.get(position).getPhoto(), icon);
            name.setText(itemList.get(position).getGroupName());
            number.setText("小组人数：" + itemList.get(position).getUserNumber());
            // JoinState 0 shows the add icon; any other value shows the joined label.
            if (itemList.get(position).getJoinState() == 0) {
                addgruoup.setVisibility(View.VISIBLE);
                yijiaru.setVisibility(View.GONE);
            } else {
                addgruoup.setVisibility(View.GONE);
                yijiaru.setVisibility(View.VISIBLE);
            }
        }

    }
}
