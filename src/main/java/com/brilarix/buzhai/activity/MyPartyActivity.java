/*
 * Two-page screen for sign-ups (page 0) and published parties (page 1), with two buttons acting as
 * segmented tabs. A button click sets both backgrounds and moves the pager. A swipe reaches
 * onPageSelected, which applies the same backgrounds, so the tabs match the visible page whichever
 * way it changes.
 */
package com.brilarix.buzhai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.fragment.BaoMingFragment;
import com.brilarix.buzhai.fragment.MyPartyFragment;
import com.brilarix.buzhai.view.ViewPagerEnableOnSelect;

import java.util.ArrayList;

public class MyPartyActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	private Button mBaoming;
	private Button mFabu;
	private Button mBack;
	private ViewPagerEnableOnSelect mViewPager;
	private ArrayList<Fragment> mFragments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_my_party);
		initView();
	}

	private void initView() {
		mViewPager = (ViewPagerEnableOnSelect) findViewById(R.id.baoming_viewPager);
		// The adapter is set here, before performClick below calls setCurrentItem(0).
		initViewPager();
		mBack = (Button) findViewById(R.id.back);
		mBaoming = (Button) findViewById(R.id.baoming);
		mFabu = (Button) findViewById(R.id.fabu);
		mBack.setOnClickListener(this);
		mBaoming.setOnClickListener(this);
		mFabu.setOnClickListener(this);
		// Simulates a tap on the sign-up tab, so page 0 and its highlight are the starting state.
		mBaoming.performClick();
	}

	private void initViewPager() {

		BaoMingFragment baoMingFragment = new BaoMingFragment();
		MyPartyFragment publishedFragment = new MyPartyFragment();
		// The list order fixes the page indexes used by onClick and onPageSelected: sign-ups at 0,
		// published at 1.
		mFragments = new ArrayList<Fragment>();
		mFragments.add(baoMingFragment);
		mFragments.add(publishedFragment);

		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}
		});
		mViewPager.setOnPageChangeListener(this);
		// Posted so it runs after the pager is attached and laid out, making the tab backgrounds
		// match whatever page the pager shows at that point.
		mViewPager.post(new Runnable() {

			@Override
			public void run() {
				onPageSelected(mViewPager.getCurrentItem());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.baoming:
			mBaoming.setBackgroundResource(R.drawable.buzhai_shape_left_blue_down);
			mFabu.setBackgroundResource(R.drawable.buzhai_shape_right_blue_up);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.fabu:
			mBaoming.setBackgroundResource(R.drawable.buzhai_shape_left_blue_up);
			mFabu.setBackgroundResource(R.drawable.buzhai_shape_right_blue_down);
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Any position other than 0 highlights the publish tab.
		if (position == 0) {
			mBaoming.setBackgroundResource(R.drawable.buzhai_shape_left_blue_down);
			mFabu.setBackgroundResource(R.drawable.buzhai_shape_right_blue_up);
		}else{
			mBaoming.setBackgroundResource(R.drawable.buzhai_shape_left_blue_up);
			mFabu.setBackgroundResource(R.drawable.buzhai_shape_right_blue_down);
		}
		
	}
}
