/*
 * Shows one group's details from the GroupModle passed in the "groupDate" extra and offers one
 * action button whose meaning comes from the join state and ownership. A state of 0 means join;
 * states 1 and 2 mean delete when the group's user id equals the current user's, else quit. The
 * same two tests choose the request endpoint, the OutOrDelete flag and which of three broadcasts
 * is sent after a success, after which the screen closes.
 */
package com.ixmerex.carbutler.activitis;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.Constant;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.modle.GroupModle;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.ShowToast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_group_details)
public class GroupDetailsActivity extends TitleActivity {

    @ViewById
    CircleImageView ivGroupIcon;

    @ViewById
    TextView tvGroupName;

    @ViewById
    TextView tvUserName;

    @ViewById
    CircleImageView ivUserIcon;

    @ViewById
    TextView tvUserNumber;

    @ViewById
    TextView tvCreateTime;

    @ViewById
    TextView tvGroupContent;

    @ViewById
    ImageView ivGrade;

    @ViewById
    Button bvGroup;

    /**
     * Broadcast actions sent after a successful join, quit or delete, for any receiver registered
     * for them.
     */
    public final static String KEY_ADDGROUP = "addgroup";
    public final static String KEY_QUITGROUP = "quitgroup";
    public final static String KEY_DELETEGROUP = "deletegroup";

    @AfterViews
    protected void afterViews(){
        CarButlerApplication.getInstance().addActivity(this);
        // The extra must hold a GroupModle; without it modle is null and the next line throws.
        modle = (GroupModle) getIntent().getSerializableExtra("groupDate");
        setTitle(modle.getGroupName()+"详情");
        System.out.println(modle.getGroupName());
        initView();
    }

    @Click
    protected void bvGroup(){
        httpGroup();
    }

    /**
     * Set once in afterViews and read by initView and httpGroup, so the button label and the
     * request are derived from the same state.
     */
    GroupModle modle = null;

    private void initView() {
        ImageLoader.getInstance().displayImage(modle.getPhoto(),ivGroupIcon);
        tvGroupName.setText(modle.getGroupName());
        tvUserName.setText(modle.getUserName());
        ImageLoader.getInstance().displayImage(modle.getUserPhoto(),ivUserIcon);
        // Appending "" turns the count into a String, so if it is numeric setText shows it as text
        // instead of taking it as a string resource id.
        tvUserNumber.setText(modle.getUserNumber()+"");
        tvCreateTime.setText(modle.getCreateTime());
        tvGroupContent.setText(modle.getGroupContent());
        Constant.getGridImg(ivGrade,modle.getGrade());
        // A join state other than 0, 1 or 2 leaves the button's text as the layout set it.
        if(modle.getJoinState() == 0){
            bvGroup.setText("加入小组");
        }else if(modle.getJoinState() == 1){
            // Ownership means the group's user id equals the logged-in user's; equals is called on
            // the group's id, which must not be null.
            if(modle.getUserId().equals(UserBaseInfo.getInstance().getUserId())){
                bvGroup.setText("删除小组");
            }else{
                bvGroup.setText("退出分组");
            }

        }else if(modle.getJoinState() == 2){
            if(modle.getUserId().equals(UserBaseInfo.getInstance().getUserId())){
                bvGroup.setText("删除小组");
            }else{
                bvGroup.setText("退出分组");
            }
        }

    }
    // 小组状态(0:未加入；1、2：已加入）
    public void httpGroup() {

        if (!hasNetConnected()) {
            ShowToast.showShort(mContext,
                    getString(R.string.net_flase));
        }else{
            showDialog();
            RequestParams params = new RequestParams();
            params.put("UserId", UserBaseInfo.getInstance().getUserId());
            params.put("GroupId", modle.getGroupId());
            // OutOrDelete is 1 for the owner (delete) and 0 for a member (quit); for state 0 it is
            // left out.
            if(modle.getJoinState() == 1||modle.getJoinState() == 2){
                params.put("OutOrDelete",modle.getUserId().equals(UserBaseInfo.getInstance().getUserId())?1:0);
            }

            new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {
                @Override
                public void onBack(String msg) {
                    dismissDialog();
                    try {
                        JSONObject jo = new JSONObject(msg);

                        if(jo.optInt("status")==0){
                            ShowToast.showShort(mContext,"操作成功");
                            // The broadcast follows the same state and owner tests as the button;
                            // for example, state 2 in another user's group sends KEY_QUITGROUP.
                            if(modle.getJoinState() == 0){
                                CarButlerApplication.getInstance().sendBroadcast(new Intent(KEY_ADDGROUP));
                            }else{
                                if(modle.getUserId().equals(UserBaseInfo.getInstance().getUserId())){
                                    CarButlerApplication.getInstance().sendBroadcast(new Intent(KEY_DELETEGROUP));
                                }else{
                                    CarButlerApplication.getInstance().sendBroadcast(new Intent(KEY_QUITGROUP));
                                }
                            }
                            finish();
                        }else {
                            ShowToast.showShort(mContext,"操作失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Bad JSON and a non-zero status both show the failure toast and keep the
                        // screen open.
                        ShowToast.showShort(mContext,"操作失败");
                    }
                }

            }, modle.getJoinState() == 0?"communityAction/addGroup.do":"communityAction/outOrDeleteGroup.do");
        }
    }

}
