/*
 * Lets the user create a group: when the views are ready it loads the group types from the server,
 * then lets the user pick an icon image and a type, and posts the new group with the icon as
 * Base64 text. The type names (mList) and type models (list) are filled in the same loop, so the
 * index the type picker returns selects the matching id. Each picked image replaces ImgList's
 * single entry, and the title-bar create action is refused while ImgList is empty. On success it
 * broadcasts KEY_CREATE_GROUP_TRUE and closes.
 */
package com.ixmerex.carbutler.activitis;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.customviews.popu.GetPhotosPopuwindow;
import com.ixmerex.carbutler.customviews.popu.ListViewPopuWindow;
import com.ixmerex.carbutler.modle.GroupTypeModle;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.FileUtils;
import com.ixmerex.carbutler.utlis.ImageTool;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_create_group)
public class CreateGroupActivity extends TitleActivity {

    @ViewById
    CircleImageView ivGroupIcon;

    @ViewById
    RelativeLayout rvGroupIcon;

    @Click
    protected void rvGroupIcon(){
        // The image this popup returns is handled in onActivityResult, which matches its
        // TAKE_PICTURE and CHOOSE_PICTURE request codes.
        GetPhotosPopuwindow popo = new GetPhotosPopuwindow(this, true);
        // The layout is inflated with no parent and only handed to showAtLocation as a view to
        // show against; it is not added to this screen.
        popo.showAtLocation(LayoutInflater.from(mContext).inflate(
                R.layout.activity_personal, null));
    }

    @ViewById
    RelativeLayout rvGroupType;

    @ViewById
    TextView tvGroupType;

    @ViewById
    EditText evGroupName;

    @ViewById
    EditText evGroupbulletin;

    @Click
    protected void rvGroupType(){
        // mList stays empty until httpGetType's reply has been parsed, or for good when there was
        // no network, so the popup can open with no choices.
        ListViewPopuWindow popu = new ListViewPopuWindow(mContext,mList);
        popu.setListSelectInterface(new ListViewPopuWindow.ListSelectInterface() {
            @Override
            public void onSelectItem(String content,int num) {
                tvGroupType.setText(content);
                // num also indexes list because both lists were appended in the same loop;
                // choosing the third name (num 2) sets typeId to the third model's GroupTypeId.
                typeId = list.get(num).getGroupTypeId();
            }
        });
        popu.showAtLocation(LayoutInflater.from(mContext).inflate(
                R.layout.activity_personal, null));
    }

    /**
     * Raised on each successful image result so that each pick gets a new file name.
     */
    private int subimg = 0;
    /**
     * Type id sent when the user never picks a type.
     */
    private int typeId = 2;
    /**
     * Holds at most one path, the current icon, which both the preview and the upload decode.
     */
    List<String> ImgList = new ArrayList<String>();
    /**
     * Type names shown by the picker, kept index for index with list.
     */
    private List<String> mList = new ArrayList<String>();
    protected List<GroupTypeModle> list = new ArrayList<GroupTypeModle>();
    /**
     * Broadcast action sent after a group is created, for any receiver registered for it.
     */
    public final static String KEY_CREATE_GROUP_TRUE = "create_group";

