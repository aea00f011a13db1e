/*
 * Replaces an EditText's hint with a centred search tip that is painted only while the field is
 * empty. init reads the tip's text, colour, size and gap from the SearchEditText attributes. It
 * falls back to the view's own hint, hint colour and text size, then clears the real hint. onDraw
 * lets EditText draw normally. When no text is present, it then paints a magnifier (a circle with
 * a handle) followed by the tip text, centring the pair together.
 */
package com.ixmerex.carbutler.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixmerex.carbutler.R;

/**
 * The group search box. While it is empty it shows, centred, a magnifier and the tip text
 * (tipText in tipColor and tipTextSize, tipPadding between the two); typed text hides them.
 */
public class SearchEditTextView extends EditText {

	private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mTipText;
	private int mTipColor;
	private float mTipPadding;
	private float mTipTextSize;

	public SearchEditTextView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public SearchEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public SearchEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// density converts the 5 dp default gap and the icon's stroke width to pixels.
		float density = getResources().getDisplayMetrics().density;
		// Without attributes the tip looks like the normal hint.
		mTipColor = getCurrentHintTextColor();
		mTipText = getHint() == null ? "" : getHint().toString();
		mTipPadding = 5 * density;
		mTipTextSize = getTextSize();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchEditText, defStyle, 0);
			mTipColor = a.getColor(R.styleable.SearchEditText_tipColor, mTipColor);
			String text = a.getString(R.styleable.SearchEditText_tipText);
			if (text != null) {
				mTipText = text;
			}
			mTipPadding = a.getDimension(R.styleable.SearchEditText_tipPadding, mTipPadding);
			mTipTextSize = a.getDimension(R.styleable.SearchEditText_tipTextSize, mTipTextSize);
			a.recycle();
		}
		// The tip replaces the hint, so the hint is not drawn twice.
		setHint(null);
		mTipPaint.setColor(mTipColor);
		mTipPaint.setTextSize(mTipTextSize);
		mIconPaint.setColor(mTipColor);
		mIconPaint.setStyle(Paint.Style.STROKE);
		// The stroke is at least one pixel wide, even on low-density screens.
		mIconPaint.setStrokeWidth(Math.max(1f, 1.5f * density));
		mIconPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getText() != null && getText().length() > 0) {
			return;
		}
		float textWidth = mTipPaint.measureText(mTipText);
		// The icon is as wide as the tip text is tall.
		float iconSize = mTipTextSize;
		// Example: icon 40, gap 10 and text 100 give 150 px. Without tip text, only the icon is
		// centred.
		float contentWidth = iconSize + (textWidth > 0 ? mTipPadding + textWidth : 0);
		// The view scrolls horizontally as an EditText; the tip stays in place on screen.
		float left = getScrollX() + (getWidth() - contentWidth) / 2f;
		float centreY = getScrollY() + getHeight() / 2f;

		float radius = iconSize * 0.32f;
		// The circle's left edge, stroke included, starts at left.
		float cx = left + radius + mIconPaint.getStrokeWidth();
		// The circle is raised by a tenth of the icon size. The handle runs outward at 45 degrees
		// from its lower-right edge, 0.8 radius long (0.707 is the cosine of 45 degrees).
		float cy = centreY - iconSize * 0.1f;
		canvas.drawCircle(cx, cy, radius, mIconPaint);
		float handle = radius * 0.707f;
		canvas.drawLine(cx + handle, cy + handle, cx + handle + radius * 0.8f, cy + handle + radius * 0.8f, mIconPaint);

		if (textWidth > 0) {
			Paint.FontMetrics fm = mTipPaint.getFontMetrics();
			// Centres the text vertically on centreY using its ascent and descent.
			float baseline = centreY - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(mTipText, left + iconSize + mTipPadding, baseline, mTipPaint);
		}
	}
}
