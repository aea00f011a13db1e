/*
 * Edits the signed-in user's profile: nickname, a visibility level from 0 to 3, two dates and an
 * avatar photo. Fields are filled from the UserBaseInfo singleton, and edits are made through
 * list, date and photo popups; photo results come back through onActivityResult. The title's
 * right-hand "完成" button uploads only when something changed, detected through flag, a name
 * comparison or an authority comparison. A successful reply is copied back into UserBaseInfo and
 * announced by broadcast. Logout clears the stored login state and opens LoginActivity, and
 * onDestroy deletes the directory holding copied images.
 */
package com.ixmerex.carbutler.activitis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.customviews.popu.DatePopuWindow;
import com.ixmerex.carbutler.customviews.popu.GetPhotosPopuwindow;
import com.ixmerex.carbutler.customviews.popu.ListViewPopuWindow;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.FileUtils;
import com.ixmerex.carbutler.utlis.ImageTool;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;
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

@EActivity(R.layout.activity_personal)
public class PersonalActivity extends TitleActivity {

	/**
	 * Broadcast actions sent through CarButlerApplication, one on logout and one after a
	 * successful update.
	 */
	public static final String KEY_LOGOUT = "logout";
	public static final String KEY_COMPILE_INFOR_TRUE = "compile_infor_true";

	@ViewById
	Button bvLogout;
	@ViewById
	RelativeLayout rvCompetence, rvJiashi, rvXingshi, rvCompileIcon;
	@ViewById
	TextView tvCompetence,tvJiashi,tvXingshi;
	@ViewById
	EditText evName;
	@ViewById
	CircleImageView ivUserIcon;

