/*
 * Shows the signed-in user's profile card, with header photo, name and age read from SettingUtils,
 * plus menu rows that each open another screen. onActivityCreated binds the views after
 * onCreateView has inflated the layout. onResume fills in the profile each time the fragment
 * becomes visible. A broadcast receiver registered in onResume and unregistered in onDestroy
 * refills the card when a changePhoto broadcast arrives, so an edited photo shows without leaving
 * the screen. onClick dispatches on the clicked view id to choose which activity to start.
 */
package com.brilarix.buzhai.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.AboutBuZhaiActivity;
import com.brilarix.buzhai.activity.EditActivity;
import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.MyPartyActivity;
import com.brilarix.buzhai.activity.MyStateActivity;
import com.brilarix.buzhai.activity.SettingActivity;
import com.brilarix.buzhai.activity.VipActivity;
import com.brilarix.buzhai.utils.SettingUtils;

public class PsersonFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * The cast in onActivityCreated requires this fragment to live in a HomeActivity, and the
	 * receiver is registered on that activity.
	 */
	private HomeActivity mActivity;
	private View view;
	private ImageView userHeaderPhoto;
	private TextView userName;
	private TextView userAge;
	private RelativeLayout mStateLayout;
	private RelativeLayout mPartyLayout;
	private RelativeLayout mVipLayout;
	private RelativeLayout mSettingLayout;
	private RelativeLayout mAboutLayout;
	/**
	 * Reused for each launch, so it holds only the last Intent built in onClick.
	 */
	private Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (HomeActivity) getActivity();
		// initView needs the layout kept in view by onCreateView, which runs before this callback.
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The card is refilled on every resume, so changes made on the edit or settings screens
		// appear when the user comes back.
		fillInfo();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brilarix.buzhai.changePhoto");
		mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private void fillInfo() {
		BApplication.mApp.displayImage(SettingUtils.getInstance().getMyHeaderUrl(), userHeaderPhoto);
		userName.setText(SettingUtils.getInstance().getMyUsername());
		// Age is shown as the stored number followed by the years suffix.
		userAge.setText(SettingUtils.getInstance().getMyAge()+"岁");
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.buzhai_fragment_my, container, false);
		return view;
	}
	
	private void initView() {
		userHeaderPhoto = (ImageView) view.findViewById(R.id.userHeader);
		userName = (TextView) view.findViewById(R.id.name);
		userAge = (TextView) view.findViewById(R.id.age);
		mStateLayout = (RelativeLayout) view.findViewById(R.id.state_layout);
		mPartyLayout = (RelativeLayout) view.findViewById(R.id.party_layout);
		mVipLayout = (RelativeLayout) view.findViewById(R.id.vip_layout);
		mSettingLayout = (RelativeLayout) view.findViewById(R.id.setting_layout);
		mAboutLayout = (RelativeLayout) view.findViewById(R.id.about_layout);
		
		mStateLayout.setOnClickListener(this);
		mPartyLayout.setOnClickListener(this);
		mVipLayout.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
		mAboutLayout.setOnClickListener(this);
		userHeaderPhoto.setOnClickListener(this);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onResume and uses the same activity.
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}
		
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Tapping the header photo opens the profile editor.
		case R.id.userHeader:
			intent = new Intent(mActivity, EditActivity.class);
			startActivity(intent);
			break;
		case R.id.party_layout:
			intent = new Intent(mActivity, MyPartyActivity.class);
			startActivity(intent);
			break;
		case R.id.state_layout:
			intent = new Intent(mActivity, MyStateActivity.class);
			// The status screen receives the user's id, photo URL, name and signature as extras,
			// all read from SettingUtils at the moment of the click.
			intent.putExtra("userId", SettingUtils.getInstance().getMyUserId());
			intent.putExtra("userPhoto", SettingUtils.getInstance().getMyHeaderUrl());
			intent.putExtra("userName", SettingUtils.getInstance().getMyUsername());
			intent.putExtra("userSignature", SettingUtils.getInstance().getMyWord());
			startActivity(intent);
			break;
		case R.id.vip_layout:
			intent = new Intent(mActivity, VipActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_layout:
			intent = new Intent(mActivity, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.about_layout:
			intent = new Intent(mActivity, AboutBuZhaiActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Checks the action again, although the IntentFilter registers only this one; any
			// other action is ignored.
			if(action.equals("com.brilarix.buzhai.changePhoto")){
				fillInfo();
			}
		}
	};
}
