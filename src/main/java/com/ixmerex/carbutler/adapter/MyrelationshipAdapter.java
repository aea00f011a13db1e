/*
 * Shows a shared list of users for three relationship kinds, picked by type (1, 2 or 3), each with
 * its own button label and color. Each row is a horizontal scroll view that slides to reveal an
 * action button. The touch listener snaps rows open or shut and scrolls the previously touched row
 * back. The button calls httpDelete, which posts TypeId and the item's Id and, on status 0, drops
 * that item from itemList and refreshes.
 */
package com.ixmerex.carbutler.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.customviews.dialog.LoadingDialog;
import com.ixmerex.carbutler.modle.MyRelationshipModle;
import com.ixmerex.carbutler.utlis.MyTool;
import com.ixmerex.carbutler.utlis.NetUtils;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注，发子，拉黑公用adapter
 * 
 * */
public class MyrelationshipAdapter extends MyBaseAdapter<MyRelationshipModle> {

	private Context mContext;
	private int type;
	private LoadingDialog dialog;
	
	

	public MyrelationshipAdapter(Context context, int layoutId,
			List<MyRelationshipModle> itemList,int type) {
		super(context, layoutId, itemList);
		this.mContext = context;
		this.type = type;
		dialog = new LoadingDialog(mContext);
	}

	@Override
	public void setViewHolder(final int position, ViewHolder mViewHolder,
			final List<MyRelationshipModle> itemList) {

		CircleImageView ivUserIcon = mViewHolder.getView(R.id.ivUserIcon);
		TextView tvUserNames = mViewHolder.getView(R.id.tvUserName);
		TextView tvPosts = mViewHolder.getView(R.id.tvPostsNumber);
		TextView tvAttent = mViewHolder.getView(R.id.tvAttentjoNumber);
		final HorizontalScrollView hSView = mViewHolder.getView(R.id.hsv);
		View content = mViewHolder.getView(R.id.ll_content);
		final View action = mViewHolder.getView(R.id.ll_action);
		Button button = mViewHolder.getView(R.id.button);

		// 设置关注全屏长度
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		// Making the content as wide as MyTool.getWidth keeps ll_action outside the visible width
		// until the row is scrolled.
		lp.width = MyTool.getWidth(mContext);
		// Any other type value leaves the label and color from the layout.
		if (type==1) {
			button.setText("取消关注");
			button.setBackgroundColor(mContext.getResources().getColor(R.color.color_ff9500));
		}else if (type==2) {
			button.setText("删除");
			button.setBackgroundColor(mContext.getResources().getColor(R.color.color_ff3c30));
		}else if (type==3) {
			button.setText("取消拉黑");
			button.setBackgroundColor(mContext.getResources().getColor(R.color.color_cbc7cd));
		}
		ImageLoader.getInstance().displayImage(itemList.get(position).getPhoto(), ivUserIcon);
		tvUserNames.setText(itemList.get(position).getUserName());
		tvAttent.setText("粉丝"+itemList.get(position).getFollowNumber());
		tvPosts.setText("发帖子  "+itemList.get(position).getPostNumber());
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowToast.showShort(mContext, "点击");
				httpDelete(type,itemList,position);
			}
		});
		mViewHolder.getConvertView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// There is no break after ACTION_DOWN, so a press first scrolls the last touched
				// row back, then runs the snap below and returns true, which keeps the following
				// events coming here. Other actions return false.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (view != null) {
						ViewHolder mHolder = (ViewHolder)view.getTag();
						((HorizontalScrollView) mHolder.getView(R.id.hsv)).smoothScrollTo(0, 0);
					}
				case MotionEvent.ACTION_UP:
					ViewHolder holder = (ViewHolder)v.getTag();
					view = v;
					int scrollX = hSView.getScrollX();
					int actionW = action.getWidth();
					// Snaps to the nearer end: with actionW 200, a scrollX of 90 closes the row
					// and 120 opens it fully to 200.
					if (scrollX < (actionW / 2)) {
						hSView.smoothScrollTo(0, 0);
					} else {
						hSView.smoothScrollTo(actionW, 0);
					}
					return true;

				}
				return false;
			}
		});
		// 设置默认不滚动（防止OnTouch冲突）
		if (hSView.getScrollX() != 0) {
			hSView.scrollTo(0, 0);
		}
	}
	
	
	/**
	 * The last row view touched, shared by all rows so that a new press can close it.
	 */
	private View view;
	
	/**
	 * position is the one bound when the button was set up, and the removal uses it after the
	 * reply arrives.
	 */
	private void httpDelete(int type,final List<MyRelationshipModle> mList,final int position){
		
		if (!NetUtils.hasNetWork()) {
			ShowToast.showShort(mContext, mContext.getString(R.string.net_flase));
		}else{
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("TypeId", type);
			params.put("Id", mList.get(position).getId());
			
			new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {
				
				@Override
				public void onBack(String string) {
					dialog.dismiss();
					try {
						JSONObject object = new JSONObject(string);
						if (object.optInt("status")==0) {
							ShowToast.showShort(mContext, "操作成功");
							// The row is removed only after the server reports status 0. A reply
							// that is not JSON only prints the trace, with the dialog already
							// dismissed.
							mList.remove(position);
							notifyDataSetChanged();
						}else{
							ShowToast.showShort(mContext, "操作失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, "communityAction/deleteUserRelationship.do");
		}
		
	}

}
