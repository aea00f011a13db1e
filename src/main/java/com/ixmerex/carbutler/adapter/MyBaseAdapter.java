/*
 * Combines BaseAdapter with ViewHolder so that a subclass only binds data. getView obtains a
 * recycled or newly inflated row for the single layout id, then passes it with the position and
 * the whole list to setViewHolder. A null list counts as empty.
 */
package com.ixmerex.carbutler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list whose rows all use one layout. Subclasses fill a row in setViewHolder.
 * The caller's list itself is kept (not a copy): change it, then call notifyDataSetChanged.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	private int mLayoutId;
	private List<T> mDatas;

	public MyBaseAdapter(Context context, int layoutId, List<T> itemList) {
		this.mContext = context;
		this.mLayoutId = layoutId;
		this.mDatas = itemList;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row must come from mLayoutId, since a recycled convertView is assumed to carry a
		// ViewHolder in its tag.
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
		setViewHolder(position, mViewHolder, mDatas);
		return mViewHolder.getConvertView();
	}

	/**
	 * Fills the row at position from itemList.get(position).
	 */
	public abstract void setViewHolder(int position, ViewHolder mViewHolder, List<T> itemList);
}
