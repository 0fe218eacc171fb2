/*
 * Pages the face keyboard by adding and removing prebuilt grid views, so each page's view is
 * created once and reused.
 */
package com.brilarix.buzhai.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情ViewPager的适配器，每页是一个已经建好的表情GridView
 */
public class FacePageAdeapter extends PagerAdapter {
	private List<View> mViews;

	public FacePageAdeapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view itself is the page key, which is why the identity test in isViewFromObject
		// matches it.
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
