/*
 * Shows a user's home page. On start it reads the viewed user's id from the launching intent,
 * posts a request for that profile's follow data, and opens the posts tab. When a reply with
 * status 0 and at least one data element arrives, it fills the shared modle and initData paints
 * the page and passes the post count to any tab fragments that already exist. The two tab handlers
 * switch between the posts and collected-posts fragments only for the profile's owner or when
 * UserCompetence is 0. A broadcast receiver closes the page on "logout" and repaints it on
 * "compile_infor_true".
 */
package com.ixmerex.carbutler.activitis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.Constant;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.fragment.PostsPopularFragment;
import com.ixmerex.carbutler.fragment.UserCollectPostsFragment;
import com.ixmerex.carbutler.fragment.UserPostsFragment;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.modle.UserHomeModle;
import com.ixmerex.carbutler.utlis.ShowToast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_myhome)
public class MyHomeActivity extends TitleActivity {
	@ViewById
	LinearLayout lvUserPosts, lvUserCollectPosts;
	@ViewById
    CircleImageView ivUsericon;
	@ViewById
	ImageView ivGrid;
	@ViewById
	TextView tvRowNumber, tvFansCount, tvFollowCount, tvUsername;
	/**
	 * Filled by the callback in httpHome and read by initData and both tab handlers; until a reply
	 * is parsed it holds only what a new UserHomeModle starts with.
	 */
	private UserHomeModle modle = new UserHomeModle();
	private UserPostsFragment userPosts;
	private UserCollectPostsFragment userCollectPosts;
	private FragmentManager fm;
	/**
	 * These flags record which tab is showing. userPostsFlag starts true because afterViews opens
	 * tab 0, and a click on the tab already showing does nothing.
	 */
	private boolean userPostsFlag = true;
	private boolean userCollectFlag = false;
	public static final String KEY_USERID = "userID";
	/**
	 * Id of the profile being viewed, taken from the KEY_USERID extra and sent as FollowUserId; it
	 * is null if the extra is absent.
	 */
	private String FollowUserId;
	@AfterViews
	protected void afterViews() {
		CarButlerApplication.getInstance().addActivity(this);
		FollowUserId = getIntent().getStringExtra(KEY_USERID);
		getRightTextView().setText("隐私设置");
		getRightTextView().setTextColor(getResources().getColor(R.color.tvRight));
		setTitle("我的主页");
		recivier = new CarbutlerAppReceiver();
		// Both filters point at the same receiver, so it gets both actions, and the single
		// unregisterReceiver call in onDestroy removes it for both.
		registerReceiver(recivier, new IntentFilter("compile_infor_true"));
		registerReceiver(recivier, new IntentFilter("logout"));
		
		
		getRightLinearLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext, PersonalActivity_.class);
                startActivity(mIntent);
            }
        });
		fm = getSupportFragmentManager();
		// Tab 0 opens even when there is no network and nothing was fetched.
		httpHome();
		selectTab(0);
	}
