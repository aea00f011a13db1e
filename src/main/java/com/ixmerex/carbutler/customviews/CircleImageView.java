/*
 * Keeps a bitmap copy of whatever drawable is set and paints it through a BitmapShader onto a
 * circle, instead of letting ImageView draw it. Every image setter and every size change lead to
 * setup. setup derives the border circle, the picture circle and the shader matrix from the size,
 * padding and bitmap; onDraw only paints what setup left. mReady gates that chain, because
 * ImageView's constructor can call the setters before init has run.
 */
package com.ixmerex.carbutler.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixmerex.carbutler.R;

/**
 * An ImageView that shows its picture cropped to a circle (centre-cropped into the largest circle
 * that fits), with an optional border ring and a fill colour behind transparent pixels.
 * XML attributes: civ_border_width, civ_border_color, civ_border_overlay, civ_fill_color.
 */
public class CircleImageView extends ImageView {

	private static final int DEFAULT_BORDER_WIDTH = 0;
	private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
	private static final int DEFAULT_FILL_COLOR = Color.TRANSPARENT;
	/**
	 * Side of the bitmap a ColorDrawable is copied into. A flat colour needs no more pixels, and
	 * the shader stretches it.
	 */
	private static final int COLORDRAWABLE_DIMENSION = 2;

	private final RectF mDrawableRect = new RectF();
	private final RectF mBorderRect = new RectF();
	private final Matrix mShaderMatrix = new Matrix();
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mBorderWidth = DEFAULT_BORDER_WIDTH;
	private int mBorderColor = DEFAULT_BORDER_COLOR;
	private boolean mBorderOverlay;
	private int mFillColor = DEFAULT_FILL_COLOR;

	/**
	 * null when there is no drawable, the drawable has no intrinsic size, or the copy ran out of
	 * memory; onDraw then skips the picture.
	 */
	private Bitmap mBitmap;
	/**
	 * False while ImageView's constructor runs: it may set android:src before the fields here
	 * exist.
	 */
	private boolean mReady;
	private float mDrawableRadius;
	private float mBorderRadius;

	public CircleImageView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
			mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, DEFAULT_BORDER_WIDTH);
			mBorderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, DEFAULT_BORDER_COLOR);
			mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
			mFillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, DEFAULT_FILL_COLOR);
			a.recycle();
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mFillPaint.setStyle(Paint.Style.FILL);
		// The picture is always centre-cropped into the circle.
		super.setScaleType(ScaleType.CENTER_CROP);
		mReady = true;
		// Picks up any drawable that ImageView's constructor set while mReady was still false.
		imageChanged();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mFillColor != Color.TRANSPARENT) {
			canvas.drawCircle(mDrawableRect.centerX(), mDrawableRect.centerY(), mDrawableRadius, mFillPaint);
		}
		// With no image yet, only the fill and the border are drawn.
		if (mBitmap != null) {
			canvas.drawCircle(mDrawableRect.centerX(), mDrawableRect.centerY(), mDrawableRadius, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			canvas.drawCircle(mBorderRect.centerX(), mBorderRect.centerY(), mBorderRadius, mBorderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mReady) {
			setup();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		imageChanged();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		imageChanged();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		imageChanged();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		imageChanged();
	}

	private void imageChanged() {
		if (!mReady) {
			return;
		}
		// A new image rebuilds the bitmap and the whole setup, since the shader holds the previous
		// bitmap.
		mBitmap = getBitmapFromDrawable(getDrawable());
		setup();
	}

	/**
	 * A BitmapDrawable gives its bitmap directly. Any other drawable is rendered into a bitmap of
	 * its intrinsic size (a ColorDrawable into a 2x2 one).
	 */
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			Bitmap bitmap;
			if (drawable instanceof ColorDrawable) {
				bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, Bitmap.Config.ARGB_8888);
			} else {
				int w = drawable.getIntrinsicWidth();
				int h = drawable.getIntrinsicHeight();
				// Drawables without an intrinsic size report -1. No bitmap can be made for them,
				// so nothing is drawn.
				if (w <= 0 || h <= 0) {
					return null;
				}
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Works out the circle for the current size and padding, and a shader matrix that scales the
	 * bitmap to cover that circle, centred.
	 */
	private void setup() {
		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout the size is 0 and setup leaves everything unset; onSizeChanged calls it
		// again once the size is known.
		if (availableWidth <= 0 || availableHeight <= 0) {
			return;
		}
		// The circle is the largest square centred in the padded area. A 200x100 view without
		// padding gives side 100 at left 50, top 0.
		int side = Math.min(availableWidth, availableHeight);
		float left = getPaddingLeft() + (availableWidth - side) / 2f;
		float top = getPaddingTop() + (availableHeight - side) / 2f;
		mBorderRect.set(left, top, left + side, top + side);
		// The stroke is centred on its path, so the radius is pulled in by half the width to keep
		// the ring inside the square: width 4 gives (100 - 4) / 2 = 48.
		mBorderRadius = Math.min((mBorderRect.height() - mBorderWidth) / 2f, (mBorderRect.width() - mBorderWidth) / 2f);

		mDrawableRect.set(mBorderRect);
		if (!mBorderOverlay && mBorderWidth > 0) {
			// Without overlay the picture sits inside the ring, not under it.
			mDrawableRect.inset(mBorderWidth - 1.0f, mBorderWidth - 1.0f);
		}
		// With width 4 the inset of 3 leaves a 94x94 square and radius 47. The ring's inner edge
		// is at 48 - 2 = 46, so the picture reaches one pixel under the ring.
		mDrawableRadius = Math.min(mDrawableRect.height() / 2f, mDrawableRect.width() / 2f);

		mBorderPaint.setColor(mBorderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mFillPaint.setColor(mFillColor);

		if (mBitmap == null) {
			mBitmapPaint.setShader(null);
		} else {
			BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			int bitmapWidth = mBitmap.getWidth();
			int bitmapHeight = mBitmap.getHeight();
			float scale;
			float dx = 0;
			float dy = 0;
			// Compares aspect ratios without dividing. A bitmap relatively wider than the square
			// is fitted by height and overflows sideways; otherwise it is fitted by width. Either
			// way the circle is fully covered.
			if (bitmapWidth * mDrawableRect.height() > mDrawableRect.width() * bitmapHeight) {
				scale = mDrawableRect.height() / (float) bitmapHeight;
				// For a 400x200 bitmap in the 94x94 square: scale is 94 / 200 = 0.47, the scaled
				// width is 188, and dx = (94 - 188) / 2 = -47, which shifts the picture left to
				// centre it.
				dx = (mDrawableRect.width() - bitmapWidth * scale) * 0.5f;
			} else {
				scale = mDrawableRect.width() / (float) bitmapWidth;
				dy = (mDrawableRect.height() - bitmapHeight * scale) * 0.5f;
			}
			mShaderMatrix.set(null);
			mShaderMatrix.setScale(scale, scale);
			// Offsets are rounded to whole pixels and moved by the rect's origin, because the
			// shader works in canvas coordinates, not the rect's.
			mShaderMatrix.postTranslate((int) (dx + 0.5f) + mDrawableRect.left, (int) (dy + 0.5f) + mDrawableRect.top);
			shader.setLocalMatrix(mShaderMatrix);
			mBitmapPaint.setShader(shader);
		}
		invalidate();
	}
}
