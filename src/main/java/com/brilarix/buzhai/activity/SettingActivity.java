/*
 * Settings screen whose rows open the change-password and message-advice screens or launch the
 * feedback agent's own screen. The logout button first clears the cache through
 * CleanUserDataUtils. It then calls signOff, which cancels the app notification, runs both Utils
 * sign-off calls, logs out of the chat SDK and starts LoginActivity.
 */
package com.brilarix.buzhai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.easemob.chat.EMChatManager;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.CleanUserDataUtils;
import com.brilarix.buzhai.utils.Utils;
import com.umeng.fb.FeedbackAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout changePassword;
	private LinearLayout msgAdvoice;
	private LinearLayout mFeedBack;
	private Button mLogout;
	/**
	 * Reassigned on each navigation click and holds nothing between clicks.
	 */
	private Intent intent;
	private Button mBack;
	
	/**
	 * Created in onCreate before initView registers the click listeners, so it exists by the time
	 * the feedback row can be tapped.
	 */
	private FeedbackAgent agent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_setting);
		
		// 友盟反馈功能
		agent = new FeedbackAgent(this);
		
		initView();
	}

	private void initView() {
		mBack = (Button) findViewById(R.id.back);
		changePassword = (LinearLayout) findViewById(R.id.changePassword);
		msgAdvoice = (LinearLayout) findViewById(R.id.msgAdvoice);
		mFeedBack = (LinearLayout) findViewById(R.id.feedback);
		mLogout = (Button) findViewById(R.id.logout);

		changePassword.setOnClickListener(this);
		msgAdvoice.setOnClickListener(this);
		mFeedBack.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click on any other view falls through the switch with no case and does nothing.
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.changePassword:
			intent = new Intent(SettingActivity.this,
					ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.msgAdvoice:
			intent = new Intent(SettingActivity.this, MsgAdviceActivity.class);
			startActivity(intent);
			break;
		case R.id.feedback:
			agent.startFeedbackActivity();
			break;
		case R.id.logout:
			CleanUserDataUtils.cearCache();
			signOff();
			break;
		}
	}
	
	// 退出
	private void signOff() {
		// Nothing here finishes this activity; it only starts LoginActivity on top of it.
		BApplication.mApp.cancelNotification();
		Utils.signOff(this);
		Utils.autoSignOff(this);

		// 退出环信客户端
		EMChatManager.getInstance().logout();

		// 显示登录界面
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);

	}
	
	
}
