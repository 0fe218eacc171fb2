/*
 * Image-cropping view with a square frame centered in it. The bitmap is placed through one Matrix
 * that fitBitmap sets so the image just covers the frame, and that pinch scaling and dragging then
 * change. checkBorder nudges the image back after every change so the frame never shows empty
 * space. clip renders the same matrix into a frame-sized bitmap, and onDraw darkens everything
 * outside the frame.
 */
package com.brilarix.buzhai.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 裁剪头像：图片显示在中间的正方形框下面，可以拖动和两指缩放，clip()返回框内的图片
 */
public class ClipImageLayout extends View {
	/**
	 * Upper zoom limit, relative to the covering scale.
	 */
	private static final float MAX_SCALE = 4f;

	private Bitmap mBitmap;
	private Matrix mMatrix = new Matrix();
	/**
	 * The scale at which the image just covers the frame, and the lower zoom limit.
	 */
	private float mInitScale = 1f;
	private RectF mFrame = new RectF();
	/** 框离边的距离 */
	private int mHorizontalPadding;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint mShadowPaint = new Paint();
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ScaleGestureDetector mScaleGestureDetector;
	private float mLastX, mLastY;
	/**
	 * Compared with the current pointer count to reset the drag anchor when fingers are added or
	 * lifted.
	 */
	private int mLastPointerCount;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHorizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		mShadowPaint.setColor(Color.parseColor("#aa000000"));
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		mScaleGestureDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						if (mBitmap == null) {
							return true;
						}
						// The scale is read from the matrix, which holds equal x and y scale and
						// no rotation.
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// 缩放范围：刚好盖住框 ~ 它的MAX_SCALE倍
						if (scale * factor < mInitScale) {
							// Example: with an init scale of 0.5 the range is [0.5, 2.0]; at scale
							// 1.9 a factor of 1.1 becomes 2.0 / 1.9.
							factor = mInitScale / scale;
						} else if (scale * factor > mInitScale * MAX_SCALE) {
							factor = mInitScale * MAX_SCALE / scale;
						}
						mMatrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						// Scaling about the focus point can move an edge inside the frame, so the
						// position is corrected.
						checkBorder();
						invalidate();
						return true;
					}
				});
	}

	/**
	 * 设置要裁剪的图片，缩放到刚好盖住框并居中
	 */
	public void setCropedBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		fitBitmap();
		invalidate();
	}

	/**
	 * 取得框里的图片
	 */
	public Bitmap clip() {
		// The output is exactly the frame's size, e.g. 960x960.
		Bitmap bitmap = Bitmap.createBitmap((int) mFrame.width(),
				(int) mFrame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifts the frame's top-left corner to the origin so the image is drawn where it appears
		// on screen.
		canvas.translate(-mFrame.left, -mFrame.top);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		}
		return bitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 正方形框：宽高中较小的减去边距，居中
		float size = Math.min(w, h) - 2 * mHorizontalPadding;
		// Example: 1080x1920 with 60 px padding gives size 960, left 60 and top 480.
		float left = (w - size) / 2;
		float top = (h - size) / 2;
		mFrame.set(left, top, left + size, top + size);
		// The fit is redone for the new frame, which also throws away any zoom and pan.
		fitBitmap();
	}

	private void fitBitmap() {
		mMatrix.reset();
		// The matrix stays reset until there are both a bitmap and a laid-out frame;
		// setCropedBitmap or onSizeChanged calls this again.
		if (mBitmap == null || mFrame.width() <= 0) {
			return;
		}
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		// The larger ratio makes both sides cover, e.g. 2000x1000 in a 960 frame gives max(0.48,
		// 0.96) = 0.96, i.e. 1920x960.
		mInitScale = Math.max(mFrame.width() / bw, mFrame.height() / bh);
		mMatrix.postScale(mInitScale, mInitScale);
		// Centers the scaled image on the frame's center.
		mMatrix.postTranslate(mFrame.centerX() - bw * mInitScale / 2,
				mFrame.centerY() - bh * mInitScale / 2);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Reading MSCALE_X is enough because the matrix only ever gets uniform scales and
		// translations.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 图片不能离开框，框里不能留空白
	 */
	private void checkBorder() {
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		// The bitmap's on-screen bounds after the current matrix.
		mMatrix.mapRect(rect);
		float dx = 0, dy = 0;
		// At least the covering scale is always kept, so only one side per axis can show a gap,
		// and one shift per axis closes it.
		if (rect.left > mFrame.left) {
			dx = mFrame.left - rect.left;
		} else if (rect.right < mFrame.right) {
			dx = mFrame.right - rect.right;
		}
		if (rect.top > mFrame.top) {
			dy = mFrame.top - rect.top;
		} else if (rect.bottom < mFrame.bottom) {
			dy = mFrame.bottom - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first, so a pinch can both scale and pan.
		mScaleGestureDetector.onTouchEvent(event);
		if (mBitmap == null) {
			return true;
		}
		// 多个手指时取中点
		float x = 0, y = 0;
		// Dragging follows the average point of all fingers.
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;
		// A change in finger count resets the anchor, so lifting or adding a finger does not make
		// the image jump.
		if (pointerCount != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
			mLastPointerCount = pointerCount;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Moves the image by the change of the average point since the last event.
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			checkBorder();
			invalidate();
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Forces the next gesture to set a new anchor.
			mLastPointerCount = 0;
			break;
		}
		// Consumes every event so the view receives the rest of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		}
		// 框外变暗
		int w = getWidth();
		// Four bands cover the area above, below, left of and right of the frame without
		// overlapping, and a white outline is drawn on the frame last.
		int h = getHeight();
		canvas.drawRect(0, 0, w, mFrame.top, mShadowPaint);
		canvas.drawRect(0, mFrame.bottom, w, h, mShadowPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadowPaint);
		canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mShadowPaint);
		canvas.drawRect(mFrame, mBorderPaint);
	}
}
