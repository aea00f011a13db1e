/*
 * Startup screen that either routes straight on or shows a four-page image guide. If the
 * carbuter_one preference is true, data waits two seconds, then opens MainActivity when the login
 * check passes or LoginActivity when it does not. If the preference is false, the guide frame is
 * shown instead. The page listener moves the highlighted dot and, on the last page, hides the dots
 * and fades in startImg. Tapping startImg or tvTiaoguo opens LoginActivity and sets the
 * preference, so later launches skip the guide. onDestroy drops any routing still pending.
 */
package com.ixmerex.carbutler.activitis;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends BaseActivity {
	private ImageView startImg;
	private FrameLayout fvStart;
	private LinearLayout linDian;
	private ViewPager viewpager1;
	private TextView tvTiaoguo;
	/**
	 * Guide pages in order. Its length sets the page count, and onPageSelected handles positions 0
	 * to 3, matching these four entries.
	 */
	private static final int[] img = { R.drawable.start1, R.drawable.start2,
			R.drawable.start3, R.drawable.start4 };
	private ImageView iv1, iv2, iv3, iv4;

	List<View> mList = new ArrayList<View>();
	/** Runs the delayed routing of data(); null while the guide shows. */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		CarButlerApplication.getInstance().addActivity(this);
		startImg = (ImageView) findViewById(R.id.startImg);
		linDian = (LinearLayout) findViewById(R.id.linDian);
		tvTiaoguo = (TextView) findViewById(R.id.tvTiaoguo);
		fvStart = (FrameLayout) findViewById(R.id.fvStart);
		iv1 = (ImageView) findViewById(R.id.iv1);
		// Dot state for page 0 is set here, before any page change event arrives.
		iv1.setImageResource(R.drawable.point_a);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv2.setImageResource(R.drawable.point);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv3.setImageResource(R.drawable.point);
		iv4 = (ImageView) findViewById(R.id.iv4);
		iv4.setImageResource(R.drawable.point);
		viewpager1 = (ViewPager) findViewById(R.id.viewpager1);
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return img.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built on demand and removed in destroyItem. Returning the view itself
				// is what isViewFromObject compares against.
				ImageView im = new ImageView(StartActivity.this);
				im.setImageResource(img[position]);
				im.setScaleType(ImageView.ScaleType.CENTER_CROP);
				container.addView(im);
				return im;
			}

		};
		viewpager1.setAdapter(adapter);

		viewpager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Each case highlights only the dot for its page, e.g. position 2 gives point,
				// point, point_a, point. Position 3 hides the dots and shows startImg.
				switch (position) {
				case 0:
					linDian.setVisibility(View.VISIBLE);
					// Swiping back from the last page hides startImg again.
					startImg.setVisibility(View.GONE);
					iv1.setImageResource(R.drawable.point_a);
					iv2.setImageResource(R.drawable.point);
					iv3.setImageResource(R.drawable.point);
					iv4.setImageResource(R.drawable.point);
					break;
				case 1:
					linDian.setVisibility(View.VISIBLE);
					startImg.setVisibility(View.GONE);
					iv1.setImageResource(R.drawable.point);
					iv2.setImageResource(R.drawable.point_a);
					iv3.setImageResource(R.drawable.point);
					iv4.setImageResource(R.drawable.point);
					break;
				case 2:
					linDian.setVisibility(View.VISIBLE);
					startImg.setVisibility(View.GONE);
					iv1.setImageResource(R.drawable.point);
					iv2.setImageResource(R.drawable.point);
					iv3.setImageResource(R.drawable.point_a);
					iv4.setImageResource(R.drawable.point);
					break;
				case 3:
					linDian.setVisibility(View.GONE);
					startImg.setVisibility(View.VISIBLE);
					// startImg fades from 0.1 to full opacity over 1000 ms.
					AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
					aa.setDuration(1000);
					startImg.setAnimation(aa);
					startImg.setEnabled(true);
					startImg.setVisibility(View.VISIBLE);
					break;

				}

			}
		});

		// 引导页
		if (new MyAndroidUtil().getUserInforOneAPPBoolean(this,
				"carbuter_one")) {
			// Guide already seen: skip it and route after the delay.
			data();
		} else {
			// First run: the guide frame becomes visible and no timed routing is scheduled, so
			// handler stays null.
			fvStart.setVisibility(View.VISIBLE);
		}

		startImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons send the user to login and record that the guide was seen, so the
				// next launch goes through data().
				startLoginActivity();
				new MyAndroidUtil().setUserInforOneAPPBoolean(StartActivity.this,
						true, "carbuter_one");
			}
		});
		tvTiaoguo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoginActivity();
				new MyAndroidUtil().setUserInforOneAPPBoolean(StartActivity.this,
						true, "carbuter_one");
			}
		});
	}

	/**
	 * 刚开始延时2秒进入界面
	 */
	public void data() {
		// Kept in a field so onDestroy can cancel the pending runnable.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Logged-in users go to the main screen with loginPanduan set to true; everyone
				// else goes to login.
				if (UserBaseInfo.getInstance().getLoginCheck()) {
					startMainActivty();
				} else {
					startLoginActivity();
				}
			}
		}, 2000);
	}

	/**
	 * 进去主界面
	 */
	public void startMainActivty() {
		Intent mIntent = new Intent(this, MainActivity.class);
		mIntent.putExtra("loginPanduan", true);
		startActivity(mIntent);
		finish();
	}

	/**
	 * 进去登录界面
	 */
	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		// Finishing removes the start screen from the back stack, so Back does not return to it.
		finish();
	}


	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mContext);
	}

	@Override
	protected void onDestroy() {
		// A user who left (back) within the delay is not routed after all.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
