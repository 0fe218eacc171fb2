/*
 * Screen for composing and publishing a party post: the user writes content, picks a place, an
 * appointment time, a target gender and a payment type, then submits. onCreate builds the views,
 * reads any business passed in the launching intent and seeds appointTime. Clicks route through
 * onClick to the place chooser, the time picker or the publish path. Publishing runs onClick, then
 * verid for validation, then publishYue for the network call, all reading the shared business
 * fields, appointTime, mCurrGender and payType. Results from the business list (request 1) and the
 * map screen (request 320) arrive in onActivityResult and overwrite the same place fields.
 */
package com.brilarix.buzhai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.dialog.DateDialog;
import com.brilarix.buzhai.dialog.DateDialog2;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the back, publish, place and date views, and as the single
 * check-change listener for both the gender group and the payment group.
 */
public class PublishHuoDongActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private TextView mPublish;
	private Button mParty;
	private EditText mPartyTitle;
	private EditText mPartyConetnt;
	private TextView mPartyAddress;
	private TextView mPartyDateTV;

	private Button mBack;
	private RadioGroup mRadioGroup;
	private RadioButton mMale;
	private RadioButton mFamale;
	private RadioButton mBoth;
	private ProgressDialog mProgressDialog;
	// 获取当前用户的位置
	private AMapLocation mMyLocation;
	private String mBusinessName;
	private String mBusinessAddress;
	private String mBusinessPictureUrl;
	private String mBusinessRatingImgUrl;
	private double mBusinesssLongitude;
	private double mBusinesssLatitude;
	private String mBusinessUrl;
	private String mConetnt;
	private String mTitle;
	/**
	 * Stays -1 until a gender button is checked; verid refuses to publish while it is -1, and
	 * onCheckedChanged sets it to 0, 1 or 2.
	 */
	private byte mCurrGender = -1;
	// 预约时间
	private Calendar appointTime;
	// 支付方式
	private byte payType = 0;
	// 支付方式
	private RadioButton pay_aa;
	// 支付方式
	private RadioButton pay_me;
	// 支付方式
	private RadioButton pay_other;
	// 支付方式
	private RadioGroup android_setting_pay;
	// 最多可预约的月数
	private final int mDataTime = 2;

	/**
	 * Set true only by the time picker callback in setData, which clears flag_selectfalie in the
	 * same step.
	 */
	private boolean flag_isselect;
	/**
	 * Starts true; the picker callback and both publish failure callbacks set it false, and
	 * nothing in this class sets it true again.
	 */
	private boolean flag_selectfalie = true;
	/**
	 * Read from the launching intent, defaulting to 1, and forwarded to DianPinActivity when the
	 * user chooses a business.
	 */
	private int category = 1;
	/**
	 * Public static flag that onClick sets once verid returns for a member with a known location,
	 * whether or not validation passed.
	 */
	public static boolean isFromPublish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_publish_huodong);
		// initView must run before getIntentDate, which writes into mPartyAddress and
		// mPartyConetnt and would hit null views otherwise.
		initView();
		getIntentDate();
		// Default appointment: before 11:00 it becomes 11:00 today, otherwise one hour from now;
		// e.g. opening at 09:40 gives 11:00:00 and at 14:25 gives 15:25:00, with seconds zeroed
		// below.
		appointTime = Calendar.getInstance();
		if (appointTime.get(Calendar.HOUR_OF_DAY) < 11) {
			appointTime.set(Calendar.HOUR_OF_DAY, 11);
			appointTime.set(Calendar.MINUTE, 0);
		} else {
			appointTime.add(Calendar.HOUR_OF_DAY, 1);
		}
		appointTime.set(Calendar.SECOND, 0);
	}

	/**
	 * 读取启动时传入的商家信息
	 */
	private void getIntentDate() {
		category = getIntent().getIntExtra("category", 1);
		// Business data is read only when the launch carries this marker extra; the keys match
		// those read back from DianPinActivity in onActivityResult request 1, and the business
		// name is placed into the content box.
		if (getIntent().hasExtra("gotopublishhoudong")) {
			mBusinessName = getIntent().getExtras().getString("BusinessName");
			mBusinessAddress = getIntent().getExtras().getString(
					"BusinessAddress");
			mBusinessPictureUrl = getIntent().getExtras().getString(
					"BusinessPictureUrl");
			mBusinessRatingImgUrl = getIntent().getExtras().getString(
					"BusinessRatingImgUrl");
			mBusinesssLongitude = getIntent().getExtras().getDouble(
					"BusinesssLongitude");
			mBusinesssLatitude = getIntent().getExtras().getDouble(
					"BusinesssLatitude");
			mBusinessUrl = getIntent().getExtras().getString("BusinesssUrl");
			mPartyAddress.setText(mBusinessAddress);
			TextHelp.setSelection(mPartyConetnt, mBusinessName);
		}
	}

	private void initView() {
		findViewById(R.id.party_null).setFocusableInTouchMode(true);
		mBack = (Button) findViewById(R.id.back);
		mPublish = (TextView) findViewById(R.id.publish);
		mParty = (Button) findViewById(R.id.chose_party);
		mPartyTitle = (EditText) findViewById(R.id.party_title);
		mPartyConetnt = (EditText) findViewById(R.id.party_content);
		// Caps the content at 300 characters, whether typed or pasted.
		mPartyConetnt.setFilters(new InputFilter[] { new InputFilter.LengthFilter( 300) });
		mPartyAddress = (TextView) findViewById(R.id.partyAddress);
		mPartyDateTV = (TextView) findViewById(R.id.partyDate);
		mBack.setOnClickListener(this);
		mPublish.setOnClickListener(this);
		mParty.setOnClickListener(this);
		mPartyDateTV.setOnClickListener(this);
		mPartyAddress.setOnClickListener(this);
		// Prefills the place with the stored address; getIntentDate or a later chooser result may
		// replace it.
		mPartyAddress.setText(SettingUtils.getInstance().getAddress());
		mRadioGroup = (RadioGroup) findViewById(R.id.setting_RadioGroup);
		mMale = (RadioButton) findViewById(R.id.male);
		mFamale = (RadioButton) findViewById(R.id.female);
		mBoth = (RadioButton) findViewById(R.id.both);
		android_setting_pay = (RadioGroup) findViewById(R.id.android_setting_pay);
		pay_aa = (RadioButton) findViewById(R.id.pay_aa);
		// Checked before the group listener is attached, so onCheckedChanged does not fire here
		// and payType keeps its initial 0, which already matches this button.
		pay_aa.setChecked(true);
		pay_me = (RadioButton) findViewById(R.id.pay_me);
		pay_other = (RadioButton) findViewById(R.id.pay_other);

		// Both groups share onCheckedChanged, which tells them apart by button ID.
		mRadioGroup.setOnCheckedChangeListener(this);
		android_setting_pay.setOnCheckedChangeListener(this);

		addTextWatcher();
	}

	// 监听活动标题
	private void addTextWatcher() {
		mPartyTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() == 0) {
					mPartyTitle.setVisibility(View.VISIBLE);
				}
			}
		});
		// 监听活动内容
		mPartyConetnt.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				int lenght = mPartyConetnt.getText().length();
				// Resets the content alignment to top-left whenever the box becomes empty.
				if (lenght == 0) {
					mPartyConetnt.setGravity(Gravity.TOP
							| Gravity.LEFT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mPartyConetnt.getText().length();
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
		case R.id.partyAddress:
			showgolocationDialog();
			break;

		case R.id.publish:
				// Only members for whom getMySVip() returns 1 may publish; everyone else gets the
				// membership dialog instead.
				if (SettingUtils.getInstance().getMySVip() != 1) {
					showItemDialog();
				} else {
					mMyLocation = BApplication.mApp.getLastLocation();
					// Without a last known location the warning dialog is shown and nothing is
					// validated or sent.
					if (mMyLocation == null) {
						DialogUtils.showWarnDialog_del(0,
								R.layout.buzhai_popupwindows_check_delete_pic,
								6, PublishHuoDongActivity.this, null, null,
								null, "");

					} else {
						verid();
						isFromPublish = true;
					}
				}
			break;
		case R.id.partyDate:
			setData();
			break;

		}
	}

	/**
	 * 弹出开通会员对话框
	 */
	private void showItemDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		View mView = LayoutInflater.from(this).inflate(
				R.layout.buzhai_popupwindows_check_vip, null);
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogStyle);

		TextView join = (TextView) mView.findViewById(R.id.join);
		TextView know = (TextView) mView.findViewById(R.id.know);
		TextView context = (TextView) mView.findViewById(R.id.content);
		context.setText(getResources().getString(R.string.dialog_party2));
		join.setText("成为精英会员");
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going to VipActivity also finishes this screen, so the current draft is
				// discarded.
				Intent intent = new Intent(PublishHuoDongActivity.this,
						VipActivity.class);
				startActivity(intent);
				dialog.dismiss();
				finish();
			}
		});

		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 验证用户数据
	 */
	private void verid() {
		if (flag_isselect && flag_selectfalie) {
			// setData keeps the picked month as is and clears flag_selectfalie, so no month is
			// stepped back here after a pick.
			appointTime.set(Calendar.MONTH, appointTime.get(Calendar.MONTH) - 1);
			flag_selectfalie = false;
		}

		// Checks run in a fixed order and toast only the first failure: time already passed, time
		// beyond mDataTime months, no gender chosen, then both title and content empty.
		long currentMills = System.currentTimeMillis();
		if (currentMills > appointTime.getTimeInMillis()) {
			Toast.makeText(PublishHuoDongActivity.this, "您的预约时间已经过去", 0).show();
		} else {

			// expire is now plus two calendar months; an appointment even one minute past that
			// point is rejected.
			Calendar expire = Calendar.getInstance();
			expire.add(Calendar.MONTH, mDataTime);
			if (appointTime.getTimeInMillis() > expire.getTimeInMillis()) {
				Toast.makeText(PublishHuoDongActivity.this, "您只能预约在2个月以内",
						0).show();
			} else {
				if (mCurrGender == -1) {
					Toast.makeText(PublishHuoDongActivity.this, "请选择活动对象性别",
							0).show();
				} else {
					mTitle = mPartyTitle.getText().toString();
					mConetnt = mPartyConetnt.getText().toString();
					// Only both being empty blocks publishing; a title alone passes, while
					// publishYue sends mConetnt rather than the title.
					if (mConetnt.equals("") && mTitle.equals("")) {
						Toast.makeText(PublishHuoDongActivity.this, "请选择活动内容",
								0).show();
					} else {
						if (mConetnt.startsWith("//n//n")) {
							mConetnt = mConetnt.substring(4, mConetnt.length());
						}
						if (mConetnt.startsWith("/r/n")) {
							mConetnt = mConetnt.substring(2, mConetnt.length());
						}
						// Publish stays unclickable until a failure callback re-enables it or the
						// screen finishes on success, which guards against a second send while the
						// request is in flight.
						mPublish.setClickable(false);
						publishYue();
					}
				}
			}
		}

	}

	/**
	 * 发布约会方法
	 */
	@SuppressLint("SimpleDateFormat")
	private void publishYue() {
		HomeActivity.FLAG_ISREMOVEGPS = true;
		mMyLocation = BApplication.mApp.getLastLocation();
		// Device coordinates default to 0 and are used only as a fallback when no business or map
		// coordinates were set.
		double latitude = 0;
		double longitude = 0;
		if (mMyLocation != null) {
			latitude = mMyLocation.getLatitude();
			longitude = mMyLocation.getLongitude();
		}
		mProgressDialog = ProgressDialog.show(PublishHuoDongActivity.this,
				null, "发布中……", true, true);

		// appointTime is packed into a 14-digit yyyyMMddHHmmss number before sending; e.g. an
		// appointment at 15:25:00 gives a number ending in 152500.
		String startTimeStr = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(appointTime.getTimeInMillis());
		Long publishTime = Long.valueOf(startTimeStr);
		// An empty place is sent as the text 可议.
		if (mPartyAddress.getText().toString().equals("")) {
			mBusinessAddress = "可议";
		} else {
			mBusinessAddress = mPartyAddress.getText().toString();
		}
		// Both being 0 means neither the intent, a business pick nor a map pick supplied
		// coordinates, so the device location is sent instead, or 0,0 if it was null.
		if (mBusinesssLatitude == 0 && mBusinesssLongitude == 0) {
			mBusinesssLatitude = latitude;
			mBusinesssLongitude = longitude;
		}

		final String week = DateUtils.getWeek4Calender(appointTime);
		String city = SettingUtils.getInstance().getMapCity();
		// Coordinates are sent as int microdegrees, truncated toward zero: a latitude of
		// 31.2345678 becomes 31234567.
		BApi.sharedAPI()
				.publishParty(
						PublishHuoDongActivity.this,
						mConetnt,
						publishTime,
						mBusinessAddress,
						mCurrGender,
						payType,
						(int) (mBusinesssLatitude * 1E06),
						(int) (mBusinesssLongitude * 1E06),
						mBusinessUrl, mBusinessRatingImgUrl,
						mBusinessPictureUrl, 2, week, 11, "0", "", city,
						new BApi.BApiResponse() {
							@Override
							public void onResponseSuccess(String jsonReply) {
								mProgressDialog.dismiss();
								Toast.makeText(PublishHuoDongActivity.this,
										"发布成功", 0).show();
								// Reports RESULT_OK to the caller before closing, so the launching
								// screen can tell a post was made.
								PublishHuoDongActivity.this.setResult(Activity.RESULT_OK, null);
								finish();
							}

							@Override
							public void onResponseFail(String jsonReply, int ret,
									String errorMessage) {
								// Both failure paths make publish clickable again and clear
								// flag_selectfalie so the user can retry.
								mPublish.setClickable(true);
								flag_selectfalie = false;
								if (ret == 1102) {
									DialogUtils.showHeadDialog(
											PublishHuoDongActivity.this, true);
								} else {
									mProgressDialog.dismiss();
									Toast.makeText(PublishHuoDongActivity.this,
											"发布失败", 0).show();
								}
							}

							@Override
							public void onHit(String jsonReply) {
							}

							@Override
							public void onRequestFailed(String jsonReply) {
								mPublish.setClickable(true);
								flag_selectfalie = false;
								mProgressDialog.dismiss();
								Toast.makeText(PublishHuoDongActivity.this,
										"发布失败", 0).show();
								
							}
						});
	}

	/**
	 * Opens the picker seeded from appointTime with its year, zero-based month and day minus one;
	 * the callback then overwrites appointTime and writes the label.
	 */
	public void setData() {
		int y = appointTime.get(Calendar.YEAR);
		int m = appointTime.get(Calendar.MONTH);
		int d = appointTime.get(Calendar.DATE);
		final List<Date> dates = DateUtils.get30AllDate();
		DateDialog2 datePicker = new DateDialog2(this,
				new DateDialog.PickerCallback() {

					@Override
					public void select(int y, int m, int d) {
						// The callback's y indexes the list from DateUtils.get30AllDate, m - 1
						// becomes the hour and d - 1 the minute; e.g. (3, 15, 31) gives the fourth
						// listed date at 14:30.
						appointTime.setTime(dates.get(y));
						flag_isselect = true;
						flag_selectfalie = false;
						appointTime.set(Calendar.HOUR_OF_DAY, m - 1);
						appointTime.set(Calendar.MINUTE, d - 1);
						// A December pick prints month 12, so December 5 reads as 12月5日.
						if (appointTime.get(Calendar.MONTH) == 11) {
							mPartyDateTV.setText(appointTime.get(Calendar.YEAR)
									+ "年"
									+ 12
									+ "月"
									+ appointTime.get(Calendar.DATE)
									+ "日   "
									+ DateUtils.getHourOrMin(appointTime
											.get(Calendar.HOUR_OF_DAY))
									+ ":"
									+ DateUtils.getHourOrMin(appointTime
											.get(Calendar.MINUTE)));
						} else {
							mPartyDateTV.setText(appointTime.get(Calendar.YEAR)
									+ "年"
									+ (appointTime.get(Calendar.MONTH) + 1)
									+ "月"
									+ appointTime.get(Calendar.DATE)
									+ "日   "
									+ DateUtils.getHourOrMin(appointTime
											.get(Calendar.HOUR_OF_DAY))
									+ ":"
									+ DateUtils.getHourOrMin(appointTime
											.get(Calendar.MINUTE)));
						}
					}
				});
		datePicker.show();
		datePicker.setTitelName("请选择时间");
		datePicker.setDefault(y, m, d - 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// Request 320 is the map screen: coordinates come from its extras, but the address text
		// comes from BApplication.dianpingTypelocation and is applied only when non-empty;
		// resultCode is not checked for this request.
		case 320:
			if (data != null) {
				String locationStr = BApplication.dianpingTypelocation;
				mBusinesssLongitude = data.getExtras().getDouble(
						"BusinesssLongitude");
				mBusinesssLatitude = data.getExtras().getDouble(
						"BusinesssLatitude");
				if (locationStr != null && !"".equals(locationStr)) {
					mPartyAddress.setText(locationStr);
				}
			} else {
				// A null result returns here, before super.onActivityResult is reached.
				return;
			}
			break;
		// Request 1 is the business list; only RESULT_OK replaces the business fields, and the
		// business name is again inserted into the content box.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				mBusinessName = data.getExtras().getString("BusinessName");
				mBusinessAddress = data.getExtras()
						.getString("BusinessAddress");
				mBusinessPictureUrl = data.getExtras().getString(
						"BusinessPictureUrl");
				mBusinessRatingImgUrl = data.getExtras().getString(
						"BusinessRatingImgUrl");
				mBusinesssLongitude = data.getExtras().getDouble(
						"BusinesssLongitude");
				mBusinesssLatitude = data.getExtras().getDouble(
						"BusinesssLatitude");
				mBusinessUrl = data.getExtras().getString("BusinesssUrl");
				mPartyAddress.setText(mBusinessAddress);
				TextHelp.setSelection(mPartyConetnt, mBusinessName);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each checked ID matches at most one of the six buttons, so a check updates either
		// mCurrGender (male 0, female 1, both 2) or payType (aa 0, me 1, other 2), never both.
		if (mMale.getId() == checkedId) {
			mCurrGender = 0;
		} else if (mFamale.getId() == checkedId) {
			mCurrGender = 1;
		} else if (mBoth.getId() == checkedId) {
			mCurrGender = 2;
		} else if (pay_aa.getId() == checkedId) {
			payType = 0;
		} else if (pay_me.getId() == checkedId) {
			payType = 1;
		} else if (pay_other.getId() == checkedId) {
			payType = 2;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from a chooser, so the missing-location
		// warning can appear again each time.
		mMyLocation = BApplication.mApp.getLastLocation();
		if (mMyLocation == null) {
			DialogUtils.showWarnDialog_del(0,
					R.layout.buzhai_popupwindows_check_delete_pic, 6,
					PublishHuoDongActivity.this, null, null, null, "");

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location manager proxy kept in Constants once this screen is destroyed.
		Constants.removeLocationManagerProxy();
	}

	/**
	 * 弹出选择位置对话框
	 */
	private void showgolocationDialog() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		View mView = LayoutInflater.from(this).inflate(
				R.layout.buzhai_popupwindows_check_photo, null);
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogStyle);

		TextView type = (TextView) mView
				.findViewById(R.id.item_popupwindows_type);
		Button mCamera = (Button) mView
				.findViewById(R.id.item_popupwindows_camera);
		Button mPhoto = (Button) mView
				.findViewById(R.id.item_popupwindows_Photo);
		// Reuses the photo-source layout: the camera button is relabelled to open the business
		// list (request 1) and the photo button to open the map screen (request 320).
		type.setText("请选择你要的活动位置");
		mCamera.setText("商家");
		mPhoto.setText("地址");
		Button mCancel = (Button) mView
				.findViewById(R.id.item_popupwindows_cancel);
		mCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishHuoDongActivity.this,
						DianPinActivity.class);
				intent.putExtra("category", category);
				startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});
		mPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishHuoDongActivity.this,
						BuzhaiYueFMapSpringActivity.class);
				intent.putExtra("pulishHuoDongActivity", "pulishHuoDongActivity");
				startActivityForResult(intent, 320);
				dialog.dismiss();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