CarbutlerAppReceiver recivier;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(recivier);
	}
	private class CarbutlerAppReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// "logout" closes this page. "compile_infor_true" only repaints from UserBaseInfo and
			// the modle already fetched; it sends no new request.
			if(intent.getAction().equals("logout")){
				MyHomeActivity.this.finish();
			}else if(intent.getAction().equals("compile_infor_true")){
				initData();
			}
			
		}
		
	}

	/**
	 * Name and photo come from the signed-in user in UserBaseInfo, not from modle. Grade, fans,
	 * follows and rank come from modle.
	 */
	private void initData() {
		tvUsername.setText(UserBaseInfo.getInstance().getUserName());
		// An empty photo string shows the bundled default avatar and skips ImageLoader.
		if(!"".equals(UserBaseInfo.getInstance().getPhoto())){
			ImageLoader.getInstance().displayImage(UserBaseInfo.getInstance().getPhoto(),
					ivUsericon);
		}else{
			ivUsericon.setImageResource(R.drawable.tx_default);
		}
		ivGrid.setVisibility(View.VISIBLE);
		Constant.getGridImg(ivGrid, modle.getGrade());
		tvFansCount.setText("粉丝  " + modle.getFansCount());
		tvFollowCount.setText("关注  " + modle.getFollowCount());
		tvRowNumber.setText("排名  " + modle.getRowNumber());
		// the fragments only exist once their tab has been opened
		if (userPosts != null) {
			userPosts.setUserPostsCountLength(modle.getCountLength());
		}
		if (userCollectPosts != null) {
			userCollectPosts.setUserPostsCountLength(modle.getCountLength());
		}
		
	}

	/**
	 * Switches to tab 0 only when the viewer owns the profile, or else when modle's UserCompetence
	 * is 0. In any other case, or when tab 0 is already showing, the click is ignored. The flag is
	 * false on this branch, so the toggle sets it to true.
	 */
	@Click
	protected void lvUserPosts() {
		if(UserBaseInfo.getInstance().getUserId().equals(modle.getUserId())){
			if(!userPostsFlag){
				selectTab(0);
				userPostsFlag = !userPostsFlag;
				userCollectFlag = false;
			}
		}else {
			if(modle.getUserCompetence() == 0){
				if(!userPostsFlag){
					selectTab(0);
					userPostsFlag = !userPostsFlag;
					userCollectFlag = false;
					
				}
			}
		}
				
	}

	/**
	 * Same rules as lvUserPosts, applied to the collected-posts tab at position 1.
	 */
	@Click
	protected void lvUserCollectPosts() {
		if(UserBaseInfo.getInstance().getUserId().equals(modle.getUserId())){
			if(!userCollectFlag){
				selectTab(1);
				userCollectFlag = !userCollectFlag;
				userPostsFlag = false;
				
			}
		}else {
			if(modle.getUserCompetence() == 0){
				if(!userCollectFlag){
					selectTab(1);
					userCollectFlag = !userCollectFlag;
					userPostsFlag = false;
					
				}
			}
		}
		
	}

	/**
	 * Without a network connection it only shows a toast, and modle stays unfilled. Otherwise it
	 * posts the signed-in UserId and FollowUserId to communityAction/queryFollow.do and parses the
	 * reply in the callback.
	 */
	private void httpHome() {
		if (!hasNetConnected()) {
			ShowToast.showShort(mContext, getString(R.string.net_flase));
		} else {
			showDialog();
			RequestParams params = new RequestParams();
			params.put("UserId", UserBaseInfo.getInstance().getUserId());
			params.put("FollowUserId", FollowUserId);
			new Controller().httpPost(mContext, params,
					new AndroidCallBack.HttpCallback() {

						@Override
						public void onBack(String msg) {
							dismissDialog();
							JSONObject jo;
							try {
								jo = new JSONObject(msg);
								// CountLength is read before the status check, so it is stored
								// even when status is not 0. optInt gives 0 when the key is
								// absent.
								modle.setCountLength(jo.optInt("CountLength"));
								if (jo.getInt("status") == 0) {
									JSONArray ary = jo.getJSONArray("data");
									// With an empty data array initData never runs, so the page
									// keeps its layout values.
									if (ary != null && ary.length() > 0) {
										
										// Every element and every User entry overwrites the same
										// modle fields, so the last one wins. For example, two
										// elements whose FansCount values are 5 and 9 leave 9 on
										// screen.
										for (int i = 0; i < ary.length(); i++) {
											jo = ary.getJSONObject(i);
											JSONArray user = jo.getJSONArray("User");
											if(user != null && user.length() > 0){
												for(int j = 0;j < user.length() ;j++){
											modle.setUserName(user.getJSONObject(j).optString(
													"UserName"));
											modle.setGrade(user.getJSONObject(j).optInt(
													"Grade"));
											modle.setUserId(user.getJSONObject(j).optString(
													"UserId"));
											modle.setPhoto(user.getJSONObject(j).optString("Photo"));
												}
											}
												modle.setFollowIdent(jo.optInt(
														"FollowIdent"));
											modle.setUserCompetence(jo.optInt(
													"UserCompetence"));
											// getJSONObject throws when UserFollow is missing. The
											// catch below then skips initData and leaves modle
											// partly updated.
											JSONObject UserFollow = jo.getJSONObject("UserFollow");
											modle.setFansCount(UserFollow.optInt("FansCount"));
											modle.setRowNumber(UserFollow.optInt("RowNumber"));
											modle.setFollowCount(UserFollow.optInt("FollowCount"));
										}
										initData();
									}
								} else {
									ShowToast.showShort(mContext, "请求数据失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, "communityAction/queryFollow.do");
		}
	}
	/**
	 * Hides each tagged fragment that exists, then shows the one for postion, creating it and
	 * adding it under its tag on first use. A postion other than 0 or 1 leaves all of them hidden.
	 */
	public void selectTab(int postion) {
		  FragmentTransaction mTransaction = fm.beginTransaction();
	        UserPostsFragment userPostsFragment = (UserPostsFragment) fm.findFragmentByTag("userPosts");
	        if (userPostsFragment != null) {
	            mTransaction.hide(userPostsFragment);
	        }
	        UserCollectPostsFragment userCollectPostsFragment = (UserCollectPostsFragment) fm.findFragmentByTag("userCollectPosts");
	        if (userCollectPostsFragment != null) {
	            mTransaction.hide(userCollectPostsFragment);
	        }
	        PostsPopularFragment postsPopularFragment = (PostsPopularFragment) fm.findFragmentByTag("popularFragment");
	        if(postsPopularFragment != null){
	            mTransaction.hide(postsPopularFragment);
	        }
	        switch (postion) {

	            case 0:
	                // The lookup by tag also finds a fragment that the FragmentManager kept across
	                // recreation. Assigning the field here is what makes the null checks in
	                // initData pass.
	                userPosts = (UserPostsFragment) fm.findFragmentByTag("userPosts");
	                if (userPosts == null) {
	                	userPosts = new UserPostsFragment();
	                    mTransaction.add(R.id.fl_fragment_conversation_fragment_contaoner, userPosts, "userPosts");
	                } else {
	                    mTransaction.show(userPosts);
	                }
	                break;
	            case 1:
	                userCollectPosts = (UserCollectPostsFragment) fm.findFragmentByTag("userCollectPosts");
	                if (userCollectPosts == null) {
	                	userCollectPosts = new UserCollectPostsFragment();
	                    mTransaction.add(R.id.fl_fragment_conversation_fragment_contaoner, userCollectPosts, "userCollectPosts");
	                } else {
	                    mTransaction.show(userCollectPosts);
	                }
	                break;
	        }
	        // commitAllowingStateLoss commits after the state is saved instead of throwing, but
	        // the change may then be lost when the activity is restored.
	        mTransaction.commitAllowingStateLoss();
	      
	}
}
