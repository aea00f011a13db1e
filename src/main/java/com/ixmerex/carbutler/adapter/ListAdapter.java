/*
 * Supplies the BaseAdapter bookkeeping over an ArrayList that subclasses render. Count, item
 * lookup and position ids all come from datas, and the inflater is made once from the
 * constructor's context. The click listener is only stored here; subclasses decide when to call
 * it.
 */
package com.ixmerex.carbutler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over an ArrayList with an item-click callback. Subclasses write getView. The
 * constructor hands the list to setData, which subclasses may override to prepare their own
 * state (CitiesAdapter sorts and builds its headers there).
 */
public abstract class ListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> datas;
	protected Context mContext;
	protected OnItemClickedListener<T> onItemClickedListener;
	private LayoutInflater mInflater;

	public ListAdapter(ArrayList<T> datas, Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// setData runs inside the base constructor, before a subclass's own field initialisers. An
		// override must not rely on the subclass's fields being set yet, and whatever it assigns
		// to them may be overwritten afterwards.
		setData(datas);
	}

	/**
	 * Replaces the list (null becomes an empty list) and redraws.
	 */
	public void setData(ArrayList<T> list) {
		datas = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	protected LayoutInflater getLayoutinfInflater() {
		return mInflater;
	}

	public void setOnItemClickedListener(OnItemClickedListener<T> onItemClickedListener) {
		this.onItemClickedListener = onItemClickedListener;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public interface OnItemClickedListener<T> {
		void onClicked(T t);
	}
}
