/*
 * Shows the user's relationships in three tabs, attention, fans and blacklist, each a fragment
 * swapped into one container. afterViews opens tab 0. Each tab's click handler returns early when
 * its flag says that tab is already showing. Otherwise it calls selectTab, gives its own label
 * color_666666 and the others color_999999, shows only its own indicator view, and leaves only its
 * own flag set.
 */
package com.ixmerex.carbutler.activitis;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.fragment.MyAttentionFragment;
import com.ixmerex.carbutler.fragment.MyBlacklistFragment;
import com.ixmerex.carbutler.fragment.MyFansFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myrelationship)
public class MyrelationshipActivity extends TitleActivity {
	@ViewById
	LinearLayout lvgroupposts1, lvgroupposts2, lvgroupposts3;
	@ViewById
	TextView tvgroupposts1, tvgroupposts2, tvgroupposts3;
	@ViewById
	View viewgroupposts1, viewgroupposts2, viewgroupposts3;
	private FragmentManager fm;
	MyAttentionFragment attention;
	MyFansFragment fans;
	MyBlacklistFragment blacklist;
	@AfterViews
	protected void afterViews() {
		setTitle("我的关系");
		CarButlerApplication.getInstance().addActivity(this);
		fm = getSupportFragmentManager();
		// Only the fragment is switched here. Label colours and indicators keep their layout
		// values until a tab is clicked.
		selectTab(0);
	}
	/**
	 * flagNew, flagPhoto and flagPopular belong to tabs 0, 1 and 2. flagNew starts true to match
	 * the tab opened in afterViews, and no handler sets more than one flag, so at most one is ever
	 * true.
	 */
	private boolean flagNew = true;
	@Click
	protected void lvgroupposts1() {
		if (flagNew) {
			return;
		} else {
			selectTab(0);
			tvgroupposts1.setTextColor(getResources().getColor(
					R.color.color_666666));
			tvgroupposts2.setTextColor(getResources().getColor(
					R.color.color_999999));
			tvgroupposts3.setTextColor(getResources().getColor(
					R.color.color_999999));
			viewgroupposts1.setVisibility(View.VISIBLE);
			viewgroupposts2.setVisibility(View.GONE);
			viewgroupposts3.setVisibility(View.GONE);
			// The flag was false on this branch, so the toggle sets it to true.
			flagNew = !flagNew;
			flagPhoto = false;
			flagPopular = false;
		}
	}

	private boolean flagPhoto = false;

	@Click
	protected void lvgroupposts2() {
		if (flagPhoto) {
			return;
		} else {
			selectTab(1);
			tvgroupposts1.setTextColor(getResources().getColor(
					R.color.color_999999));
			tvgroupposts2.setTextColor(getResources().getColor(
					R.color.color_666666));
			tvgroupposts3.setTextColor(getResources().getColor(
					R.color.color_999999));
			viewgroupposts1.setVisibility(View.GONE);
			viewgroupposts2.setVisibility(View.VISIBLE);
			viewgroupposts3.setVisibility(View.GONE);
			flagPhoto = !flagPhoto;
			flagNew = false;
			flagPopular = false;
		}
	}

	private boolean flagPopular = false;

	@Click
	protected void lvgroupposts3() {
		if (flagPopular) {
			return;
		} else {
			selectTab(2);
			tvgroupposts1.setTextColor(getResources().getColor(
					R.color.color_999999));
			tvgroupposts2.setTextColor(getResources().getColor(
					R.color.color_999999));
			tvgroupposts3.setTextColor(getResources().getColor(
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
	 * Hides whichever of the three tagged fragments exist, then shows the requested one, or
	 * creates it and adds it under its tag on first use. Each fragment is therefore built once and
	 * stays alive while hidden. A postion outside 0 to 2 leaves all of them hidden.
	 */
	public void selectTab(int postion) {
		  FragmentTransaction mTransaction = fm.beginTransaction();
			MyAttentionFragment attentionFragment = (MyAttentionFragment) fm.findFragmentByTag("attention");
	        if (attentionFragment != null) {
	            mTransaction.hide(attentionFragment);
	        }
	        MyFansFragment fansFragment = (MyFansFragment) fm.findFragmentByTag("fans");
	        if (fansFragment != null) {
	            mTransaction.hide(fansFragment);
	        }
	        MyBlacklistFragment blacklistFragment = (MyBlacklistFragment) fm.findFragmentByTag("blacklist");
	        if(blacklistFragment != null){
	            mTransaction.hide(blacklistFragment);
	        }
	        switch (postion) {

	            case 0:
	                // Looking up by tag rather than reusing the field also picks up a fragment
	                // that the FragmentManager kept after the activity was recreated.
	                attention = (MyAttentionFragment) fm.findFragmentByTag("attention");
	                if (attention == null) {
	                	attention = new MyAttentionFragment();
	                    mTransaction.add(R.id.fl_fragment_conversation_fragment_contaoner, attention, "attention");
	                } else {
	                    mTransaction.show(attention);
	                }
	                break;
	            case 1:
	                fans = (MyFansFragment) fm.findFragmentByTag("fans");
	                if (fans == null) {
	                	fans = new MyFansFragment();
	                    mTransaction.add(R.id.fl_fragment_conversation_fragment_contaoner, fans, "fans");
	                } else {
	                    mTransaction.show(fans);
	                }
	                break;
	            case 2:
	                blacklist = (MyBlacklistFragment) fm.findFragmentByTag("blacklist");
	                if (blacklist == null) {
	                	blacklist = new MyBlacklistFragment();
	                    mTransaction.add(R.id.fl_fragment_conversation_fragment_contaoner, blacklist, "blacklist");
	                } else {
	                    mTransaction.show(blacklist);
	                }
	                break;
	        }
	        // commitAllowingStateLoss does not throw when the state has already been saved, but
	        // the switch may then be lost on restore.
	        mTransaction.commitAllowingStateLoss();
	      
	}
}
