/*
 * Measures a ListView at its full content height, so a surrounding ScrollView does the scrolling.
 */
package com.brilarix.buzhai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView：把所有行都展开，不自己滚动。
 */
public class ForumReplyListView extends ListView {

	public ForumReplyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给一个足够大的上限，ListView就量出全部行的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Mode AT_MOST with a quarter of Integer.MAX_VALUE stays within the 30 bits a MeasureSpec
		// leaves for the size.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
