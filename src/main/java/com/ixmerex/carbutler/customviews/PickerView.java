/*
 * Draws a list as a vertical wheel and lets the user drag it to choose one entry. Two fields hold
 * the state: mCurrentSelected is the index resting at the centre, and mMoveLen is the drag offset
 * from that rest position. onDraw places every item from these two values. Touch moves change
 * mMoveLen and shift the index whenever the offset passes half a spacing. Lifting the finger
 * animates mMoveLen back to zero before the listener hears of the choice. Text sizes are set in
 * onMeasure, so nothing is drawn before the first measure.
 */
package com.ixmerex.carbutler.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll wheel: the items (their toString()) stand in a column, the selected one centred and
 * largest, the others smaller and fainter with distance. Dragging moves the column; when the
 * finger lifts it settles on the nearest item and reports it through onSelectListener.
 * The caller's list is never reordered.
 */
public class PickerView<T> extends View {

	/**
	 * Item spacing, as a multiple of the small text size.
	 */
	private static final float SPACING_FACTOR = 2.8f;
	private static final int SELECTED_COLOR = 0xff333333;
	/**
	 * Alpha of the centred item, and of items at or beyond the fade distance. drawItem
	 * interpolates between the two by the same parabola it uses for the text size.
	 */
	private static final int MAX_ALPHA = 255;
	private static final int MIN_ALPHA = 100;
	/**
	 * Length of the settle animation in milliseconds, the unit ValueAnimator.setDuration takes.
	 */
	private static final long SETTLE_DURATION = 200;