    @AfterViews
    protected void afterViews(){
        setTitle("创建小组");
        CarButlerApplication.getInstance().addActivity(this);
        getRightTextView().setText("创建");
        getRightTextView().setTextColor(getResources().getColor(R.color.tvRight));
        getRightLinearLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating is only allowed once an icon path is stored.
                if(ImgList!=null&&ImgList.size()>=1){
                    httpSubGroup();
                }else{
                    ShowToast.showShort(mContext,"请设置小组头像");
                }

            }
        });

        // Runs on each afterViews call and appends to mList and list without clearing them.
        httpGetType();
    }

    private void httpGetType() {
        // Without a network only the toast is shown, and both type lists stay empty.
        if (!hasNetConnected()) {
            ShowToast.showShort(mContext,
                    getString(R.string.net_flase));
        }else{
            showDialog();
            RequestParams params = new RequestParams();
            new Controller().httpPost(mContext, params,  new AndroidCallBack.HttpCallback() {
                @Override
                public void onBack(String msg) {
                    dismissDialog();
                    try {
                        JSONObject jo = new JSONObject(msg);
                        // optInt yields 0 when status is absent, so such a reply is parsed like a
                        // success; any other status leaves the lists untouched.
                        if(jo.optInt("status") == 0){
                            JSONArray ary = jo.getJSONArray("data");
                            for(int i = 0 ; i < ary.length() ; i ++){
                                GroupTypeModle modle = new GroupTypeModle();
                                modle.setGroupTypeId(ary.getJSONObject(i).optInt("GroupTypeId"));
                                modle.setGroupTypeName(ary.getJSONObject(i).optString("GroupTypeName"));
                                mList.add(ary.getJSONObject(i).optString("GroupTypeName"));
                                list.add(modle);
                            }

                        }


                    } catch (JSONException e) {
                        // Entries parsed before a bad element stay in both lists, so they can be
                        // partly filled.
                        e.printStackTrace();
                    }
                }


            }, "communityAction/queryGroupType.do");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing, so the previous icon stays.
        if (resultCode == RESULT_OK) {
            subimg++;
            // Cleared before the switch, so an unmatched request code or a null gallery intent
            // also drops the current icon and blocks creating until another pick.
            ImgList.clear();
            switch (requestCode) {
                case GetPhotosPopuwindow.TAKE_PICTURE:
                    Log.e("拍照", FileUtils.getImgPath());
                    // Example: the first successful result raises subimg to 1, so the name is
                    // IMAGE_2.jpg; the next one is IMAGE_3.jpg.
                    FileUtils.save(FileUtils.getImgPath(), "IMAGE_" + (subimg + 1)
                            + ".jpg");
                    // The stored path uses the same name under the drawable folder of
                    // FileUtils.getExtPath().
                    ImgList.add(FileUtils.getExtPath() + "/drawable/" + "IMAGE_"
                            + ((subimg + 1) + ".jpg"));

                    ivGroupIcon.setImageBitmap(BitmapFactory.decodeFile(ImgList
                            .get(0)));

                    break;
                case GetPhotosPopuwindow.CHOOSE_PICTURE:
                    if (data != null) {
                        Log.e("单张图片", "_________________________________________"
                                + data.getData());

                        Uri originalUri = data.getData();
                        String[] proj = { MediaStore.Images.Media.DATA };
                        // Resolves the gallery URI to a file path through the MediaStore DATA
                        // column; managedQuery leaves the cursor's lifecycle to the activity.
                        Cursor cursor = managedQuery(originalUri, proj, null,
                                null, null);
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);

                        FileUtils.save(path, "IMAGE_" + (subimg + 1)
                                + ".jpg");
                        ImgList.add(FileUtils.getExtPath() + "/drawable/" + "IMAGE_"
                                + ((subimg + 1) + ".jpg"));
                        ivGroupIcon.setImageBitmap(BitmapFactory.decodeFile(ImgList
                                .get(0)));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除文件夹
        FileUtils.deleteDirectory((FileUtils.getExtPath() + "/drawable/")
                .substring(
                        0,
                        (FileUtils.getExtPath() + "/drawable/").length() - 1));
    }
    private void httpSubGroup() {
        if (!hasNetConnected()) {
            ShowToast.showShort(mContext,
                    getString(R.string.net_flase));
        }else{
            showDialog();
            RequestParams params = new RequestParams();
            // Name and bulletin are sent with surrounding spaces trimmed.
            params.put("GroupName",evGroupName.getText().toString().trim());
            params.put("GroupContent",evGroupbulletin.getText().toString().trim());
            params.put("GroupTypeId",typeId);
            params.put("UserId", UserBaseInfo.getInstance().getUserId());
            if(ImgList!=null&&ImgList.size()>0){
                // The icon is decoded again from the stored path and sent as a Base64 string in
                // the Photo field.
                params.put("Photo",Base64.encodeToString(ImageTool.getByteFromBitmap(BitmapFactory.decodeFile(ImgList
                        .get(0))), Base64.DEFAULT));
            }
            new Controller().httpFile(mContext, params, new AndroidCallBack.HttpCallback() {
                @Override
                public void onBack(String msg) {
                    dismissDialog();
                    try {
                        JSONObject j = new JSONObject(msg);
                        // As with the type list, a reply without status reads as 0 and counts as
                        // success.
                        if(j.optInt("status") == 0){
                            ShowToast.showShort(mContext,"创建成功");
                            // Lets any receiver registered for this action react to the new group
                            // before this screen closes.
                            CarButlerApplication.getInstance().sendBroadcast(new Intent(KEY_CREATE_GROUP_TRUE));
                            finish();
                        }else{
                            ShowToast.showShort(mContext,"创建失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Bad JSON and a non-zero status end the same way, and the screen stays
                        // open so the user can try again.
                        ShowToast.showShort(mContext,"创建失败");
                    }
                }

            }, "communityAction/newGroup.do");
        }
    }

}
