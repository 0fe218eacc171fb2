/*
 * A ViewPager subclass that adds nothing, so swiping and setCurrentItem work exactly as in
 * ViewPager.
 */
package com.brilarix.buzhai.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 页面既可以左右滑动，也可以由上面的按钮选中切换（setCurrentItem）。
 */
public class ViewPagerEnableOnSelect extends ViewPager {

	public ViewPagerEnableOnSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