	/**
	 * Never null, because setData replaces null with an empty list. The list is held by reference,
	 * so changes the caller makes to the same list show at the next draw.
	 */
	private List<T> mDataList = new ArrayList<T>();
	/**
	 * Index of the item resting at the centre. It stays within 0..size-1, or is 0 when the list is
	 * empty.
	 */
	private int mCurrentSelected;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mMaxTextSize;
	private float mMinTextSize;
	private int mViewHeight;
	private int mViewWidth;
	/**
	 * The finger's y at the last handled event, so each move adds only the distance covered since
	 * then.
	 */
	private float mLastDownY;
	/**
	 * How far the column is dragged from the resting position of mCurrentSelected, in pixels
	 * (positive = moved down).
	 */
	private float mMoveLen;
	/**
	 * Non-null only while a settle animation runs.
	 */
	private ValueAnimator mSettleAnimator;
	private onSelectListener<T> mSelectListener;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(SELECTED_COLOR);
	}

	public void setOnSelectListener(onSelectListener<T> listener) {
		mSelectListener = listener;
	}

	/**
	 * Shows a new list. The same list object may come again with new contents (the day list of
	 * the date popup), so the selection is kept where it still fits and clamped otherwise.
	 */
	public void setData(List<T> data) {
		// A running settle would keep writing mMoveLen and then report an item of the old list, so
		// it is stopped first.
		stopSettling();
		mDataList = data == null ? new ArrayList<T>() : data;
		mMoveLen = 0;
		// Example: with index 30 selected and a new 28-item list, the index becomes 27. An empty
		// list gives 0.
		if (mCurrentSelected >= mDataList.size()) {
			mCurrentSelected = Math.max(0, mDataList.size() - 1);
		}
		invalidate();
	}

	/**
	 * Selects the item at index of the list as passed to setData. It does not call the listener.
	 */
	public void setSelected(int index) {
		stopSettling();
		if (mDataList.isEmpty()) {
			mCurrentSelected = 0;
		} else {
			// Out-of-range indexes are clamped: -3 gives 0, and 50 on a 12-item list gives 11.
			mCurrentSelected = Math.max(0, Math.min(index, mDataList.size() - 1));
		}
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * Distance between item centres. With a 200 px view the small text is 25 px and the spacing is
	 * 70 px.
	 */
	private float spacing() {
		return SPACING_FACTOR * mMinTextSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		// The selected text is a quarter of the height, the farthest half of that.
		mMaxTextSize = mViewHeight / 4.0f;
		mMinTextSize = mMaxTextSize / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataList.isEmpty() || mViewHeight <= 0) {
			return;
		}
		float spacing = spacing();
		// Enough items on each side to fill the height.
		int visible = (int) (mViewHeight / 2f / spacing) + 2;
		// With 200 px and a spacing of 70, visible = (int)(100/70)+2 = 3. At most seven items are
		// drawn, fewer near the ends of the list.
		int from = Math.max(0, mCurrentSelected - visible);
		int to = Math.min(mDataList.size() - 1, mCurrentSelected + visible);
		for (int i = from; i <= to; i++) {
			// Item i sits (i - selected) spacings from the centre, shifted by the drag. Negative
			// offsets are above the centre.
			float offset = (i - mCurrentSelected) * spacing + mMoveLen;
			drawItem(canvas, i, offset);
		}
	}

	private void drawItem(Canvas canvas, int index, float offset) {
		// scale is 1 at the centre and 0 once the item is a quarter of the height away, and size
		// and alpha grow linearly with it. Example with height 200 and offset 25: scale is 0.75,
		// size is 25*0.75+25 = 43.75, and alpha is 155*0.75+100 = 216.
		float scale = parabola(mViewHeight / 4.0f, offset);
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setAlpha((int) ((MAX_ALPHA - MIN_ALPHA) * scale + MIN_ALPHA));
		float x = mViewWidth / 2.0f;
		float y = mViewHeight / 2.0f + offset;
		Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		// Shifts the baseline so the midpoint between the font's top and bottom lands on y.
		float baseline = y - (fmi.bottom / 2.0f + fmi.top / 2.0f);
		T item = mDataList.get(index);
		canvas.drawText(item == null ? "" : item.toString(), x, baseline, mPaint);
	}

	/**
	 * 1 at the centre, falling to 0 at the distance given as zero.
	 */
	private float parabola(float zero, float x) {
		// Example: zero 50 and x 25 give 1 - 0.25 = 0.75. Past the distance, x 60 gives -0.44,
		// which is held at 0.
		float f = (float) (1 - Math.pow(x / zero, 2));
		return f < 0 ? 0 : f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty list takes no drag, and the event goes to the default View handling.
		if (mDataList.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a settle stops it where it is. The drag then continues from the
			// current offset, and no selection is reported for the stopped settle.
			stopSettling();
			mLastDownY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			float spacing = spacing();
			// Past half a spacing the neighbour becomes the selected item.
			while (mMoveLen > spacing / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= spacing;
			}
			while (mMoveLen < -spacing / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += spacing;
			}
			// At either end the column cannot be pulled further than half a spacing.
			if (mMoveLen > spacing / 2) {
				mMoveLen = spacing / 2;
			} else if (mMoveLen < -spacing / 2) {
				mMoveLen = -spacing / 2;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel ends the gesture the same way lifting does, so the wheel never stays between
			// items.
			settle();
			break;
		default:
			break;
		}
		// Every event of a non-empty wheel is consumed, so the view keeps receiving the whole
		// gesture.
		return true;
	}

	/**
	 * Slides the column back to rest on the selected item, then reports it.
	 */
	private void settle() {
		stopSettling();
		if (mMoveLen == 0) {
			performSelect();
			return;
		}
		// Animates from the current drag offset to zero, for example from 30 px to 0 over 200 ms.
		mSettleAnimator = ValueAnimator.ofFloat(mMoveLen, 0f);
		mSettleAnimator.setDuration(SETTLE_DURATION);
		mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mMoveLen = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mSettleAnimator.addListener(new AnimatorListenerAdapter() {
			// Set by cancel, which Animator follows with onAnimationEnd. The flag keeps a stopped
			// settle from snapping to rest and reporting a selection.
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mSettleAnimator = null;
				if (!cancelled) {
					mMoveLen = 0;
					invalidate();
					performSelect();
				}
			}
		});
		mSettleAnimator.start();
	}

	private void stopSettling() {
		if (mSettleAnimator != null) {
			// The field is cleared before cancel, and cancel also runs the end listener.
			ValueAnimator animator = mSettleAnimator;
			mSettleAnimator = null;
			animator.cancel();
		}
	}

	private void performSelect() {
		// The bounds check covers a list that the caller emptied or shortened in place.
		if (mSelectListener != null && mCurrentSelected < mDataList.size()) {
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A pending settle is dropped on detach, so its selection is never reported and the wheel
		// rests on the current item when shown again.
		stopSettling();
		mMoveLen = 0;
		super.onDetachedFromWindow();
	}

	/**
	 * Called with the item the wheel settles on.
	 */
	public interface onSelectListener<T> {
		void onSelect(T t);
	}
}
