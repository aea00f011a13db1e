/*
 * Binds each comment on a post to a row, showing the avatar, name line, grade image, time, text,
 * praise count and photo grid. The comment icon opens a popup, and any selection starts the
 * comment screen addressed to that commenter. Tapping a grid photo opens the gallery at that
 * photo. The like icon posts to the server, and on success it increments the local count and
 * refreshes the list. Each bind replaces the shared adapter field with the row's new PhotoAdapter.
 */
package com.ixmerex.carbutler.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.activitis.GalleryActivity;
import com.ixmerex.carbutler.activitis.PostsCommentActivity_;
import com.ixmerex.carbutler.app.Constant;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.customviews.MyGridView;
import com.ixmerex.carbutler.customviews.popu.ListViewPopuWindow;
import com.ixmerex.carbutler.modle.PostsReplyModle;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostsReplyAdapter extends MyBaseAdapter<PostsReplyModle> {

    /**
     * Used by the listeners and the HTTP callback to start activities and show toasts.
     */
    private Context mContext;

    public PostsReplyAdapter(Context context, int layoutId, List<PostsReplyModle> itemList) {
        super(context, layoutId, itemList);
        mContext = context;

    }

    @Override
    public void setViewHolder(final int position, ViewHolder mViewHolder, final List<PostsReplyModle> itemList) {
        CircleImageView ivUserIcon = mViewHolder.getView(R.id.ivUserIcon);
        TextView tvUserName = mViewHolder.getView(R.id.tvUserName);
        TextView tvUserNamemOld = mViewHolder.getView(R.id.tvUserNamemOld);
        ImageView imgGrid = mViewHolder.getView(R.id.imgGrid);
        TextView tvTime = mViewHolder.getView(R.id.tvTime);
        TextView tvContent = mViewHolder.getView(R.id.tvContent);
        ImageView ivcomment = mViewHolder.getView(R.id.ivcomment);
        MyGridView ivGrid = mViewHolder.getView(R.id.ivGrid);
        ImageView ivDianzan = mViewHolder.getView(R.id.ivDianzan);
        TextView tvNumber = mViewHolder.getView(R.id.tvNumber);


        // The list and position are passed along so the success callback can update the same model
        // object.
        ivDianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpDianzan(itemList.get(position).getID(), itemList, position);
            }
        });

        // Loads the commenter's photo URL into the round avatar view through the shared
        // ImageLoader instance.
        ImageLoader.getInstance().displayImage(itemList.get(position).getCommentPhoto(), ivUserIcon);

        // With mark 0, only the commenter's name appears, placed in tvUserNamemOld, and the first
        // name view is hidden. Otherwise commenter A answering user B shows "A" followed by "@B".
        if (itemList.get(position).getMark() == 0) {
            tvUserName.setText("");
            tvUserName.setVisibility(View.GONE);
            tvUserNamemOld.setText(itemList.get(position).getCommentUserName());
        } else {
            tvUserName.setText(itemList.get(position).getCommentUserName());
            tvUserNamemOld.setText("@" + itemList.get(position).getUserName());
            tvUserName.setVisibility(View.VISIBLE);
        }
        Constant.getGridImg(imgGrid, itemList.get(position).getCommentGrade());
        tvTime.setText(itemList.get(position).getCreateTime());
        tvContent.setText(itemList.get(position).getContent());
        tvNumber.setText(itemList.get(position).getPraisedNumber() + "");

        // The selected content and number are ignored. Any selection opens PostsCommentActivity_
        // with mark 1 and this commenter's ID and name, so the new comment is addressed to them.
        ivcomment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListViewPopuWindow popu = new ListViewPopuWindow(mContext, ListViewPopuWindow.TYPE_POSTS_MARK);
                popu.setListSelectInterface(new ListViewPopuWindow.ListSelectInterface() {
                    @Override
                    public void onSelectItem(String content, int num) {
                        Intent intent = new Intent(mContext, PostsCommentActivity_.class);
                        intent.putExtra("postsID", itemList.get(position).getPostId());
                        intent.putExtra("mark", 1);
                        intent.putExtra("userID", itemList.get(position).
                                getCommentUserId());
                        intent.putExtra("username", itemList.get(position).getCommentUserName());
                        mContext.startActivity(intent);
                    }
                });
                // The anchor passed to the popup is a freshly inflated activity_lookposts layout,
                // not a view already on screen.
                popu.showAtLocation(LayoutInflater.from(mContext).
                        inflate(R.layout.activity_lookposts, null));
            }
        });


        // Unlike the post list, every photo goes to the grid without truncation.
        adapter = new PhotoAdapter(mContext, R.layout.item_grid_img, itemList.get(position).getPhoto());
        ivGrid.setAdapter(adapter);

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


    /**
     * 评论点赞
     */
    private void httpDianzan(int commentID, final List<PostsReplyModle> list, final int number) {
        RequestParams params = new RequestParams();
        params.put("CommentId", commentID);
        params.put("UserId", UserBaseInfo.getInstance().getUserId());
        params.put("TypeId", 2);

        new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {

            @Override
            public void onBack(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    // optInt gives 0 when "status" is absent, so such a reply also takes the
                    // success branch.
                    int mark = json.optInt("status");
                    if (mark == 0) {
                        ShowToast.showShort(mContext, "点赞成功");
                        list.get(number).setPraisedNumber(list.get(number).getPraisedNumber() + 1);
                        notifyDataSetChanged();
                    } else {
                        ShowToast.showShort(mContext, "操作失败或已经点赞");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "communityAction/userPraised.do");
    }
}
