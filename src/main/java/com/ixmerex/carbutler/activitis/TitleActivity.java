/*
 * Base for screens that wrap their layout in a shared frame holding a title bar, a content area
 * and two status panels for no network and no data. Each setContentView overload inflates
 * activity_title, fills the title container through addTitleHeader, puts the subclass content into
 * flContent and installs the frame as the window content, so the view getters and setTitle only
 * work after setContentView. Subclasses then adjust the bar through the protected getters and
 * switch the status panels with the titleSet methods, and Nointernet pairs the dialog with the
 * network check.
 */
package com.ixmerex.carbutler.activitis;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.customviews.SearchEditTextView;

public abstract class TitleActivity extends BaseActivity {

    /**
     * Distinct codes that select which header layout addTitleHeader inflates.
     */
    protected static final int TYPE_ROUTINE = 0xEE0001;
    protected static final int TYPE_GROUP = 0xEE0002;
    private ViewGroup mTitleLayout;

    private FrameLayout flTitleContaienr, flContent;

    private ImageView ivBack,ivTitleRight;

    private LinearLayout lvTitleRight,lvTitleLeft;

    private TextView tvTitleRight,tvTitle;

    private SearchEditTextView evGroupSearch;

    private TextView tvGroupSearch;

    private LinearLayout shujuFlase,wangluoFlase;

    @Override
    public void setContentView(int layoutResID) {

        // A fresh frame is inflated on every call, so earlier title and panel references are
        // replaced.
        initTitleView();
        addTitleHeader(flTitleContaienr, TYPE_ROUTINE);
        getLayoutInflater().inflate(layoutResID, flContent, true);
        getWindow().setContentView(mTitleLayout);

    }

    @Override
    public void setContentView(View view) {

        initTitleView();
        addTitleHeader(flTitleContaienr, TYPE_ROUTINE);
        flContent.addView(view);
        getWindow().setContentView(mTitleLayout);

    }


    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

