/*
 * Shows image URLs in a grid loaded through ImageLoader. Each cell is a square whose side is a
 * quarter of MyTool.getWidth minus 10 pixels.
 */
package com.ixmerex.carbutler.adapter;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.utlis.MyTool;

import java.util.List;

public class PhotoAdapter extends MyBaseAdapter<String> {
	
	Context mContext ;

	public PhotoAdapter(Context context, int layoutId, List<String> itemList) {
		super(context, layoutId, itemList);
		this.mContext = context;
	}

	@Override
	public void setViewHolder(int position, ViewHolder mViewHolder,
			List<String> itemList) {

		ImageView iv = mViewHolder.getView(R.id.ivGrid);
		FrameLayout fv = mViewHolder.getView(R.id.fvItem);
		// Integer division: with getWidth returning 1080, each side is 1080/4 - 10 = 260. New
		// params are set on every bind.
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(MyTool.getWidth(mContext)/4-10,MyTool.getWidth(mContext)/4-10);
		fv.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(itemList.get(position), iv);
		
	}

}
