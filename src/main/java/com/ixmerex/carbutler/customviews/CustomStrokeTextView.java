/*
 * A TextView that draws a line along each of its four edges on top of its text, with its own width
 * and color per edge. init reads the widths, colors and padding-sensitivity flags from XML
 * attributes once, during construction. The width and flag setters change those fields later and
 * only schedule a redraw. onDraw insets each line by the current padding when that edge's flag is
 * on, and skips any edge whose width is 0 or Integer.MIN_VALUE. One shared Paint is used for all
 * four lines. onMeasure adds the widths to the size only when the width spec is UNSPECIFIED.
 */
package com.ixmerex.carbutler.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixmerex.carbutler.R;

/**
 * A customized TextView providing four strokes at top, bottom, left and right
 * side respectively with the color and width set up by user.<br/>
 * The stroke width and color properties can be initialized by xml attributes;
 * the stroke widths can also be changed programmatically.
 */
public class CustomStrokeTextView extends TextView {
	/**
	 * The default is in raw pixels: setStrokeWidth gets it unchanged, and getDimensionPixelSize
	 * hands it back as is when an attribute has no value.
	 */
	private static final int DEFAULT_STROKE_WIDTH = 3;
	/**
	 * An ARGB value whose alpha byte is 0xff, so the default lines are fully opaque.
	 */
	private static final int DEFAULT_STROKE_COLOR = 0xffededed;

	public CustomStrokeTextView(Context context) {
		super(context);
		// With no AttributeSet, init skips attribute parsing and every edge keeps the defaults.
		init(null);
	}

