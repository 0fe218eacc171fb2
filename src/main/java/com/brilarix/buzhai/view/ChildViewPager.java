/*
 * ViewPager that claims the gesture from its parents on touch-down and gives it back once the
 * finger moves mostly vertically beyond the touch slop. It remembers the down point so that an up
 * event within the slop counts as a single tap for the listener.
 */
package com.brilarix.buzhai.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 放在外层ViewPager、列表里的ViewPager（轮播图）：横向拖动由自己处理，不让外层抢走；单击时通知OnSingleTouchListener。
 */
public class ChildViewPager extends ViewPager {

	private OnSingleTouchListener onSingleTouchListener;
	private float downX;
	private float downY;
	private int touchSlop;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Touch slop in pixels for this device, used both to detect dragging and to decide on a
		// tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Stops ancestors from intercepting from the start, so horizontal swipes stay with
			// this pager.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 竖着拖动交给外层列表
			if (Math.abs(ev.getY() - downY) > touchSlop
					&& Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
				// Vertical scrolling is handed back to the parent, e.g. a 30 px downward and 5 px
				// sideways move with a slop of 16.
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A tap means the up point lies within the slop of the down point on both axes.
		if (ev.getAction() == MotionEvent.ACTION_UP && onSingleTouchListener != null
				&& Math.abs(ev.getX() - downX) < touchSlop
				&& Math.abs(ev.getY() - downY) < touchSlop) {
			onSingleTouchListener.onSingleTouch();
		}
		// The event is still passed on, so a tap can also reach the pager's own handling.
		return super.onTouchEvent(ev);
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}
}
