/*
 * A GridView that, after normal measuring, replaces its height with the full height of all its
 * rows, so every item shows without internal scrolling. The height comes from the adapter's item
 * count, the column count, the first item's measured height and the vertical spacing, plus top and
 * bottom padding. The width from super is kept. Spacing is read through the public getter on API
 * 16 and up, and by reflection on older versions.
 */
package com.ixmerex.carbutler.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.lang.reflect.Field;

/**
 * 使Gridview能够适配Scrollview的高度
 * 
 * 
 */
public class EnoughtHeightGridView extends GridView {

	public EnoughtHeightGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnoughtHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnoughtHeightGridView(Context context) {
		super(context);
	}

	/**
	 * 重写GridView的onMeasure方法
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/**
		 * 设置不滚动
		 */
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With no adapter or zero items, super's measurement stands unchanged.
		if (getAdapter() != null) {
			int measuredHeight = 0;
			int totalCount = getAdapter().getCount();
			if (totalCount > 0) {
				int verticalSpacing = verticalSpacing();
				int columnsCount = getNumColumns();
				int rowFullCount = totalCount / columnsCount;
				// Ceiling division: 7 items in 3 columns gives 2 full rows plus a remainder of 1,
				// so 3 rows.
				int rows = (totalCount % columnsCount == 0) ? rowFullCount
						: (rowFullCount + 1);
				// Only item 0 is built and measured; every row is taken to be that tall.
				View view = getAdapter().getView(0, null, this);
				view.measure(widthMeasureSpec, heightMeasureSpec);
				int singleItemHeight = view.getMeasuredHeight();
				// Example: 3 rows of height 100 with spacing 10 gives 300 + 2*10 = 320, before
				// padding is added.
				measuredHeight = rows * singleItemHeight + (rows - 1)
						* verticalSpacing;
				measuredHeight += getPaddingTop() + getPaddingBottom();
				setMeasuredDimension(getMeasuredWidth(), measuredHeight);
			}

		}
	}

	/**
	 * @return 获得垂直间的距离
	 */
	@SuppressLint("NewApi")
	private int verticalSpacing() {
		int verticalSpacing = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			verticalSpacing = super.getVerticalSpacing();
		} else {
			// This reads GridView's private field by reflection. Any failure prints the stack
			// trace and leaves spacing at 0, so the gaps are not counted.
			try {
				Class<?> gridViewClass = GridView.class;
				Field mVerticalSpacingField = gridViewClass
						.getDeclaredField("mVerticalSpacing");
				mVerticalSpacingField.setAccessible(true);
				verticalSpacing = mVerticalSpacingField.getInt(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return verticalSpacing;
	}
}
