/*
 * Adapts a list of local file paths to grid cells, each a square ImageView loaded through
 * Universal Image Loader, plus a CheckBox. The selection lives in selectionMap, keyed by list
 * position, not in the recycled views. getView copies it into the box and the dimmed state, and
 * the box's listener writes changes back. Callers read the choice through getSelectionMap and
 * reset it with clearSelectionMap.
 */
package com.ixmerex.carbutler.customviews.tuku;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixmerex.carbutler.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The photo wall's grid: a square thumbnail of each local image with a check box. Tapping the
 * picture or the box checks it; a checked picture is dimmed with image_checked_bg.
 * The list is the caller's own (it refills it in place).
 */
public class PhotoWallAdapter extends BaseAdapter {

	private static final int DEFAULT_COLUMNS = 3;

	private final Context mContext;
	/**
	 * Held by reference, not copied. It may be null, which getCount treats as empty.
	 */
	private final ArrayList<String> imagePathList;
	/**
	 * Position in the list to checked. Only checked positions are kept, so an empty map means
	 * nothing is selected.
	 */
	private final SparseBooleanArray selectionMap = new SparseBooleanArray();
	private final LayoutInflater mInflater;

	public PhotoWallAdapter(Context context, ArrayList<String> imagePaths) {
		this.mContext = context;
		this.imagePathList = imagePaths;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imagePathList == null ? 0 : imagePathList.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_wall_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.photo_wall_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, so recycled and new cells get the same square size.
		int side = itemSide(parent);
		if (side > 0) {
			ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
			if (lp == null) {
				// A new LayoutParams is needed only when the view has none yet.
				lp = new ViewGroup.LayoutParams(side, side);
			}
			lp.width = side;
			lp.height = side;
			holder.imageView.setLayoutParams(lp);
		}

		// The listener is detached while the recycled box is set for this position.
		holder.checkBox.setOnCheckedChangeListener(null);
		// Without detaching first, the previous position's listener, still on the recycled box,
		// would record this state under that old position.
		holder.checkBox.setChecked(selectionMap.get(position));
		showChecked(holder.imageView, selectionMap.get(position));
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectionMap.put(position, true);
				} else {
					selectionMap.delete(position);
				}
				showChecked(holder.imageView, isChecked);
			}
		});
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle goes through the check box listener, so taps on the picture and on the
				// box update the map the same way.
				holder.checkBox.toggle();
			}
		});

		String path = imagePathList.get(position);
		ImageLoader.getInstance().displayImage("file://" + path, holder.imageView);
		return convertView;
	}

	/**
	 * The side of a square thumbnail: the grid's column width, or a third of the screen before
	 * the grid knows it.
	 */
	private int itemSide(ViewGroup parent) {
		if (parent instanceof GridView) {
			int columnWidth = ((GridView) parent).getColumnWidth();
			if (columnWidth > 0) {
				return columnWidth;
			}
		}
		return ScreenUtils.getScreenW() / DEFAULT_COLUMNS;
	}

	private void showChecked(ImageView imageView, boolean checked) {
		if (checked) {
			imageView.setColorFilter(mContext.getResources().getColor(R.color.image_checked_bg));
		} else {
			imageView.clearColorFilter();
		}
	}

	/**
	 * Returns the map itself, not a copy, so later checks show up in it.
	 */
	public SparseBooleanArray getSelectionMap() {
		return selectionMap;
	}

	public void clearSelectionMap() {
		// Visible cells keep their checked look until they are bound again, for example after
		// notifyDataSetChanged.
		selectionMap.clear();
	}

	private static class ViewHolder {
		ImageView imageView;
		CheckBox checkBox;
	}
}
