/*
 * Edits the signed-in user's profile: the screen is filled from SettingUtils, and each picker
 * field (industry, area, birth date, degree, gender, public toggle) sends its own updateMyInfo
 * request at once, writing SettingUtils only after the server accepts it. The text fields are sent
 * together by saveInfo. A new avatar comes from the camera via the system crop screen, or from
 * PhotoListActivity, whose pick returns through BApplication.ImageUrls in onRestart and then
 * GeneralPortraitActivity; either way it is written to the cache directory and uploaded. Leaving
 * goes through back(), which checks required fields and unsaved text first. WeChat share results
 * arrive in onResp and are reported to the server with weChatAuth.
 */
package com.brilarix.buzhai.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApi.BApiResponse;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.checkphoto.PhotoListActivity;
import com.brilarix.buzhai.dialog.AreaDialog;
import com.brilarix.buzhai.dialog.AreaDialog.AreaSelectedCallback;
import com.brilarix.buzhai.dialog.DateDialog;
import com.brilarix.buzhai.dialog.DegreePickerDialog;
import com.brilarix.buzhai.dialog.DegreePickerDialog.DegreePickerCallback;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.ImageUtils;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.utils.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for clicks, focus changes, the gender radio group and WeChat
 * callbacks; onClick and onFocusChange dispatch on the view id.
 */
public class EditActivity extends BaseActivity implements OnClickListener, IWXAPIEventHandler, OnFocusChangeListener, OnCheckedChangeListener
{
	private static final String TAG = EditActivity.class.getSimpleName();
	/**
	 * Sent as the message description of every WeChat share built in sendWeChatCata.
	 */
	private static String shareDescription = "职场交友APP“不宅”，做个不宅族！";
	/**
	 * Code 0 is shared by the system gallery pick in PopupWindows and the GeneralPortraitActivity
	 * launch in onRestart. onActivityResult tells them apart only by resultCode 233; a RESULT_OK
	 * under this code matches no switch case and does nothing.
	 */
	private final static int GALLERY_REQUEST_CODE = 0; // 相册图片选取
	private final static int CAMERA_REQUEST_CODE = 1; // 相机
	private final static int CROP_REQUEST_CODE = 3; // 裁剪
	/**
	 * Codes 4 and 5 come only from showAuthItemDialog, and their images go to updateAuthPhoto
	 * instead of the head photo upload.
	 */
	private final static int AUTH_CAMERA = 4;
	private final static int AUTH_GALLERY = 5; 
	
	/**
	 * Both paths are relative to the cache manager's base directory. The camera writes its photo
	 * to this file, and getImageToView later overwrites it with the cropped PNG before uploading.
	 */
	private static final String CAMERA_FILE_PATH = "/image/camera_temp.jpg";
	/**
	 * Holds compressed authentication images and also the portrait bitmap returned by
	 * GeneralPortraitActivity, so each use overwrites the previous content.
	 */
	private static final String CAMERA_AUTH_FILE_PATH = "/image/camera_auth_temp.jpg";

	private Button mBack;
	private TextView mSave;
	private Button mOpen;
	private ImageView mPhoto;
	private EditText mName;
	/**
	 * Index chosen in the industry picker, counted in the array with its first element skipped; it
	 * is the value sent to the server and saved locally.
	 */
	private int mBusinessValue;
	private TextView mBusinessTV;
	private TextView mCurrPosiTV;
	private EditText mCompany;
	private EditText mPosition;
	private EditText mMyWord;
	private EditText mMySchool;
	private TextView mAgeTV;
	private TextView mDegreeTV;
	
