/*
 * Binds each post to a list row, showing the author name, comment and praise counts, title and
 * body, and up to four photos in a grid. Tapping the row opens the post detail screen with the
 * whole post attached. Tapping a grid photo opens the gallery with the post's full photo list at
 * the tapped index. Each bind creates a new PhotoAdapter for the grid and stores it in the shared
 * adapter field, so that field only holds the adapter of the most recently bound row.
 */
package com.ixmerex.carbutler.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.activitis.GalleryActivity;
import com.ixmerex.carbutler.activitis.LookPostsActivity_;
import com.ixmerex.carbutler.customviews.MyGridView;
import com.ixmerex.carbutler.modle.PostsModle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表
 */
public class PostsAdapter extends MyBaseAdapter<PostsModle> {

    /**
     * Kept so that the click listeners can build intents and start activities.
     */
    private Context mContext;


    public PostsAdapter(Context context, int layoutId, List<PostsModle> itemList) {
        super(context, layoutId, itemList);
        mContext = context;

    }

    /**
     * Runs for one row with a reused holder, so every view must be set explicitly in both
     * branches. The listeners capture position and itemList and read the item only when clicked.
     */
    @Override
    public void setViewHolder(final int position, ViewHolder mViewHolder, final List<PostsModle> itemList) {
        TextView tvpoststitle = mViewHolder.getView(R.id.tvpoststitle);
        TextView tvUserName = mViewHolder.getView(R.id.tvUserName);
        TextView tvComment = mViewHolder.getView(R.id.tvComment);
        TextView tvPraised = mViewHolder.getView(R.id.tvPraised);
        TextView tvpostscontent = mViewHolder.getView(R.id.tvpostscontent);
        ImageView imageView1 = mViewHolder.getView(R.id.imageView1);
        MyGridView ivGrid = mViewHolder.getView(R.id.ivGrid);
        TextView tvPhotoNumber = mViewHolder.getView(R.id.tvPhotoNumber);

        tvUserName.setText(itemList.get(position).getUserName());
        // Appending "" turns the numbers into text, so the CharSequence overload of setText is
        // used instead of the int overload that looks up a string resource.
        tvComment.setText(itemList.get(position).getCommentNumber() + "");
        tvPraised.setText(itemList.get(position).getPraisedNumber() + "");


        // "".equals is false for a null title, so a null title takes the visible branch rather
        // than hiding the view.
        if ("".equals(itemList.get(position).getPostTitle())) {
            tvpoststitle.setVisibility(View.GONE);
        } else {
            tvpoststitle.setVisibility(View.VISIBLE);
            tvpoststitle.setText(itemList.get(position).getPostTitle());
        }
        if ("".equals(itemList.get(position).getContent())) {
            tvpostscontent.setVisibility(View.GONE);
        } else {
            tvpostscontent.setVisibility(View.VISIBLE);
            tvpostscontent.setText(itemList.get(position).getContent());
        }
        // The small image next to the name is shown only when the user name is not empty.
        if ("".equals(itemList.get(position).getUserName())) {
            imageView1.setVisibility(View.GONE);
        } else {
            imageView1.setVisibility(View.VISIBLE);
        }

        RelativeLayout rvPosts = mViewHolder.getView(R.id.rvPosts);
        // The post is sent to LookPostsActivity_ as a Serializable extra under "postsData".
        rvPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LookPostsActivity_.class);
                intent.putExtra("postsData", (Serializable) itemList.get(position));
                mContext.startActivity(intent);
            }
        });



        // For example, six photos show the label "6图", and a null or empty list hides the label.
        if (itemList.get(position).getPhoto() != null && itemList.get(position).getPhoto().size() > 0) {
            tvPhotoNumber.setText(itemList.get(position).getPhoto().size() + "图");
            tvPhotoNumber.setVisibility(View.VISIBLE);
        } else {
            tvPhotoNumber.setVisibility(View.GONE);
        }

        // Only the first four photos go to the grid. Six photos give four entries, three give all
        // three, and a null list gives an empty grid.
        List<String> photo = new ArrayList<>();
        //只显示前4个图片
        if (itemList.get(position).getPhoto() != null && itemList.get(position).getPhoto().size() > 4) {
            for (int i = 0; i < 4; i++) {
                photo.add(itemList.get(position).getPhoto().get(i));
            }
        } else if (itemList.get(position).getPhoto() != null) {
            photo.addAll(itemList.get(position).getPhoto());
        }

        adapter = new PhotoAdapter(mContext, R.layout.item_grid_img, photo);
        ivGrid.setAdapter(adapter);

        // The gallery receives the untruncated photo list. Because the grid holds the first photos
        // in the same order, the tapped index points to the same photo there.
        ivGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                Intent intent = new Intent(mContext, GalleryActivity.class);
                intent.putExtra("imgPath", (Serializable) itemList.get(position).getPhoto());
                intent.putExtra("imgFlag", true);   //是否是网络地址
                intent.putExtra("imgPosition", index);
                mContext.startActivity(intent);
            }
        });
    }

    private PhotoAdapter adapter;

}
