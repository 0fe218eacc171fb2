/*
 * Runs the last step of new-user registration. It collects a head photo, nickname, degree, gender,
 * birth date, industry and job title, and combines them with the phone number, password and codes
 * passed in the launching intent's extras. A photo comes from the camera, which writes to a fixed
 * cache file, or from PhotoListActivity, which hands back URLs through BApplication.ImageUrls that
 * onRestart forwards to GeneralPortraitActivity; the system cropper may then produce mPhotoBitmap
 * and set hasUserPhoto. The pickers fill fields that start at -1, and validField must pass before
 * submitValue encrypts the credentials and calls BApi register. On success, RegisterResponse
 * stores the returned profile in SettingUtils, uploads the head photo under the new user id and
 * opens HomeActivity.
 */
package com.brilarix.buzhai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.bean.OtherUser;
import com.brilarix.buzhai.bean.UserInfo;
import com.brilarix.buzhai.checkphoto.PhotoListActivity;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.dialog.DateDialog;
import com.brilarix.buzhai.dialog.DegreePickerDialog;
import com.brilarix.buzhai.eases.Easeutils;
import com.brilarix.buzhai.entity.ChatHistory;
import com.brilarix.buzhai.utils.AES256Encryption;
import com.brilarix.buzhai.utils.DeviceUuidFactory;
import com.brilarix.buzhai.utils.ImageUtils;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNewUserActivityThree extends BaseActivity implements OnClickListener,TextWatcher{
	/**
	 * Request codes for startActivityForResult; GALLERY_REQUEST_CODE is also used when onRestart
	 * opens GeneralPortraitActivity, whose reply arrives with result code 233.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int GALLERY_REQUEST_CODE = 0;
	private static final int CROP_REQUEST_CODE = 3;
	private static final String TAG = RegisterNewUserActivityThree.class.getSimpleName();
	/**
	 * Path under the cache base directory shared by the camera output, the crop input and the
	 * cropped PNG, so each new photo overwrites the previous one.
	 */
	private static final String CAMERA_FILE_PATH = "/image/camera_temp.jpg";

	private ImageView mUserPhoto;
	private EditText mUserNameTV,mPositionET;
	private TextView mDegreeTV,mAgeTV;
	private TextView mBusinessTV,regTypeMaleLayout,regTypeFemaleLayout;
	private Button mBack,mRegister;
	private String mPhoneNum, mPassword,mRequestCode,verNumber;
	private String mEncryptNumber, mEncryptPwd;
	
	private ProgressDialog mProgressDialog;
	private String mUserName,mPosition;
	/**
	 * -1 means the value has not been chosen yet; validField rejects -1 for gender, degree, birth
	 * year and industry.
	 */
	private int mGender = -1;
	private int mBusiness = -1,mDegree=-1;
	/**
	 * Month and day are not checked separately because the date picker callback sets all three
	 * together.
	 */
	private int mYear=-1, mMonth=-1, mDay=-1;
	private Bitmap mPhotoBitmap;
	private File mHeadPhotoFile;
	private boolean hasUserPhoto = false;
	/**
	 * Default location sent with registration; getPosition4Mobile always replaces mProvince, but
	 * replaces mCity only when the province index is not negative.
	 */
	private int mProvince = 0, mCity = 3;
	private LinearLayout  ll_wumenormen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_register_three);
		// Extras are read first so the phone number is already saved to SettingUtils before the
		// views exist.
		initbundledate();
		getPosition4Mobile();
		initView();
	}
	
	/**
	 * Any exception, such as a launching intent with no extras, is swallowed, so the fields that
	 * were not reached stay null.
	 */
	public void initbundledate() {
		try{
			Bundle mBundle = getIntent().getExtras();
			mPhoneNum = mBundle.getString("phoneNum");
			SettingUtils.getInstance().saveMobile(mPhoneNum);
			mPassword = mBundle.getString("password");
			mRequestCode = mBundle.getString("code");
			verNumber = mBundle.getString("verNumber");
		}catch(Exception e){}
		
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
		mBack = (Button) findViewById(R.id.back);
		mRegister = (Button) findViewById(R.id.regBtn);
		mUserPhoto = (ImageView) findViewById(R.id.photo);
		mUserNameTV = (EditText) findViewById(R.id.userName);
		// Limits nickname input to 16 characters while typing; validField only checks that it is
		// not empty.
		mUserNameTV.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		mDegreeTV = (TextView) findViewById(R.id.xueli);
		mAgeTV = (TextView) findViewById(R.id.age);
		mBusinessTV = (TextView) findViewById(R.id.business);
		mPositionET = (EditText) findViewById(R.id.position);
		// Input allows up to 18 characters, but validField rejects a position longer than 10.
		mPositionET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
		regTypeMaleLayout = (TextView) findViewById(R.id.regTypeMaleLay);
		regTypeFemaleLayout = (TextView) findViewById(R.id.regTypeFemaleLay);
		ll_wumenormen = (LinearLayout)findViewById(R.id.ll_wumenormen);
		
		mBack.setOnClickListener(this);
		mUserPhoto.setOnClickListener(this);
		mDegreeTV.setOnClickListener(this);
		mAgeTV.setOnClickListener(this);
		mBusinessTV.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		regTypeMaleLayout.setOnClickListener(this);
		regTypeFemaleLayout.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.age:
			birthday();
			break;
		case R.id.photo:
			showItemDialog();
			break;
		case R.id.xueli:
			Degree();
			break;
		case R.id.regTypeMaleLay:
			setMale();
			break;
		case R.id.regTypeFemaleLay:
			setFemale();
			break;
		case R.id.business:
			business();
			break;
		case R.id.regBtn:
			// validField also copies the current text of the nickname and position fields into
			// mUserName and mPosition, which submitValue then sends, so it must run first.
			if(validField()) {
				submitValue();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in a fixed order (photo, nickname, degree, gender, birth year, industry,
	 * position), and only the first failure is shown as a toast before returning false.
	 */
	private boolean validField() {
		mUserName = mUserNameTV.getText().toString();
		mPosition = mPositionET.getText().toString();
		if(!hasUserPhoto) {
			Toast.makeText(this, "请选择头像", Toast.LENGTH_SHORT).show();
			return false;
		}
		if ((mUserName == null || "".equals(mUserName))) {
			Toast.makeText(this, "请设置昵称", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mDegree == -1) {
			Toast.makeText(this, "请选择学历", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mUserName == null) {
			Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mGender == -1) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mYear == -1) {
			Toast.makeText(this, "请选择出生日期", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mBusiness == -1) {
			Toast.makeText(this, "请选择行业", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(mPosition == null || "".equals(mPosition) ) {
			Toast.makeText(this, "请填写职位", Toast.LENGTH_SHORT).show();
			return false;
		}else if(mPosition.length()>10) {
			Toast.makeText(this, "职位过长", Toast.LENGTH_SHORT).show();
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Both arrays go through Utils.skipFirstElement; the dialog lists the second array and the
	 * label shows the entry at the same index in the first, so the two arrays must stay aligned by
	 * index.
	 */
	private void business(){
		final String[] mTmp = Utils.skipFirstElement(Constants.businessArray);
		String[] mTmp2 = Utils.skipFirstElement(Constants.businessArray2);
		DegreePickerDialog dialogPicker = new DegreePickerDialog(this, "工作行业", mTmp2,  new DegreePickerDialog.DegreePickerCallback() {
			@Override
			public void select(int degree) {
				// The byte cast keeps the picked index unchanged only while it is below 128.
				mBusiness = (byte)degree;
				mBusinessTV.setText(mTmp[degree].trim());
			}
		});
		dialogPicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogPicker.show();
	}

	/**
	 * Encrypts the phone number and password before anything is shown; if encryption throws, a
	 * toast appears and no request or progress dialog is started.
	 */
	private void submitValue() {
		try {
			mEncryptNumber = AES256Encryption.encrypt(mPhoneNum);
			mEncryptPwd = AES256Encryption.encrypt(mPassword);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "传入的手机号有误", Toast.LENGTH_SHORT).show();
			return ;
		}
		// The dialog can be cancelled with back but not by touching outside it; each
		// RegisterResponse callback except onHit dismisses it.
		mProgressDialog = ProgressDialog.show(this, null, "正在请求注册",true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Birth date parts go as unpadded strings, e.g. year 1992, month 7, day 4 become "1992",
		// "7", "4", unlike the zero-padded label.
		BApi.sharedAPI().register(this, mGender, mEncryptNumber, mEncryptPwd, mYear+"", mMonth+"", mDay+"",mUserName, 
									mBusiness,mPosition,mRequestCode,mDegree, mProvince, mCity, verNumber, new RegisterResponse());
	}
	
	/**
	 * Callbacks for the register request; they read activity fields such as mProgressDialog,
	 * mEncryptPwd and mPhotoBitmap.
	 */
	class RegisterResponse implements BApi.BApiResponse {
		@Override
		public void onResponseSuccess(String jsonReply) {
			mProgressDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(jsonReply);
				JSONObject mUserObj = obj.getJSONObject("user");
				Gson gson = new Gson();
				OtherUser otherUser = new OtherUser();
				// Gson maps the "user" object onto UserInfo; the optional top-level keys below are
				// copied only when present, leaving OtherUser's own values otherwise.
				UserInfo userInfo = gson.fromJson(mUserObj.toString(), UserInfo.class);
				if (userInfo != null) {
					otherUser.setUserInfo(userInfo);
				}
				if (obj.has("currProvince"))
					otherUser.setCurrProvince(obj.getInt("currProvince"));
				if (obj.has("currCity"))
					otherUser.setCurrCity(obj.getInt("currCity"));
				if (obj.has("authStatus"))
					otherUser.setAuthStatus(obj.getBoolean("authStatus"));
				if (obj.has("authStatus2")){
					otherUser.setAuthStatus2(obj.getInt("authStatus2"));
					SettingUtils.getInstance().saveAuthStatus2(obj.getInt("authStatus2"));
				}
				if (obj.has("friendAuthStatus"))
					otherUser.setFriendAuthStatus(obj.getBoolean("friendAuthStatus"));
				if (obj.has("memberServiceExpire"))
					otherUser.setMemberServiceExpire(obj.getLong("memberServiceExpire"));
				
				// Any exception from here on lands in the catch below, which reports the malformed
				// reply and skips saving and navigation.
				long userId = userInfo.getId();
				long previousUserId = SettingUtils.getInstance().getLastUserId();
				// Only a positive stored id that differs from the new one counts as a change of
				// account, and this runs before the new profile is saved.
				if (previousUserId > 0 && previousUserId != userId){
					BApplication.mApp.userChanged();
				}
				
				saveUserInfo2SP(otherUser, userInfo);
				SettingUtils.getInstance().savePassword(mEncryptPwd);
				
				// Upload needs the server-assigned id for the file name; its success callback
				// opens HomeActivity a second time with the register_success extra.
				sendHeadPhoto(userId);
				
				Toast.makeText(RegisterNewUserActivityThree.this, "注册成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(RegisterNewUserActivityThree.this, HomeActivity.class);
				// CLEAR_TOP removes activities above an existing HomeActivity in the task instead
				// of stacking a new one on them.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				RegisterNewUserActivityThree.this.startActivity(intent);
				Easeutils.Login(RegisterNewUserActivityThree.this);
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(RegisterNewUserActivityThree.this, "注册响应数据格式出错!");
			}
		}

		/**
		 * Copies the new account into the BApi singleton and SettingUtils so later screens read it
		 * as the current user, also resetting the location report time to now and the search range
		 * to 50KM.
		 */
		public void saveUserInfo2SP(OtherUser otherUser, UserInfo userInfo) {
			BApi.sharedAPI().setMyUserId(userInfo.getId());
			BApi.sharedAPI().setMyGender(userInfo.getGender());
			SettingUtils.getInstance().saveMyHeaderUrl(userInfo.getHeadPhotoUrl());
			SettingUtils.getInstance().saveFriendAuth(otherUser.isFriendAuthStatus());
			SettingUtils.getInstance().saveMemberServiceExpire(otherUser.getMemberServiceExpire());
			SettingUtils.getInstance().saveMystatus(1);
			
			SettingUtils.getInstance().saveIdAuth(otherUser.isAuthStatus());
			SettingUtils.getInstance().saveMyCurrProvince(otherUser.getCurrProvince());
			// A city of -1 is stored as 0.
			if (otherUser.getCurrCity() == -1)
				SettingUtils.getInstance().saveMyCurrCity(0);
			else
				SettingUtils.getInstance().saveMyCurrCity(otherUser.getCurrCity());
			SettingUtils.getInstance().saveMyUsername(userInfo.getUsername());
			SettingUtils.getInstance().saveMyAge(userInfo.getAge());
			SettingUtils.getInstance().saveMyDegree(userInfo.getDegree());
			// Stored unpadded, e.g. 1992, 7, 4 becomes "1992-7-4".
			SettingUtils.getInstance()
					.saveBornDate(
							userInfo.getYear() + "-"
									+ userInfo.getMonth() + "-"+ userInfo.getDay());
			SettingUtils.getInstance().saveBornYear(userInfo.getYear());
			SettingUtils.getInstance().saveBornMonth(userInfo.getMonth());
			SettingUtils.getInstance().saveBornDay(userInfo.getDay());
			SettingUtils.getInstance().saveOpen(userInfo.isOpen());
			SettingUtils.getInstance().saveBusinesa(userInfo.getBusiness());
			SettingUtils.getInstance().savePosition(userInfo.getPosition());
			SettingUtils.getInstance().saveSchool(userInfo.getCompany());
			SettingUtils.getInstance().saveSchool(userInfo.getUniversity());
			SettingUtils.getInstance().saveMyWord(userInfo.getSignature());
			SettingUtils.getInstance().saveMySVip(userInfo.getSvip());
			SettingUtils.getInstance().saveMyHeaderUrl(userInfo.getHeadPhotoUrl());
			SettingUtils.getInstance().saveMyrawHeaderUrl(userInfo.getRawHeadPhotoUrl());
			SettingUtils.getInstance().saveLastLocationReportTime(System.currentTimeMillis());
			SettingUtils.getInstance().saveRangeLocation("50KM");
		}
		
		@Override
		public void onResponseFail(String jsonReply,int ret,String message) {
			mProgressDialog.dismiss();
			LogUtil.i("==- jso::"+jsonReply);
			try {
				JSONObject jb = new JSONObject(jsonReply);
				if(jb.has("msg")){
					Toast.makeText(RegisterNewUserActivityThree.this, jb.getString("msg"), Toast.LENGTH_LONG).show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			if (ret == 1011) {
				Toast.makeText(RegisterNewUserActivityThree.this, "禁止该设备使用将爱", Toast.LENGTH_LONG).show();
			}
			if(ret == 1014) {
				Toast.makeText(RegisterNewUserActivityThree.this, "你输入的验证码与手机号不匹配", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onRequestFailed(String failString) {
			// Network-level failure only closes the dialog; no message is shown.
			mProgressDialog.dismiss();
		}

		@Override
		public void onHit(String hitJson) {
		}
	}
	
	/**
	 * Same index-alignment rule as business(): the dialog lists degrees2 and the label takes the
	 * matching entry from degrees.
	 */
	private void Degree(){
		final String[] mTmpDegrees1 = Utils.skipFirstElement(Constants.degrees);
		String [] mTmpDegrees = Utils.skipFirstElement(Constants.degrees2);
		DegreePickerDialog dialogPicker = new DegreePickerDialog(this, "学历", mTmpDegrees,  new DegreePickerDialog.DegreePickerCallback() {
			@Override
			public void select(int degree) {
				mDegree = degree;
				mDegreeTV.setText(mTmpDegrees1[degree].trim());
			}
		});
		dialogPicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogPicker.show();
		// The default selection is set after show().
		dialogPicker.setDefault(0);
	}

	/**
	 * Copies the current selection before the dialog opens; the callback's own y, m and d
	 * parameters shadow these copies.
	 */
	private void birthday() {
		int y = mYear;
		int m = mMonth;
		int d = mDay;
		DateDialog datePicker = new DateDialog(this, new DateDialog.PickerCallback() {
			@Override
			public void select(int y, int m, int d) {
				LogUtil.i("==- bajjj"+y+m+d);
				mYear = y;
				mMonth = m;
				mDay = d;
				String bisrthday = mYear+"";
				// Label is zero-padded, e.g. 1992, 7, 4 shows as "1992-07-04".
				if(m<=9){
					bisrthday = bisrthday+"-0"+mMonth;
				}else{
					bisrthday = bisrthday+"-"+mMonth;
				}
				if(d<=9){
					bisrthday = bisrthday+"-0"+mDay;
				}else{
					bisrthday = bisrthday+"-"+mDay;
				}
				mAgeTV.setText(bisrthday);
			}
		});
		datePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePicker.show();
		datePicker.setTitelName("出生日期");
		// Stored month and day are passed to the picker minus one, so the picker takes them as
		// zero-based positions; with no previous choice a fixed default date is used.
		if (y != -1)
			datePicker.setDefault(y, m - 1, d - 1);
		else
			datePicker.setDefault(1992, 6, 4);
		datePicker.setModifyOnce();
	}

	/**
	 * Gender 1 is male and 0 is female; the value is also pushed to the BApi singleton right away,
	 * before registration.
	 */
	private void setMale(){
		mGender = 1;
		regTypeMaleLayout.setBackgroundColor(getResources().getColor(R.color.title_backround_color));
		regTypeFemaleLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		ll_wumenormen.setBackgroundResource(R.drawable.buzhai_registactivity_wumen_down);
		BApi.sharedAPI().setMyGender(mGender);
	}
	
	private void setFemale(){
		mGender = 0;
		regTypeMaleLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		regTypeFemaleLayout.setBackgroundColor(getResources().getColor(R.color.title_backround_color));
		ll_wumenormen.setBackgroundResource(R.drawable.buzhai_registactivity_wumen_down);
		BApi.sharedAPI().setMyGender(mGender);
	}

	/**
	 * PhotoListActivity is started without a result, so its pick comes back through the shared
	 * BApplication.ImageUrls list when this screen restarts; only the first URL goes to
	 * GeneralPortraitActivity, and the list is cleared so a later restart does not reopen it.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (BApplication.ImageUrls.size() > 0) {
			String url = BApplication.ImageUrls.get(0);
			Intent intent = new Intent();
			intent.setClass(this, GeneralPortraitActivity.class);
			intent.putExtra("img-url", url);
			startActivityForResult(intent, GALLERY_REQUEST_CODE);
			BApplication.ImageUrls.clear();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + "," + resultCode);
		// The bitmap arrives as bytes and is also written to the shared cache file; since 233 is
		// not RESULT_OK, the method then returns at the next check without entering the switch.
		if (requestCode == 0 && resultCode == 233 && data != null) {

			try {
				mPhotoBitmap = ImageUtils.Bytes2Bitmap(data.getByteArrayExtra("bitmap"));
				if (mPhotoBitmap != null) {
					mUserPhoto.setImageBitmap(mPhotoBitmap);
					File tmpFile = new File(
							BApplication.mApp.getCacheManager()
									.getCacheBaseDir(), CAMERA_FILE_PATH);
					ImageUtils
							.bitmap2File(mPhotoBitmap, tmpFile.getAbsolutePath());
					hasUserPhoto = true;
				}
			} catch (Exception e) {
				Toast.makeText(this, "设置图片不成功", Toast.LENGTH_SHORT).show();
			}
		}

		// A cancelled pick, capture or crop ends here, leaving the current photo unchanged.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
		case GALLERY_REQUEST_CODE:
			if(data == null){
				break;
			}
			if (data.getData() != null)
				startPhotoZoom(data.getData());
			else
				Toast.makeText(this, "糟糕，图片没打开", Toast.LENGTH_SHORT).show();
			break;
		// The camera wrote to the EXTRA_OUTPUT file, so the returned data is not used and the crop
		// reads that file.
		case CAMERA_REQUEST_CODE:
			if (!Utils.hasSdcard()) {
				Toast.makeText(this, "未找到存储卡", Toast.LENGTH_LONG).show();
				break;
			}
			File tempFile = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), CAMERA_FILE_PATH);
			startPhotoZoom(Uri.fromFile(tempFile));
			break;
		case CROP_REQUEST_CODE:
			if (data != null) {
				getImageToView(data);
			}
			break;
		default:

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 */
	private void startPhotoZoom(Uri uri) {

		// Asks a crop activity for a 1:1, 200x200 result; return-data true makes it send the
		// bitmap back in the "data" extra, read by getImageToView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	/**
	 * Marks the photo as set before writing it out, then replaces the shared cache file with a PNG
	 * of the crop; the finally block closes the stream if writing fails partway.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		FileOutputStream stream = null;
		try {
			if (extras != null) {
				mPhotoBitmap = (Bitmap) extras.getParcelable("data");
				mUserPhoto.setImageBitmap(mPhotoBitmap);
				hasUserPhoto = true;
				File file = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), CAMERA_FILE_PATH);
				if(file.exists()) {
					// The file is deleted rather than truncated; FileOutputStream creates it again
					// just below.
					file.delete();
				}else {
					file.createNewFile();
				}
				stream = new FileOutputStream(file);
				mPhotoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				stream.flush();
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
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
	public void onDestroy(){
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
		s.length();
	}
	
	/**
	 * For user 42 the file is named headphoto_42_ followed by the current milliseconds and .jpg,
	 * so each upload gets a new cache file.
	 */
	private void sendHeadPhoto (final long userId) {
		final String hpFilename = "headphoto_" + userId + "_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在上传头像", true, true);
		dialog.setCanceledOnTouchOutside(false);
		
		// mPhotoBitmap itself is replaced by the compressed version.
		mPhotoBitmap = ImageUtils.compressImage(mPhotoBitmap);
		mHeadPhotoFile = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), hpFilename);
		ImageUtils.bitmap2File(mPhotoBitmap, mHeadPhotoFile.getAbsolutePath());
		
		BApi.sharedAPI().uploadHeadphoto(this, mHeadPhotoFile, new BApi.BApiResponse() {
			@Override
			public void onResponseSuccess(String jsonReply) {
				try {
					JSONObject response = new JSONObject(jsonReply);
					if (response.has("url")) {
						String url = response.getString("url");
						// On success the returned URL replaces the head URL that saveUserInfo2SP
						// stored from the register reply.
						SettingUtils.getInstance().saveMyHeaderUrl(url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				// Runs even when the reply could not be parsed, since the JSON error is only
				// logged.
				registerSuccess();
			}

			@Override
			public void onResponseFail(String jsonReply,int ret,String message) {
				// Upload failure only closes the dialog, so registerSuccess is not called; the
				// registration itself has already been saved.
				dialog.dismiss();
			}

			@Override
			public void onHit(String hitJson) {
			}

			@Override
			public void onRequestFailed(String failString) {
				dialog.dismiss();
			}
		});
	}
	
	//注册成功后跳转到HomeActivity
	private void registerSuccess() {
		Log.i(TAG, "registerSuccess");
		Intent i1 = new Intent(this, HomeActivity.class);
		i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Lets HomeActivity know it was reached right after registration.
		i1.putExtra("register_success", true);
		startActivity(i1);
		// Phone number and encrypted password are stored again after the upload, matching what
		// RegisterResponse saved.
		SettingUtils.getInstance().saveMobile(mPhoneNum);
		SettingUtils.getInstance().savePassword(mEncryptPwd);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		}
		// False is returned for every key, including back after finish().
		return false;
	}
	
	private void getPosition4Mobile() {
		// The city and province names held in SettingUtils are turned into list indexes.
		String city = SettingUtils.getInstance().getMapCity();
		String province = SettingUtils.getInstance().getMapProvince();
		mProvince = findProvinceIndex(province);
		if (mProvince >= 0)
			mCity = findCityIndex(mProvince, city);
	}
	
	private void showItemDialog() {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		final View mView = LayoutInflater.from(this).inflate(R.layout.buzhai_popupwindows_check_photo, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		
		// show() comes first because the dialog installs its own layout when shown; setting the
		// window content afterwards replaces that layout with the photo menu.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogStyle);
		Button mCamera = (Button) mView.findViewById(R.id.item_popupwindows_camera);
		Button mPhoto = (Button) mView.findViewById(R.id.item_popupwindows_Photo);
		Button mCancel = (Button) mView.findViewById(R.id.item_popupwindows_cancel);
			
		mCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.hasSdcard()) {
					Toast.makeText(RegisterNewUserActivityThree.this, "未找到存储卡", Toast.LENGTH_LONG).show();
				} else {
					File cameraFile = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), CAMERA_FILE_PATH);
					// Parent directories are created so the camera app can write the output file.
					cameraFile.getParentFile().mkdirs();
					Intent mStartCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					// With EXTRA_OUTPUT the full-size image goes to the file, which the
					// CAMERA_REQUEST_CODE case in onActivityResult then reads.
					mStartCameraIntent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(cameraFile));
					startActivityForResult(mStartCameraIntent, CAMERA_REQUEST_CODE);
					dialog.dismiss();
				}
			}
		});
		
		mPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.hasSdcard()) {
					Toast.makeText(RegisterNewUserActivityThree.this, "未找到存储卡", Toast.LENGTH_LONG).show();
				} else {
					// Started without a result; the chosen image returns through onRestart.
					Intent intent = new Intent(RegisterNewUserActivityThree.this, PhotoListActivity.class);
					intent.putExtra("canCheckedCount", 1);
					intent.putExtra("flag_activity", 123);
					startActivity(intent);
					dialog.dismiss();
				}
			}
		});
			
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Turns one incoming push into a saved chat row and an ordered broadcast with the push_message
	 * action; an admin-8 message carrying this device's own UUID is dropped first.
	 */
	private void downloadMessage(int admin, String message, String senderName, long senderId, int voiceLength, long time, String mMessageId, String mHeadPhoto) {
		// admin 8: the account was logged in on another device
		if (admin == 8 && DeviceUuidFactory.getDeviceUuid().toString().equalsIgnoreCase(message)) {
			return;
		}
		SettingUtils.getInstance().getLastMessageSince();
		String action = "com.brilarix.buzhai.intent.action.push_message";
		Intent i = new Intent();
		i.setAction(action);
		i.putExtra("extra.admin", admin);
		// For admin 8 the broadcast carries a fixed notice in place of the received text, while
		// the saved ChatHistory row still holds the original message.
		if (admin == 8)
			i.putExtra("extra.message", "您的帐号已经在其他设备登录，请重新登录。如非本人操作，则密码可能泄漏，请及时修改密码。");
		else if(message != null) 
			i.putExtra("extra.message", message);
		if (senderName != null)
			i.putExtra("extra.user.name", senderName);
		i.putExtra("extra.user.id", senderId);
		i.putExtra("extra.voice.len", voiceLength);
		i.putExtra("extra.message.time", time);

		// The row is stored as incoming (isCome 1) and unread (isRead 0).
		int isCome = 1;
		int isRead = 0;
			
		String myHeadPhoto = SettingUtils.getInstance().getMyHeaderUrl();
		ChatHistory h = new ChatHistory();
		h.setUserId(senderId);
		h.setUserName(senderName);
		h.setMyHeadUrl(myHeadPhoto);
		h.setMessage(message);
		h.setVoiceLen(voiceLength);
		h.setMessageTime(time);
		h.setUserHeadUrl(mHeadPhoto);
		h.setIsCome(isCome);
		h.setIsRead(isRead);
		h.setAdmin(admin);
		// The row is saved before the broadcast is sent, so receivers can find the message already
		// in the database.
		ChatHistoryDbManager.getInstance(BApplication.mContext).save(h);
		BApplication.mContext.sendOrderedBroadcast(i, null);
	}
}
