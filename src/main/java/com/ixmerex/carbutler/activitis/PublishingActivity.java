/*
 * Lets the user compose a new post with a required title, optional text and up to four photos,
 * then upload it to the group given by the "groupId" extra. mList drives the photo grid: slot 0 is
 * a permanent null placeholder shown as the add-photo button, and later slots hold paths of copies
 * saved in the external "drawable" folder. Photos come from the camera in onActivityResult or from
 * a local "getPhotos" broadcast handled by AddImageReceiver. Each path copies the files, appends
 * them and refreshes the grid. httpPubishPosts Base64-encodes the photos into one field, posts the
 * form through Controller, and on status 0 broadcasts KEY_POSTS and finishes. onDestroy deletes
 * the whole copy folder.
 */
package com.ixmerex.carbutler.activitis;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.MyBaseAdapter;
import com.ixmerex.carbutler.adapter.ViewHolder;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.popu.GetPhotosPopuwindow;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.FileUtils;
import com.ixmerex.carbutler.utlis.ImageTool;
import com.ixmerex.carbutler.utlis.MyTool;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_publishing)
public class PublishingActivity extends TitleActivity {

    @ViewById
    EditText evTitle;
    @ViewById
    EditText evContent;
    @ViewById
    GridView gvImg;

    private GridImageAdpater adapter;
    /**
     * Read from the "groupId" extra with -1 when absent and sent as GroupId unchanged.
     */
    private int groupId;

    /**
     * Action of the app-wide broadcast sent after a post is published.
     */
    public static final String KEY_POSTS = "publish_ok";

    /**
     * Grid data with the null placeholder at index 0, so N photos give size N+1.
     */
    List<String> mList = new ArrayList<String>();

    /**
     * Accumulates broadcast paths; index i names the copy "IMAGE_" + (i + 200) + ".jpg", keeping
     * names unique across several broadcasts.
     */
    List<String> imgList = new ArrayList<String>();

    /**
     * Camera copy counter; raised twice per camera RESULT_OK, so the first camera photo is
     * IMAGE_2.jpg.
     */
    private int subimg;

