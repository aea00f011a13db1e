/*
 * Shows a grid of device images for multiple selection, starting with the latest 100 jpeg and png
 * files from MediaStore. When the activity is brought back with onNewIntent, code 100 loads one
 * folder's images and code 200 returns to the latest images; currentFolder and isLatest prevent
 * needless reloads. The back control brings PhotoAlbumActivity to the front and passes it the
 * latest count and first image on the first press only. "完成" sends the selected paths by local
 * broadcast and closes the screen. A "photo" broadcast also closes it; that receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.ixmerex.carbutler.activitis;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.customviews.tuku.PhotoWallAdapter;
import com.ixmerex.carbutler.customviews.tuku.ScreenUtils;
import com.ixmerex.carbutler.customviews.tuku.Utility;
import com.ixmerex.carbutler.utlis.ViewUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoWallActivity extends TitleActivity {
	
	public static final String RECEIVER_PHOTO="getPhotos";
	public static final String KEY_PHOTO="photos";
	
	private PhotoReceiver receiver;
	private GridView mGridView;
	/**
	 * Used as the view id of the "完成" text view.
	 */
	private final static  int PHOTO_OK=15602228;
	private TextView mTxtPhotoOK;
	private PhotoWallAdapter adapter;
	private ArrayList<String> mList = new ArrayList<String>();
	private String currentFolder = null;
	/**
	 * True while the grid shows the latest images rather than a folder.
	 */
	private boolean isLatest = true;
	/**
	 * Limits the extras passed to PhotoAlbumActivity to the first back press.
	 */
	private boolean firstIn = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_photowall);
		CarButlerApplication.getInstance().addActivity(this);
		getLeftImageView().setVisibility(View.GONE);
		getLeftLinearLayout().setVisibility(View.VISIBLE);
		getLeftLinearLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backAction();
			}
		});
		setTitle("选择图片");
		// initViews must run first to create the adapter that getSelectImagePaths reads, and
		// initTitleRightTxt must create mTxtPhotoOK before the listener below is attached.
		initViews();
		initTitleRightTxt();
		mTxtPhotoOK.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ArrayList<String> paths=getSelectImagePaths();
				// A broadcast goes out only when at least one image is selected, and only inside the
				// app (other apps can neither send nor receive it). The screen closes either way.
				if(paths!=null&&paths.size()>0){
					LocalBroadcastManager.getInstance(PhotoWallActivity.this).sendBroadcast(new Intent(RECEIVER_PHOTO)
							.putStringArrayListExtra(KEY_PHOTO, paths));
				}
				finish();
			}
			
		});
		receiver=new PhotoReceiver();
		// Registered with the context under the action "photo", separately from the local
		// broadcast sent on done; onDestroy unregisters it.
		registerReceiver(receiver, new IntentFilter("photo"));
	}
	
	private void backAction() {
		Intent back=new Intent(this, PhotoAlbumActivity.class);
		back.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Later presses only reorder PhotoAlbumActivity to the front without extras.
		if(firstIn){
			if(mList!=null&&mList.size()>0){
				back.putExtra("latest_count", mList.size());
				back.putExtra("latest_first_img", mList.get(0));
			}
			firstIn=false;
		}
		startActivity(back);
	}

	public void initTitleRightTxt(){
		mTxtPhotoOK=new TextView(this);
		mTxtPhotoOK.setId(PHOTO_OK);
		mTxtPhotoOK.setText("完成");
		mTxtPhotoOK.setTextColor(getResources().getColor(R.color.tvRight));
		mTxtPhotoOK.setPadding(10, 10, 10, 10);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		mTxtPhotoOK.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		lp.rightMargin = ViewUtils.dp2Pix(10);	
		addViewToTitleContainer(mTxtPhotoOK, lp);
	}
	
	private ArrayList<String> getSelectImagePaths(){
		ArrayList<String> selectedImageList;
		SparseBooleanArray map = adapter.getSelectionMap();
		// An empty selection map returns null, which the done handler checks; otherwise positions
		// missing from the map read as false.
		if(map.size() == 0){
			selectedImageList = null;
		} else{
			selectedImageList = new ArrayList<String>();
			for(int i = 0; i < mList.size(); i++){
				if(map.get(i))
					selectedImageList.add(mList.get(i));
			}
		}
		return selectedImageList;
	}
	
	/**
	 * 组装查询条件并返回最近的maxCount张照片路径列表
	 * @param maxCount
	 * @return
	 */
	private ArrayList<String> getLatestImagePaths(int maxCount){
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
		String key_DATA = MediaStore.Images.Media.DATA;
		ContentResolver mContentResolver = getContentResolver();
		//只查询jpeg和png的图片
		Cursor cursor = mContentResolver.query(mImageUri,
				new String[]{key_DATA},
				key_MIME_TYPE + "=? or "
						+ key_MIME_TYPE + "=? or "
						+ key_MIME_TYPE + "=?",
				new String[]{"image/jpg", "image/jpeg", "image/png"},
				MediaStore.Images.Media.DATE_MODIFIED); 
		
		// Stays null when the query returns no cursor or no rows.
		ArrayList<String> latestImagePaths = null;
		if(cursor != null){
			if(cursor.moveToLast()){
				latestImagePaths = new ArrayList<String>();
				while(true){
					String path = cursor.getString(0);
					latestImagePaths.add(path);
					if(!(latestImagePaths.size() < maxCount
							&& cursor.moveToPrevious())){
						break;
					}
				}
			}
			cursor.close();
		}
		return latestImagePaths;
	}
	
	protected void initViews() {
		ScreenUtils.initScreen(this);
		mGridView=(GridView)findViewById(R.id.gridview_publish_photo_wall);
		//获取最近的100张图片路径
		mList = getLatestImagePaths(100);
		// No jpeg or png on the device gives null: the list stays an empty one, which updateView
		// clears and refills in place.
		if(mList == null){
			mList = new ArrayList<String>();
		}
		adapter = new PhotoWallAdapter(this, mList);
		mGridView.setAdapter(adapter);
	}

	/**
	 * 返回路径下所有的图片路径
	 * @param folderPath
	 * @return
	 */
	private ArrayList<String> getAllImagePathsByFolder(String folderPath){
		ArrayList<String> imageFilePaths = null;
		File folder = new File(folderPath);
		String[] allFileNames = folder.list();
		// Returns null for a missing or empty folder, but an empty list when files exist and none
		// pass Utility.isImage; files are taken in reverse of the order File.list gives.
		if(allFileNames != null && allFileNames.length !=0){
			imageFilePaths = new ArrayList<String>();
			for(int i=allFileNames.length-1;i>=0;i--){
				if(Utility.isImage(allFileNames[i])){
					imageFilePaths.add(folderPath + File.separator + allFileNames[i]);
				}
			}
		}
		return imageFilePaths;
	}
	
	/**
	 * 更新视图
	 * @param code
	 * @param folderPath
	 */
	private void updateView(int code, String folderPath){
		// The list and selection are cleared before reloading so selections made on the old list
		// do not carry over.
		mList.clear();
		adapter.clearSelectionMap();
		adapter.notifyDataSetChanged();
		if(code == 100){
			// The title is the last path segment, for example "/storage/DCIM/Camera" gives
			// "Camera".
			int lastSeparator = folderPath.lastIndexOf(File.separator);
			String folderName = folderPath.substring(lastSeparator + 1);
			setTitle(folderName);
			ArrayList<String> folderImages = getAllImagePathsByFolder(folderPath);
			if(folderImages != null){
				mList.addAll(folderImages);
			}
		} else if(code == 200){
			setTitle("最近照片");
			ArrayList<String> latestImages = getLatestImagePaths(100);
			if(latestImages != null){
				mList.addAll(latestImages);
			}
		}		
		adapter.notifyDataSetChanged();
		if(mList.size() > 0){
			mGridView.smoothScrollToPosition(0);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int code = intent.getIntExtra("code", -1);
		if(code == 100){
			String folderPath = intent.getStringExtra("folderPath");
			// Reloads when coming from the latest view or when a different folder is chosen;
			// choosing the same folder again does nothing.
			if(isLatest || (folderPath != null && !folderPath.equals(currentFolder))){
				currentFolder = folderPath;
				updateView(100, currentFolder);
				isLatest = false;
			}
		} else if(code == 200 && !isLatest){
			updateView(200, null);
			isLatest = true;
		}
	}

	class PhotoReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes on any "photo" broadcast and does not read its extras.
			PhotoWallActivity.this.finish();
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
