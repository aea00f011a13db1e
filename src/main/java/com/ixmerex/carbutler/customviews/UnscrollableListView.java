/*
 * Swaps the height spec for an AT_MOST spec, so ListView measures and lays out every row and its
 * height becomes the sum of the rows. The width spec is passed through unchanged, so only the
 * height grows with the content.
 */
package com.ixmerex.carbutler.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as all its rows, for use inside a ScrollView or a list row. It
 * never scrolls by itself; the enclosing view scrolls it.
 */
public class UnscrollableListView extends ListView {

	public UnscrollableListView(Context context) {
		super(context);
	}

	public UnscrollableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnscrollableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec holds makes ListView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
