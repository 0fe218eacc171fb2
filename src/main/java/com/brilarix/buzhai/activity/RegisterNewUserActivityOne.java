/*
 * Validates a mobile number and asks BApi for a verification code, then runs a 60-second resend
 * countdown on the request button. On the next button it checks the number, the password and the
 * typed code, then passes the phone number, password, request code and typed code to
 * RegisterNewUserActivityThree. The server's code is decrypted with AES256Encryption into
 * mVerifyCode, which the next button compares with the user's input. mStopFlag is shared by the UI
 * thread and the countdown's background loop: mVeriInput and onDestroy set it to end the loop, and
 * onPreExecute clears it.
 */
package com.brilarix.buzhai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.AES256Encryption;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.Utils;

import org.json.JSONObject;

public class RegisterNewUserActivityOne extends BaseActivity implements
		View.OnClickListener {
	
	VerificationProgressAsyncTask progressTask;// 验证码倒计时AsyncTask
	
	private EditText mPhoneNumberEt;
	private EditText mVerNumberEt;
	private EditText mPasswordET;
	private EditText mRequestCodeET;
	private Button mBack;
	private Button mGetVerBtn;
	private ImageView mDeletePhoneNum;
	private ImageView mDeletePassword;
	/**
	 * Decrypted code from the server's response; null until a request succeeds, and compared as an
	 * exact string with the typed code on the next button.
	 */
	private String mVerifyCode;
	private String mPassword;
	private String mRequestCode;
	private String phoneNumber;
	private TextView buzhai_xy;
	/**
	 * Cleared when a code is fetched for a number other than mLastTryNumber, then set again if the
	 * response carries a passOn2ndClick key.
	 */
	protected boolean mPassOn2ndClick = false;
	/**
	 * Number used in the most recent successful code request.
	 */
	protected String mLastTryNumber = null;
	private final Handler mHandler = new Handler();
	private static final String TAG = RegisterNewUserActivityOne.class.getSimpleName();
	private Button changePwdOrRegNext;
	/**
	 * Read by the countdown's background loop after every tick: true ends the loop; onPreExecute
	 * sets it false, while mVeriInput and onDestroy set it true.
	 */
	public boolean mStopFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_register_one);
		initView();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d(TAG, "onSaveInstanceState");
		
		// Only non-empty fields and a non-null code are saved, so getString returns null for the
		// rest in onRestoreInstanceState.
		if (mVerNumberEt.getText().length() > 0) {
			savedInstanceState.putString("mVerNumberEt", mVerNumberEt.getText().toString());
		}
		if (mPhoneNumberEt.getText().length() > 0) {
			savedInstanceState.putString("mPhoneNumberEt", mPhoneNumberEt.getText().toString());
		}
		if (mVerifyCode != null) {
			savedInstanceState.putString("mVerifyCode", mVerifyCode);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG, "onRestoreInstanceState");		
		// mVerifyCode is restored only when a typed code was saved with it; if the code field was
		// empty, it stays null in the new instance.
		if (savedInstanceState.getString("mVerNumberEt") != null) {
			mVerNumberEt.setText(savedInstanceState.getString("mVerNumberEt"));
			mVerifyCode = savedInstanceState.getString("mVerifyCode");
		}
		if (savedInstanceState.getString("mPhoneNumberEt") != null) {
			mPhoneNumberEt.setText(savedInstanceState.getString("mPhoneNumberEt"));
		}
	}
	
	
	private void initView() {
		mBack = (Button)findViewById(R.id.back);
		mPhoneNumberEt = (EditText)findViewById(R.id.mobile);
		mGetVerBtn = (Button)findViewById(R.id.auth_get_Ver_Btn);
		mVerNumberEt = (EditText)findViewById(R.id.veri);
		mPasswordET = (EditText)findViewById(R.id.password);
		mRequestCodeET = (EditText)findViewById(R.id.requestCode);
		
		mDeletePhoneNum = (ImageView)findViewById(R.id.delete_phoneNum);
		mDeletePassword = (ImageView)findViewById(R.id.delete_Password);
		changePwdOrRegNext = (Button)findViewById(R.id.changePwdOrRegNext);
		mGetVerBtn.setVisibility(View.VISIBLE);
		
		buzhai_xy = (TextView)findViewById(R.id.buzhai_xy);
		// The two agreement strings form one line; add2Text decides which part is clickable.
		add2Text(buzhai_xy,
				getResources().getString(R.string.buzhai_login_bt1),
				getResources().getString(R.string.buzhai_login_bt2));
		mBack.setOnClickListener(this);
		mGetVerBtn.setOnClickListener(this);
		changePwdOrRegNext.setOnClickListener(this);
		mDeletePhoneNum.setOnClickListener(this);
		
		// Shows the clear-phone icon only while the field has text; INVISIBLE hides it but keeps
		// its layout space.
		mPhoneNumberEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mDeletePhoneNum.setVisibility(View.VISIBLE);
				} else {
					mDeletePhoneNum.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// Same visibility rule for the password clear icon.
		mPasswordET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mDeletePassword.setVisibility(View.VISIBLE);
				} else {
					mDeletePassword.setVisibility(View.INVISIBLE);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch (id) {
		
		case R.id.back:
			finish();
			break;
			
		case R.id.delete_phoneNum:
			mPhoneNumberEt.setText("");
			break;
		case R.id.auth_get_Ver_Btn:
			getVeriNumRegister();
			break;
			
		case R.id.buzhai_xy:
			Intent mIntent = new Intent(this,
					AgreementActivity.class);
			startActivity(mIntent);
			break;
		case R.id.changePwdOrRegNext:
			// mVeriInput sets mStopFlag before it checks anything, so the countdown loop ends
			// whatever the outcome below.
			if (mVeriInput()) {
				String codeEt = mVerNumberEt.getText().toString();
				mPassword = mPasswordET.getText().toString().trim();
				mRequestCode = mRequestCodeET.getText().toString().trim();
				phoneNumber = mPhoneNumberEt.getText().toString().trim();
				// The password is checked before the code; a failing password shows the 6–16
				// length toast and resets the request button without comparing codes.
				if(!Utils.ispassword(mPassword)){
					Toast.makeText(RegisterNewUserActivityOne.this, "密码的长度在6-16位之间", Toast.LENGTH_SHORT).show();
					cancelTask();
					break;
				}
				// mVerifyCode is null when no code request has succeeded yet; that case gets the
				// "code wrong" toast instead of a comparison.
				if (mVerifyCode != null) {
					// The typed code is not trimmed, so "1234 " does not match "1234".
					if (mVerifyCode.equals(codeEt)) {
						Intent intent = new Intent(this,
								RegisterNewUserActivityThree.class);
						intent.putExtra("phoneNum", phoneNumber); 
						intent.putExtra("password", mPassword); 
						intent.putExtra("code", mRequestCode); 
						intent.putExtra("verNumber", codeEt);
						startActivity(intent);
					}else {
						Toast.makeText(RegisterNewUserActivityOne.this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(RegisterNewUserActivityOne.this, "验证码错误", Toast.LENGTH_LONG).show();
				}
				// Every outcome that reaches here, match or not, resets the request button so a
				// new code can be requested.
				cancelTask();
					
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * cancel(true) interrupts the sleep, but a cancelled AsyncTask skips onPostExecute, so the
	 * button is reset here instead.
	 */
	public void cancelTask(){
		if (progressTask != null) { // 如果有一个验证码cancel该任务 
			progressTask.cancel(true);
		}
		mGetVerBtn.setEnabled(true);
		mGetVerBtn.setText("获取验证码");
	}
	
	private boolean mVeriInput() {
    	boolean success = false;
    	
    	// Set before any check, so even an invalid number stops a running countdown.
    	mStopFlag = true;
    	//判断电话号填写情况
    	phoneNumber = mPhoneNumberEt.getText().toString().trim();
    	String tip = "0" ;
		if(phoneNumber == null ||"".equals(phoneNumber)){
			tip = "手机号码不能为空";
		}
		else if(!Utils.isMobilePhoneNumber(phoneNumber)){
			tip = "请输入正确的手机号码";
		}else {
		success = true;
			return success;
		}
		Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
		
    	
 	    return success;
	
    }
	
	/**** 获取验证码 ************/
	private void getVeriNumRegister() {
		// Disabled at once so repeated taps cannot fire several requests while the number is
		// checked and the request runs.
		mGetVerBtn.setEnabled(false);
		final String number = mPhoneNumberEt.getText().toString().trim();
		if ("".equals(number) || !Utils.isMobilePhoneNumber(number)) {
			// Re-enabled only on paths that start no countdown: an invalid number here and the two
			// failure callbacks below.
			mGetVerBtn.setEnabled(true);
            Toast.makeText(RegisterNewUserActivityOne.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
		}
		
		mGetVerBtn.setEnabled(false);
		
		// The last argument lets the user cancel the dialog; every callback except onHit dismisses
		// it.
		final ProgressDialog dialog = ProgressDialog.show(this, null,
                "正在获取验证码...", true, true);
		BApi.sharedAPI().getVerifyCode(this, number, 0L, new BApi.BApiResponse() {

				@Override
				public void onHit(String error_msg) {
				}
				@Override
				public void onResponseSuccess(String result) {
					dialog.dismiss();
					// A number different from the last success clears the passOn2ndClick flag
					// before this response can set it again.
					if (!number.equals(mLastTryNumber)) {
                        mPassOn2ndClick = false;
                    }
                    mLastTryNumber = number;
                    
					// The text is reset but the button stays disabled; the countdown started below
					// re-enables it at 0.
					mGetVerBtn.setText("获取验证码");
					LogUtil.i("==- util"+result);
						try {
							JSONObject obj = new JSONObject(result);
							// If parsing or decrypting throws, the catch only prints the trace: no
							// countdown starts, the button stays disabled and mVerifyCode keeps
							// its earlier value.
							mVerifyCode = AES256Encryption.decrypt(obj.getString("code")); // 解密服务器返回的验证码
							
							if (obj.has("passOn2ndClick")) {
                            	mPassOn2ndClick	= true;
							}
							progressTask = new VerificationProgressAsyncTask(); //启动验证码
							progressTask.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
				
				@Override
				public void onResponseFail(String result,int result_code,String msg) {
					dialog.dismiss();
					mGetVerBtn.setEnabled(true); 
					LogUtil.i("==- ret::: -- "+result);
				}

				@Override
				public void onRequestFailed(String result) {
					dialog.dismiss();
					mGetVerBtn.setEnabled(true);
				}
				 
			});
	}
	
	class VerificationProgressAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Worked count: i goes 59, 58, … 0 with one publish per second, so the button is
			// re-enabled about 60 s after the request; mStopFlag becoming true ends the loop
			// sooner.
			int i = 60;
			while(!mStopFlag){
				i --;
				publishProgress(i);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(i == 0){
					break;
				}
				
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the loop ends normally, including an early stop through
			// mStopFlag.
			mGetVerBtn.setVisibility(View.VISIBLE);
			mGetVerBtn.setEnabled(true);
			mGetVerBtn.setText("重新获取");
		}
		
		@Override
		protected void onPreExecute() {
			// Cleared on the UI thread before doInBackground starts, so a flag left true by an
			// earlier mVeriInput does not end the new loop at once.
			mStopFlag = false;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			int i = values[0];
			Log.d(TAG, "onProgressUpdate "+i);
			
			// Comparing the text form with "0" is the same as i == 0: the last tick re-enables the
			// button, and earlier ticks show text such as "59S后重新获取".
			if("0".equals(String.valueOf(i))){
				mGetVerBtn.setEnabled(true);
				mGetVerBtn.setText("重新获取");
				
			}else{
				mGetVerBtn.setText(String.valueOf(i)+"S后重新获取");
				
			}
		}
		
		
	}
	
	
	/**
	 * 文字拼接
	 */
	public void add2Text(TextView tv, String name, String content) {
		// Both parts are appended with no separator, so the two strings must carry their own
		// spacing.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// 用户协议点击事件
		sb.append(getClickableSpan(str2Sp(name), 1));// 数字代表 1 是第一个文字
														// 2是第二个文字
		sb.append(getClickableSpan(str2Sp(content), 2));// 第二段
														// 第一个文字和第二个文字之间是没有空格的
		tv.setText(sb);
		// LinkMovementMethod passes taps on the text to the ClickableSpan; without it the spans
		// only colour the text.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 将字符串转化成特殊类型
	 */
	public SpannableString str2Sp(String message) {
		SpannableString value = SpannableString.valueOf(message);
		return value;
	}
	
	

	/**
	 * 实现文本点击
	 */
	public SpannableString getClickableSpan(SpannableString content,final int num) {
		View.OnClickListener l = new View.OnClickListener() {
			public void onClick(View v) {
				// 只有第二段文字跳转到用户协议
				if (num == 2) {
					// Only part 2 opens AgreementActivity; part 1 gets a listener that does
					// nothing.
					Intent mIntent = new Intent(RegisterNewUserActivityOne.this,
							AgreementActivity.class);
					startActivity(mIntent);
				}
			}
		};
		SpannableString spanableInfo = new SpannableString(content);
		int end = spanableInfo.length();
		// All the spans cover the whole string, from 0 to its length; a num other than 1 or 2 gets
		// only the click span and the white background.
		spanableInfo.setSpan(new Clickable(l,1), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new BackgroundColorSpan(
				Color.parseColor("#FFFFFF")), 0, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (num == 1){// 判断内容
			spanableInfo.setSpan(new ForegroundColorSpan(Color
					.parseColor("#a9a9a9")), 0, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if (num == 2) {
			spanableInfo.setSpan(new ForegroundColorSpan(Color
					.parseColor("#F75348")), 0, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanableInfo;
	}

	/**
	 * 自定义click类
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;
		

		public Clickable(View.OnClickListener l,int num) {
			this.mListener = l;
		}

		@Override
		public void onClick(View widget) {
			mListener.onClick(widget);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Because super is not called, the default link colour and underline are never
			// applied.
			ds.setUnderlineText(false); // 去掉下划线
		}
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
		// Ends the countdown loop at its next check, within about a second, once the screen is
		// gone.
		mStopFlag = true;
	}
}
