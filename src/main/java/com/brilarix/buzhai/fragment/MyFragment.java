/*
 * Builds the user's own profile screen from values cached in SettingUtils and refreshes them from
 * the server. onActivityCreated binds the views, sets click handlers on each row and draws the
 * header and badges from the cache. Each onResume calls fillInfo, which starts a getMyHead request
 * and updates views from the cache. It also registers mBroadcastReceiver, which calls fillInfo
 * again when a change-photo broadcast arrives. When the request succeeds, MyResponse saves the
 * returned fields into SettingUtils and redraws the views from them. setAutoynm maps the cached
 * authStatus2 and SVIP values onto the badge, the edit button and the invite row.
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

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.AboutBuZhaiActivity;
import com.brilarix.buzhai.activity.AutonymActivity;
import com.brilarix.buzhai.activity.AutonymComActivity;
import com.brilarix.buzhai.activity.AutonymSucessActivity;
import com.brilarix.buzhai.activity.EditActivity;
import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.InvitationActivity;
import com.brilarix.buzhai.activity.MyPartyActivity;
import com.brilarix.buzhai.activity.MyStateActivity;
import com.brilarix.buzhai.activity.SettingActivity;
import com.brilarix.buzhai.activity.VipActivity;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;

import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {

	private TextView userName;
	private ImageView userHeaderPhoto;
	private RelativeLayout mStateLayout, mPartyLayout, mSettingLayout, mVipLayout, mAboutLayout,autonym_layout;
	private HomeActivity mActivity;
	private View view;
	private Intent intent;
	private RelativeLayout company_layout,invite_layout;
	private TextView tv_viplogo, tv_viptime, editBtn, userAge;
	public boolean isFirstUpdate = true;
	ImageView ivview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (HomeActivity) getActivity();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirstUpdate) {
			isFirstUpdate = false;
		}
		// fillInfo runs on every resume, so the screen is refreshed each time the user comes back
		// to it.
		fillInfo();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brilarix.buzhai.changePhoto");
		// Registered on every resume and unregistered only in onDestroy.
		mActivity.registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * The request is asynchronous, so the view updates below show cached values first. MyResponse
	 * may change them later.
	 */
	public void fillInfo() {
		// Any exception ends the method early and is dropped, so later view updates in it are
		// skipped.
		try {
			BApi.sharedAPI().getMyHead(getActivity(), new MyResponse());
			// editBtn is also set by setAutoynm from authStatus2, so whichever of the two runs
			// last decides whether it shows.
			if (SettingUtils.getInstance().getIdAuth()) {
				editBtn.setVisibility(View.VISIBLE);
			} else {
				editBtn.setVisibility(View.GONE);
			}
			userName.setText(SettingUtils.getInstance().getMyUsername());
			// Only an SVIP value of exactly 1 shows the logo. setAutoynm shows the invite row for
			// any value other than 0, so a value of 2 would show the invite row without the logo.
			if (SettingUtils.getInstance().getMySVip() == 1) {
				tv_viplogo.setVisibility(View.VISIBLE);
			} else {
				tv_viplogo.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	private TextView isauth,tv_yuer;
	private TextView tv_logo, tv_content;




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.buzhai_fragment_my, container, false);
		return view;
	}

	private void initView() {
		userHeaderPhoto = (ImageView) view.findViewById(R.id.userHeader);
		ivview=(ImageView) view.findViewById(R.id.ivview);
		userName = (TextView) view.findViewById(R.id.name);
		userAge = (TextView) view.findViewById(R.id.age);
		tv_viptime = (TextView) view.findViewById(R.id.tv_viptime);
		editBtn = (TextView) view.findViewById(R.id.editBtn);
		tv_viplogo = (TextView) view.findViewById(R.id.tv_viplogo);
		isauth = (TextView) view.findViewById(R.id.isauth);
		tv_yuer=(TextView) view.findViewById(R.id.tv_yuer);


		tv_logo = (TextView) view.findViewById(R.id.tv_logo);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		

		mStateLayout = (RelativeLayout) view.findViewById(R.id.state_layout);
		mPartyLayout = (RelativeLayout) view.findViewById(R.id.party_layout);
		mVipLayout = (RelativeLayout) view.findViewById(R.id.vip_layout);
		mSettingLayout = (RelativeLayout) view
				.findViewById(R.id.setting_layout);
		mAboutLayout = (RelativeLayout) view.findViewById(R.id.about_layout);
		company_layout = (RelativeLayout) view
				.findViewById(R.id.company_layout);
		autonym_layout = (RelativeLayout) view
				.findViewById(R.id.autonym_layout);
		invite_layout=(RelativeLayout) view
				.findViewById(R.id.invite_layout);

		invite_layout.setOnClickListener(this);
		mStateLayout.setOnClickListener(this);
		mPartyLayout.setOnClickListener(this);
		mVipLayout.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
		mAboutLayout.setOnClickListener(this);
		userHeaderPhoto.setOnClickListener(this);
		company_layout.setOnClickListener(this);
		autonym_layout.setOnClickListener(this);
		
		// Draws the header from cached values right away, before any server reply has arrived.
		TextHelp.setImageHead2(SettingUtils.getInstance().getMyHeaderUrl(),
				SettingUtils.getInstance().getMyrawHeaderUrl(),
				SettingUtils.getInstance().getMyGender(), userHeaderPhoto,
				isauth, SettingUtils.getInstance().getMystatus());
		setAutoynm();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onResume.
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		// Every case stores a new Intent in the shared intent field before starting it.
		int id = v.getId();
		switch (id) {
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
				// The profile screen gets four extras, all read from the cached settings at click
				// time.
				intent.putExtra("userId", SettingUtils.getInstance()
						.getMyUserId());
				intent.putExtra("userPhoto", SettingUtils.getInstance()
						.getMyHeaderUrl());
				intent.putExtra("userName", SettingUtils.getInstance()
						.getMyUsername());
				intent.putExtra("userSignature", SettingUtils.getInstance()
						.getMyWord());
				startActivity(intent);
			break;

		case R.id.autonym_layout:
			// Only authStatus2 == 2 opens the success screen; any other value opens the
			// verification form.
			if(SettingUtils.getInstance().getAuthStatus2()==2){
				intent = new Intent(mActivity, AutonymSucessActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent(mActivity, AutonymActivity.class);
				startActivity(intent);
				}
			break;
		case R.id.vip_layout:
			intent = new Intent(mActivity, VipActivity.class);
			startActivity(intent);
			break;
		case R.id.company_layout:
			intent = new Intent(mActivity, AutonymComActivity.class);
			startActivity(intent);
			break;
		case R.id.invite_layout:
			intent = new Intent(mActivity, InvitationActivity.class);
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
		}
	}



		/**
		 * Cached authStatus2 values 0, 1 and 2 each set a badge image, a label and editBtn's
		 * visibility. Any other value leaves all three as they were, while the SVIP and header
		 * steps below still run.
		 */
		public void setAutoynm(){
			if(SettingUtils.getInstance().getAuthStatus2()==0){
				tv_logo.setBackgroundResource(R.drawable.buzhai_renzheng_hui);
				tv_content.setText("未认证");
				editBtn.setVisibility(View.GONE);
			}else if(SettingUtils.getInstance().getAuthStatus2()==1){
				tv_logo.setBackgroundResource(R.drawable.buzhai_renzheng_yellow);
				tv_content.setText("审核中");
				editBtn.setVisibility(View.GONE);
			}else if(SettingUtils.getInstance().getAuthStatus2()==2){
				tv_logo.setBackgroundResource(R.drawable.buzhai_renzheng_blue);
				tv_content.setText("已认证");
				editBtn.setVisibility(View.VISIBLE);
			}
			// An SVIP value of 0 hides both the invite row and ivview, and any other value shows
			// them.
			if(SettingUtils.getInstance().getMySVip()==0){
				invite_layout.setVisibility(View.GONE);
				ivview.setVisibility(View.GONE);
			}else{
				invite_layout.setVisibility(View.VISIBLE);
				ivview.setVisibility(View.VISIBLE);
			}
			TextHelp.setImageHead2(SettingUtils.getInstance().getMyHeaderUrl(),
					SettingUtils.getInstance().getMyrawHeaderUrl(),
					SettingUtils.getInstance().getMyGender(), userHeaderPhoto,
					isauth, SettingUtils.getInstance().getMystatus());
		}
	
	




	/**
	 * Handles the reply to getMyHead. Only success is handled; the failure callbacks do nothing,
	 * so the views keep their cached values.
	 */
	class MyResponse implements BApi.BApiResponse {

		@Override
		public void onResponseSuccess(String jsonReply) {
			// An empty or null reply changes nothing and skips even setAutoynm.
			if (jsonReply == null || "".equals(jsonReply)) {
			} else {
				try {
					JSONObject jsObject = new JSONObject(jsonReply);
					if (jsObject.has("ret")) {
						int ret = jsObject.getInt("ret");
						// Fields are saved only when ret is 200. Other replies still reach
						// setAutoynm below, which then uses the old cached values.
						if (ret == 200) {
							if (jsObject.has("url")) {
								String url = jsObject.getString("url");
								SettingUtils.getInstance()
										.saveMyHeaderUrl(url);
							} else {
								// A missing url clears the cached header URL instead of keeping
								// the old one.
								SettingUtils.getInstance().saveMyHeaderUrl("");
							}
							if (jsObject.has("status")) {
								SettingUtils.getInstance().saveMystatus(
										jsObject.getInt("status"));
							}
							if (jsObject.has("svip")) {
								SettingUtils.getInstance().saveMySVip(
										jsObject.getInt("svip"));
							}
							// authStatus is stored as a boolean and authStatus2 as an int. The
							// badge logic reads only authStatus2.
							if (jsObject.has("authStatus")) {
								SettingUtils.getInstance().saveAuthStatus(
										jsObject.getBoolean("authStatus"));
							}
							if (jsObject.has("authStatus2")) {
								SettingUtils.getInstance().saveAuthStatus2(
										jsObject.getInt("authStatus2"));
							}
							
							// getInt throws if buzhaib is missing. The exception goes to the catch
							// below, which skips the balance, the VIP date, the header redraw and
							// setAutoynm.
							int key=jsObject.getInt("buzhaib");
							
							tv_yuer.setText("不宅币余额："+key);
							
							if (jsObject.has("vipDate")) {
								tv_viptime.setVisibility(View.VISIBLE);
								String vipDate = jsObject
										.getString("vipDate");
								String time = DateUtils
										.formatDateTimeStr(vipDate);
								// An empty result, or the literal text "null", hides the date but
								// keeps its space, as INVISIBLE does.
								if (time == null || "".equals(time)
										|| "null".equals(time)) {
									tv_viptime.setVisibility(View.INVISIBLE);
								} else {
									tv_viptime.setText("VIP至" + time);
								}
							} else {
								tv_viptime.setVisibility(View.INVISIBLE);
							}
							TextHelp.setImageHead2(SettingUtils.getInstance()
									.getMyHeaderUrl(), SettingUtils
									.getInstance().getMyrawHeaderUrl(),
									SettingUtils.getInstance().getMyGender(),
									userHeaderPhoto, isauth, SettingUtils
											.getInstance().getMystatus());
						}

					}
					// Reached for any parsed reply that did not throw, so the badges match the
					// cache after a save.
					setAutoynm();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onResponseFail(String jsonReply, int ret,
				String errorMessage) {

		}

		@Override
		public void onRequestFailed(String jsonReply) {

		}

		@Override
		public void onHit(String jsonReply) {

		}
	}

	/**
	 * Created once with the fragment. The same instance is registered and unregistered.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Calls fillInfo to fetch the header again after a photo change.
			if (intent.getAction().equals("com.brilarix.buzhai.changePhoto")) {
				 fillInfo();
			}

		}
	};
}
