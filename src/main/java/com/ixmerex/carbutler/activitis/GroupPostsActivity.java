/*
 * Shows one group's posts: a header with the group's photo, name and member count, and three tab
 * panels whose fragments share one container. The GroupModle received under groupDate supplies the
 * title, the header, the group id given to each fragment, and the extras for the publish and
 * details screens. selectTab hides every tagged fragment and then adds or shows the chosen one,
 * while three flags keep a tap on the active tab from doing anything. A broadcast receiver either
 * closes the screen or asks each opened fragment to reload.
 */
package com.ixmerex.carbutler.activitis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.fragment.PostsNewFragment;
import com.ixmerex.carbutler.fragment.PostsPhotoFragment;
import com.ixmerex.carbutler.fragment.PostsPopularFragment;
import com.ixmerex.carbutler.modle.GroupModle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 帖子列表
 *
 */
@EActivity(R.layout.activity_groupposts)
public class GroupPostsActivity extends TitleActivity {

    @ViewById
    TextView tvgroupposts1;
    @ViewById
    View viewgroupposts1;

    @ViewById
    TextView tvgroupposts3;
    @ViewById
    View viewgroupposts3;

    @ViewById
    TextView tvgroupposts2;
    @ViewById
    View viewgroupposts2;

    // 加载控件界面
    @ViewById
    LinearLayout lvgroupposts1;
    @ViewById
    LinearLayout lvgroupposts2;
    @ViewById
    LinearLayout lvgroupposts3;
    @ViewById
    LinearLayout lvGonggao;

    @ViewById
    RelativeLayout rvGroup;
    @ViewById
    CircleImageView ivGroupIcon;
    @ViewById
    TextView tvGroupName;
    @ViewById
    TextView tvPeopleNumber;

    // 导航tab对应的选择状态
    private boolean flagNew = true;
    /**
     * flagNew starts true because initView selects tab 0. Each tab handler sets its own flag and
     * clears the other two, so only one flag is true at a time.
     */
    private boolean flagPhoto = false;
    private boolean flagPopular = false;

    // 每个模块对应的Fragment
    private PostsNewFragment newFragment;
    /**
     * These fields are set only in selectTab, when a tab is chosen, so a tab that was never opened
     * stays null and reload skips it.
     */
    private PostsPhotoFragment photoFragment;
    private PostsPopularFragment popularFragment;

    /**
     * Assigned in initView before the first selectTab call, which reads it on every call.
     */
    private FragmentManager fm;

    GroupModle groupModle;

