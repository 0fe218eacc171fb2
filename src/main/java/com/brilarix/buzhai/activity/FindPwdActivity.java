/*
 * Runs the forgot-password screen: the user enters a phone number, requests a verification code,
 * then enters the code and a new password. getVerNum registers an SMS observer that can fill the
 * code field. It then asks the server for the code, decrypts the reply into mVerifyCode, fetches
 * the stored encrypted password into mOldPwd through getOldPassword, and starts a 60-second
 * countdown on the request button. mVeriInput compares the typed code with mVerifyCode locally
 * before updatePwd sends the encrypted phone, mOldPwd and the encrypted new password. mStopFlag is
 * shared between the UI thread and the countdown task's background loop.
 */
package com.brilarix.buzhai.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.SMSDBObserver;
import com.brilarix.buzhai.utils.AES256Encryption;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener,TextWatcher{
	private static final String TAG = FindPwdActivity.class.getSimpleName();
	private ImageView mBack,mDeletePhoneNum;
	private Button mGetVerBtn;
	private Button changePwdOrRegNext;
	private EditText mVerNumberEt;
	private EditText mPhoneNumberEt;
	private EditText mNewPwdEt;
	/**
	 * Decrypted code from the last successful request; while it is null, mVeriInput refuses to
	 * submit.
	 */
	private String mVerifyCode;
	/**
	 * Encrypted value copied from the server's "encryptPwd" field and passed to updateUserPassword
	 * as is; it stays null if that reply has not arrived or lacks the field.
	 */
	private String mOldPwd;
	protected boolean mPassOn2ndClick =false;
	/**
	 * The countdown loop reads this once per second and exits when it is true; mVeriInput and
	 * onDestroy set it, and onPreExecute clears it.
	 */
	public boolean mStopFlag;
	protected String mLastTryNumber =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_regorfindpwd);
		initView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d(TAG, "onSaveInstanceState");
		// Only non-empty fields are saved; the decrypted code is saved too, so a recreated screen
		// can still pass the code check.
		if (mVerNumberEt.getText().length()>0)
			savedInstanceState.putString("mVerNumberEt", mVerNumberEt.getText().toString()); 
		if (mPhoneNumberEt.getText().length()>0)
			savedInstanceState.putString("mPhoneNumberEt", mPhoneNumberEt.getText().toString()); 
		if (mNewPwdEt.getText().length()>0)
			savedInstanceState.putString("mNewPwdEt", mNewPwdEt.getText().toString());
		if (mVerifyCode != null)
			savedInstanceState.putString("mVerifyCode", mVerifyCode);
	}

	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG, "onRestoreInstanceState");
		// mVerifyCode is restored only when the code field had text; otherwise it keeps its
		// current value, which is null on a fresh instance.
		if (savedInstanceState.getString("mVerNumberEt") != null)
		{
			mVerNumberEt.setText(savedInstanceState.getString("mVerNumberEt"));
			mVerifyCode = savedInstanceState.getString("mVerifyCode");
		}
		
		if (savedInstanceState.getString("mPhoneNumberEt") != null)
			mPhoneNumberEt.setText(savedInstanceState.getString("mPhoneNumberEt"));
		if (savedInstanceState.getString("mNewPwdEt") != null)
			mNewPwdEt.setText(savedInstanceState.getString("mNewPwdEt"));
	}
	

	private void initView() {
		mBack = (ImageView)findViewById(R.id.back);
		mPhoneNumberEt = (EditText)findViewById(R.id.mobile);
		mGetVerBtn = (Button)findViewById(R.id.auth_get_Ver_Btn);
		mVerNumberEt = (EditText)findViewById(R.id.veri);
		mDeletePhoneNum = (ImageView)findViewById(R.id.delete_phoneNum);
		mNewPwdEt = (EditText)findViewById(R.id.new_password);
		changePwdOrRegNext = (Button)findViewById(R.id.changePwdOrRegNext);
		
		mBack.setOnClickListener(this);
		mGetVerBtn.setOnClickListener(this);
		changePwdOrRegNext.setOnClickListener(this);
		mDeletePhoneNum.setOnClickListener(this);
		mPhoneNumberEt.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.delete_phoneNum:
			mPhoneNumberEt.setText("");
			break;
		case R.id.auth_get_Ver_Btn:
			getVerNum();
			break;
		case R.id.changePwdOrRegNext:
			mVeriInput();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in this order: phone not empty, phone format, code already requested, typed code
	 * equal to mVerifyCode (the typed code is not trimmed), new password not empty. Only if all
	 * pass does it call updatePwd. mStopFlag is set first, so pressing the button stops the
	 * countdown even when a check fails.
	 */
	private void mVeriInput() {
		mStopFlag = true;
		String phoneNumber = mPhoneNumberEt.getText().toString().trim();
		String newPwd = mNewPwdEt.getText().toString().trim();
		if (phoneNumber == null || "".equals(phoneNumber)){
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMobilePhoneNumber(phoneNumber)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			String codeEt = mVerNumberEt.getText().toString();
			if(mVerifyCode != null){
				if(mVerifyCode.equals(codeEt)){
					if(newPwd != null && !"".equals(newPwd)){
						updatePwd(newPwd);
					}else{
						Toast.makeText(FindPwdActivity.this, "请填写6~14位密码", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "验证码错误", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void getVerNum(){
		// The observer is registered before the phone number is validated, so it is registered
		// even when no request is sent. It stays registered until onDestroy.
		BApplication.mApp.registerSMSDbObserver(this,new SMSDBObserver.VerifyCodeCallback(){
			@Override
			public void onSuccess(String code) {
				if(mVerNumberEt != null){
					mVerNumberEt.setText(code);
					Toast.makeText(FindPwdActivity.this, "成功获取验证码!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		String phoneNumber = mPhoneNumberEt.getText().toString().trim();
		if (phoneNumber == null || "".equals(phoneNumber)){
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMobilePhoneNumber(phoneNumber)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}else{
			// Disabled while the request runs; the success, fail and request-failed callbacks
			// re-enable it, and the countdown then disables it again.
			mGetVerBtn.setEnabled(false);
			ProgressDialog dialog = ProgressDialog.show(this, null, "请稍候...", true, true);
			BApi.sharedAPI().getVerifyCode(this,phoneNumber,-1L,new BApi.BApiResponse() {
				@Override
				public void onResponseSuccess(String jsonReply) {
					dialog.dismiss();
					mGetVerBtn.setEnabled(true);
					// Called before the reply is parsed, so the old-password request is sent even
					// if decoding the code below fails.
					getOldPassword();
					try {
						JSONObject obj = new JSONObject(jsonReply);
						// 获取到验证码
						mVerifyCode = AES256Encryption.decrypt(obj.getString("code"));
						Log.i(TAG, "获取验证码");
						
						VerificationProgressAsyncTask progressTask = new VerificationProgressAsyncTask();
						progressTask.execute();
					}catch (Exception e) {
						MobclickAgent.reportError(FindPwdActivity.this, "验证手机服务器数据出错!");
						e.printStackTrace();
					}
				}
				
				@Override
				public void onResponseFail(String jsonReply, int ret, String errorMessage) {
					dialog.dismiss();
					mGetVerBtn.setEnabled(true);
					// Only status 404 shows a message; other codes just close the dialog.
					switch(ret){
					case 404:Toast.makeText(FindPwdActivity.this,"该用户不存在",Toast.LENGTH_SHORT).show();break;
					}
				}
				
				@Override
				public void onRequestFailed(String jsonReply) {
					dialog.dismiss();
					mGetVerBtn.setEnabled(true);
				}
				
				@Override
				public void onHit(String jsonReply) {
					
				}
			}); 
		}
	}
	
	/**
	 * Sends the trimmed phone number, encrypted, and stores the reply's "encryptPwd". If
	 * encryption throws, no request is made and mOldPwd is left unchanged; server failures are
	 * ignored.
	 */
	private void getOldPassword(){
		String encryptMobile = "";
		try {
			encryptMobile = AES256Encryption.encrypt(mPhoneNumberEt.getText().toString().trim());
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		BApi.sharedAPI().getOldPassword(this,encryptMobile,new BApi.BApiResponse() {
			@Override
			public void onResponseSuccess(String jsonReply) {
				try {
					JSONObject obj = new JSONObject(jsonReply);
					if(obj.has("encryptPwd")){
						mOldPwd = obj.getString("encryptPwd");
					}
				} catch (JSONException e) {
					MobclickAgent.reportError(FindPwdActivity.this, "获取旧密码服务器数据出错!");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onResponseFail(String jsonReply, int ret, String errorMessage) {
				
			}
			
			@Override
			public void onRequestFailed(String jsonReply) {
				
			}
			
			@Override
			public void onHit(String jsonReply) {
				
			}
		});
	}
	
	/**
	 * Publishes 60, 59, … 1, one value per second, as the button text. After 1 is published, count
	 * reaches 0 and the loop ends after that sleep, so there are 60 updates over about 60 seconds.
	 * mStopFlag ends it early, and onPostExecute restores the label captured in onPreExecute.
	 */
	class VerificationProgressAsyncTask extends AsyncTask<Void, Integer, Void> {
		private CharSequence mLabel;
		@Override
		protected Void doInBackground(Void... params) {
			int count = 60;
			while(true){
				if(mStopFlag){
					break;
				}
				publishProgress(count);
				count--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(count==0){
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mGetVerBtn.setText(mLabel);
			mGetVerBtn.setEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			// Cleared here because mVeriInput may have left it true, which would otherwise end the
			// new countdown at its first check.
			mStopFlag = false;
			mLabel = mGetVerBtn.getText();
			mGetVerBtn.setEnabled(false);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			Log.d(TAG, "onProgressUpdate " + value);
			mGetVerBtn.setText(String.valueOf(value));
		}
	}
	
	/**
	 * If encrypting either value throws, it returns without showing a dialog or sending anything.
	 * On success it clears the password kept by SettingUtils and closes the screen. Status 1021
	 * gets its own message and every other failure gets a generic one.
	 */
	private void updatePwd(String pwd){
		Log.d(TAG, "updatePwd()");
		String encryptNewPwd="",encryptPhone="";
		try {
			encryptNewPwd = AES256Encryption.encrypt(pwd);
			encryptPhone = AES256Encryption.encrypt(mPhoneNumberEt.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在更新", true, true);
		BApi.sharedAPI().updateUserPassword(this,encryptPhone, mOldPwd, encryptNewPwd, new BApi.BApiResponse() {
			@Override
			public void onResponseSuccess(String jsonReply) {
				dialog.dismiss();
				SettingUtils.getInstance().deletePassword();
				Toast.makeText(FindPwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
				finish();
				
			}
			
			@Override
			public void onResponseFail(String jsonReply, int ret, String errorMessage) {
				dialog.dismiss();
				switch(ret){
				case 1021 : Toast.makeText(FindPwdActivity.this, "一天内最多只能修改3次密码", Toast.LENGTH_LONG).show();break;
				default: Toast.makeText(FindPwdActivity.this, "修改密码失败",Toast.LENGTH_LONG).show();break;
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
		// Setting the flag makes a running countdown exit within about one second.
		BApplication.mApp.unregisterSMSDbObserver();
		mStopFlag = true;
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
		// The clear button is shown only while the phone field has text.
		if(s.length()>0){
			mDeletePhoneNum.setVisibility(View.VISIBLE);
		}else{
			mDeletePhoneNum.setVisibility(View.GONE);
		}
	}
	
}
