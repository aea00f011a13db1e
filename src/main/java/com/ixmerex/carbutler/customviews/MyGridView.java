/*
 * Adds nothing to EnoughtHeightGridView. Its three constructors pass their arguments straight
 * through, so the grid measures and behaves exactly as its superclass does.
 */
package com.ixmerex.carbutler.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo grid of a post row: a GridView as tall as all its rows (see EnoughtHeightGridView).
 */
public class MyGridView extends EnoughtHeightGridView {

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}
}
