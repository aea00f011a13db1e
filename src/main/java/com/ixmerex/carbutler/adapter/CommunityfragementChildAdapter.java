/*
 * Binds each post in a group's nested list: title, author, praise count and comment count, read
 * from itemList at position.
 */
package com.ixmerex.carbutler.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.modle.PostsModle;

import java.util.List;

/**
 * 社区
 * 子ListView中的 adapter
 *
 * */
public class CommunityfragementChildAdapter extends MyBaseAdapter<PostsModle> {

	public CommunityfragementChildAdapter(Context context, int layoutId,
			List<PostsModle> itemList) {
		super(context, layoutId, itemList);
	}

	@Override
	public void setViewHolder(int position, ViewHolder mViewHolder,
			List<PostsModle> itemList) {
		TextView tvPostsTitle = mViewHolder.getView(R.id.tvpoststitle);
		TextView tvUserName = mViewHolder.getView(R.id.tvUserName);
		TextView tvPraised = mViewHolder.getView(R.id.tvPraised);
		TextView tvComment = mViewHolder.getView(R.id.tvComment);

		tvPostsTitle.setText(itemList.get(position).getPostTitle());
		tvUserName.setText(itemList.get(position).getUserName());
		// The counts are turned into strings so that setText is not given an int, which it would
		// read as a resource id.
		tvPraised.setText(itemList.get(position).getPraisedNumber()+"");
		tvComment.setText(itemList.get(position).getCommentNumber()+"");
	}

}
