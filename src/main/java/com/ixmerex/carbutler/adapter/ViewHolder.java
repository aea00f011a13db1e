/*
 * Ties a row view to its holder through the view's tag, so a recycled row brings its cached child
 * lookups with it. getView finds each id once per row and serves later calls from a SparseArray.
 */
package com.ixmerex.carbutler.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one list row and caches its child views by id. The row's tag is this holder.
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Inflated against parent for its layout params but not attached; the list adds the
		// returned row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * Returns the holder of a recycled row, or inflates layoutId into a new row.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	/**
	 * Finds the row's child with this id, once per row.
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing id is stored as null too. Since null reads as not cached, it is searched
			// for again on the next call.
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	public View getConvertView() {
		return mConvertView;
	}
}
