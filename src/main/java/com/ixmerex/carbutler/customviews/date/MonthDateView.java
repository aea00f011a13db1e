/*
 * Draws one month as a 7-column grid beneath a weekday header and turns taps into day selections.
 * The selected year, month and day decide which month is shown. Today's date, fixed in init, only
 * changes a day's colour. onSizeChanged sets the cell sizes from the view's size, using one header
 * row plus six week rows, and both drawing and tap mapping depend on them. Every change of
 * selection goes through setSelectYearMonth, which also refreshes the attached TextViews.
 */
package com.ixmerex.carbutler.customviews.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.ixmerex.carbutler.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * A month calendar: a row of weekday names (R.array.week_name, Sunday first) over up to six
 * weeks of the selected month. Today is marked in colour, the selected day with a filled circle.
 * Tapping a day selects it, writes it into the date TextView as yyyy-MM-dd and calls DateClick.
 * Months here are 0-based, as in Calendar.
 */
public class MonthDateView extends View {

	private static final int NUM_COLUMNS = 7;
	private static final int NUM_ROWS = 6;
	private static final int DAY_COLOR = 0xff333333;
	private static final int WEEKNAME_COLOR = 0xff999999;
	private static final int CURRENT_DAY_COLOR = 0xffff9500;
	private static final int SELECT_DAY_COLOR = 0xffffffff;
	private static final int SELECT_BG_COLOR = 0xff3399ff;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] mWeekNames;
	/**
	 * Today's date, read once in init. It does not move on if the view lives past midnight.
	 */
	private int mCurrYear, mCurrMonth, mCurrDay;
	/**
	 * The selected date. Its year and month are also the month on display.
	 */
	private int mSelYear, mSelMonth, mSelDay;
	private float mColumnSize, mRowSize;
	private float mDaySize, mWeekNameSize;
	private TextView tvDate, tvWeek;
	private DateClick dateClick;
	/**
	 * Position of the last ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
	 */
	private float mDownX, mDownY;
	private int mTouchSlop;

	public MonthDateView(Context context) {
		super(context);
		init(context);
	}

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MonthDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mWeekNames = context.getResources().getStringArray(R.array.week_name);
		// scaledDensity makes the text sizes follow the user's font size setting, as sp units do.
		float scaled = context.getResources().getDisplayMetrics().scaledDensity;
		mDaySize = 14 * scaled;
		mWeekNameSize = 12 * scaled;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Today is selected until a day is tapped or setDate is called.
		Calendar calendar = Calendar.getInstance();
		mCurrYear = calendar.get(Calendar.YEAR);
		mCurrMonth = calendar.get(Calendar.MONTH);
		mCurrDay = calendar.get(Calendar.DATE);
		mSelYear = mCurrYear;
		mSelMonth = mCurrMonth;
		mSelDay = mCurrDay;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Without a width limit, each column is three day-text sizes wide: 14 sp at scaled
			// density 2 gives 28*3*7 = 588 px.
			width = (int) (NUM_COLUMNS * mDaySize * 3);
		}
		// Square cells by default: the weekday row plus six weeks.
		int wanted = width / NUM_COLUMNS * (NUM_ROWS + 1);
		// Example: a width of 700 gives 100 px columns and a wanted height of 700. resolveSize
		// lets an exact or smaller parent height win.
		setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Taps are mapped to cells with these too, so they must not wait for a draw.
		mColumnSize = w / (float) NUM_COLUMNS;
		mRowSize = h / (float) (NUM_ROWS + 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before the first size change.
		if (mColumnSize <= 0 || mRowSize <= 0) {
			return;
		}
		drawWeekNames(canvas);

		int daysOfMonth = getMonthDays(mSelYear, mSelMonth);
		// getFirstDayWeek returns 1 for Sunday, so firstColumn is the number of blank cells before
		// the 1st, matching the Sunday-first header.
		int firstColumn = getFirstDayWeek(mSelYear, mSelMonth) - 1;
		mPaint.setTextSize(mDaySize);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int day = 1; day <= daysOfMonth; day++) {
			// Example: a month starting on Wednesday has firstColumn 3, so day 10 is cell 12,
			// column 5, row 2 (row 0 is the header).
			int cell = firstColumn + day - 1;
			int column = cell % NUM_COLUMNS;
			int row = cell / NUM_COLUMNS + 1;
			float cx = mColumnSize * column + mColumnSize / 2f;
			float cy = mRowSize * row + mRowSize / 2f;
			// The selected day is matched by number only, because the month on display is always
			// the selected month. Today must match all three fields.
			if (day == mSelDay) {
				mPaint.setColor(SELECT_BG_COLOR);
				canvas.drawCircle(cx, cy, Math.min(mColumnSize, mRowSize) * 0.4f, mPaint);
				mPaint.setColor(SELECT_DAY_COLOR);
			} else if (day == mCurrDay && mSelMonth == mCurrMonth && mSelYear == mCurrYear) {
				mPaint.setColor(CURRENT_DAY_COLOR);
			} else {
				mPaint.setColor(DAY_COLOR);
			}
			canvas.drawText(String.valueOf(day), cx, cy - (fm.ascent + fm.descent) / 2f, mPaint);
		}
	}

	private void drawWeekNames(Canvas canvas) {
		if (mWeekNames == null) {
			return;
		}
		mPaint.setTextSize(mWeekNameSize);
		mPaint.setColor(WEEKNAME_COLOR);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float cy = mRowSize / 2f;
		// Names beyond seven are ignored, and fewer than seven leave columns empty.
		for (int i = 0; i < mWeekNames.length && i < NUM_COLUMNS; i++) {
			canvas.drawText(mWeekNames[i], mColumnSize * i + mColumnSize / 2f, cy - (fm.ascent + fm.descent) / 2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN is consumed so that the view receives the matching ACTION_UP.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			// Only a tap selects, not a drag.
			if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
				// performClick notifies click listeners and accessibility before the day is
				// chosen.
				performClick();
				doClickAction(event.getX(), event.getY());
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * Selects the day in the cell at (x, y). The weekday row and the empty cells before the 1st
	 * and after the last day do nothing.
	 */
	private void doClickAction(float x, float y) {
		if (mColumnSize <= 0 || mRowSize <= 0) {
			return;
		}
		// Example with 100 px cells: a tap at (250, 230) is row 2, column 2.
		int row = (int) (y / mRowSize);
		int column = (int) (x / mColumnSize);
		if (row < 1 || row > NUM_ROWS || column < 0 || column >= NUM_COLUMNS) {
			return;
		}
		// Reverses the drawing formula. With the month starting on Wednesday (firstColumn 3), row
		// 2, column 2 gives 7 + 2 - 3 + 1 = 7.
		int day = (row - 1) * NUM_COLUMNS + column - (getFirstDayWeek(mSelYear, mSelMonth) - 1) + 1;
		if (day < 1 || day > getMonthDays(mSelYear, mSelMonth)) {
			return;
		}
		setSelectYearMonth(mSelYear, mSelMonth, day);
		invalidate();
		if (dateClick != null) {
			dateClick.onClickOnDate();
		}
	}

	private void setSelectYearMonth(int year, int month, int day) {
		mSelYear = year;
		mSelMonth = month;
		mSelDay = day;
		setInfo();
	}

	/**
	 * Writes the selected date into the TextViews: yyyy-MM-dd, and its weekday name.
	 */
	private void setInfo() {
		if (tvDate != null) {
			// The month is stored 0-based, so one is added. Locale.US keeps the digits Latin
			// whatever the device locale.
			tvDate.setText(String.format(Locale.US, "%04d-%02d-%02d", mSelYear, mSelMonth + 1, mSelDay));
		}
		if (tvWeek != null && mWeekNames != null && mWeekNames.length >= NUM_COLUMNS) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(mSelYear, mSelMonth, mSelDay);
			// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes the Sunday-first
			// names.
			tvWeek.setText(mWeekNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		}
	}

	/**
	 * @return the number of days of month (0-based) in year
	 */
	private int getMonthDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time fields, so only the given year, month and first day are
		// set.
		calendar.clear();
		calendar.set(year, month, 1);
		// getActualMaximum accounts for leap years, so February of a leap year gives 29.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @return the weekday of the 1st of month, 1 = Sunday ... 7 = Saturday
	 */
	private int getFirstDayWeek(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Shows the month of the given date and selects the date. The month is 0-based; a day past
	 * the month's end is taken as its last day.
	 */
	public void setDate(int year, int month, int day) {
		int days = getMonthDays(year, month);
		// Example: setDate(y, 1, 31) in a non-leap year selects the 28th. A day of 0 or less
		// becomes 1.
		setSelectYearMonth(year, month, Math.max(1, Math.min(day, days)));
		invalidate();
	}

	/**
	 * The date TextView gets the selected date as yyyy-MM-dd now and on every change; the week
	 * TextView (may be null) gets its weekday name.
	 */
	public void setTextView(TextView tvDate, TextView tvWeek) {
		this.tvDate = tvDate;
		this.tvWeek = tvWeek;
		// setInfo runs at once, so the TextViews show the current selection without waiting for a
		// tap.
		setInfo();
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}

	/**
	 * These getters expose the selection. The month is 0-based.
	 */
	public int getmSelYear() {
		return mSelYear;
	}

	public int getmSelMonth() {
		return mSelMonth;
	}

	public int getmSelDay() {
		return mSelDay;
	}

	public interface DateClick {
		/**
		 * Called after a tapped day has been selected and the TextViews updated. setDate does not
		 * call it.
		 */
		void onClickOnDate();
	}
}
