/*
 * Builds a drop-down popup list and shows it at once below an anchor view. The type constant picks
 * one of three fixed label arrays. The constructor stores the context, anchor and type, then calls
 * showView. showView inflates the layout, fills the list through initData, shows the popup and
 * installs a click handler. That handler dismisses the popup and passes the tapped position to the
 * CommunitySelectPopu callback. Because the popup is already showing when the constructor returns,
 * setCommunitySelectPopu must be called before the user taps an item, since the handler calls the
 * callback directly.
 */
package com.ixmerex.carbutler.customviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmerex.carbutler.R;

public class ShowPopuWindow {
	private PopupWindow mPopupWindow = null;
	private Context mContext;
	private ListView listView;
	private View view;
	private CommunitySelectPopu cominterface;
	private int type;
	/**
	 * Recognized type values. Any other value matches no case in initData, so the list has no
	 * adapter and the popup shows empty.
	 */
	public static final int COMMUNITY = 0xad1234;
	public static final int POSTS = 0xae1234;
	public static final int HOME = 0xac1234;
	/**
	 * The position sent to the callback is the index into the chosen array; for POSTS, position 1
	 * is its second label.
	 */
	private String[] ITEM_COMMUNITY = { "加入小组", "创建小组" };
	private String[] ITEM_POSTS = { "举报", "收藏", "分享" };
	private String[] ITEM_HOME = { "拉黑", "举报" };

	public ShowPopuWindow(Context context, View view, int type) {
		this.mContext = context;
		this.view = view;
		this.type = type;
		showView();
	}

	public void showView() {
		View popuicon = LayoutInflater.from(mContext).inflate(
				R.layout.view_popuwindow, null);
		listView = (ListView) popuicon.findViewById(R.id.listView_popuwindow);
		initData();
		mPopupWindow = new PopupWindow(popuicon, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that outside touches can dismiss the popup; on older
		// platforms PopupWindow ignores them without one.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// The popup opens here, during construction, with its top-left corner under the anchor
		// view.
		mPopupWindow.showAsDropDown(view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The popup is dismissed before the callback runs, so the callback sees it already
				// closed.
				mPopupWindow.dismiss();
				cominterface.onCommunitySelectPopu(position);
			}
		});
	}

	private void initData() {
		switch (type) {
		case COMMUNITY:
			listView.setAdapter(new PopuWindowAdapter(mContext, ITEM_COMMUNITY));
			break;
		case POSTS:
			listView.setAdapter(new PopuWindowAdapter(mContext, ITEM_POSTS));
			break;
		case HOME:
			listView.setAdapter(new PopuWindowAdapter(mContext, ITEM_HOME));
			break;
		}
	}

	public void setCommunitySelectPopu(CommunitySelectPopu cominterface) {
		this.cominterface = cominterface;
	}

	public interface CommunitySelectPopu {

		void onCommunitySelectPopu(int position);

	}

	/**
	 * Adapter over a fixed String array; getItemId simply returns the position.
	 */
	private class PopuWindowAdapter extends BaseAdapter {
		private String[] item;
		private Context mContext;

		public PopuWindowAdapter(Context mContext, String[] item) {
			this.mContext = mContext;
			this.item = item;
		}

		@Override
		public int getCount() {
			return item.length;
		}

		@Override
		public Object getItem(int position) {
			return item[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PopuWindowHolder holder;
			// Rows are recycled: a new row is inflated only when there is no convertView, and the
			// holder keeps its TextView so findViewById runs once per row.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_popuwindow, null);
				holder = new PopuWindowHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.txt_item_popuwindow);
				convertView.setTag(holder);
			} else {
				holder = (PopuWindowHolder) convertView.getTag();
			}
			holder.text.setText(item[position]);
			return convertView;
		}

		private class PopuWindowHolder {
			TextView text;
		}
	}
}
