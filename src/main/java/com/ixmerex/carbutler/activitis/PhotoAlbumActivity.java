/*
 * Assembles the album rows once in onCreate: a recent-photos row built from the launching extras,
 * then the folders found by one MediaStore query, each counted by listing its directory on disk.
 * Coordination with PhotoWallActivity rests on wallInFront. A tap sets it and reorders the wall to
 * the front; onNewIntent clears it when the wall sends the user back here; onResume finishes this
 * screen if the flag is still set, meaning the wall closed instead.
 */
package com.ixmerex.carbutler.activitis;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.customviews.tuku.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The album list of the image picker, opened from PhotoWallActivity's back button. The first row
 * is the recent photos (count and cover from the extras "latest_count" and "latest_first_img"),
 * then one row per folder that holds images, newest first, with its newest image as cover and
 * the number of images the photo wall will show for it.
 * A tap goes back to the photo wall (reordered to the front) with "code" 200 for the recent
 * photos, or "code" 100 and "folderPath". Leaving this screen closes the photo wall too, through
 * the "photo" broadcast it listens for, and this screen closes when the photo wall in front of
 * it closes.
 */
public class PhotoAlbumActivity extends TitleActivity {

	private ListView mListView;
	/**
	 * Index 0 is always the recent-photos row. The click handler relies on that: it sends code 200
	 * for position 0 and reads path for any other row.
	 */
	private List<AlbumItem> mAlbums = new ArrayList<AlbumItem>();
	/**
	 * True from a tap that brings the photo wall back in front until the wall's back button
	 * brings this screen in front again (onNewIntent).
	 */
	private boolean wallInFront;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album);
		CarButlerApplication.getInstance().addActivity(this);
		setTitle("选择相册");

		// Only the first trip from the photo wall brings these; later trips reuse this screen.
		AlbumItem latest = new AlbumItem();
		latest.name = getString(R.string.latest_image);
		latest.count = getIntent().getIntExtra("latest_count", 0);
		latest.cover = getIntent().getStringExtra("latest_first_img");
		mAlbums.add(latest);
		// Folder rows follow the order in which each folder's newest image appears in the
		// date-sorted query.
		mAlbums.addAll(getImageFolders());

		mListView = (ListView) findViewById(R.id.select_img_listView);
		mListView.setAdapter(new AlbumAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoAlbumActivity.this, PhotoWallActivity.class);
				// Brings the existing photo wall forward instead of starting another instance on
				// top of this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if (position == 0) {
					intent.putExtra("code", 200);
				} else {
					intent.putExtra("code", 100);
					intent.putExtra("folderPath", mAlbums.get(position).path);
				}
				// Set before startActivity so that onResume, when this screen is shown again, can
				// tell a return through onNewIntent from the wall having closed.
				wallInFront = true;
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The platform delivers onNewIntent before onResume. Clearing here means a return through
		// the wall's back button keeps this screen open.
		wallInFront = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back in front without the wall's back button: the wall closed ("完成"), so the picker
		// is done and this screen goes too.
		if (wallInFront) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Backing out of the albums cancels the whole picker.
		CarButlerApplication.getInstance().sendBroadcast(new Intent("photo"));
		super.onBackPressed();
	}

	/**
	 * The folders of the images in MediaStore (jpeg and png, as the photo wall's recent list),
	 * newest first. Folders where the photo wall would find no image are left out.
	 */
	private List<AlbumItem> getImageFolders() {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
		String key_DATA = MediaStore.Images.Media.DATA;
		ContentResolver mContentResolver = getContentResolver();
		// Only the path column is read. Without a provider or storage access the query can return
		// null, which the check below treats as no folders.
		Cursor cursor = mContentResolver.query(mImageUri,
				new String[]{key_DATA},
				key_MIME_TYPE + "=? or "
						+ key_MIME_TYPE + "=? or "
						+ key_MIME_TYPE + "=?",
				new String[]{"image/jpg", "image/jpeg", "image/png"},
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");

		// Keyed by absolute folder path. Insertion order keeps the newest-first order of the
		// cursor.
		LinkedHashMap<String, AlbumItem> folders = new LinkedHashMap<String, AlbumItem>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null) {
					continue;
				}
				File parent = new File(path).getParentFile();
				// An image at the file-system root has no parent. A folder already seen keeps its
				// first (newest) image as cover, so later rows from it are skipped.
				if (parent == null || folders.containsKey(parent.getAbsolutePath())) {
					continue;
				}
				// The first image met is the folder's newest: its cover.
				AlbumItem item = new AlbumItem();
				item.path = parent.getAbsolutePath();
				item.name = parent.getName();
				item.cover = path;
				folders.put(item.path, item);
			}
			cursor.close();
		}

		List<AlbumItem> result = new ArrayList<AlbumItem>();
		for (AlbumItem item : folders.values()) {
			// The count comes from the directory listing, not from the cursor rows. A folder with
			// 3 images on disk and 5 out-of-date MediaStore rows therefore shows (3).
			item.count = countImages(item.path);
			if (item.count > 0) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Counts the files of folderPath that the photo wall lists (the same Utility.isImage test).
	 */
	private int countImages(String folderPath) {
		// list() gives null when the path is not a readable directory; that counts as 0.
		String[] names = new File(folderPath).list();
		int count = 0;
		if (names != null) {
			for (String name : names) {
				if (Utility.isImage(name)) {
					count++;
				}
			}
		}
		return count;
	}

	private static class AlbumItem {
		/** null for the recent photos */
		String path;
		String name;
		String cover;
		int count;
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAlbums.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlbums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoAlbumActivity.this).inflate(R.layout.photo_album_lv_item,
						parent, false);
			}
			ImageView cover = (ImageView) convertView.findViewById(R.id.select_img_gridView_img);
			TextView name = (TextView) convertView.findViewById(R.id.select_img_gridView_path);
			AlbumItem item = mAlbums.get(position);
			// Shows the name with the count in brackets, e.g. Camera(12).
			name.setText(item.name + "(" + item.count + ")");
			// The recent row has no cover when its extra was absent. The row view may be recycled,
			// so a pending load into it is cancelled and the old image cleared, so another album's
			// cover is not left showing.
			if (item.cover != null) {
				// MediaStore gives plain file paths, and ImageLoader needs the file scheme to read
				// them from disk.
				ImageLoader.getInstance().displayImage("file://" + item.cover, cover);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(cover);
				cover.setImageDrawable(null);
			}
			return convertView;
		}
	}
}