        initTitleView();
        addTitleHeader(flTitleContaienr, TYPE_ROUTINE);
        flContent.addView(view, params);
        getWindow().setContentView(mTitleLayout);

    }

    @Override
    public void setTitle(CharSequence title) {
        // tvTitle is null until setContentView has run, so earlier calls are ignored rather than
        // failing.
        if (tvTitle != null) {
            tvTitle.setText(title);

        }
    }
    public FrameLayout getTitleContainer(){
        return flTitleContaienr;
    }

    @Override
    public void setTitle(int titleId) {
        if (tvTitle != null) {
            tvTitle.setText(titleId);
        }

    }

    /**
     * Views are inflated into and looked up in flTitleContaienr, not the titleContainer argument.
     * TYPE_ROUTINE binds the full default bar and its click listener; TYPE_GROUP binds only the
     * back and search views, leaving tvTitle and the right-side views as they were; any other type
     * adds nothing.
     */
    protected void addTitleHeader(ViewGroup titleContainer, int type) {

        if (type == TYPE_ROUTINE) {
            getLayoutInflater().inflate(R.layout.view_default_title, flTitleContaienr,
                    true);

            tvTitle = (TextView) flTitleContaienr
                    .findViewById(R.id.tv_view_default_title);
            ivBack = (ImageView) flTitleContaienr
                    .findViewById(R.id.iv_view_default_title_back);

            ivTitleRight = (ImageView) flTitleContaienr
                    .findViewById(R.id.iv_view_default_title_reight);

            lvTitleRight = (LinearLayout) flTitleContaienr
                    .findViewById(R.id.lv_view_default_title_right);
            tvTitleRight = (TextView) flTitleContaienr
                    .findViewById(R.id.tv_view_default_title_right);

            lvTitleLeft = (LinearLayout) flTitleContaienr
                    .findViewById(R.id.lv_view_default_title_left);

            TitleClickedListener titleClickedListener = new TitleClickedListener();
            tvTitle.setOnClickListener(titleClickedListener);
            ivBack.setOnClickListener(titleClickedListener);

        } else if (type == TYPE_GROUP) {
            getLayoutInflater().inflate(R.layout.view_group_title, flTitleContaienr,
                    true);
            ivBack = (ImageView) flTitleContaienr
                    .findViewById(R.id.iv_view_default_title_back);
            evGroupSearch = (SearchEditTextView) flTitleContaienr.findViewById(R.id.evGroupSearch);
            tvGroupSearch = (TextView)flTitleContaienr.findViewById(R.id.tvGroupSerch);
        }

    }

    private class TitleClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the back icon acts; clicks on tvTitle reach the default branch and do nothing.
            switch (v.getId()) {
                case R.id.iv_view_default_title_back:
                    onBackClicked(v);
                    break;
                default:
                    break;
            }

        }

    }

    private void initTitleView() {
        mTitleLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_title,null);
        flTitleContaienr = (FrameLayout) mTitleLayout.findViewById(R.id.fl_activity_title);
        flContent = (FrameLayout) mTitleLayout.findViewById(R.id.fl_activity_content);
        wangluoFlase=(LinearLayout)mTitleLayout.findViewById(R.id.fl_wangluo_flase);
        shujuFlase=(LinearLayout)mTitleLayout.findViewById(R.id.fl_shuju_flase);
    }

    /**
     * Override to change what the back icon does; by default it behaves like the system back key.
     */
    protected void onBackClicked(View v) {
        onBackPressed();

    }

    protected void addViewToTitleContainer(View view, FrameLayout.LayoutParams lp) {

        if (flTitleContaienr != null) {

            flTitleContaienr.addView(view, lp);
        }

    }

    protected FrameLayout gettitleContainer() {
        return flTitleContaienr;
    }

    /**
     * @return 返回ivdefaultTitleBack
     */
    protected ImageView getLeftImageView() {
        return ivBack;
    }
    /**
     * @return 返回ivtitleRight
     */
    protected ImageView getRightImageView() {
        return ivTitleRight;
    }
    /**
     * @return 返回无网络页面
     */
    protected LinearLayout getWangluoFalse() {
        return wangluoFlase;
    }
    /**
     * @return 返回无数据页面
     */
    protected LinearLayout getShujuFalse() {
        return shujuFlase;
    }
    /**
     * 设置无数据
     */
    protected void titleSetShujuFalse(){
        // The two panels are kept mutually exclusive: showing one always hides the other.
        shujuFlase.setVisibility(View.VISIBLE);
        wangluoFlase.setVisibility(View.GONE);
    }
    /**
     * 设置无网络
     */
    protected void titleSetWangluoFalse(){
        shujuFlase.setVisibility(View.GONE);
        wangluoFlase.setVisibility(View.VISIBLE);
    }
    /**
     * 无网络，无数据隐藏
     */
    protected void titleSetHttpTrue(){
        // Called once data arrives so that an earlier no-network or no-data panel disappears.
        shujuFlase.setVisibility(View.GONE);
        wangluoFlase.setVisibility(View.GONE);
    }
    /**
     * @return 返回lvTitleRight
     */
    protected LinearLayout getRightLinearLayout() {
        return lvTitleRight;
    }
    /**
     * @return 返回lvTitleLeft
     */
    protected LinearLayout getLeftLinearLayout() {
        return lvTitleLeft;
    }
    /**
     * @return 返回群搜索栏栏
     */
    protected SearchEditTextView getGroupSearchEditTextView() {
        return evGroupSearch;
    }
    /**
     * @return 返回群搜索取消键
     */
    protected TextView getGroupSearchText() {
        return tvGroupSearch;
    }
    /**
     * @return 返回tvTitleRight
     */
    protected TextView getRightTextView() {
        return tvTitleRight;
    }
    /**
     * 检测网络
     */
    protected void Nointernet(){
        // The dialog stays up when the device is online; the caller must dismiss it, as the list
        // screen's callback does. Nothing is returned, so callers cannot tell the outcome from
        // this call.
        showDialog();
        if(!hasNetConnected()){
            titleSetWangluoFalse();
            dismissDialog();
        }
    }

}
