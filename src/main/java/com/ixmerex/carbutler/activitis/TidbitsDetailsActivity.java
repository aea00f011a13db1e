/*
 * Shows one tidbit whose fields arrive as string extras on the launching intent, keyed by the KEY_
 * constants that TidbitsListActivity fills. After the views are bound, a worker thread posts
 * message 0 to mHandler, and the handler writes the extras into the text views and loads the image
 * on the main thread.
 */
package com.ixmerex.carbutler.activitis;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tidbits_details)
public class TidbitsDetailsActivity extends TitleActivity {
	public static final String KEY_TITLE="T_title";
	public static final String KEY_ID="T_Id";
	public static final String KEY_CONTENT="T_content";
	public static final String KEY_ADDRESS="T_address";
	public static final String KEY_IMG="T_img";
	public static final String KEY_DATE="T_date";

	@ViewById
	ImageView ivImg;
	@ViewById
	TextView tvTitle,tvDate,tvAddress,tvContent;

	@AfterViews
	protected void afterView(){
		CarButlerApplication.getInstance().addActivity(this);
		setTitle("小知识详情");
		// The thread only relays a message; all view work happens in handleMessage.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=new Message();
				msg.what=0;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created during activity construction, so the no-argument Handler binds to the main thread's
	 * Looper and handleMessage may touch views.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg!=null&&msg.what==0){
				tvTitle.setText(getIntent().getStringExtra(KEY_TITLE));
				tvContent.setText(getIntent().getStringExtra(KEY_CONTENT));
				tvAddress.setText(getIntent().getStringExtra(KEY_ADDRESS));
				tvDate.setText(getIntent().getStringExtra(KEY_DATE));
				// An empty image extra skips loading and leaves ivImg as laid out.
				if(!"".equals(getIntent().getStringExtra(KEY_IMG))){
					ImageLoader.getInstance().displayImage(getIntent().getStringExtra(KEY_IMG),ivImg);
				}
			}
		}
	};
}