	/**
	 * Holds at most one path, because onActivityResult clears it before adding; index 0 is the
	 * image the upload encodes.
	 */
	List<String> mList = new ArrayList<String>();
	/**
	 * Visibility level from 0 to 3, as mapped in initData; the done handler compares it with the
	 * stored authority to detect a change.
	 */
	private int quanxiType = 0;
	/**
	 * Set by the date pickers and by photo picks, which the done handler cannot detect by
	 * comparison with UserBaseInfo.
	 */
	boolean flag = false;
	public static String img_path;
	/**
	 * Counts OK activity results and names copied files from subimg + 1; after the first pick
	 * subimg is 1, so the file is IMAGE_2.jpg.
	 */
	private int subimg;
	@AfterViews
	protected void afterViews() {
		setTitle("修改资料");
		getRightTextView().setText("完成");
		getRightTextView().setTextColor(getResources().getColor(R.color.tvRight));
		CarButlerApplication.getInstance().addActivity(this);
		getRightLinearLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!hasNetConnected()) {
					ShowToast.showShort(mContext,
									getString(R.string.net_flase));
					return;
				}
				if (TextUtils.isEmpty(evName.getText().toString().trim())) {
					ShowToast.showShort(mContext, "昵称不能为空");
					return;
				}
				// If the name and level match UserBaseInfo and flag is false, the click does
				// nothing and shows no message.
				if (flag||!UserBaseInfo.getInstance().getUserName().equals(evName.getText().toString().trim())
						||UserBaseInfo.getInstance().getAuthority()!=quanxiType) {
					httpUpdateInfor();
				}
			}
		});
		initData();
	}
	
	private void initData() {
		// When not logged in, the fields keep their layout defaults and quanxiType stays 0.
		if (UserBaseInfo.getInstance().getLoginCheck()) {
			tvJiashi.setText(UserBaseInfo.getInstance().getDriveTime());
			tvXingshi.setText(UserBaseInfo.getInstance().getTravelTime());
			evName.setText(UserBaseInfo.getInstance().getUserName());
			quanxiType = UserBaseInfo.getInstance().getAuthority();
			if (UserBaseInfo.getInstance().getPhoto() != null&&!"".equals(UserBaseInfo.getInstance().getPhoto())) {
				ImageLoader.getInstance().displayImage(UserBaseInfo.getInstance().getPhoto(),
						ivUserIcon);
			}
			// Values outside 0 to 3 leave tvCompetence unchanged.
			switch (quanxiType) {
			case 0://所有人可见
				tvCompetence.setText("所有人可见");
				break;
			case 1://仅我的粉丝可见
				tvCompetence.setText("仅我的粉丝可见");
				break;
			case 2://仅我关注的人可见
				tvCompetence.setText("仅我关注的人可见");
				break;
			case 3://仅自己可见
				tvCompetence.setText("仅自己可见");
				break;
			default:
				break;
			}
		}
	}

	@Click
	protected void bvLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mContext);
		builder.setTitle("是否切换账号");
		builder.setMessage("切换用户将清空当前账号的所有信息");
		builder.setPositiveButton("切换账号",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clears the stored login flag and saved data, then broadcasts so other
						// components can react before this screen is replaced by LoginActivity.
						new MyAndroidUtil().setUserInforBoolean(mContext, false, "login");
						new MyAndroidUtil().remove(mContext);
						CarButlerApplication.getInstance().sendBroadcast(new Intent(KEY_LOGOUT));
						Intent intent=new Intent(mContext, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	@Click
	protected void rvCompetence(){
		ListViewPopuWindow popu=new ListViewPopuWindow(mContext, ListViewPopuWindow.TYPE_QUANXIAN);
		popu.setListSelectInterface(new ListViewPopuWindow.ListSelectInterface() {
			
			@Override
			public void onSelectItem(String content, int num) {
				tvCompetence.setText(content);
				quanxiType=num;
			}
		});
		// The anchor is a newly inflated copy of the layout that is not attached to this screen;
		// the other popups are anchored the same way.
		popu.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.activity_personal, null));
	}
	
	@Click
	protected void rvJiashi(){
		// The current text is passed in as the popup's starting date.
		DatePopuWindow popu=new DatePopuWindow(mContext,tvJiashi.getText().toString());
		popu.setDateSelect(new DatePopuWindow.DateSelect() {
			
			@Override
			public void onSelectDate(String t) {
				tvJiashi.setText(t);
				flag=true;
			}
		});
		popu.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.activity_personal, null));
	}
	
	@Click
	protected void rvXingshi(){
		DatePopuWindow popu=new DatePopuWindow(mContext,tvXingshi.getText().toString());
		popu.setDateSelect(new DatePopuWindow.DateSelect() {
			
			@Override
			public void onSelectDate(String t) {
				tvXingshi.setText(t);
				flag=true;
			}
		});
		popu.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.activity_personal, null));
	}
	/**
	 * http请求修改个人信息
	 */
	private void httpUpdateInfor(){
		// The dialog opens before the request, and onBack dismisses it first, so every reply,
		// including one that fails to parse, closes it.
		showDialog();
		RequestParams params = new RequestParams();
		params.put("UserName", evName.getText().toString().trim());
		params.put("UserId", UserBaseInfo.getInstance().getUserId());
		// The level is sent as its decimal string, for example 2 becomes "2".
		params.put("Authority", (quanxiType+"").trim());
		params.put("DriveTime",tvJiashi.getText().toString().trim());
		params.put("TravelTime", tvXingshi.getText().toString().trim());
		if(mList!=null&&mList.size()>0){
			// Decodes the copied image file, turns it into bytes through ImageTool and sends them
			// as Base64 with DEFAULT flags, which inserts line breaks.
			params.put("Photo",Base64.encodeToString(ImageTool.getByteFromBitmap(BitmapFactory.decodeFile(mList.get(0))), Base64.DEFAULT));
		}
		new Controller().httpFile(mContext, params, new AndroidCallBack.HttpCallback() {
			
			@Override
			public void onBack(String msg) {
				dismissDialog();
				try {
					JSONObject jo = new JSONObject(msg);
					// optInt returns 0 for a missing status, so a reply without one is handled as
					// success.
					if (jo.optInt("status") == 0) {
						JSONArray aryUser = jo.getJSONArray("data");
						// An empty data array gives neither a toast nor a broadcast.
						if (aryUser != null && aryUser.length() > 0) {
							// Each element overwrites the singleton, so with several records the
							// last one wins.
							for (int i = 0; i < aryUser.length(); i++) {
								JSONObject userData = aryUser.getJSONObject(i);
								UserBaseInfo.getInstance().setLoginName(
										userData.optString("LoginName"));
								UserBaseInfo.getInstance().setUserName(
										userData.optString("UserName"));
								UserBaseInfo.getInstance().setUserId(
										userData.optString("UserId"));
								UserBaseInfo.getInstance().setPassword(
										userData.optString("Password"));
								UserBaseInfo.getInstance().setPhoto(
										userData.optString("Photo"));
								UserBaseInfo.getInstance().setLastTime(
										userData.optString("LastTime"));
								UserBaseInfo.getInstance().setCreateTime(
										userData.optString("CreateTime"));
								UserBaseInfo.getInstance().setAuthority(
										userData.optInt("Authority"));
								
								UserBaseInfo.getInstance().setDriveTime(
										userData.optString("DriveTime"));
								UserBaseInfo.getInstance().setTravelTime(
										userData.optString("TravelTime"));
								UserBaseInfo.getInstance()
										.setLoginCheck(true);
							}
							ShowToast.showShort(mContext, "修改成功");
							CarButlerApplication.getInstance().sendBroadcast(new Intent(KEY_COMPILE_INFOR_TRUE));
						}
					} else {
						ShowToast.showShort(mContext, "修改失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowToast.showShort(mContext, "修改失败");
				}
				
			}
		}, "userAction/updateUser.do");
	}
	/**
	 * 改变个人头像
	 */
	@Click
	protected void rvCompileIcon(){
		GetPhotosPopuwindow popo=new GetPhotosPopuwindow(this, true);
		popo.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.activity_personal, null));
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results leave mList and the shown icon unchanged.
		if (resultCode == Activity.RESULT_OK) {
			subimg++;
			mList.clear();
			switch (requestCode) {
			case GetPhotosPopuwindow.CHOOSE_PICTURE:
				flag=true;
				// With null data, flag is still set but mList stays empty after the clear, so the
				// upload sends no Photo.
				if (data != null) {
					Log.e("单张图片", "_________________________________________"
							+ data.getData());
					Uri originalUri = data.getData(); // 获得图片的uri
					String[] proj = { MediaStore.Images.Media.DATA };
					// managedQuery is deprecated, which the SuppressWarnings covers; the DATA
					// column gives the picked image's file path.
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					FileUtils.save(path, "IMAGE_" + (subimg + 1) + ".jpg");
					// The path kept is under FileUtils.getExtPath() + "/drawable/" with the same
					// name passed to save, and both the icon and the upload read it.
					mList.add(FileUtils.getExtPath() + "/drawable/" + "IMAGE_"
							+ (subimg + 1) + ".jpg");
					ivUserIcon.setImageBitmap(BitmapFactory.decodeFile(mList.get(0)));
				}
				break;
			case GetPhotosPopuwindow.TAKE_PICTURE:
				flag=true;
				// The camera result carries no data, so the source is read from
				// FileUtils.getImgPath().
				Log.e("拍照", FileUtils.getImgPath());
				FileUtils.save(FileUtils.getImgPath(), "IMAGE_" + (subimg + 1)
						+ ".jpg");
				mList.add(FileUtils.getExtPath() + "/drawable/" + "IMAGE_"
						+ (subimg + 1) + ".jpg");
				ivUserIcon.setImageBitmap(BitmapFactory.decodeFile(mList.get(0)));
				break;
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the trailing slash, so a base path P gives "P/drawable/" and then "P/drawable".
		FileUtils.deleteDirectory((FileUtils.getExtPath() + "/drawable/").substring(
				0,
				(FileUtils.getExtPath() + "/drawable/").length() - 1));
	}
}
