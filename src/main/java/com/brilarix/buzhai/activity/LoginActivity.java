/*
 * Login screen. It fills in the saved phone number and the decrypted saved password, then on the
 * login button encrypts both with AES256Encryption and sends them through BApi.userLogin. A
 * successful reply is parsed into an OtherUser that holds a Gson-built UserInfo plus optional
 * top-level fields. saveUserInfo2SP copies that data into SettingUtils, then HomeActivity starts
 * and Easeutils.Login runs. Intent extras decide whether a login-conflict toast or the auto-logout
 * dialog appears first. The registration line is built from two clickable spans, and only the
 * second one opens registration.
 */
package com.brilarix.buzhai.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.bean.OtherUser;
import com.brilarix.buzhai.bean.UserInfo;
import com.brilarix.buzhai.dialog.AutoLogoutDialog;
import com.brilarix.buzhai.eases.Easeutils;
import com.brilarix.buzhai.utils.AES256Encryption;
import com.brilarix.buzhai.utils.SettingUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private Button mBack;		//返回
	private EditText mUserName;		//用户输入
	private EditText mPassWord;		//密码输入
	private Button mLoginImg;		//登录
	private TextView mForgetPassWord;	//忘记密码
	private ImageView mDeletePhoneNum;		//删除用户输入
	private ImageView mDeletePassWord;		//删除密码输入
	private LinearLayout mAuthPanle;
	private Intent mIntent;
	/**
	 * Set by login() from the raw field text and read again inside the success callback, where it
	 * is trimmed before being saved.
	 */
	private String mMobile;			//手机号
	private String mPasswordValue;		//密码
	private InputMethodManager imm;
	private TextView tv_goregist;
	private String isloginout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_login);
		//登陆冲突
		if ("isloginout".equals(getIntent().getStringExtra("isloginout"))) {
			Toast.makeText(this, "你的账号在另一台机器登陆了", Toast.LENGTH_SHORT).show();
		}
		//自动登录失败
		if (getIntent().hasExtra("isAutoLogout")) {
			showDialog();
		}
		initView();
	}
	
	/**
	 * 显示对话框
	 */
	private void showDialog() {
		AutoLogoutDialog mDialog = new AutoLogoutDialog(this);
		// requestWindowFeature has to run before show(); outside touches cannot close the dialog.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mBack = (Button) findViewById(R.id.back);
		mUserName = (EditText) findViewById(R.id.userName);
		mPassWord = (EditText) findViewById(R.id.passWord);
		
		mLoginImg = (Button) findViewById(R.id.login);
		mForgetPassWord = (TextView) findViewById(R.id.forget_PassWord);
		tv_goregist = (TextView) findViewById(R.id.tv_goregist);
		mDeletePhoneNum = (ImageView) findViewById(R.id.delete_phoneNum);
		mDeletePassWord = (ImageView) findViewById(R.id.delete_passWord);
		mDeletePhoneNum.setOnClickListener(this);
		mDeletePassWord.setOnClickListener(this);
		// The watchers are attached before the prefill below, so the setText calls fire
		// afterTextChanged and the delete icons show for prefilled fields.
		setClickLisenter();
		mLoginImg.setOnClickListener(this);
		mForgetPassWord.setOnClickListener(this);
		mBack.setOnClickListener(this);
		tv_goregist.setOnClickListener(this);
	
		//自动填入登陆信息
		String encryptedMobile = SettingUtils.getInstance().getMobile();
		String password = SettingUtils.getInstance().getPassword();
		// login() saves the mobile trimmed and unencrypted, so it is shown here as stored, without
		// decryption.
		if(encryptedMobile != null && !"".equals(encryptedMobile)){
			try {
				mUserName.setText(encryptedMobile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// login() saves the password as AES256Encryption.encrypt output, so it is decrypted here;
		// if decryption throws, the exception is only printed and the field is not set.
		if(password != null && !"".equals(password)){
			try {
				mPassWord.setText(AES256Encryption.decrypt(password));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			mPassWord.setText("");
		}
		// Produces a gray "没有账号点击 " followed by a red, tappable "注册".
		add2Text(tv_goregist, "没有账号点击 ", "注册");
	}
	/**
	 * 设置删除监听
	 */
	private void setClickLisenter() {
		mUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
				// as text comes and goes.
				if(s.length() > 0){
					mDeletePhoneNum.setVisibility(View.VISIBLE);
				}else{
					mDeletePhoneNum.setVisibility(View.INVISIBLE);
				}
			}
		});
		mPassWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					mDeletePassWord.setVisibility(View.VISIBLE);
				}else{
					mDeletePassWord.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:				//返回
			finish();
			break;
		case R.id.delete_phoneNum:  //删除光标输入内容
			mUserName.setText("");
			break;
		case R.id.userName:
			imm.showSoftInput(mAuthPanle, 0);break;
		case R.id.delete_passWord:	//删除密码
			mPassWord.setText("");
			break;
		case R.id.passWord:
			imm.showSoftInput(mAuthPanle, 0);break;
		case R.id.login:			//登录
			// The keyboard is hidden before the progress dialog appears.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			login();
			break;
		case R.id.forget_PassWord:	//忘记密码
			mIntent = new Intent(this, FindPwdActivity.class);
			startActivity(mIntent);
			break;
		case R.id.tv_goregist:	//去注册
			// Unlike the forgot-password branch, this one finishes the login screen, so back from
			// registration does not return here.
			mIntent = new Intent(this, RegisterNewUserActivityOne.class);
			startActivity(mIntent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 登录
	 */
	private void login() {
		mMobile = mUserName.getText().toString();
		mPasswordValue = mPassWord.getText().toString();
		// Both fields must be non-empty; whitespace-only input passes this check and is trimmed to
		// an empty string before encryption.
		if(mMobile != null && !"".equals(mMobile) && mPasswordValue != null && !"".equals(mPasswordValue)){
			
			// Indeterminate and cancelable; onResponseSuccess, onResponseFail and onRequestFailed
			// each dismiss it, while onHit does not.
			final ProgressDialog dialog=ProgressDialog.show(this, null, "正在登录", true,true);
			try {
				final String encryptNumber = AES256Encryption.encrypt(mMobile.trim());
				final String encryptPwd = AES256Encryption.encrypt(mPasswordValue.trim());
				BApi.sharedAPI().userLogin(this, encryptNumber, encryptPwd, new BApi.BApiResponse() {
					@Override
					public void onResponseSuccess(String jsonReply) {
						try {
							JSONObject response = new JSONObject(jsonReply);
							// getJSONObject throws when "user" is absent, which jumps to the catch
							// below: the error is reported, the dialog is closed, and no
							// navigation happens.
							JSONObject mUserObj = response.getJSONObject("user");
							Gson gson = new Gson();
							OtherUser otherUser = new OtherUser();
							UserInfo userInfo = gson.fromJson(mUserObj.toString(), UserInfo.class);
							if(userInfo != null){
								otherUser.setUserInfo(userInfo);
							}
							// Each optional key is copied only when present; otherwise OtherUser
							// keeps whatever default it holds.
							if (response.has("currProvince")) {
								otherUser.setCurrProvince(response.getInt("currProvince"));
							}
							if (response.has("currCity")) {
								otherUser.setCurrCity(response.getInt("currCity"));
							}
							// authStatus and authStatus2 are also persisted here at once, while
							// the other flags reach SettingUtils through saveUserInfo2SP.
							if (response.has("authStatus")) {
								otherUser.setAuthStatus(response.getBoolean("authStatus"));
								SettingUtils.getInstance().saveAuthStatus(response.getBoolean("authStatus"));
							}
							if (response.has("authStatus2")) {
								otherUser.setAuthStatus2(response.getInt("authStatus2"));
								SettingUtils.getInstance().saveAuthStatus2(response.getInt("authStatus2"));
							}
							if (response.has("friendAuthStatus")) {
								otherUser.setFriendAuthStatus(response.getBoolean("friendAuthStatus"));
							}
							if (response.has("memberServiceExpire")) {
								otherUser.setMemberServiceExpire(response.getLong("memberServiceExpire"));
							}
							long userId = userInfo.getId();
							long previousUserId = SettingUtils.getInstance().getLastUserId();
							
							// userChanged runs only when an earlier login exists and its id
							// differs, before the new data is saved; for example, last id 15 and
							// new id 27 triggers it, but last id 0 does not.
							if(previousUserId > 0 && previousUserId != userId) {
								BApplication.mApp.userChanged();
							}
							// 保存用户信息到本地
							saveUserInfo2SP(otherUser,userInfo);
							//保存到本地
							SettingUtils.getInstance().saveMobile(mMobile.trim());
							// The encrypted form is saved, which initView decrypts on the next
							// launch.
							SettingUtils.getInstance().savePassword(encryptPwd);
							//跳转主界面
							Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
							// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
							// HomeActivity in the task.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							Easeutils.Login(LoginActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
							MobclickAgent.reportError(LoginActivity.this, "登录返回数据格式出错!");
						}
						// Reached after both a successful parse and a caught parse error.
						dialog.dismiss();
					}
					@Override
					public void onResponseFail(String jsonReply, int ret, String errorMessage) {
						dialog.dismiss();
						// Each of the three server codes gets its own toast, and any other ret
						// falls to the generic error text; the application context is used so the
						// toast does not depend on this activity.
						if (ret == 1012) {
							Toast.makeText(BApplication.mContext, "该账号已不能登录", Toast.LENGTH_SHORT).show();
						} else if (ret == 1010) {
							Toast.makeText(BApplication.mContext, "该账号被禁止使用", Toast.LENGTH_SHORT).show();
						} else if (ret == 1011) {
							Toast.makeText(BApplication.mContext, "禁止该设备登录将爱", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(BApplication.mContext, "登录 出错", Toast.LENGTH_SHORT).show();
						}
					
					}
					@Override
					public void onHit(String jsonReply) { }
					@Override
					public void onRequestFailed(String jsonReply) {
						// Called when the request itself fails, shown as a long toast.
						Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				});
			}catch (Exception e1) {
				// If encryption throws, no request is sent and the exception is only printed.
				e1.printStackTrace();
			}
		}else{
			Toast.makeText(getApplicationContext(), "请填写完整的手机号和密码", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 *	保存用户信息到本地
	 *	
	 * @param otherUser
	 * @param userInfo
	 */
	public void saveUserInfo2SP(OtherUser otherUser, UserInfo userInfo) {
		// The id and gender are set in BApi memory first; everything after this is written through
		// SettingUtils.
		BApi.sharedAPI().setMyUserId(userInfo.getId());
		BApi.sharedAPI().setMyGender(userInfo.getGender());
		if (userInfo.getHeadPhotoUrl() != null || !"".equals(userInfo.getHeadPhotoUrl())) {
			SettingUtils.getInstance().saveMyHeaderUrl(userInfo.getHeadPhotoUrl());
		}
		SettingUtils.getInstance().saveFriendAuth(otherUser.isFriendAuthStatus());
		SettingUtils.getInstance().saveMemberServiceExpire(otherUser.getMemberServiceExpire());
		SettingUtils.getInstance().saveIdAuth(otherUser.isAuthStatus());
		SettingUtils.getInstance().saveMyCurrProvince(otherUser.getCurrProvince());
		// A city value of -1 is stored as 0; for example, currCity -1 saves 0 and currCity 12
		// saves 12.
		if (otherUser.getCurrCity() == -1) {
			SettingUtils.getInstance().saveMyCurrCity((int) 0);
		}else{
			SettingUtils.getInstance().saveMyCurrCity(otherUser.getCurrCity());
		}
		SettingUtils.getInstance().saveMyUsername(userInfo.getUsername());
		SettingUtils.getInstance().saveMyAge(userInfo.getAge());
		SettingUtils.getInstance().saveMyDegree(userInfo.getDegree());
		// The date parts are joined without zero padding (year 1990, month 5, day 3 gives
		// "1990-5-3") and are also saved separately below.
		SettingUtils.getInstance().saveBornDate(userInfo.getYear() + "-" + userInfo.getMonth() + "-" + userInfo.getDay());
		SettingUtils.getInstance().saveBornYear(userInfo.getYear());
		SettingUtils.getInstance().saveBornMonth(userInfo.getMonth());
		SettingUtils.getInstance().saveBornDay(userInfo.getDay());
		SettingUtils.getInstance().saveOpen(userInfo.isOpen());
		SettingUtils.getInstance().saveBusinesa(userInfo.getBusiness());
		SettingUtils.getInstance().savePosition(userInfo.getPosition());
		SettingUtils.getInstance().saveCompany(userInfo.getCompany());
		SettingUtils.getInstance().saveSchool(userInfo.getUniversity());
		SettingUtils.getInstance().saveMyWord(userInfo.getSignature());
		SettingUtils.getInstance().saveMySVip(userInfo.getSvip());
		SettingUtils.getInstance().saveMyHeaderUrl(userInfo.getHeadPhotoUrl());
		SettingUtils.getInstance().saveMyrawHeaderUrl(userInfo.getRawHeadPhotoUrl());
		// The current time is stored as the last location report time, and the range is reset to
		// "50KM" on every login.
		SettingUtils.getInstance().saveLastLocationReportTime(System.currentTimeMillis());
		SettingUtils.getInstance().saveRangeLocation("50KM");
	}
	
	/**
	 * 按键退出activity的方法
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	//添加监听事件
		public void add2Text(TextView tv,String name,String content){
				SpannableStringBuilder sb = new SpannableStringBuilder();
			 	// Span 1 is gray and does nothing when tapped; span 2 is red and opens
			 	// registration.
			 	sb.append(getClickableSpan(str2Sp(name),1));
				sb.append(getClickableSpan(str2Sp(content),2));
				tv.setText(sb);
				// Without LinkMovementMethod the TextView does not pass taps to its
				// ClickableSpans.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
			//字符串转为SpannableString
			public SpannableString str2Sp(String message){
				SpannableString value = SpannableString.valueOf(message);
				return value;
			}
			
			/** 点击监听事件 */
			public SpannableString getClickableSpan(SpannableString content,final int num){
				View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//注册新手机号
							if(num == 2){
								Intent mIntent = new Intent(LoginActivity.this, RegisterNewUserActivityOne.class);
								startActivity(mIntent);
								finish();
							}
						
					}
				};
				SpannableString spanableInfo = new SpannableString(content);
				int end = spanableInfo.length();
				// Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is
				// not covered by these spans.
				spanableInfo.setSpan(new Clickable(l,1), 0, end, 33);
				spanableInfo.setSpan(new BackgroundColorSpan(Color.parseColor("#FFFFFF")), 0, end, 33);  //设置背景颜色
				if(num == 1){
					spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#636363")), 0, end, 33); //设置颜色
				}else if(num == 2){
					spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 0, end, 33); //设置颜色
				}
				return spanableInfo;
			}
			/** 把点击转给mListener的ClickableSpan */
			class Clickable extends ClickableSpan implements View.OnClickListener {    
				private final View.OnClickListener mListener;    
				public Clickable(View.OnClickListener l,int num) {        
					mListener = l;    
				}    
				/** 调用mListener的onClick方法 */   
				public void onClick(View v) {        
					mListener.onClick(v);    
				}
				@Override
				public void updateDrawState(TextPaint ds) {
					//不要下划线
					ds.setUnderlineText(false);
				}}
}
