/*
 * Shows the user's profile header and a menu of entries, each of which opens another screen.
 * initView and initLinlier bind the views and click handlers once in onActivityCreated. initData
 * runs on every onResume, so the header reflects the current login state each time the fragment
 * comes back, for example after returning from the login screen. Login state is read from
 * UserBaseInfo, and onClick routes each tap by view id to an Intent.
 */
package com.ixmerex.carbutler.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.activitis.AboutActivity_;
import com.ixmerex.carbutler.activitis.LoginActivity;
import com.ixmerex.carbutler.activitis.MyHomeActivity_;
import com.ixmerex.carbutler.activitis.MyrelationshipActivity_;
import com.ixmerex.carbutler.activitis.PersonalActivity_;
import com.ixmerex.carbutler.activitis.SelectCarActivity;
import com.ixmerex.carbutler.activitis.SelectCarActivity_;
import com.ixmerex.carbutler.activitis.TidbitsListActivity_;
import com.ixmerex.carbutler.app.Constant;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;

public class MineFragment extends Fragment implements View.OnClickListener{

    TextView tvUserName;
    CircleImageView ivUserIcon;
    private LinearLayout lvTidbits, lvMyHome, lvAbout, lvMyrelationship;
    private LinearLayout lvMyCar;
    private ImageView ivGrid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initLinlier();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        tvUserName = (TextView) getView().findViewById(R.id.tvUserName);
        ivUserIcon = (CircleImageView) getView().findViewById(R.id.ivUserIcon);
        lvTidbits = (LinearLayout) getView().findViewById(R.id.lvTidbits);
        lvMyHome = (LinearLayout) getView().findViewById(R.id.lvMyhome);
        ivGrid = (ImageView) getView().findViewById(R.id.ivGrid);

        lvMyrelationship = (LinearLayout) getView().findViewById(
                R.id.lvMyrelationship);
        lvMyCar = (LinearLayout) getView().findViewById(R.id.lvMyCar);
        lvAbout = (LinearLayout) getView().findViewById(R.id.lvAbout);
    }

    private void initData() {
        // When logged in, the name is shown and tvUserName is disabled, so taps on it are not
        // delivered to onClick. The photo is loaded through ImageLoader unless the stored photo
        // string is empty, and ivGrid is shown and handed to Constant.getGridImg with the user's
        // grade.
        if (UserBaseInfo.getInstance().getLoginCheck()) {
            tvUserName.setEnabled(false);
            tvUserName.setText(UserBaseInfo.getInstance().getUserName());
            if (!"".equals(UserBaseInfo.getInstance().getPhoto())) {
                ImageLoader.getInstance().displayImage(
                        UserBaseInfo.getInstance().getPhoto(), ivUserIcon);
            } else {
                ivUserIcon.setImageResource(R.drawable.tx_default);
            }
            ivGrid.setVisibility(View.VISIBLE);
            Constant.getGridImg(ivGrid, UserBaseInfo.getInstance().getGrade());
        } else {
            // When logged out, the name view becomes an enabled prompt that leads to login, the
            // default avatar is shown and ivGrid is hidden.
            tvUserName.setText("立即登陆");
            tvUserName.setEnabled(true);
            ivUserIcon.setImageResource(R.drawable.tx_default);
            ivGrid.setVisibility(View.GONE);
        }
    }

    private void initLinlier() {
        tvUserName.setOnClickListener(this);
        lvTidbits.setOnClickListener(this);
        lvMyHome.setOnClickListener(this);
        lvMyrelationship.setOnClickListener(this);
        lvMyCar.setOnClickListener(this);
        lvAbout.setOnClickListener(this);
        ivUserIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tvUserName:
                // Opens login only if the flag stored under "login" through MyAndroidUtil is
                // false. This check is separate from UserBaseInfo.getLoginCheck, which decided
                // whether the view is clickable at all.
                if (!new MyAndroidUtil().getUserInforBoolean(getActivity(),
                        "login")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // The avatar and the other entries open their screens with no login check here.
            case R.id.ivUserIcon:
                intent = new Intent(getActivity(), PersonalActivity_.class);
                startActivity(intent);
                break;
            case R.id.lvMyhome:
                intent = new Intent(getActivity(), MyHomeActivity_.class);
                // Passes the current user id as the userID extra, so the home screen opens for
                // this user.
                intent.putExtra("userID", UserBaseInfo.getInstance().getUserId());
                startActivity(intent);
                break;
            case R.id.lvMyCar:
                intent = new Intent(getActivity(), SelectCarActivity_.class);
                intent.putExtra("cartype", SelectCarActivity.MYCAR);
                startActivity(intent);
                break;
            case R.id.lvMyrelationship:
                intent = new Intent(getActivity(), MyrelationshipActivity_.class);
                startActivity(intent);
                break;
            case R.id.lvTidbits:
                intent = new Intent(getActivity(), TidbitsListActivity_.class);
                startActivity(intent);
                break;
            case R.id.lvAbout:
                intent = new Intent(getActivity(), AboutActivity_.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