    private GroupReceiver receiver;
    /**
     * Reads the GroupModle that GroupListActivity.listViewGroup sends under groupDate. setTitle
     * dereferences it at once, so the screen needs this extra.
     */
    @AfterViews
    protected void afterViews() {

        groupModle = (GroupModle) getIntent().getSerializableExtra("groupDate");
        setTitle(groupModle.getGroupName());

        CarButlerApplication.getInstance().addActivity(this);
        getRightImageView()
                .setImageResource(R.drawable.release_btn);
        // The right title button opens the publish screen for this group with groupId and
        // groupName extras.
        getRightLinearLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        PublishingActivity_.class);
                intent.putExtra("groupId", groupModle
                        .getGroupId());
                intent.putExtra("groupName", groupModle
                        .getGroupName());
                startActivity(intent);
            }
        });
        // Deleting or quitting a group closes this screen, a new post reloads its lists. "addgroup"
        // is not listened for here.
        receiver = new GroupReceiver();
        registerReceiver(receiver, new IntentFilter("deletegroup"));
        registerReceiver(receiver, new IntentFilter("quitgroup"));
        registerReceiver(receiver, new IntentFilter(PublishingActivity.KEY_POSTS));

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in afterViews, so no broadcast reaches this activity
        // once it is destroyed.
        unregisterReceiver(receiver);
    }

    private void initView() {
        fm = getSupportFragmentManager();
        // Shows the first panel on entry; fm must be set before this call.
        selectTab(0);
        ImageLoader.getInstance().displayImage(groupModle.getPhoto(), ivGroupIcon);
        tvGroupName.setText(groupModle.getGroupName());
        // Appending "" turns the count into a String; setText with a bare int would treat it as a
        // string resource id.
        tvPeopleNumber.setText(groupModle.getUserNumber() + "");
    }

    /**
     * Tab 0 handler: it does nothing while tab 0 is active. Otherwise it shows the tab's fragment,
     * sets its label to color_666666 and the other two to color_999999, and shows only its own
     * underline view.
     */
    @Click
    protected void lvgroupposts1(){
        if (!flagNew) {
            selectTab(0);
            tvgroupposts1.setTextColor(this.getResources().getColor(
                    R.color.color_666666));
            tvgroupposts2.setTextColor(this.getResources().getColor(
                    R.color.color_999999));
            tvgroupposts3.setTextColor(this.getResources().getColor(
                    R.color.color_999999));
            viewgroupposts1.setVisibility(View.VISIBLE);
            viewgroupposts2.setVisibility(View.GONE);
            viewgroupposts3.setVisibility(View.GONE);
            flagNew = !flagNew;
            flagPhoto = false;
            flagPopular = false;
        }
    }

    /**
     * Tab 1 handler, same steps as lvgroupposts1 but for the photo fragment.
     */
    @Click
    protected void lvgroupposts2(){
        if (!flagPhoto) {
            selectTab(1);
            tvgroupposts1.setTextColor(this.getResources().getColor(
                    R.color.color_999999));
            tvgroupposts2.setTextColor(this.getResources().getColor(
                    R.color.color_666666));
            tvgroupposts3.setTextColor(this.getResources().getColor(
                    R.color.color_999999));
            viewgroupposts1.setVisibility(View.GONE);
            viewgroupposts2.setVisibility(View.VISIBLE);
            viewgroupposts3.setVisibility(View.GONE);
            flagPhoto = !flagPhoto;
            flagNew = false;
            flagPopular = false;
        }
    }

    /**
     * Tab 2 handler, same steps as lvgroupposts1 but for the popular fragment.
     */
    @Click
    protected void lvgroupposts3(){
        if (!flagPopular) {
            selectTab(2);
            tvgroupposts1.setTextColor(this.getResources().getColor(
                    R.color.color_999999));
            tvgroupposts2.setTextColor(this.getResources().getColor(
                    R.color.color_999999));
            tvgroupposts3.setTextColor(this.getResources().getColor(
                    R.color.color_666666));
            viewgroupposts1.setVisibility(View.GONE);
            viewgroupposts2.setVisibility(View.GONE);
            viewgroupposts3.setVisibility(View.VISIBLE);
            flagPopular = !flagPopular;
            flagNew = false;
            flagPhoto = false;
        }
    }

    /**
     * The header and the notice row (lvGonggao) both open the details screen with the same
     * GroupModle.
     */
    @Click
    protected void rvGroup(){
        Intent intent = new Intent(mContext,
                GroupDetailsActivity_.class);
        intent.putExtra("groupDate", groupModle);
        startActivity(intent);
    }

    @Click
    protected void lvGonggao(){
        Intent intent = new Intent(mContext,
                GroupDetailsActivity_.class);
        intent.putExtra("groupDate", groupModle);
        startActivity(intent);
    }

    /**
     * Hides all three fragments found by tag, then shows or creates the requested one. Looking
     * them up by tag rather than through the fields means fragments that the FragmentManager
     * restores after recreation are reused instead of added twice. setGroupID is called only on a
     * newly created fragment, and a position outside 0 to 2 only hides.
     */
    public void selectTab(int postion) {
        FragmentTransaction mTransaction = fm.beginTransaction();
        // 控制Fragment的独占式显示
        // ****** 隐藏当前界面显示的Fragment ******
        PostsNewFragment newFragment = (PostsNewFragment) fm.findFragmentByTag("newFragment");
        if (newFragment != null) {
            mTransaction.hide(newFragment);
        }
        PostsPhotoFragment photoFragment = (PostsPhotoFragment) fm.findFragmentByTag("photoFragment");
        if (photoFragment != null) {
            mTransaction.hide(photoFragment);
        }
        PostsPopularFragment popularFragment = (PostsPopularFragment) fm.findFragmentByTag("popularFragment");
        if (popularFragment != null) {
            mTransaction.hide(popularFragment);
        }
        switch (postion) {
            case 0: {
                this.newFragment = (PostsNewFragment) fm.findFragmentByTag("newFragment");
                if (this.newFragment == null) {
                    this.newFragment = new PostsNewFragment();
                    this.newFragment.setGroupID(groupModle.getGroupId());
                    mTransaction.add(R.id.fl_fragment_conversation_fragment_contaoner, this.newFragment, "newFragment");
                } else {
                    mTransaction.show(this.newFragment);
                }
                break;
            }
            case 1: {
                this.photoFragment = (PostsPhotoFragment) fm.findFragmentByTag("photoFragment");
                if (this.photoFragment == null) {
                    this.photoFragment = new PostsPhotoFragment();
                    this.photoFragment.setGroupID(groupModle.getGroupId());
                    mTransaction.add(R.id.fl_fragment_conversation_fragment_contaoner, this.photoFragment, "photoFragment");
                } else {
                    mTransaction.show(this.photoFragment);
                }
                break;
            }
            case 2: {
                this.popularFragment = (PostsPopularFragment) fm.findFragmentByTag("popularFragment");
                if (this.popularFragment == null) {
                    this.popularFragment = new PostsPopularFragment();
                    this.popularFragment.setGroupID(groupModle.getGroupId());
                    mTransaction.add(R.id.fl_fragment_conversation_fragment_contaoner, this.popularFragment, "popularFragment");
                } else {
                    mTransaction.show(this.popularFragment);
                }
                break;
            }
            default:
                break;
        }
        // commitAllowingStateLoss does not throw when called after the activity state has been
        // saved; in that case the tab change may be lost on restore.
        mTransaction.commitAllowingStateLoss();
    }

    class GroupReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new post reloads each opened tab from page 1, as a tap on its panel does. Either
            // other broadcast closes the screen.
            if (PublishingActivity.KEY_POSTS.equals(intent.getAction())) {
                reload(newFragment);
                reload(photoFragment);
                reload(popularFragment);
                return;
            }
            // Reached for deletegroup and quitgroup.
            finish();
        }

    }

    /**
     * Asks a tab fragment to reload by passing the flShujuFlase view from its own layout to its
     * onClick. Each fragment class must implement View.OnClickListener or the cast throws
     * ClassCastException, and a non-null fragment must already have its view, since getView is
     * dereferenced.
     */
    private void reload(Fragment tab) {
        if (tab != null) {
            ((View.OnClickListener) tab).onClick(tab.getView().findViewById(R.id.flShujuFlase));
        }
    }

}
