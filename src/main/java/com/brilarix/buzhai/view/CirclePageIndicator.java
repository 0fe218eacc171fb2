/*
 * Draws one dot per page of the attached ViewPager, filling the dot of the current page. It
 * registers itself as the pager's listener, tracks the selected page and forwards every pager
 * callback to an optional listener of its own. setViewPager must be called before setCurrentItem.
 */
package com.brilarix.buzhai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager下面的小圆点，每页一个，当前页的点是实心的
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	/** 圆点半径与间距（像素） */
	private float mRadius;
	private float mGap;
	private Paint mPaintPage;
	private Paint mPaintFill;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are in dp converted to pixels, e.g. with density 2 the radius is 6 px and the gap
		// 16 px.
		mRadius = 3 * density;
		mGap = 8 * density;
		mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintPage.setColor(0xFFCCCCCC);
		mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintFill.setColor(0xFF888888);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Registering here replaces whatever listener the pager had; use setOnPageChangeListener
		// to receive callbacks through this view.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		// mViewPager must already be set; the dot updates right away without waiting for
		// onPageSelected.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The current dot changes only when a page is selected, not during scrolling.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	private int getPageCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			// No pager or no adapter gives zero dots.
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Example: 3 pages, radius 6 and gap 16 give 36 + 32 + 1 = 69 px plus padding; the extra
		// pixel covers truncation by the int cast.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mGap + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		// resolveSize keeps the wanted size unless the parent's measure spec limits it.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// 圆点整排居中
		float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
		// The row is centered in the full width, e.g. width 100 and row 68 put the first center at
		// 16 + 6 = 22.
		float x = (getWidth() - rowWidth) / 2 + mRadius;
		// Vertically centered inside the padded area.
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
			x += 2 * mRadius + mGap;
		}
	}
}