    @AfterViews
    protected void afterViews() {
        setTitle("发布新帖");

        CarButlerApplication.getInstance().addActivity(this);

        getRightTextView().setText("发表");

        getRightTextView().setTextColor(getResources().getColor(R.color.tvRight));

        getRightLinearLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network is checked here before validation and again in httpPubishPosts.
                if (!hasNetConnected()) {
                    ShowToast.showShort(mContext, getString(R.string.net_flase));
                }else{
                    // Only the trimmed title is required; content may be empty and photos are
                    // optional.
                    if(TextUtils.isEmpty(evTitle.getText().toString().trim())){
                        ShowToast.showShort(mContext, "标题不能为空");
                    }else if (mList.size() > 5) {
                        ShowToast.showShort(mContext, "只能添加4张或以下图片");
                    } else {
                        httpPubishPosts();
                    }
                }
            }
        });

        // Must precede initView so position 0 is the add button that gvImg tests for.
        mList.add(null);

        receiver = new AddImageReceiver();
        // Only the app's own photo wall can send this (a broadcast inside the app).
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("getPhotos"));

        // Read after registration but before initView; it is only used when the form is submitted.
        groupId = this.getIntent().getIntExtra("groupId", -1);
        initView();
    }

    private void initView(){
        adapter = new GridImageAdpater(mContext, R.layout.item_grid_img, mList);
        gvImg.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        // Drops the trailing slash from the folder path and deletes that folder, removing every
        // copy made by the camera and broadcast paths.
        FileUtils.deleteDirectory((FileUtils.getExtPath() + "/drawable/").substring(0, (FileUtils.getExtPath() + "/drawable/").length() - 1));
    }

    @ItemClick
    protected void gvImg(int num){

        // Position 0 opens the photo chooser popup; any other cell opens GalleryActivity with the
        // full list, placeholder included, and the tapped index.
        if(num==0){
            GetPhotosPopuwindow popo=new GetPhotosPopuwindow(this,false);
            popo.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.activity_publishing, null));

        }else
        {
            Intent intent = new Intent(mContext, GalleryActivity.class);
            intent.putExtra("imgPath", (Serializable) mList);
            intent.putExtra("imgFlag", false);
            intent.putExtra("imgPosition", num);
            startActivity(intent);
        }

    }

    private void httpPubishPosts(){

        if (!hasNetConnected()) {
            ShowToast.showShort(mContext, getString(R.string.net_flase));
        }else{
            showDialog();
            RequestParams params=new RequestParams();
            params.put("PostTitle",evTitle.getText().toString().trim());
            params.put("Content", evContent.getText().toString().trim());
            params.put("GroupId",groupId);
            params.put("UserId", UserBaseInfo.getInstance().getUserId());

            // Index 0 is skipped; each saved copy is decoded, turned into bytes by ImageTool and
            // Base64-encoded with a trailing comma, so three photos give "A,B,C,".
            if(mList!=null&&mList.size()>1){
                StringBuffer sb=new StringBuffer();

                for(int i=0;i<mList.size();i++){
                    if(i!=0){
                        byte[]bs= ImageTool.getByteFromBitmap(BitmapFactory.decodeFile(mList.get(i)));
                        sb.append(Base64.encodeToString(bs, Base64.DEFAULT)+",");
                    }
                }

                params.put("Photo", sb.toString());

            }
            // Logs the raw response; status 0 sends the app-wide broadcast and closes the screen,
            // while any other status or unparsable JSON shows a failure toast and keeps the form
            // for a retry.
            new Controller().httpFile(mContext, params, new AndroidCallBack.HttpCallback() {

                @Override
                public void onBack(String msg) {
                    dismissDialog();

                    Log.e("发表帖子",msg);
                    try {
                        JSONObject jo=new JSONObject(msg);
                        if(jo.optInt("status")==0){
                            //发表成功
                            ShowToast.showShort(mContext, "发表帖子成功");

                            CarButlerApplication.getInstance().sendBroadcast(new Intent(KEY_POSTS));
                            finish();
                        }else{
                            ShowToast.showShort(mContext, "发表帖子失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ShowToast.showShort(mContext, "发表帖子失败");
                    }
                }
            }, "communityAction/addPost.do");


        }
    }

    AddImageReceiver receiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode== Activity.RESULT_OK){

            // Raised for every RESULT_OK; only TAKE_PICTURE adds a photo.
            subimg++;
            switch (requestCode) {
                case GetPhotosPopuwindow.TAKE_PICTURE:
                    subimg++;

                    Log.e("拍照", FileUtils.getImgPath());
                    // Saves a copy of the camera output under the counter name and appends that
                    // copy's path, which both the thumbnail and the upload decode.
                    FileUtils.save(FileUtils.getImgPath(), "IMAGE_" + subimg + ".jpg");
                    mList.add(FileUtils.getExtPath()+"/drawable/"+"IMAGE_"+subimg+".jpg");
                    adapter.notifyDataSetChanged();

                    break;
            }
        }
    }


    class AddImageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Start index of this broadcast's paths, so earlier photos are not copied again.
            int size=imgList.size();

            imgList.addAll(intent.getStringArrayListExtra("photos"));
            for(int i=size;i<imgList.size();i++){
                FileUtils.save(imgList.get(i), "IMAGE_"+(i+200)+".jpg");
            }
            // Uses the same i + 200 name as the save loop, so each appended path matches the file
            // just written.
            for(int i=size;i<imgList.size();i++){
                mList.add(FileUtils.getExtPath()+"/drawable/"+"IMAGE_"+(i+200)+".jpg");
            }

            adapter.notifyDataSetChanged();
        }
    }

    private class GridImageAdpater extends MyBaseAdapter<String> {

        public GridImageAdpater(Context context, int layout, List<String> list){
            super(context, layout, list);
        }

        @Override
        public void setViewHolder(final int position, ViewHolder mViewHolder, List<String> itemList) {

            ImageView iv = mViewHolder.getView(R.id.ivGrid);
            ImageView ivDelete = mViewHolder.getView(R.id.ivDelete);
            FrameLayout fv = mViewHolder.getView(R.id.fvItem);

            // Square cells a quarter of MyTool.getWidth minus 10; a width of 1080 gives 260 by
            // 260.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MyTool.getWidth(PublishingActivity.this.mContext) / 4 - 10, MyTool.getWidth(PublishingActivity.this.mContext) / 4 - 10);
            fv.setLayoutParams(params);

            // The null entry is drawn as the add button with no delete icon.
            if (itemList.get(position) == null) {
                iv.setImageResource(R.drawable.post_newpic_btn);
                ivDelete.setVisibility(View.GONE);

            } else {
                iv.setImageBitmap(BitmapFactory.decodeFile(itemList.get(position)));
                ivDelete.setVisibility(View.VISIBLE);
            }

            ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the entry at the position bound to this view and refreshes the grid;
                    // imgList is left as is, so broadcast naming keeps counting from its size.
                    mList.remove(position);
                    notifyDataSetChanged();
                }
            });

        }
    }

}
