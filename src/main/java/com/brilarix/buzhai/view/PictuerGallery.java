/*
 * A Gallery that, after enableZoom, zooms and pans the selected child by setting its scale and
 * translation. A two-finger pinch scales between 1 and MAX_SCALE, relative to the scale at the
 * moment the second finger went down. One-finger moves pan the image while it is scaled above 1
 * and are kept from the Gallery. A gesture that zoomed or dragged ends by sending the Gallery a
 * cancel, so it counts neither as a tap nor as a page swipe. setSelection resets every child to
 * normal size.
 */
package com.brilarix.buzhai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * 看图的Gallery。enableZoom()后可以两指缩放当前图片，放大时单指拖动图片，缩回原大小后才能左右切换
 */
public class PictuerGallery extends Gallery {
	private static final float MAX_SCALE = 4f;

	private boolean mZoomEnabled = false;
	private boolean mZooming = false;
	private boolean mDragged = false;
	private float mStartDistance;
	private float mStartScale;
	private float mLastX, mLastY;

	public PictuerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enableZoom() {
		mZoomEnabled = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View view = getSelectedView();
		// Without zoom enabled, or with no selected child, the Gallery behaves normally.
		if (!mZoomEnabled || view == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragged = false;
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mZooming = true;
				mStartDistance = spacing(event);
				// Scale when the gesture began; the change in finger spacing multiplies it, so a
				// new pinch continues from the current zoom.
				mStartScale = view.getScaleX();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mZooming && event.getPointerCount() >= 2) {
				// Pinches that start with the fingers within 10px are ignored, so a tiny starting
				// distance cannot produce huge ratios.
				if (mStartDistance > 10f) {
					// Example: start scale 2 with fingers 100px apart that spread to 150 gives 3;
					// spreading to 300 would give 6, which is clamped to 4.
					float scale = mStartScale * spacing(event) / mStartDistance;
					scale = Math.max(1f, Math.min(MAX_SCALE, scale));
					view.setScaleX(scale);
					view.setScaleY(scale);
					// At scale 1 there is no room to pan, so any offset is removed.
					if (scale == 1f) {
						view.setTranslationX(0);
						view.setTranslationY(0);
					} else {
						// Clamped again because zooming out shrinks the allowed pan range.
						limitTranslation(view, view.getTranslationX(), view.getTranslationY());
					}
				}
				return true;
			}
			// After a pinch, a single remaining finger neither pans nor pages until every finger
			// is lifted.
			if (mZooming) {
				return true;
			}
			// Only at 1x do moves fall through to the Gallery and change pages.
			if (view.getScaleX() > 1f) {
				// 放大时拖动图片
				limitTranslation(view, view.getTranslationX() + event.getX() - mLastX,
						view.getTranslationY() + event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
				mDragged = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mZooming || mDragged) {
				mZooming = false;
				mDragged = false;
				// 缩放或拖动过，不当作点击或滑动
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		resetZoom();
	}

	/**
	 * 所有图片恢复原大小
	 */
	private void resetZoom() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setScaleX(1f);
			child.setScaleY(1f);
			child.setTranslationX(0);
			child.setTranslationY(0);
		}
	}

	/**
	 * 拖动不超出放大后图片的边缘
	 */
	private void limitTranslation(View view, float tx, float ty) {
		// With the default centre pivot, a 400px-wide view at scale 2 may move 200px either way,
		// which keeps the scaled image covering the view's bounds.
		float maxX = view.getWidth() * (view.getScaleX() - 1f) / 2f;
		float maxY = view.getHeight() * (view.getScaleY() - 1f) / 2f;
		view.setTranslationX(Math.max(-maxX, Math.min(maxX, tx)));
		view.setTranslationY(Math.max(-maxY, Math.min(maxY, ty)));
	}

	private float spacing(MotionEvent event) {
		// Uses pointers 0 and 1; callers check that at least two pointers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
