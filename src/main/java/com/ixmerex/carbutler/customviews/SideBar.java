/*
 * Paints 27 index labels evenly down the padded height and maps a finger's y position to one of
 * them. The row under the finger is tracked in choose. That row is highlighted in onDraw, reported
 * to the listener and copied into the optional TextView. Lifting or cancelling clears it and hides
 * that TextView. Touches are handled in dispatchTouchEvent, ahead of any touch or click listener,
 * and are always consumed.
 */
package com.ixmerex.carbutler.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index bar beside a city or brand list. Touching or sliding over it reports the letter
 * under the finger (one upper-case letter, or "#") and shows it in the centre TextView, if one was
 * given, until the finger lifts.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the letter under the finger, -1 when not touched.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * May stay null: CarModelActivity never sets one.
	 */
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView dialog) {
		this.mTextDialog = dialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the padded height is split into rows. The whole width is used because the letters
		// are centred horizontally.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		if (height <= 0 || width <= 0) {
			return;
		}
		float singleHeight = height / (float) LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		// The text fits the row height, up to 14dp.
		paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * density));
		paint.setTextAlign(Paint.Align.CENTER);
		// Metrics are taken once, for the size set above, and reused for every row.
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(Color.parseColor("#666666"));
				paint.setTypeface(Typeface.DEFAULT);
			}
			// Example: 540 px of padded height gives 20 px rows, and row 2 (C) is centred at
			// paddingTop + 50.
			float centreY = getPaddingTop() + singleHeight * i + singleHeight / 2f;
			float baseline = centreY - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(LETTERS[i], width / 2f, baseline, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The letter rows split the height evenly; a touch above or below the bar is clamped to
		// the first or last letter.
		int c = height <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
		// Example: with 540 px, a finger 95 px below the padding top gives 95/540*27 = 4.75, cast
		// to 4 (E). Negative results from touches above the bar become 0.
		if (c < 0) {
			c = 0;
		} else if (c >= LETTERS.length) {
			c = LETTERS.length - 1;
		}

		switch (action) {
		// Lifting resets choose to -1, so the next touch differs from it and reports again, even
		// on the same letter.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// A move within the same row reports nothing, so the listener hears each letter once
			// per entry into its row.
			if (oldChoose != c) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true keeps the whole gesture coming to this view, including moves outside the
		// bar.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
