/*
 * Builds the viewer's page list once in onCreate. It reads the extras, drops null entries, works
 * out the start page among what is left, then attaches a ViewPager whose adapter makes one
 * ImageView per page on demand. Network pages go through ImageLoader. Local pages are decoded
 * here, downsampled against the screen size, each time the pager instantiates them.
 */
package com.ixmerex.carbutler.activitis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of a post's or a draft's pictures, one page per picture.
 * Extras: "imgPath" the list of pictures, "imgFlag" true for network URLs (loaded with
 * ImageLoader) or false for local files, "imgPosition" the index in that list to open at.
 * A draft's list holds null where its grid has the "add" button; those entries are skipped.
 */
public class GalleryActivity extends BaseActivity {

	private ViewPager mViewPager;
	private List<String> mImages = new ArrayList<String>();
	private boolean isNetwork;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		CarButlerApplication.getInstance().addActivity(this);
		Serializable extra = getIntent().getSerializableExtra("imgPath");
		isNetwork = getIntent().getBooleanExtra("imgFlag", false);
		int position = getIntent().getIntExtra("imgPosition", 0);

		// A missing extra, or one that is not a List, gives an empty viewer instead of a
		// ClassCastException. The elements themselves are not checked to be Strings.
		List<String> paths = extra instanceof List ? (List<String>) extra : new ArrayList<String>();
		// The start page is the tapped entry's place among the non-null entries: with
		// [null, a, b] and position 2 the viewer opens at b, its page 1.
		int startPage = 0;
		for (int i = 0; i < paths.size(); i++) {
			if (paths.get(i) == null) {
				continue;
			}
			if (i < position) {
				startPage++;
			}
			mImages.add(paths.get(i));
		}
		// A position past the last picture, or one pointing at a trailing null, leaves startPage
		// equal to the list size. It is clamped to the last page, and to 0 when there are no
		// pictures at all.
		if (startPage >= mImages.size()) {
			startPage = Math.max(0, mImages.size() - 1);
		}

		mViewPager = (ViewPager) findViewById(R.id.gallery01);
		mViewPager.setAdapter(new GalleryAdapter());
		mViewPager.setCurrentItem(startPage);
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView im = new ImageView(GalleryActivity.this);
			im.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String path = mImages.get(position);
			if (isNetwork) {
				ImageLoader.getInstance().displayImage(path, im);
			} else {
				// Runs on the UI thread every time the pager rebuilds this page. A null bitmap
				// leaves the page blank.
				im.setImageBitmap(decodeLocal(path));
			}
			container.addView(im, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return im;
		}
	}

	/**
	 * Decodes a local picture scaled down by a power of two until it is no larger than twice
	 * the screen. Gives null for a file that cannot be read.
	 */
	private Bitmap decodeLocal(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds only: this fills outWidth and outHeight without allocating pixels. For an
		// unreadable file they are -1, so the loop below stops at once with sample 1.
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int maxW = Math.max(1, metrics.widthPixels * 2);
		int maxH = Math.max(1, metrics.heightPixels * 2);
		int sample = 1;
		// Doubles the sample until both sides fit. A 4000x3000 photo on a 1080x1920 screen (limits
		// 2160x3840) fails at 1 (4000 > 2160) and passes at 2 (2000 and 1500), so it decodes at
		// half size.
		while (options.outWidth / sample > maxW || options.outHeight / sample > maxH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
