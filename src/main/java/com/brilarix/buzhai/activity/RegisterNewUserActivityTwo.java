/*
 * Reads the phone number passed in the launching intent and checks a nickname and a password typed
 * twice. On success it starts RegisterNewUserActivityThree with the phone number, nickname and
 * password. The nickname must first pass the Utils.valid format check, then a DirtyFilter that
 * onCreate fills with Utils.BuZhaiKeywords().
 */
package com.brilarix.buzhai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.DirtyFilter;
import com.brilarix.buzhai.utils.Utils;

public class RegisterNewUserActivityTwo extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	
	private EditText mUserNameET;
	private EditText mPasswordET;
	private EditText mConfrimET;
	private Button mBack;
	private Button mNext;
	private String phoneNum; // 获取电话号码数据
	private String mUserName;
	private String mPassword;
	private String mConfrim;
	/**
	 * Built and filled in onCreate before initView, so it is ready by the first click.
	 */
	private DirtyFilter mFilter;// 屏蔽词
	private static final String TAG = RegisterNewUserActivityTwo.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_register_two);
		Intent intent = getIntent();
		// getExtras() is used without a null check, so the launching intent must carry extras; a
		// missing phoneNum key only yields null.
		phoneNum = intent.getExtras().getString("phoneNum"); // 获取手机号码
		//初始化屏蔽词
		mFilter = new DirtyFilter(this);
		mFilter.addKeywords(Utils.BuZhaiKeywords());
		
		initView();
	}
	
		@Override
		public void onSaveInstanceState(Bundle savedInstanceState) {
			super.onSaveInstanceState(savedInstanceState);
		}

		@Override
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
		}

	private void initView() {
		mBack = (Button)findViewById(R.id.back);
		mNext = (Button)findViewById(R.id.next);
		
		mUserNameET= (EditText)findViewById(R.id.userName);
		mPasswordET= (EditText)findViewById(R.id.password);
		mConfrimET= (EditText)findViewById(R.id.confrimPassword);
		
		mBack.setOnClickListener(this);
		mNext.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch (id) {
		
		case R.id.back:
			finish();
			break;
		case R.id.next:
			// validField stores the trimmed nickname and the password in fields that VerifyInfo
			// then reads, so it must run first.
			if (validField()) {
				VerifyInfo();
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Checks stop at the first failure and show one toast; for example, a valid nickname with
	 * password "abc" and confirmation "abd" gets only the mismatch message.
	 */
	private boolean validField(){ //判断昵称
		boolean success = false;
		mUserName = mUserNameET.getText().toString();
		mPassword = mPasswordET.getText().toString();
		mConfrim = mConfrimET.getText().toString();
		String tip = "0";
		
		if(mUserName == null){
			tip = "请填写昵称";
		}else{
			
			// Only the nickname is trimmed; the password and confirmation are compared as typed,
			// so a trailing space counts.
			mUserName = mUserName.trim();
			if(!Utils.valid(mUserName)){
				tip = "昵称包含2到8个汉字、数字、字母，不能以下划线开头和结尾";
			}
			else{
				// isDirty returns the matched word, or null when none is found; the match is added
				// to the end of the toast.
				String matched = mFilter.isDirty(mUserName);
				if (matched != null) {
					tip = "昵称不能包含敏感文字" + matched;
					
				} else if(mPassword.length() == 0){ // 密码为空
					tip = "请填写密码";
				} else if(!mPassword.equals(mConfrim)){ // 两个密码不一致
					tip = "两次密码不一致";
				}else{
					success = true;
					return success;
				}
			}
		}
		Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
		
		return success;
	}
	
	// 信息合法 跳转
	private void VerifyInfo(){
		
		Intent intent = new Intent(this,
				RegisterNewUserActivityThree.class);
		// Sends the untrimmed password that validField compared with the confirmation.
		intent.putExtra("phoneNum", phoneNum); 
		intent.putExtra("userName", mUserName); 
		intent.putExtra("password", mPassword); 
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		int len = s.length();
		
	}

}
