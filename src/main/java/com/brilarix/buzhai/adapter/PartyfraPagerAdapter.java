/*
 * Serves the two party page views given by the caller, adding a view to the pager when its page
 * comes into range and removing it when it leaves.
 */
package com.brilarix.buzhai.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 聚会页的两页：第0页活动列表，第1页线下活动（banner）列表，每页就是传进来的View
 */
public class PartyfraPagerAdapter extends PagerAdapter {
	private List<View> views;
	private FragmentActivity activity;

	public PartyfraPagerAdapter(List<View> views, FragmentActivity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same View instance is added again each time the page returns, so its state survives
		// paging.
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