	public CustomStrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CustomStrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * adds the stroke widths to the measured size when the width mode is unspecified
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super must run first so there is a measured size to adjust.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredHeight = getMeasuredHeight();
		int measuredWidth = getMeasuredWidth();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Only the width mode is checked, but the height grows too in that case. Example: super
		// measures 100x40 with all widths 3, giving 106x46. In AT_MOST and EXACTLY modes super's
		// size is kept, so the lines lie over the text area.
		switch (widthMode) {
		case MeasureSpec.UNSPECIFIED:
			measuredHeight += topStrokeWidth + bottomStrokeWidth;
			measuredWidth += leftStrokeWidth + rightStrokeWidth;
			setMeasuredDimension(
					measuredWidth, measuredHeight);
			break;
		case MeasureSpec.AT_MOST:
			break;
		default:
			break;
		}
	}

	/**
	 * Stroke widths are in pixels; in onDraw a width of 0 or Integer.MIN_VALUE hides that edge.
	 */
	private int topStrokeWidth = DEFAULT_STROKE_WIDTH;
	private int bottomStrokeWidth = DEFAULT_STROKE_WIDTH;
	private int leftStrokeWidth = DEFAULT_STROKE_WIDTH;
	private int rightStrokeWidth = DEFAULT_STROKE_WIDTH;
	private int topStrokeColor = DEFAULT_STROKE_COLOR;
	private int bottomStrokeColor = DEFAULT_STROKE_COLOR;
	private int leftStrokeColor = DEFAULT_STROKE_COLOR;
	private int rightStrokeColor = DEFAULT_STROKE_COLOR;
	/**
	 * One Paint serves all four edges; onDraw sets its width and color again before each line.
	 */
	private Paint mPaint;

	private void init(AttributeSet attrs) {
		mPaint = new Paint();
		// The field has no initializer, so it must be created here before onDraw runs.
		offsetRect = new Rect();
		mPaint.setStyle(Paint.Style.STROKE);
		if (attrs != null) {
			// Resources.obtainAttributes reads the AttributeSet without a theme or style, so
			// defStyle from the three-argument constructor does not feed these values.
			TypedArray typeArray = getContext().getResources()
					.obtainAttributes(attrs, R.styleable.CustomStrokeTextView);
			// Only attributes actually present in the XML are visited, so absent ones keep the
			// field defaults.
			int indexCount = typeArray.getIndexCount();
			for (int i = 0; i < indexCount; i++) {
				int attrIndex = typeArray.getIndex(i);
				// Each case is an attribute's index in R.styleable.CustomStrokeTextView.
				switch (attrIndex) {
				case R.styleable.CustomStrokeTextView_topStrokeWidth:
					topStrokeWidth = typeArray.getDimensionPixelSize(attrIndex,
							DEFAULT_STROKE_WIDTH);
					break;
				case R.styleable.CustomStrokeTextView_bottomStrokeWidth:
					bottomStrokeWidth = typeArray.getDimensionPixelSize(
							attrIndex, DEFAULT_STROKE_WIDTH);
					break;
				case R.styleable.CustomStrokeTextView_leftStrokeWidth:
					leftStrokeWidth = typeArray.getDimensionPixelSize(
							attrIndex, DEFAULT_STROKE_WIDTH);
					break;
				case R.styleable.CustomStrokeTextView_rightStrokeWidth:
					rightStrokeWidth = typeArray.getDimensionPixelSize(
							attrIndex, DEFAULT_STROKE_WIDTH);
					break;
				case R.styleable.CustomStrokeTextView_topStrokeColor:
					topStrokeColor = typeArray.getColor(attrIndex,
							DEFAULT_STROKE_COLOR);

					break;
				case R.styleable.CustomStrokeTextView_bottomStrokeColor:
					bottomStrokeColor = typeArray.getColor(attrIndex,
							DEFAULT_STROKE_COLOR);
					break;
				case R.styleable.CustomStrokeTextView_leftStrokeColor:
					leftStrokeColor = typeArray.getColor(attrIndex,
							DEFAULT_STROKE_COLOR);
					break;
				case R.styleable.CustomStrokeTextView_rightStrokeColor:
					rightStrokeColor = typeArray.getColor(attrIndex,
							DEFAULT_STROKE_COLOR);
					break;
				case R.styleable.CustomStrokeTextView_topPaddingSensitive:
					topPaddingSensitive = typeArray.getBoolean(attrIndex, false);
					break;
				case R.styleable.CustomStrokeTextView_bottomPaddingSensitive:
					bottomPaddingSensitive = typeArray.getBoolean(attrIndex,
							false);
					break;
				case R.styleable.CustomStrokeTextView_leftPaddingSensitive:
					leftPaddingSensitive = typeArray.getBoolean(attrIndex, false);
					break;
				case R.styleable.CustomStrokeTextView_rightPaddingSensitive:
					rightPaddingSensitive = typeArray.getBoolean(attrIndex, false);
					break;
				}
			}
			// Recycling returns the array to the pool; it must not be read after this.
			typeArray.recycle();
		}
	}

	/**
	 * 
	 * @param leftPaddingSensitive
	 *            whether left stroke change along with the paddings
	 */
	public void setLeftPaddingSensitive(boolean leftPaddingSensitive) {
		this.leftPaddingSensitive = leftPaddingSensitive;
		// postInvalidate can be called from any thread and leads to onDraw, where the flag is
		// applied; layout is not requested.
		postInvalidate();
	}

	/**
	 * 
	 * @param topPaddingSensitive
	 *            whether top stroke change along with the paddings
	 */
	public void setTopPaddingSensitive(boolean topPaddingSensitive) {
		this.topPaddingSensitive = topPaddingSensitive;
		postInvalidate();
	}

	/**
	 * 
	 * @param bottomPaddingSensitive
	 *            whether bottom stroke change along with the paddings
	 */
	public void setBottomPaddingSensitive(boolean bottomPaddingSensitive) {
		this.bottomPaddingSensitive = bottomPaddingSensitive;
		postInvalidate();
	}

	/**
	 * 
	 * @param rightPaddingSensitive
	 *            whether right stroke change along with the paddings
	 */
	public void setRightPaddingSensitive(boolean rightPaddingSensitive) {
		this.rightPaddingSensitive = rightPaddingSensitive;
		postInvalidate();
	}

	/**
	 * All flags start false, so by default each line lies on the view's outer edge.
	 */
	private boolean topPaddingSensitive;
	private boolean bottomPaddingSensitive;
	private boolean leftPaddingSensitive;
	private boolean rightPaddingSensitive;
	/**
	 * Reused on every draw to avoid allocation. Each field is the inset from its own side, not a
	 * coordinate: right and bottom count inward from getWidth() and getHeight().
	 */
	private Rect offsetRect;

	@Override
	protected void onDraw(Canvas canvas) {
		// super draws first, so the lines paint over the background and text.
		super.onDraw(canvas);
		// While a flag is true its offset is read fresh from the current padding on every draw;
		// otherwise it is 0, the view edge.
		if (topPaddingSensitive) {
			offsetRect.top = getPaddingTop();
		} else {
			offsetRect.top = 0;
		}
		if (bottomPaddingSensitive) {
			offsetRect.bottom = getPaddingBottom();
		} else {
			offsetRect.bottom = 0;
		}
		if (leftPaddingSensitive) {
			offsetRect.left = getPaddingLeft();
		} else {
			offsetRect.left = 0;
		}
		if (rightPaddingSensitive) {
			offsetRect.right = getPaddingRight();
		} else {
			offsetRect.right = 0;
		}
		// Only 0 and Integer.MIN_VALUE are skipped; any other width, negative ones included, goes
		// on to draw.
		switch (topStrokeWidth) {
		case Integer.MIN_VALUE:
		case 0:
			break;
		default:
			mPaint.setStrokeWidth(topStrokeWidth);
			mPaint.setColor(topStrokeColor);
			// Example: width 200, top and side flags on, paddings left 10, right 20, top 5, gives
			// a line from (10,5) to (180,5). The stroke is centered on the line, so with no inset
			// half of it falls outside the view.
			canvas.drawLine(0 + offsetRect.left, 0 + offsetRect.top, getWidth()
					- offsetRect.right, 0 + offsetRect.top, mPaint);
			break;
		}

		switch (bottomStrokeWidth) {
		case Integer.MIN_VALUE:
		case 0:
			break;
		default:
			mPaint.setStrokeWidth(bottomStrokeWidth);
			mPaint.setColor(bottomStrokeColor);
			// Example: height 50 with no bottom inset puts y at 50, so only the upper half of the
			// stroke is inside the view.
			canvas.drawLine(0 + offsetRect.left, getHeight()
					- offsetRect.bottom, getWidth() - offsetRect.right,
					getHeight() - offsetRect.bottom, mPaint);
			break;
		}

		switch (leftStrokeWidth) {
		case Integer.MIN_VALUE:
		case 0:
			break;
		default:
			mPaint.setStrokeWidth(leftStrokeWidth);
			mPaint.setColor(leftStrokeColor);
			// x stays at the left inset. The line runs from the top inset down to getHeight()
			// minus the bottom inset.
			canvas.drawLine(0 + offsetRect.left, 0 + offsetRect.top, 0
					+ offsetRect.left, getHeight() - offsetRect.bottom, mPaint);
			break;
		}

		switch (rightStrokeWidth) {
		case Integer.MIN_VALUE:
		case 0:
			break;
		default:
			mPaint.setStrokeWidth(rightStrokeWidth);
			mPaint.setColor(rightStrokeColor);
			// x is getWidth() minus the right inset. With no inset the line is centered on the
			// right border.
			canvas.drawLine(getWidth() - offsetRect.right,
					0 + offsetRect.top, getWidth() - offsetRect.right,
					getHeight() - offsetRect.bottom, mPaint);
			break;
		}
	}

	public int getTopStrokeWidth() {
		return topStrokeWidth;
	}

	public void setTopStrokeWidth(int topStrokeWidth) {
		// Only a redraw is scheduled. The UNSPECIFIED-mode growth in onMeasure uses the new width
		// only after some other call triggers a layout.
		this.topStrokeWidth = topStrokeWidth;
		postInvalidate();
	}

	public int getBottomStrokeWidth() {
		return bottomStrokeWidth;
	}

	public void setBottomStrokeWidth(int bottomStrokeWidth) {
		this.bottomStrokeWidth = bottomStrokeWidth;
		postInvalidate();
	}

	public int getLeftStrokeWidth() {
		return leftStrokeWidth;
	}

	public void setLeftStrokeWidth(int leftStrokeWidth) {
		this.leftStrokeWidth = leftStrokeWidth;
		postInvalidate();
	}

	public int getRightStrokeWidth() {
		return rightStrokeWidth;
	}

	public void setRightStrokeWidth(int rightStrokeWidth) {
		this.rightStrokeWidth = rightStrokeWidth;
		postInvalidate();
	}

}
