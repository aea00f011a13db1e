/*
 * Hosts the main screen: three bottom CheckedTextView tabs swap fragments in one container, the
 * back key must be pressed twice within two seconds to exit, and the volume keys adjust music
 * volume. On create it registers a "logout" broadcast that finishes the screen and asks the server
 * whether a newer version exists. When started with the KEY_LOGIN extra set, it also logs in again
 * with the stored credentials. An update goes from the version dialog to downFile on a worker
 * thread, then back to the main thread through m_mainHandler, where update checks the downloaded
 * APK's signature before opening the installer. initViews must run before httpGengxin, because the
 * version callback uses the builder that initViews creates.
 */
package com.ixmerex.carbutler.activitis;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.Constant;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.fragment.CommunityFragment;
import com.ixmerex.carbutler.fragment.HomeFragment;
import com.ixmerex.carbutler.fragment.MineFragment;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;
import com.ixmerex.carbutler.utlis.NetUtils;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
		android.view.View.OnClickListener {


	/**
	 * Boolean intent extra; when true, onCreate repeats the login with the credentials held in
	 * UserBaseInfo.
	 */
	public static final String KEY_LOGIN = "loginPanduan";
	private FrameLayout frameLayout = null;
	private HomeFragment home;
	private MineFragment mine;
	private CommunityFragment community;
	private FragmentManager fm;
	private CheckedTextView ctHome;
	/**
	 * Time of the back press that last showed the exit toast, in milliseconds; the starting 0
	 * makes the first press always show it.
	 */
	private long exitTime = 0;

    /**
     * Copy of the KEY_LOGIN extra, false when the extra is absent.
     */
    private  boolean flag;


    private CheckedTextView ctNews;
	private CheckedTextView ctMessage;

	/**
	 * Tab last checked through checkView, so the next click can uncheck it; null until the first
	 * tab click.
	 */
	private CheckedTextView preCheckView;
    private LogoutReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        CarButlerApplication.getInstance().addActivity(this);
        flag = getIntent().getBooleanExtra(KEY_LOGIN,false);

        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver is leaked.
        receiver = new LogoutReceiver();
        registerReceiver(receiver, new IntentFilter("logout"));


        initViews();
		initListener();
         // Runs on every create; it relies on builder from initViews, so it must come after that
         // call.
         httpGengxin();
        if(flag){
            httpLogin();
        }

		// Matches the Home fragment that selectTab(0) already showed in initViews; preCheckView
		// stays null until a tab is clicked.
		ctHome.setChecked(true);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }



    protected void initViews() {

		fm = getSupportFragmentManager();
		frameLayout = (FrameLayout) findViewById(R.id.fl_activity_main_fragment_container);
		ctHome = (CheckedTextView) findViewById(R.id.ct_activity_main_home);
		ctNews = (CheckedTextView) findViewById(R.id.ct_activity_main_news);
		ctMessage = (CheckedTextView) findViewById(R.id.ct_activity_main_message);



        // Shown during the update download; downFile sets its max and progress in megabytes.
        mProgressDl=new ProgressDialog(this);
        mProgressDl.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDl.setIndeterminate(false);

        // Created on the main thread, so Runnables posted from the download thread run there and
        // may touch views and start activities.
        m_mainHandler= new Handler();

        builder = new AlertDialog.Builder(this);

        // Shows Home first; a "home" fragment already held by the manager is shown rather than
        // added again.
        selectTab(0);

	}

	/**
	 * 
	 * 监听处理
	 */
	protected void initListener() {
		ctHome.setOnClickListener(this);
		ctMessage.setOnClickListener(this);
		ctNews.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three tab ids share one handler, which picks the tab from the id.
		switch (v.getId()) {
		case R.id.ct_activity_main_home:
		case R.id.ct_activity_main_news:
		case R.id.ct_activity_main_message:
			onBottomBarClicked(v);
			break;

		default:
			break;
		}

	}

	/**
	 * @param postion
	 * 
	 * 根据下标选择打开新的fragment
	 */
	public void selectTab(int postion) {
		// Each call first hides whichever of the three tagged fragments exist, then adds or shows
		// only the chosen one, so at most one tab fragment is visible; a position other than 0, 1
		// or 2 leaves all of them hidden.
		FragmentTransaction mTransaction = fm.beginTransaction();
		HomeFragment homeFragment = (HomeFragment) fm.findFragmentByTag("home");
		if (homeFragment != null) {
			mTransaction.hide(homeFragment);
		}
		CommunityFragment communityFragment = (CommunityFragment) fm
				.findFragmentByTag("community");
		if (communityFragment != null) {
			mTransaction.hide(communityFragment);
		}
		MineFragment mineFragment = (MineFragment) fm.findFragmentByTag("mine");
		if (mineFragment != null) {
			mTransaction.hide(mineFragment);
		}

		// Fragments are looked up by tag, not through the fields, so instances the manager
		// restored are reused and never added a second time.
		switch (postion) {
		case 0:
			home = (HomeFragment) fm.findFragmentByTag("home");
			if (home == null) {
				home = new HomeFragment();
				mTransaction.add(R.id.fl_activity_main_fragment_container,
						home, "home");
			} else {
				mTransaction.show(home);
			}
			break;
		case 1:
			community = (CommunityFragment) fm.findFragmentByTag("community");
			if (community == null) {
				community = new CommunityFragment();
				mTransaction.add(R.id.fl_activity_main_fragment_container,
						community, "community");
			} else {
				mTransaction.show(community);
			}
			break;
		case 2:
			mine = (MineFragment) fm.findFragmentByTag("mine");
			if (mine == null) {
				mine = new MineFragment();
				mTransaction.add(R.id.fl_activity_main_fragment_container,
						mine, "mine");
			} else {
				mTransaction.show(mine);
			}
			break;
		}
		// Lets a tab switch commit even after the activity state has been saved; such a change can
		// be lost if that state is later restored.
		mTransaction.commitAllowingStateLoss();
	}

    AlertDialog.Builder builder;
	/**
	 * Checks the clicked tab through checkView, then sets all three checked states explicitly for
	 * the chosen id.
	 */
	private void onBottomBarClicked(View v) {
		if (v instanceof CheckedTextView) {
			checkView((CheckedTextView) v);
		}
		switch (v.getId()) {
		case R.id.ct_activity_main_home:
			selectTab(0);
			ctHome.setChecked(true);
			ctNews.setChecked(false);
			ctMessage.setChecked(false);
			break;
		case R.id.ct_activity_main_news:
			ctHome.setChecked(false);
			ctNews.setChecked(true);
			ctMessage.setChecked(false);


                // Community opens only for a logged-in user; otherwise LoginActivity starts, and
                // the News tab is marked checked while the previously shown fragment stays
                // visible.
                if (UserBaseInfo.getInstance().getLoginCheck()){
                    selectTab(1);
                }else {
                    Intent intent = new Intent(mContext,LoginActivity.class);
                    startActivity(intent);
                }

			break;
		case R.id.ct_activity_main_message:
			ctHome.setChecked(false);
			ctNews.setChecked(false);
			ctMessage.setChecked(true);
			selectTab(2);
			break;
		default:
			break;
		}

	}

	/**
	 * Unchecks the previous tab and records the new one; a null argument only unchecks.
	 */
	private void checkView(CheckedTextView v) {
		if (preCheckView != null) {
			preCheckView.setChecked(false);
		}
		if (v != null) {
			v.setChecked(true);
			preCheckView = v;
		}
	}

	/**
	 * @param keyCode
	 * @param event
	 * @return
	 * 
	 * 用来做返回操作或者改变音量
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// A press more than 2000 ms after the last toast shows it again and restarts the
			// window. For example, presses at t and t+1500 ms end the app, while a second press at
			// t+2500 ms only shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ShowToast.showShort(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				CarButlerApplication.getInstance().onTerminate();
			}
		} else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
			// 降低音量
			// 得到声音管理器
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// 降低音量
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			// 已处理，系统不再调一次音量
			return true;
		} else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// 增加音量
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		// The volume keys are consumed above; every other key, back included, returns false.
		return false;
	}

    /**
     * Finishes this screen whenever the "logout" action registered in onCreate is broadcast.
     */
    class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
             finish();
        }
    }


    Handler m_mainHandler;
    private ProgressDialog mProgressDl;
    /**
     * Skipped without network. On status 0, each user object in data is written into the
     * UserBaseInfo singleton, so with several entries the last one wins; the JPush alias is then
     * set to that user id with an empty callback. Any other status clears the stored login flag
     * and data through MyAndroidUtil and opens LoginActivity, and a JSON error is only printed.
     */
    private void httpLogin() {
        if (NetUtils.hasNetWork()) {
            RequestParams params=new RequestParams();
            params.put("LoginName",UserBaseInfo.getInstance().getLoginName());
            params.put("Password",UserBaseInfo.getInstance().getPassword());
            new Controller().httpPost(mContext,params, new AndroidCallBack.HttpCallback() {
                @Override
                public void onBack(String msg) {
                    try {
                        JSONObject jo =new JSONObject(msg);
                        if (jo.optInt("status")==0){
                            JSONArray aryUser = jo.getJSONArray("data");
                            if (aryUser != null && aryUser.length() > 0) {
                                // 遍历数组，写入用户信息
                                for (int i = 0; i < aryUser.length(); i++) {
                                    JSONObject userData = aryUser.getJSONObject(i);
                                    UserBaseInfo.getInstance().setLoginName(userData.optString("LoginName"));
                                    UserBaseInfo.getInstance().setUserName(userData.optString("UserName"));
                                    UserBaseInfo.getInstance().setUserId(userData.optString("UserId"));
                                    UserBaseInfo.getInstance().setPassword(userData.optString("Password"));
                                    UserBaseInfo.getInstance().setPhoto(userData.optString("Photo"));
                                    UserBaseInfo.getInstance().setGrade(userData.optInt("Grade"));
                                    UserBaseInfo.getInstance().setLastTime(userData.optString("LastTime"));
                                    UserBaseInfo.getInstance().setCreateTime(userData.optString("CreateTime"));
                                    UserBaseInfo.getInstance().setAuthority(userData.optInt("Authority"));
                                    UserBaseInfo.getInstance().setDriveTime(userData.optString("DriveTime"));
                                    UserBaseInfo.getInstance().setTravelTime(userData.optString("TravelTime"));
                                    UserBaseInfo.getInstance().setLoginCheck(true);


                                }

                                JPushInterface.setAlias(MainActivity.this.getApplicationContext(), UserBaseInfo.getInstance().getUserId(), new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s, Set<String> set) {

                                    }
                                });
                            }
                        } else {
                            new MyAndroidUtil().setUserInforBoolean(mContext, false,
                                    "login");
                            new MyAndroidUtil().remove(mContext);
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, "userAction/login.do");
        }
    }


    /**
     * Posts the installed versionName with FromApp 1. On status 0, the first data entry decides
     * what happens: Status 1 shows the update dialog with Update and Cancel, Status 2 shows it
     * with only Update, and any other value shows nothing.
     */
    private void httpGengxin() {
        RequestParams params=new RequestParams();
        params.put("Versions",getPackageInfo(mContext).versionName);
        params.put("FromApp",1);
        new Controller().httpPost(mContext,params, new AndroidCallBack.HttpCallback() {
            @Override
            public void onBack(String msg) {
                try {
                    JSONObject jo =new JSONObject(msg);
                    if (jo.optInt("status")==0){
                        // getJSONObject(0) throws JSONException on an empty array; the catch below
                        // only prints it, so no dialog appears.
                        JSONObject version =jo.optJSONArray("data").getJSONObject(0);
                        int Status=version.optInt("Status");
                        if (Status==1||Status==2) {
                            builder.setTitle("车媳妇更新啦");
                            builder.setMessage(version.optString("VersionsName"));
                            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // The download always uses the fixed Constant.UPDATE_URL, not
                                    // an address taken from the response.
                                    downFile(Constant.UPDATE_URL);
                                }
                            });
                            if (Status==1){
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                            }
                            builder.show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },"userAction/versions.do");
    }

    /**
     * Returns null when the package lookup fails; the exception is only printed.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi =pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }



    /**
     * Shows the progress dialog, then streams the response on a new thread into CarButler.apk in
     * external storage, replacing any earlier file. It ends in down after a complete write, or in
     * downFailed on a protocol or I/O error.
     */
    private void downFile(final String url){
        mProgressDl.show();
        new Thread(){
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    // Max and progress are whole megabytes from integer division. A 5,500,000-byte
                    // file gives max 5, and progress steps up only as each full 1,048,576 bytes
                    // arrive; an unknown length of -1 gives max 0, and progress is never set.
                    mProgressDl.setMax((int)length/1024/1024);
                    is = entity.getContent();
                    if (is != null) {
                        File file = new File(Environment.getExternalStorageDirectory(),
                                "CarButler.apk");
                        fileOutputStream = new FileOutputStream(file);
                        // Reads in 1024-byte chunks and writes only the ch bytes each read
                        // returned, since the last chunk is usually shorter.
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            if (length > 0) {
                                mProgressDl.setProgress(count/1024/1024);
                            }
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Reached only after the file has been written and closed.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    downFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    downFailed();
                } finally {
                    // Both streams are closed on every path, a failed download included.
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * A failed download closes the progress dialog and tells the user; nothing is installed.
     */
    private void downFailed() {
        m_mainHandler.post(new Runnable() {
            public void run() {
                mProgressDl.cancel();
                ShowToast.showShort(mContext, getString(R.string.net_flase));
            }
        });
    }

    /**
     * Runs on the main thread through m_mainHandler; it closes the progress dialog and then hands
     * off to update.
     */
    private void down() {
        m_mainHandler.post(new Runnable() {
            public void run() {
                mProgressDl.cancel();
                update();
            }
        });
    }


    /**
     * Opens the installer only for an APK that passes isSignedLikeThisApp; otherwise the file is
     * deleted and a toast reports the failed check.
     */
    public void update(){
        File apk = new File(Environment.getExternalStorageDirectory(),
                "CarButler.apk");
        if (!isSignedLikeThisApp(apk)) {
            apk.delete();
            ShowToast.showShort(this, "更新包校验失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * A null archive result, missing signatures or a different package name fails at once.
     * Otherwise this app's own signatures must be non-empty and equal the archive's element by
     * element, in the same order; a failed lookup of this package returns false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return own.signatures != null && own.signatures.length > 0
                    && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
