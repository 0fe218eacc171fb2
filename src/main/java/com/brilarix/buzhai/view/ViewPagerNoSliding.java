/*
 * A ViewPager that ignores touch: it never takes touches from its children and consumes none
 * itself, so only setCurrentItem changes the page.
 */
package com.brilarix.buzhai.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手滑动的ViewPager，只能用setCurrentItem切换页面
 */
public class ViewPagerNoSliding extends ViewPager {

	public ViewPagerNoSliding(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves every touch to the child views.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