	private String mNickNameValue;
	private String mWordValue;
	private String mPositionValue;
	private String mCompanyValue;
	private String mSchoolValue;
	private String mBusinessValueStr;
	/**
	 * Birth date parts stay -1 until the date picker reports a choice; updateBurnDate sends them
	 * as received.
	 */
	private int mYear = -1;
	private int mMonth = -1;
	private int mDay = -1;
	private int mDegreeValue;
	/**
	 * Mirrors the public toggle. onClick flips it before the request, and updateOpen's failure
	 * handlers flip it back, so it matches the server only after a reply.
	 */
	private boolean open;
	private ProgressDialog mProgressDialog;
	private Bitmap mPhotoBitmap;
	private RadioButton mMale;
	private RadioButton mFamale;
	/**
	 * mMyGender is the last gender the server accepted (1 male, 0 female); mCurrGender is the one
	 * now checked. -1 means not yet known.
	 */
	private int mMyGender = -1;
	private int mCurrGender = -1;
	/**
	 * When true, the latest radio change came from the user rather than from initView, which
	 * resets it to false after its own setChecked.
	 */
	private boolean isNeedChange=false;
	private RadioGroup mRadioGroup;
	/**
	 * Set by any focus change on the five text fields and never cleared here, so touching a field
	 * is enough to trigger the unsaved-changes prompt.
	 */
	private boolean isNeedSave=false;
	/**
	 * Holds only the avatar chooser from showItemDialog, so onActivityResult can dismiss it when
	 * any result comes back.
	 */
	private AlertDialog dialog;
	private TextView isauth;
	/**
	 * Set after an avatar upload or a birth date change succeeds; the back button then sends the
	 * change broadcast.
	 */
	private boolean infoChanged=false;
	private IWXAPI api;
	/**
	 * Either "wechat" or "friend", set just before a share. It is kept in the saved state so
	 * onResp can still read it after the activity is recreated.
	 */
	private String mWXType=null;
	/**
	 * Launch extra; the value "header" makes onResume open the avatar chooser once.
	 */
	private String gohead;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_edit_info);
		if(getIntent().hasExtra("goheader")){
			gohead = getIntent().getStringExtra("goheader");
		}
		// Views must be bound before registerWeChat, because handleIntent may call onResp at once,
		// and onResp shows toasts and may finish the activity.
		initView();
		registerWeChat();
	}
	
	private void registerWeChat() {
		// Creates the WeChat API handle with signature checking on and registers the app id.
		// Passing the launch intent lets a share result delivered on start reach onResp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// api is only null if onNewIntent runs before onCreate has registered it.
		if(api!=null){
			api.handleIntent(intent, this);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(mWXType!=null){
			outState.putString("mWXType", mWXType);
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{	
		super.onRestoreInstanceState(savedInstanceState);
		// Keeps the current mWXType when the saved state has none, since putString is skipped for
		// a null value.
		if(savedInstanceState.getString("mWXType")!=null){
			mWXType=savedInstanceState.getString("mWXType");
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The photo chooser is shown on the first resume when the launch extra "goheader" equals
		// "header", not on later resumes.
		if("header".equals(gohead)){
			gohead = null;
			showItemDialog();
		}
	}

	private void initView()
	{
		// Lets the container take focus in touch mode, so focus can move off the edit fields onto
		// it.
		findViewById(R.id.info_layout).setFocusableInTouchMode(true);
		mBack = (Button) findViewById(R.id.back);
		mOpen = (Button) findViewById(R.id.openCompany);
		mPhoto = (ImageView) findViewById(R.id.edit_phtot_iv);
		mName = (EditText) findViewById(R.id.edit_name);
		// Length caps in characters: name 16, company 12, position 18, signature 30, school 12.
		mName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});  
		mBusinessTV = (TextView) findViewById(R.id.edit_business);
		mCompany = (EditText) findViewById(R.id.edit_company);
		mCompany.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});  
		mPosition = (EditText) findViewById(R.id.edit_position);
		mPosition.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});  
		mMyWord = (EditText) findViewById(R.id.edit_myWord);
		mMyWord.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});  
		mMySchool = (EditText) findViewById(R.id.edit_mySchool);
		mMySchool.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});  
		mCurrPosiTV=(TextView) findViewById(R.id.currPosition);
		mAgeTV = (TextView) findViewById(R.id.edit_age);
		mDegreeTV = (TextView) findViewById(R.id.edit_degree);
		mSave = (TextView) findViewById(R.id.save);
		isauth = (TextView) findViewById(R.id.isauth);
		mRadioGroup= (RadioGroup) findViewById(R.id.setting_RadioGroup);
		mMale = (RadioButton) findViewById(R.id.male);
		mFamale = (RadioButton) findViewById(R.id.female);
		// The listener is attached before the setChecked calls below, so those calls already fire
		// onCheckedChanged.
		mRadioGroup.setOnCheckedChangeListener(this);
		
		mBack.setOnClickListener(this);
		mOpen.setOnClickListener(this);
		mPhoto.setOnClickListener(this);
		mAgeTV.setOnClickListener(this);
		mDegreeTV.setOnClickListener(this);
		mCurrPosiTV.setOnClickListener(this);
		mBusinessTV.setOnClickListener(this);
		mSave.setOnClickListener(this);
		
		mName.setOnFocusChangeListener(this);
		mCompany.setOnFocusChangeListener(this);
		mPosition.setOnFocusChangeListener(this);
		mMyWord.setOnFocusChangeListener(this);
		mMySchool.setOnFocusChangeListener(this);
		
		// Draws the avatar and the authentication badge from the saved header URLs, gender and
		// status.
		TextHelp.setImageHead2(SettingUtils.getInstance().getMyHeaderUrl(),SettingUtils.getInstance().getMyrawHeaderUrl(), SettingUtils.getInstance().getMyGender(), mPhoto,isauth, SettingUtils.getInstance().getMystatus());//我的头像
		
		open = SettingUtils.getInstance().getOpen();
		if (open)
		{
			mOpen.setBackgroundResource(R.drawable.buzhai_msg_advoice_down);
		} else
		{
			mOpen.setBackgroundResource(R.drawable.buzhai_msg_advoice_up);
		}
		
		// A saved gender of 1 checks male and any other value checks female. Trace: setChecked
		// fires onCheckedChanged while mMyGender is still -1, so no request goes out. The two
		// fields are then assigned afterwards, leaving isNeedChange false and mMyGender set.
		if(SettingUtils.getInstance().getMyGender() ==1){
			mMale.setChecked(true);
			isNeedChange=false;
			mMyGender=1;
		}else{
			mFamale.setChecked(true);
			mMyGender=0;
			isNeedChange=false;
		}
		
		// A negative saved industry index leaves the layout's own text in the field.
		if(SettingUtils.getInstance().getBusiness()>=0){
			mBusinessTV.setText(Constants.businessArray[SettingUtils.getInstance().getBusiness()]);
		}
		mCompany.setText( SettingUtils.getInstance().getCompany());
		mName.setText( SettingUtils.getInstance().getMyUsername());
		mPosition.setText( SettingUtils.getInstance().getPosition());
		mMySchool.setText( SettingUtils.getInstance().getSchool());
		mMyWord.setText( SettingUtils.getInstance().getMyWord());
		mAgeTV.setText( SettingUtils.getInstance().getBornDate());
		// Saved degree indexes above 5 all show the same fixed label; 0 to 5 index
		// Constants.degrees.
		if(SettingUtils.getInstance().getMyDegree()>=0){
			if(SettingUtils.getInstance().getMyDegree()>5){
				mDegreeTV.setText("博士后");
			}else{
				mDegreeTV.setText(Constants.degrees[SettingUtils.getInstance().getMyDegree()]);
			}
		}
		
		int currProvince = SettingUtils.getInstance().getCurrProvince();
		int currCity=SettingUtils.getInstance().getCurrCity();
		// -1 for either value means none saved and is shown as index 0. Example: province 3, city
		// 0 shows provinces[3]; province 3, city 2 shows provinces[3] + "-" + cities[3][2].
		if(currCity==-1){
			currCity=0;
		}
		if(currProvince==-1){
			currProvince=0;
		}
		if(currCity==0){
			mCurrPosiTV.setText(Constants.provinces[currProvince]);
		}else{
			mCurrPosiTV.setText(Constants.provinces[currProvince]+"-"+Constants.cities[currProvince][currCity]);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			// back() runs first and may finish the activity or open a dialog; the broadcast is
			// still sent afterwards if an avatar or birth date changed.
			back();
			if(infoChanged){
				sendsendBroadcast();
			}
			break;
		case R.id.save:
			saveInfo();
			break;
		case R.id.edit_phtot_iv:
			showItemDialog();
			break;
		case R.id.edit_business:
			business();
			break;
		case R.id.openCompany:
			// The icon swaps right away; updateOpen then sends the new value and restores both on
			// failure.
			if(open){
				open=false;
				mOpen.setBackgroundResource(R.drawable.buzhai_msg_advoice_up);
			}else{
				open=true;
				mOpen.setBackgroundResource(R.drawable.buzhai_msg_advoice_down);
			}
			updateOpen();
			break;
		case R.id.edit_age:
			birthday();
			break;
		case R.id.edit_degree:
			degree();
			break;
		case R.id.currPosition:
			currPosition();
			break;
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		/** 检测是否有选择头像*/
		if (BApplication.ImageUrls.size() > 0)
		{
			// PhotoListActivity leaves its chosen image paths in the shared list. Only the first
			// is handed to GeneralPortraitActivity, and the list is cleared so a later restart
			// does not open it again.
			String url = BApplication.ImageUrls.get(0);
			Intent intent = new Intent();
			intent.setClass(this, GeneralPortraitActivity.class);
			intent.putExtra("img-url", url);
			startActivityForResult(intent, GALLERY_REQUEST_CODE);
			BApplication.ImageUrls.clear();
		}
		
	}

	private void saveInfo()
	{
		// Each text field is trimmed before sending; empty strings are still saved locally on
		// success.
		mNickNameValue = mName.getText().toString().trim().replace(',', '，');
		mWordValue = mMyWord.getText().toString().trim().replace(',', '，');
		mPositionValue = mPosition.getText().toString().trim().replace(',', '，');
		mCompanyValue = mCompany.getText().toString().trim().replace(',', '，');
		mSchoolValue = mMySchool.getText().toString().trim().replace(',', '，');
		mBusinessValueStr = mBusinessTV.getText().toString().trim();
		// type and typeValue are parallel comma-separated lists: the nth field name pairs with the
		// nth value, so a comma typed in a value goes as '，'. Empty fields are left out of both.
		// University is appended last and carries no trailing comma.
		StringBuffer type = new StringBuffer("");
		StringBuffer typeValue = new StringBuffer("");

		// Example: name "Li", empty signature, company "X", empty position, school "Y" gives the
		// names "username,company,university" and the values "Li,X,Y". With school empty, both
		// lists end in a trailing comma.
		if (mNickNameValue.length() != 0)
		{
			type.append("username,");
			typeValue.append(mNickNameValue+",");
		}
		
		if (mWordValue.length() != 0)
		{
			type.append("signature,");
			typeValue.append(mWordValue+",");
		}
		if (mCompanyValue.length() != 0)
		{
			type.append("company,");
			typeValue.append(mCompanyValue+",");
		}
		if (mPositionValue.length() != 0)
		{
			type.append("position,");
			typeValue.append(mPositionValue+",");
		}
		if (mSchoolValue.length() != 0)
		{
			type.append("university");
			typeValue.append(mSchoolValue);
		}
		
		// The progress dialog can be cancelled with back; each of the three reply handlers
		// dismisses it.
		mProgressDialog = ProgressDialog.show(this, null, "正在保存资料", true, true);
		BApi.sharedAPI().updateMyInfo(this,type.toString(),typeValue.toString(),
				new BApiResponse()
				{
					@Override
					public void onResponseSuccess(String jsonReply)
					{
						// On success the local copies are overwritten with the values just sent,
						// then the activity finishes and the change broadcast goes out.
						mProgressDialog.dismiss();
						SettingUtils.getInstance().saveMyUsername(mNickNameValue);
						SettingUtils.getInstance().saveCompany(mCompanyValue);
						SettingUtils.getInstance().savePosition(mPositionValue);
						SettingUtils.getInstance().saveSchool(mSchoolValue);
						SettingUtils.getInstance().saveMyWord(mWordValue);
						Toast.makeText(EditActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
						sendsendBroadcast();
					}
					@Override
					public void onResponseFail(String jsonReply, int ret, String errorMessage)
					{
						mProgressDialog.dismiss();
						Toast.makeText(EditActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onRequestFailed(String jsonReply)
					{
						mProgressDialog.dismiss();
						Toast.makeText(EditActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onHit(String jsonReply)
					{
					}
	        });
	}
	
	private void business()
	{
		// Both label arrays drop their first element, so the picked index v refers to the
		// shortened arrays. mTmp supplies the text shown in the field, mTmp2 the picker rows.
		final String[] mTmp = Utils.skipFirstElement(Constants.businessArray);
		final String[] mTmp2 = Utils.skipFirstElement(Constants.businessArray2);
		DegreePickerDialog dialogPicker = new DegreePickerDialog(this, "工作行业", mTmp2, new DegreePickerCallback()
		{
			@Override
			public void select(int v)
			{
				mBusinessValue = v;
				mBusinessTV.setText(mTmp[v].trim());
				updateBusiness();
			}
		});
		dialogPicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogPicker.show();
	}
	
	private void currPosition()
	{
		// The callback stores the area in the fields before updateCurrPosi, which sends the fields
		// but displays and saves its parameters.
		AreaDialog locationDialog = new AreaDialog(this, new AreaSelectedCallback()
		{
			@Override
			public void select(int prov, int city)
			{
				mCurrProvince=prov;
				mCurrCity=city;
				updateCurrPosi(prov,city);
			}
		});
		locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		locationDialog.show();
		// mCurrProvince starts at 0, not at the saved area, so the first opening defaults to 0,0;
		// later openings show the last area picked here.
		if(mCurrProvince != -1) {
			locationDialog.setDefault(mCurrProvince, mCurrCity);
		}
	}
	
	/**
	 * Default int 0; written only by the AreaDialog callback.
	 */
	private int mCurrProvince;
	private int mCurrCity;
	
	private void birthday()
	{
		// Nothing is saved locally until updateBurnDate gets a successful reply.
		DateDialog datePicker = new DateDialog(this, new DateDialog.PickerCallback()
		{
			@Override
			public void select(int y, int m, int d)
			{
				mYear=y;
				mMonth=m;
				mDay=d;
				updateBurnDate();
			}
		});
		datePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePicker.show();
		datePicker.setTitelName("出生日期");
		// The picker opens on the saved birth date; month and day are 1-based, the wheels 0-based.
		datePicker.setDefault(SettingUtils.getInstance().getBornYear(),SettingUtils.getInstance().getBornMonth() - 1, SettingUtils.getInstance().getBornDay() - 1);
		datePicker.setModifyOnce();
	}
	
	private void degree()
	{
		// Uses degrees2 minus its first element; the picked index is sent as the degree and later
		// displayed through Constants.degrees.
		String[] mTmpDegrees = Utils.skipFirstElement(Constants.degrees2);
		DegreePickerDialog dialogPicker = new DegreePickerDialog(this, "学历", mTmpDegrees, new DegreePickerCallback()
		{
			@Override
			public void select(int v)
			{
				mDegreeValue=v;
				updateDegree();
			}
		});
		dialogPicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogPicker.show();
		// Preselects the saved degree index.
		dialogPicker.setDefault(SettingUtils.getInstance().getMyDegree());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		// Closes the avatar chooser whatever result arrives, including results that did not come
		// from it.
		if(dialog!=null)
		{
			dialog.dismiss();
		}
		// GeneralPortraitActivity answers with result code 233 and the image bytes in "bitmap".
		// Since 233 is not RESULT_OK, this path is handled before the check below and then leaves
		// through it. A decode failure or any exception shows the failure toast.
		if(requestCode==GALLERY_REQUEST_CODE&&resultCode==233&&data!=null){
			try {
				Bitmap bitmap = ImageUtils.Bytes2Bitmap(data.getByteArrayExtra("bitmap"));
				if(bitmap != null){
					mPhoto.setImageBitmap(bitmap);
					File tmpFile = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), CAMERA_AUTH_FILE_PATH);
					ImageUtils.bitmap2File(bitmap, tmpFile.getAbsolutePath());
					updateHeadPhoto(tmpFile);
				}
			} catch (Exception e) {
				Toast.makeText(this, "设置图片不成功", 0).show();
			}
		}
		// Cancelled or failed results go no further than the superclass.
		if(resultCode != RESULT_OK) {
			super.onActivityResult(requestCode,resultCode, data);
			return;
		}
		switch (requestCode)
		{
		case CAMERA_REQUEST_CODE: // 点击相机获取照片，转至编辑界面
			// The camera wrote to CAMERA_FILE_PATH through EXTRA_OUTPUT, so the result intent
			// carries no image; the file is sent on to the crop screen.
			if(Utils.hasSdcard())
			{
				File tempFile = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), CAMERA_FILE_PATH);
				startPhotoZoom(Uri.fromFile(tempFile));
			}else
			{
				Toast.makeText(this, "未找到存储卡", Toast.LENGTH_LONG).show();
			}
			break;
		case CROP_REQUEST_CODE: // 裁剪后回到该方法处理
			// The crop screen returns the bitmap inside the intent, which getImageToView needs.
			if (data != null)
			{
				getImageToView(data);
			}
			break;
		case AUTH_CAMERA:
			// The photo is read from the file given to the camera as EXTRA_OUTPUT, then compressed
			// and uploaded as an authentication image.
			if (BApplication.mApp.getCacheManager().getCacheBaseDir() != null) {
				File cameraTmpFile = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), CAMERA_AUTH_FILE_PATH);
				editPicture(cameraTmpFile.getAbsolutePath());
			}
			break;
		case AUTH_GALLERY:
			if (data != null) {
				// A gallery URI with no resolvable file path shows a toast, and nothing is
				// uploaded.
				String path = ImageUtils.getRealPathFromUri(this, data.getData());
				if(path != null) {
					Log.d(TAG, path);
					editPicture(path);
				} else {
					Toast.makeText(this, "系统无法从此处打开图片", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调用系统裁剪图片的intent
	 * 
	 * @param uri
	 *            图片的uri
	 */
	private void startPhotoZoom(Uri uri)
	{
		// Asks the system crop screen for a 1:1 crop scaled to 200 by 200 pixels. With return-data
		// set, the bitmap comes back in the result extras under "data" rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	/**
	 * 裁剪图片，获取比特map
	 * 
	 * @param data
	 *            裁剪图片的数据，封装了Bitmap对象
	 */
	private void getImageToView(Intent data)
	{
		Bundle extras = data.getExtras();
		try 
		{
			// A result without extras leaves the avatar and the cache file unchanged.
			if (extras != null)
			{
				mPhotoBitmap = extras.getParcelable("data");
				mPhoto.setImageBitmap(mPhotoBitmap);
				File file = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), CAMERA_FILE_PATH);
				// The old file is deleted or the file is created first; FileOutputStream then
				// writes a fresh PNG at quality 100 and closes it even if compress throws.
				if (file.exists())
				{
					file.delete();
				} else 
				{
					file.createNewFile();
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try
				{
					mPhotoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.flush();
				} finally
				{
					fileOutputStream.close();
				}
				updateHeadPhoto(file);
			}
		}catch (Exception e) 
		{
			// Any failure here is only printed, and the upload below is skipped.
			e.printStackTrace();
		}
	}


	private void updateHeadPhoto(File mFile)
	{
		// Back can cancel the progress dialog but a touch outside cannot; every reply handler
		// dismisses it.
		mProgressDialog = ProgressDialog.show(this, null, "正在修改头像", true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		BApi.sharedAPI().uploadHeadphoto(this, mFile, new BApiResponse() {
			
			@Override
			public void onResponseSuccess(String jsonReply) {
				try {
					JSONObject response = new JSONObject(jsonReply);
					
					// A reply without "url", or one that fails to parse, still counts as success:
					// the toast shows and infoChanged is set, but the stored header URL is
					// unchanged.
					if (response.has("url")) {
						String url = response.getString("url");
						SettingUtils.getInstance().saveMyHeaderUrl(url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mProgressDialog.dismiss();
				infoChanged=true;
				Toast.makeText(EditActivity.this, "修改成功", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onResponseFail(String jsonReply, int ret, String errorMessage) {
				mProgressDialog.dismiss();
				Toast.makeText(EditActivity.this, "修改失败", Toast.LENGTH_LONG).show();
				// The view already shows the new picture, so on failure it is reloaded from the
				// saved header URL.
				BApplication.mApp.displayImage(SettingUtils.getInstance().getMyHeaderUrl(), mPhoto);
			}
			
			@Override
			public void onRequestFailed(String jsonReply) {
				mProgressDialog.dismiss();
				Toast.makeText(EditActivity.this, "修改失败", Toast.LENGTH_LONG).show();
				BApplication.mApp.displayImage(SettingUtils.getInstance().getMyHeaderUrl(), mPhoto);
			}
			
			@Override
			public void onHit(String jsonReply) {
			}
		});
	}
	
	/**
	 * ImageUtils.getCompressImage loads a reduced bitmap from the path. A null result uploads
	 * nothing and shows no message.
	 */
	private void editPicture(String url) {
		Log.d(TAG, "editPicture() " + url);
		Bitmap bm = ImageUtils.getCompressImage(url);
		if(bm != null){
			File tmpFile = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), CAMERA_AUTH_FILE_PATH);
			ImageUtils.bitmap2File(bm, tmpFile.getAbsolutePath());
			updateAuthPhoto(tmpFile);
		}
	}
	
	/**
	 * Uploads the file as an authentication image. Success only shows a toast; nothing is stored
	 * locally.
	 */
	private void updateAuthPhoto(File mFile) {
		mProgressDialog = ProgressDialog.show(this, null, "正在上传认证图片", true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		BApi.sharedAPI().uploadAuthPhoto(this, mFile, new BApiResponse() {
			
			@Override
			public void onResponseSuccess(String jsonReply) {
				mProgressDialog.dismiss();
				Toast.makeText(EditActivity.this, "上传成功,审核中……", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onResponseFail(String jsonReply, int ret, String errorMessage) {
				mProgressDialog.dismiss();
				Toast.makeText(EditActivity.this, "上传失败", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onRequestFailed(String jsonReply) {
				mProgressDialog.dismiss();
				Toast.makeText(EditActivity.this, "上传失败", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onHit(String jsonReply) {
			}
		});
	}
	
	
	/**
	 * Popup form of the avatar chooser that shows itself from its constructor. Its camera button
	 * has no storage check, and its gallery button uses the system picker under
	 * GALLERY_REQUEST_CODE.
	 */
	public class PopupWindows extends PopupWindow
	{
		public PopupWindows(Context mContext, View parent)
		{
			View view = View.inflate(mContext, R.layout.buzhai_popupwindows_check_photo, null);
	
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable is set so that, with outside touch on, touching outside or
			// pressing back can dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			update();
			Button mCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button mPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button mCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			mCamera.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					File cameraFile = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), CAMERA_FILE_PATH);
					// The parent folder must exist before the camera is asked to write to the
					// file.
					cameraFile.getParentFile().mkdirs();
					Intent mStartCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);// 启动相机的隐式意图
					mStartCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					startActivityForResult(mStartCameraIntent, CAMERA_REQUEST_CODE);
					dismiss();
				}
			});
			mPhoto.setOnClickListener(new OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT, null);// 启动到相册的隐式意图
					intentFromGallery.setType("image/*");
					startActivityForResult(intentFromGallery, GALLERY_REQUEST_CODE);
					dismiss();
				}
			});
			mCancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
		}
	}
	
	/**
	 * The dialog is stored in the field so onActivityResult can close it. The camera branch gets a
	 * file result under CAMERA_REQUEST_CODE. The album branch uses startActivity, so its pick
	 * returns through BApplication.ImageUrls in onRestart.
	 */
	private void showItemDialog(){
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		View mView = LayoutInflater.from(this).inflate(R.layout.buzhai_popupwindows_check_photo, null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogStyle);
		
		Button mCamera = (Button) mView.findViewById(R.id.item_popupwindows_camera);
		Button mPhoto = (Button) mView.findViewById(R.id.item_popupwindows_Photo);
		Button mCancel = (Button) mView.findViewById(R.id.item_popupwindows_cancel);
		mCamera.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Utils.hasSdcard())
				{
					Toast.makeText(EditActivity.this, "未找到存储卡", Toast.LENGTH_LONG).show();
				}else
				{
					File cameraFile = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), CAMERA_FILE_PATH);
					cameraFile.getParentFile().mkdirs();
					Intent mStartCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);// 启动相机的隐式意图
					mStartCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					startActivityForResult(mStartCameraIntent, CAMERA_REQUEST_CODE);
					EditActivity.this.dialog.dismiss();
				}
			}
		});
		mPhoto.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				if(!Utils.hasSdcard())
				{
					Toast.makeText(EditActivity.this, "未找到存储卡", Toast.LENGTH_LONG).show();
				}else
				{
					Intent mIntent = new Intent(EditActivity.this,PhotoListActivity.class);
					// Limits the album to one checked image; the flag value 123 is passed through
					// to PhotoListActivity as is.
					mIntent.putExtra("canCheckedCount", 1);
					mIntent.putExtra("flag_activity", 123);
					startActivity(mIntent);
					EditActivity.this.dialog.dismiss();
				}
			}
		});
		mCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditActivity.this.dialog.dismiss();
			}
		});		
	}
	
	/**
	 * Same chooser layout as showItemDialog, but results go to the authentication upload under
	 * AUTH_CAMERA and AUTH_GALLERY. The dialog here is local, and no storage check is made.
	 */
	private void showAuthItemDialog(){
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		View mView = LayoutInflater.from(this).inflate(R.layout.buzhai_popupwindows_check_photo, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogStyle);
		
		Button mCamera = (Button) mView.findViewById(R.id.item_popupwindows_camera);
		Button mPhoto = (Button) mView.findViewById(R.id.item_popupwindows_Photo);
		Button mCancel = (Button) mView.findViewById(R.id.item_popupwindows_cancel);
		mCamera.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					File cameraFile = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(), CAMERA_AUTH_FILE_PATH);
					cameraFile.getParentFile().mkdirs();
					Intent mStartCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);// 启动相机的隐式意图
					mStartCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					startActivityForResult(mStartCameraIntent, AUTH_CAMERA);
					dialog.dismiss();
			}
		});
		mPhoto.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
					Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT, null);// 启动到相册的隐式意图
					intentFromGallery.setType("image/*");
					startActivityForResult(intentFromGallery, AUTH_GALLERY);
					dialog.dismiss();
			}
		});
		mCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});		
	}
	
	/**
	 * Each icon records the share target in mWXType before sending, so onResp can tell them apart.
	 * The dialog has no cancel button and stays open after a share.
	 */
	private void showFriendItemDialog(){
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		View mView = LayoutInflater.from(this).inflate(R.layout.buzhai_popupwindows_auth_friend, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogStyle);
		
		ImageView mCamera = (ImageView) mView.findViewById(R.id.share_wechat);
		ImageView mPhoto = (ImageView) mView.findViewById(R.id.share_friend);
		mCamera.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mWXType="wechat";
				sendWeChatCata(mWXType);
			}
		});
		mPhoto.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				mWXType="friend";
				sendWeChatCata(mWXType);
			}
		});
	}
	
	/**
	 * Builds a webpage message with the launcher icon as its thumbnail. "friend" picks the
	 * timeline scene; any other value picks a chat session.
	 */
	private void sendWeChatCata(String cata) {
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.brilarix.buzhai";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "不宅分享：";
        msg.description = shareDescription;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        msg.thumbData = ImageUtils.Bitmap2Bytes(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = (cata == "friend" ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
        api.sendReq(req);
	}
	
	/**
	 * Makes a transaction id from the type plus the current milliseconds, such as "webpage"
	 * followed by the time; a null type gives the milliseconds alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(mMale.getId()==checkedId){
			mCurrGender=1;
			isNeedChange=true;
		}else if(mFamale.getId()==checkedId){
			mCurrGender=0;
			isNeedChange=true;
		}
		// While initView is still setting the saved gender, mMyGender is -1, so no request is
		// sent.
		if(mMyGender != -1){
			if((mMyGender!=mCurrGender) && isNeedChange){
				changeGender();
				setGenderEnabled(false);
			}	
		}
	}
	private void setGenderEnabled(boolean enabled){
		mRadioGroup.setEnabled(enabled);
		mMale.setEnabled(enabled);
		mFamale.setEnabled(enabled);
	}
	/**
	 * Only a successful reply moves mMyGender to the new value. On failure the buttons are enabled
	 * again but still show the new choice.
	 */
	private void changeGender(){
		BApi.sharedAPI().updateMyInfo(this, "gender", mCurrGender+"", new BApiResponse() {
			
			@Override
			public void onResponseSuccess(String jsonReply) {
				setGenderEnabled(true);
				mMyGender = mCurrGender;
				SettingUtils.getInstance().saveMyGender(mCurrGender);
				Toast.makeText(EditActivity.this, "性别修改成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponseFail(String jsonReply, int ret, String errorMessage) {
				setGenderEnabled(true);
				Toast.makeText(EditActivity.this, "性别修改失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onRequestFailed(String jsonReply) {
				setGenderEnabled(true);
				Toast.makeText(EditActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onHit(String jsonReply) {
			}
		});
	}
	@Override
	public void onBackPressed()
	{
		// The superclass runs first, then back() runs its checks, and then the unsaved-changes
		// prompt or finish follows.
		super.onBackPressed();
		back();
		if (isNeedSave)
		{
			showWarnDialog();
		}else
		{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d(TAG, "onKeyDown " + keyCode);
		boolean ret;
		// The back key is consumed here and handled only by back(); other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			back();
			ret = true;
		} else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Save calls saveInfo, which finishes the activity only if the server accepts; don't-save
	 * finishes at once. Both close the dialog.
	 */
	private void showWarnDialog(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		View mView = LayoutInflater.from(this).inflate(R.layout.buzhai_popupwindows_check_vip, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogStyle);
		TextView content = (TextView) mView.findViewById(R.id.content);
		TextView join = (TextView) mView.findViewById(R.id.join);
		TextView know = (TextView) mView.findViewById(R.id.know);
		content.setText("您有编辑的信息未保存，确认退出么？");
		join.setText("保存");
		know.setText("不保存");
		join.setOnClickListener(new OnClickListener()
		{
			@Override 
			public void onClick(View v)
			{   
				saveInfo();
				dialog.dismiss();
			}
		});
		know.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{			
				dialog.dismiss();
				finish();			
			}
		});
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining or losing focus both count, so entering a field and leaving it unchanged still
		// sets the flag.
		switch (v.getId()) {
		case R.id.edit_name:
			isNeedSave=true;
			break;
		case R.id.edit_myWord:
			isNeedSave=true;
			break;
		case R.id.edit_position:
			isNeedSave=true;
			break;
		case R.id.edit_company:
			isNeedSave=true;
			break;
		case R.id.edit_mySchool:
			isNeedSave=true;
			break;
		default:
			break;
		}
	}
	
	private void updateOpen(){
		// The flag is sent as the text "true" or "false". Both failure handlers restore the
		// previous value and icon, and the stored setting changes only on success.
		BApi.sharedAPI().updateMyInfo(this, "open", open+"", new BApiResponse() {
			
			@Override
			public void onResponseSuccess(String jsonReply) {
				if(open){
					Toast.makeText(EditActivity.this, "已修改为公开", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(EditActivity.this, "已修改为不公开", Toast.LENGTH_SHORT).show();
				}
				SettingUtils.getInstance().saveOpen(open);
			}
			
			@Override
			public void onResponseFail(String jsonReply, int ret, String errorMessage) {
				if(open){
					open=false;
					mOpen.setBackgroundResource(R.drawable.buzhai_msg_advoice_up);
				}else{
					open=true;
					mOpen.setBackgroundResource(R.drawable.buzhai_msg_advoice_down);
				}
				Toast.makeText(EditActivity.this, "隐私权限修改失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onRequestFailed(String jsonReply) {
				if(open){
					open=false;
					mOpen.setBackgroundResource(R.drawable.buzhai_msg_advoice_up);
				}else{
					open=true;
					mOpen.setBackgroundResource(R.drawable.buzhai_msg_advoice_down);
				}
				Toast.makeText(EditActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onHit(String jsonReply) {
			}
		});
	}
	
	private void updateBurnDate(){
		// The three parts go as one comma-joined value. Example: 1990, 5, 3 sends "1990,5,3" and
		// displays and saves "1990-5-3" without zero padding.
		BApi.sharedAPI().updateMyInfo(this, "year,month,day", mYear+","+mMonth+","+mDay, new BApiResponse() {
			
			@Override
			public void onResponseSuccess(String jsonReply) {
				mAgeTV.setText(mYear + "-" + mMonth + "-" + mDay);
				SettingUtils.getInstance().saveBornDate(mYear + "-" + mMonth + "-" + mDay);
				SettingUtils.getInstance().saveBornYear(mYear);
				SettingUtils.getInstance().saveBornMonth(mMonth);
				SettingUtils.getInstance().saveBornDay(mDay);
				// The saved age is worked out from the same date on the device's current calendar.
				SettingUtils.getInstance().saveMyAge(getAge(mYear, mMonth, mDay));
				infoChanged=true;
				Toast.makeText(EditActivity.this, "出生日期修改成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponseFail(String jsonReply, int ret, String errorMessage) {
				Toast.makeText(EditActivity.this, "出生日期修改失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onRequestFailed(String jsonReply) {
				Toast.makeText(EditActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onHit(String jsonReply) {
			}
		});
	}
	
	/**
	 * The age is the year difference, or 18 when year is 0, minus one if this year's birthday is
	 * still ahead. Calendar.MONTH counts from 0, hence the +1 to compare it with a 1-based month.
	 * Example: year 30 years back, birth month later than the current one, gives 29.
	 */
	public int getAge(int year, int month, int day) {
		int age;
		if (year == 0) {
			age = 18;
		} else {
			age = Calendar.getInstance().get(Calendar.YEAR) - year;
		}

		if ((Calendar.getInstance().get(Calendar.MONTH) + 1) < month) {
			--age;
		} else if ((Calendar.getInstance().get(Calendar.MONTH) + 1) == month) {
			if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < day) {
				--age;
			}
		}
		return age;
	}
	
	private void updateBusiness(){
		// The picked index is saved locally only after success; the field's text was already
		// changed when the pick was made.
		BApi.sharedAPI().updateMyInfo(this, "business", mBusinessValue+"", new BApiResponse() {
			
			@Override
			public void onResponseSuccess(String jsonReply) {
				//更新本地记录信息
				SettingUtils.getInstance().saveBusinesa(mBusinessValue);
				Toast.makeText(EditActivity.this, "行业修改成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponseFail(String jsonReply, int ret, String errorMessage) {
				Toast.makeText(EditActivity.this, "行业修改失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onRequestFailed(String jsonReply) {
				Toast.makeText(EditActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onHit(String jsonReply) {
			}
		});
	}
	
	private void updateCurrPosi(final int prov,final int city){
		// The server gets the area fields, while the display and settings use the parameters. City
		// 0 shows the province alone; city > 0 adds "-" and the city name.
		BApi.sharedAPI().updateMyInfo(this, "currProvince,currCity", mCurrProvince+","+mCurrCity, new BApiResponse() {
			
			@Override
			public void onResponseSuccess(String jsonReply) {
				String location = Constants.provinces[prov];
				if(city>0){
					location=location+"-"+Constants.cities[prov][city];
				}
				mCurrPosiTV.setText(location);
				SettingUtils.getInstance().saveMyCurrProvince(prov);
				SettingUtils.getInstance().saveMyCurrCity(city);
				Toast.makeText(EditActivity.this, "地区修改成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponseFail(String jsonReply, int ret, String errorMessage) {
				Toast.makeText(EditActivity.this, "地区修改失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onRequestFailed(String jsonReply) {
				Toast.makeText(EditActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onHit(String jsonReply) {
			}
		});
	}
	
	private void updateDegree(){
		// Degree indexes above 5 show the same fixed label as in initView.
		BApi.sharedAPI().updateMyInfo(this, "degree", mDegreeValue+"", new BApiResponse() {
			
			@Override
			public void onResponseSuccess(String jsonReply) {
				if(mDegreeValue>5){
					mDegreeTV.setText("博士后");
				}else{
					mDegreeTV.setText(Constants.degrees[mDegreeValue].trim());
				}
				SettingUtils.getInstance().saveMyDegree(mDegreeValue);
				Toast.makeText(EditActivity.this, "学历修改成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponseFail(String jsonReply, int ret, String errorMessage) {
				Toast.makeText(EditActivity.this, "学历修改失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onRequestFailed(String jsonReply) {
				Toast.makeText(EditActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onHit(String jsonReply) {
			}
		});
	}
	
	
	/**
	 * Shared handler for both weChatAuth calls. It saves the friend-auth flag only when the reply
	 * has "friendAuthStatus" set to true; failures are ignored.
	 */
	BApiResponse response=new BApiResponse() {
		
	    @Override
	    public void onResponseSuccess(String jsonReply) {
	    	try {
				JSONObject response=new JSONObject(jsonReply);
				if(response.has("friendAuthStatus") && response.getBoolean("friendAuthStatus")){
					SettingUtils.getInstance().saveFriendAuth(true);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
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
	};
	
	/**
	 * Checks run in order: empty name, then empty birth date, each showing a warning dialog and
	 * stopping there. Next come missing company, school or industry per DialogUtils.isNull, then
	 * unsaved text (showWarnDialog); only when all pass does it finish. Company and school are
	 * only trimmed here, without the comma replacement saveInfo applies.
	 */
	public void back(){
		String br=mAgeTV.getText().toString().trim();//出生日期
		String name=mName.getText().toString().trim();
		if(name==null || "".equals(name)){
			DialogUtils.showWarnDialog(0, R.layout.buzhai_popupwindows_guangfang_dialog, 4,this,null,null);
		}else if(br==null || "".equals(br)){
			DialogUtils.showWarnDialog(0, R.layout.buzhai_popupwindows_guangfang_dialog, 5,this,null,null);
		}else{
			
			mCompanyValue = mCompany.getText().toString().trim();
			mSchoolValue = mMySchool.getText().toString().trim();
			mBusinessValueStr = mBusinessTV.getText().toString().trim();
			LogUtil.i("==- bsck"+mCompanyValue+":"+mSchoolValue+":"+mBusinessValue);
			if(DialogUtils.isNull(mCompanyValue, mSchoolValue, mBusinessValueStr))
			{
				DialogUtils.showMyEditDialog(this,mCompanyValue,mSchoolValue,mBusinessValueStr);
			}else if (isNeedSave)
			{
				showWarnDialog();
			}else
			{
				finish();
			}
		}
	}
	
	private void sendsendBroadcast(){
		// Sends the change broadcast with no extras under this action.
		Intent mIntent = new Intent("com.brilarix.buzhai.changePhoto");
		sendBroadcast(mIntent);
	}
	
	@Override
	public void onReq(BaseReq arg0) {
	}
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		Toast.makeText(this, resp.errCode + "", Toast.LENGTH_LONG).show();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			if (mWXType.equals("friend")) {//朋友圈
				SettingUtils.getInstance().saveIdAuth(true);
				BApi.sharedAPI().weChatAuth(this, true, response);
			}else{//朋友
				BApi.sharedAPI().weChatAuth(this, false, response);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		default:
			result = R.string.errcode_unknown;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		}
		finish();
	}
}
