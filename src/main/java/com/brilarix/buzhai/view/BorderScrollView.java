/*
 * ScrollView that checks, on every scroll change, whether its first child has reached the bottom
 * or the view is back at the top, and tells the registered listener.
 */
package com.brilarix.buzhai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚到顶部或底部时通知OnBorderListener的ScrollView
 */
public class BorderScrollView extends ScrollView {

	private OnBorderListener onBorderListener;

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, only the normal scroll handling runs.
		if (onBorderListener == null) {
			return;
		}
		View content = getChildAt(0);
		// Bottom when the child's height fits within scrollY plus the visible height, e.g. a 2000
		// px child in an 800 px view at t = 1200.
		if (content != null && content.getMeasuredHeight() <= t + getHeight()) {
			// Bottom is tested first, so content shorter than the view reports bottom even at t =
			// 0. The callback fires on every scroll change that meets the test, not once per
			// arrival.
			onBorderListener.onBottom();
		} else if (t == 0) {
			onBorderListener.onTop();
		}
	}

	public interface OnBorderListener {
		/** 滚到了顶部 */
		public void onTop();

		/** 滚到了底部 */
		public void onBottom();
	}
}
