/*
 * Lets a signed-in user change the password after the old one is checked locally. Tapping next
 * runs validField, which reads both fields into mOldPassword and mNewPassword. changePassword is
 * called only when validField returns true, so it relies on those fields having just been set.
 * Passwords are compared and sent in AES256Encryption form, and on success the stored encrypted
 * password is replaced with the new one.
 */
package com.brilarix.buzhai.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.AES256Encryption;
import com.brilarix.buzhai.utils.SettingUtils;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private static final String TAG = ChangePasswordActivity.class.getSimpleName();

	private Button mBack;
	private Button mNext;
	private EditText mOldPasswordET;
	private EditText mNewPasswordET;

	/**
	 * Filled by validField on each tap of next, then read by changePassword and by its success
	 * callback.
	 */
	private String mOldPassword;
	private String mNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buzhai_activity_change_password);

		initView();
	}

	private void initView() {
		mBack = (Button) findViewById(R.id.back);
		mNext = (Button) findViewById(R.id.next);
		mOldPasswordET = (EditText) findViewById(R.id.old_password);
		mNewPasswordET = (EditText) findViewById(R.id.new_password);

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
			if (validField())
				changePassword();
			break;
		}
	}
	
	/**
	 * Returns true only when the old password is non-empty, its encrypted form equals the stored
	 * password, and the new password is non-empty; each failing check shows its own toast.
	 */
	private boolean validField() {
		boolean valid = false;
		mOldPassword = mOldPasswordET.getText().toString();
		mNewPassword = mNewPasswordET.getText().toString();
		if (TextUtils.isEmpty(mOldPassword)) {
			Toast.makeText(this, "请输入原始密码", Toast.LENGTH_SHORT).show();
		}else{
			try {
				// The old password is checked by encrypting it and comparing the result with the
				// stored encrypted value, so no decryption is needed; this relies on encrypt
				// giving the same output for the same input.
				String mEncryptNewPwd = AES256Encryption.encrypt(mOldPassword);
				String password = SettingUtils.getInstance().getPassword();
				if(!mEncryptNewPwd.equals(password)){
					Toast.makeText(this, "原始密码有误", Toast.LENGTH_SHORT).show();
					return false;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(mNewPassword)) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			}else{
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * The old password is sent as the stored encrypted string, while the mobile number and the new
	 * password are encrypted here.
	 */
	private void changePassword(){
		String mMobile = SettingUtils.getInstance().getMobile();
		String mEncryptNewPwd = null;
		String mEncryptOldPwd = SettingUtils.getInstance().getPassword();
		try {
			mMobile = AES256Encryption.encrypt(mMobile);
			mEncryptNewPwd = AES256Encryption.encrypt(mNewPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog is indeterminate and cancelable; every callback except onHit dismisses it.
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在修改密码", true, true);
		BApi.sharedAPI().updateUserPassword(this, mMobile, mEncryptOldPwd, mEncryptNewPwd, new BApi.BApiResponse() {
			
			@Override
			public void onResponseSuccess(String jsonReply) {
				dialog.dismiss();
				// The stored password is replaced so that a later validField compares against the
				// new password.
				SettingUtils.getInstance().deletePassword();
				try {
					SettingUtils.getInstance().savePassword(AES256Encryption.encrypt(mNewPassword));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			@Override
			public void onResponseFail(String jsonReply, int ret, String errorMessage) {
				dialog.dismiss();
				switch (ret) {
				// Code 1021 gets the daily-limit message shown; every other failure code gets the
				// general failure toast.
				case 1021:
					Toast.makeText(ChangePasswordActivity.this, "一天内最多只能修改3次密码", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(ChangePasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}

			@Override
			public void onRequestFailed(String jsonReply) {
				dialog.dismiss();
			}
			
			@Override
			public void onHit(String jsonReply) {
				
			}
		});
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
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		int length = s.length();

	}
}
