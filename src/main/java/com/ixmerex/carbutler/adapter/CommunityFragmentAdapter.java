/*
 * Binds each community group row: icon, name, member count, a pinned marker, a nested
 * non-scrolling list of its posts, and taps that open the group or a post. Tapping ivTop opens a
 * popup whose choice calls httpTop. httpTop posts to the pin or unpin endpoint and, on status 0,
 * flips the group's stick value in itemList and refreshes the rows. stick 0 is the state that
 * shows ivTtop and offers 取消置顶. type is sent as TypeId and set as the group's join state, and one
 * LoadingDialog is reused for every request.
 */
package com.ixmerex.carbutler.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.activitis.GroupPostsActivity_;
import com.ixmerex.carbutler.activitis.LookPostsActivity_;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.customviews.UnscrollableListView;
import com.ixmerex.carbutler.customviews.dialog.LoadingDialog;
import com.ixmerex.carbutler.customviews.popu.ListViewPopuWindow;
import com.ixmerex.carbutler.modle.CommunityModle;
import com.ixmerex.carbutler.modle.GroupModle;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.NetUtils;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区
 * 圈子列表的 adapter
 *
 * */
public class CommunityFragmentAdapter extends MyBaseAdapter<CommunityModle> {

	private Context mContext;
	private int type;
	private int groupType;
	/**
	 * Reassigned on each bind that has posts, so it refers only to the child adapter built last;
	 * each nested list keeps its own.
	 */
	private CommunityfragementChildAdapter adapter;
	private LoadingDialog dialog;
	

	public CommunityFragmentAdapter(Context context, int layoutId,
			List<CommunityModle> itemList, int type,int groupe) {
		super(context, layoutId, itemList);
		this.mContext = context;
		this.type = type;
		this.groupType = groupe;
		dialog = new LoadingDialog(mContext);
	}

	@Override
	public void setViewHolder(final int position, ViewHolder mViewHolder,
			final List<CommunityModle> itemList) {

		CircleImageView ivGroupIcon = mViewHolder.getView(R.id.ivGroupIcon);
		TextView tvGroupName = mViewHolder.getView(R.id.tvGroupName);
		TextView tvPeople = mViewHolder.getView(R.id.tvPeopleNumber);
		RelativeLayout rvGroup = mViewHolder.getView(R.id.rvGroup);

		ImageLoader.getInstance().displayImage(itemList.get(position).getGroupMessage().getPhoto(), ivGroupIcon);
		tvGroupName.setText(itemList.get(position).getGroupMessage().getGroupName());
		tvPeople.setText(itemList.get(position).getGroupMessage().getUserNumber()+"");
		
		ImageView ivTop = mViewHolder.getView(R.id.ivTop);
		final ImageView ivTtop = mViewHolder.getView(R.id.ivTtop);
		// Visibility is set in both branches because the row view may be recycled from a group in
		// the other state.
		if (itemList.get(position).getGroupMessage().getStick()==0) {
			ivTtop.setVisibility(View.VISIBLE);
		}else{
			ivTtop.setVisibility(View.GONE);
		}
		ivTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListViewPopuWindow popu;
				// Reads stick at click time, not bind time, so it reflects a change made since the
				// row was bound.
				if (itemList.get(position).getGroupMessage().getStick() == 0) {
					// 取消置顶
					popu = new ListViewPopuWindow(mContext, ListViewPopuWindow.TYPE_GROUP_CANLE_TOP);
				} else {
					// 置顶
					popu = new ListViewPopuWindow(mContext, ListViewPopuWindow.TYPE_GROUP_TOP);
				}
				popu.setListSelectInterface(new ListViewPopuWindow.ListSelectInterface() {
					
					@Override
					public void onSelectItem(String string, int num) {
						// The selected item's text and index are not used; the request is chosen
						// from the current stick value alone.
						httpTop(itemList.get(position).getGroupMessage().getStick(), 
								itemList.get(position).getGroupMessage().getGroupId(), ivTtop,itemList,position);
					}
				});
				popu.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.fragment_my_community, null));
			}
		});
		
		UnscrollableListView listview = mViewHolder.getView(R.id.listposts);
		// A null post list hides the nested list; a non-null one gets a new child adapter on every
		// bind.
		if (itemList.get(position).getPost() != null) {
			adapter = new CommunityfragementChildAdapter(mContext, R.layout.item_community_child, itemList.get(position).getPost());
			listview.setAdapter(adapter);
			listview.setVisibility(View.VISIBLE);
		}else{
			listview.setVisibility(View.GONE);
		}         
		
		rvGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GroupModle modle = itemList.get(position).getGroupMessage();
				// Stamps the adapter's type as the join state on the group before it is sent as
				// the groupDate extra.
				modle.setJoinState(type);
				Intent intent = new Intent(mContext,
						GroupPostsActivity_.class);
				intent.putExtra("groupDate", modle);
				mContext.startActivity(intent);

			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Intent	intent = new Intent(mContext, LookPostsActivity_.class);
				// index is the row in the nested post list. That element must be Serializable for
				// the cast to succeed.
				intent.putExtra("postsData", (Serializable) itemList.get(position).getPost().get(index));
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * Stick is the value before the change. 0 calls userStickEsc.do and sets it to 1 on success;
	 * any other value calls userStick.do and sets it to 0. Without network only a toast is shown
	 * and nothing is sent.
	 */
	private void httpTop(final int Stick,int groupId,final ImageView ivtop,final List<CommunityModle> itemList,final int position){

		
		if (!NetUtils.hasNetWork()) {
			ShowToast.showShort(mContext, mContext.getString(R.string.net_flase));
		}else{
			dialog.show();
			String path = "";
			if (Stick==0) {
				path = "communityAction/userStickEsc.do";
			}else{
				path = "communityAction/userStick.do";
			}
			RequestParams params = new RequestParams();
			params.put("UserId", UserBaseInfo.getInstance().getUserId());
			params.put("GroupId", groupId);
			params.put("TypeId", type);
			new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {
				
				@Override
				public void onBack(String string) {
					// The dialog is dismissed before parsing. A reply that is not JSON shows
					// 操作失败 too.
					dialog.dismiss();
					try {
						JSONObject object = new JSONObject(string);
						// Only status 0 counts as success; a reply with no status field also reads
						// as 0 through optInt.
						if (object.optInt("status")==0) {
							if (Stick==0) {
								ivtop.setImageResource(R.drawable.top_icon2);
								itemList.get(position).getGroupMessage().setStick(1);
							}else{
								ivtop.setImageResource(R.drawable.top_icon1);
								itemList.get(position).getGroupMessage().setStick(0);
							}
							// Rebinding updates ivTtop's visibility from the new stick value.
							notifyDataSetChanged();
							ShowToast.showShort(mContext, "操作成功");
						}else{
							ShowToast.showShort(mContext, "操作失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ShowToast.showShort(mContext, "操作失败");
					}
				}
			}, path);
		}
		
	}

}
