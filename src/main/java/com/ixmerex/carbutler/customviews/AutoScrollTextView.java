/*
 * Draws the text itself once scrolling has started, bypassing TextView's own drawing. Every draw
 * ends by asking for another, so the motion lasts as long as the view is drawn. init fixes the
 * lengths the motion uses; until both init and startScroll have run, the view draws as a plain
 * TextView.
 */
package com.ixmerex.carbutler.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A news ticker: after startScroll() its one line of text runs in from the right edge and out at
 * the left, over and over. Call init(WindowManager) again whenever the text changes.
 */
public class AutoScrollTextView extends TextView {

	/**
	 * Pixels moved per frame, per unit of screen density.
	 */
	private static final float STEP_DP = 0.5f;

	private float textLength;
	private float viewWidth;
	private float step;
	/**
	 * Where the text starts (viewWidth + textLength) and where one pass ends (viewWidth + twice
	 * textLength), both measured against step.
	 */
	private float viewPlusTextLength;
	private float viewPlusTwoTextLength;
	private boolean isStarting;
	private String text = "";
	private Paint paint;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Measures the current text and the width it scrolls across: the view's width once laid out,
	 * the screen width before that.
	 */
	@SuppressWarnings("deprecation")
	public void init(WindowManager windowManager) {
		paint = getPaint();
		text = getText() == null ? "" : getText().toString();
		textLength = paint.measureText(text);
		viewWidth = getWidth();
		if (viewWidth == 0 && windowManager != null) {
			viewWidth = windowManager.getDefaultDisplay().getWidth();
		}
		// Starting step at textLength puts the text's left edge at viewWidth, the right edge of
		// the view.
		step = textLength;
		viewPlusTextLength = viewWidth + textLength;
		viewPlusTwoTextLength = viewWidth + textLength * 2;
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isStarting || paint == null) {
			super.onDraw(canvas);
			return;
		}
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
		// x is viewPlusTextLength - step. With a 1080 px view and 300 px of text it runs from 1080
		// down past -300, where the text has left the view entirely.
		canvas.drawText(text, viewPlusTextLength - step, baseline, paint);
		// Speed scales with density: at density 3 each frame moves the text 1.5 px.
		step += STEP_DP * getResources().getDisplayMetrics().density;
		// Once the text has left at the left edge it starts again at the right edge.
		if (step > viewPlusTwoTextLength) {
			step = textLength;
		}
		invalidate();
	}
}
