/*
 * Shows a paged list of businesses near the user, fetched through DianpinUtils, and hands the one
 * the user picks back to the caller as result extras. onCreate calls locating(), which gets a
 * location and then calls refresh(). refresh() resets paging and calls one of the two findBizness
 * overloads. Each overload runs the query on a background thread and posts the JSON reply to
 * mHandler, which passes it to handleBizness on the main thread. Scrolling to the bottom,
 * debounced through mTimeoutHandler, calls nextPage. mCurrentPage, end, mSearchByPoint, category
 * and mMyLocation are shared between these steps and are read by the worker threads.
 */
package com.brilarix.buzhai.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.BiznessAdapter;
import com.brilarix.buzhai.entity.BiznessInfoObj;
import com.brilarix.buzhai.utils.DianpinUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.utils.Utils;
import com.brilarix.buzhai.view.BorderScrollView;
import com.brilarix.buzhai.view.ForumReplyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianPinActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = DianPinActivity.class.getSimpleName();
	/**
	 * Message code for a finished business query; arg1 carries the page number the query was made
	 * for.
	 */
	private static final int RQF_CANTIN = 1;
	/**
	 * Message code posted 15 s after a location request starts; notifyLocation cancels it when a
	 * fix arrives, otherwise it leads to locatingFail.
	 */
	private static final int RQF_LOCATING = 2;
	/**
	 * Request code for the map picker opened from locatingFail, handled in onActivityResult.
	 */
	private static final int REQ_MAP = 3;
	private ForumReplyListView mBiznessList;
	private LinearLayout mDataSourceLayout;
	private BorderScrollView mScrollView;
	private BiznessAdapter mBiznessAdapter;
	/**
	 * Next page to request: refresh resets it to 1, and handleBizness increments it only after
	 * parsing a non-empty page.
	 */
	private int mCurrentPage = 1;
	private ProgressDialog mDialog;
	private ProgressDialog mSearchLocationDialog;
	/**
	 * Set when a page returns an empty businesses array; it blocks findBizness(int) and point-mode
	 * nextPage until refresh clears it.
	 */
	private boolean end = false;
	/**
	 * Businesses gathered across pages; it is cleared only when a page-1 reply arrives.
	 */
	private ArrayList<BiznessInfoObj> mBizArray = new ArrayList<BiznessInfoObj>();
	private static final int TAB_FOOD = 0;
	/**
	 * Never changed from TAB_FOOD here; returned as the "food" extra on selection.
	 */
	private int mCurrTab = TAB_FOOD;
	/**
	 * Category code: 1 to 6 select fixed keywords in findBizness, 8 selects catagoryEditStr, and
	 * any other value leaves the keyword null.
	 */
	private int category = 1;
	private TextView dianping_chose_ok;
	private EditText dianping_eview;
	private String catagoryEditStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_buziness_list);
		// category must be read before locating(), because the query thread reads it.
		getIntentdate();
		initView();
		end = false;
		mBiznessAdapter = new BiznessAdapter(this);
		mBiznessList.setAdapter(mBiznessAdapter);
		mBiznessList.setOnItemClickListener(this);
		// Starts the first query, either at once or after a location fix.
		locating();
	}

	private void getIntentdate() {
		category = getIntent().getIntExtra("category", 1);
	}

	private void initView() {
		mBiznessList = (ForumReplyListView) findViewById(R.id.biz_list);
		dianping_type = (TextView) findViewById(R.id.dianping_type);

		mBiznessList.setSelector(new ColorDrawable(0));
		mDataSourceLayout = (LinearLayout) findViewById(R.id.data_from_layout);

		mScrollView = (BorderScrollView) findViewById(R.id.scroll);
		// Scrolls the container to the top once after the first layout, then unregisters so later
		// layouts do not move it.
		mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mScrollView.fullScroll(View.FOCUS_UP);
						mScrollView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		dianping_chose_ok = (TextView) findViewById(R.id.dianping_chose_ok);
		dianping_chose_ok.setOnClickListener(this);
		dianping_eview = (EditText) findViewById(R.id.dianping_eview);
		dianping_type.setText(TextHelp.getmapchooseType(1));
		dianping_type.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	private LocationManagerProxy mLocationManagerProxy;
	private AMapLocationListener amapLocationListener = new AMapLocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null) {
				int errorCode = location.getAMapException().getErrorCode();
				if (errorCode == 0) {
					notifyLocation(location);
				}
			}
		}
	};
	private AMapLocation mMyLocation;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case RQF_LOCATING:
					locatingFail();
					break;
				case RQF_CANTIN:
					String result = (String) msg.obj;
					// A reply for a page other than the one now expected is stale.
					if (msg.arg1 == mCurrentPage) {
						handleBizness(result);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Uses the app-wide cached location when there is one. Otherwise it shows a cancellable
	 * dialog, asks the network provider (or gps when network is off) for a fix, and arms a
	 * timeout. If neither provider is enabled, only the timeout path remains.
	 */
	private void locating() {
		mMyLocation = BApplication.mApp.getLastLocation();
		if (mMyLocation != null) {
			refresh();
		} else {
			mSearchLocationDialog = ProgressDialog.show(this, "", "正在确定您的当前位置",
					true, true);

			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			String provider = null;
			if (mLocationManagerProxy.isProviderEnabled("network")) {
				provider = "network";
				updateLocationFromProvider(provider);
			} else if (mLocationManagerProxy.isProviderEnabled("gps")) {
				provider = "gps";
				updateLocationFromProvider(provider);
			}
			// Removing the old message first keeps a single pending timeout across repeated calls.
			mHandler.removeMessages(RQF_LOCATING);
			mHandler.sendEmptyMessageDelayed(RQF_LOCATING, 15 * 1000);
		}
	}

	/**
	 * A last-known fix is used right away; the registered updates go on until onDestroy, and each
	 * good fix calls notifyLocation again, so the list restarts from page 1.
	 */
	private void updateLocationFromProvider(String provider) {
		AMapLocation location = mLocationManagerProxy
				.getLastKnownLocation(provider);
		if (location != null) {
			notifyLocation(location);
		}

		mLocationManagerProxy.requestLocationUpdates(provider, -1, 200,
				amapLocationListener);
	}

	/**
	 * Cancels the timeout, closes the location dialog, caches the point app-wide so later opens
	 * skip locating, and reruns the search.
	 */
	private void notifyLocation(AMapLocation point) {
		if (point != null) {
			mHandler.removeMessages(RQF_LOCATING);
			if (mSearchLocationDialog != null && mSearchLocationDialog.isShowing()) {
				mSearchLocationDialog.dismiss();
			}
			mMyLocation = point;
			BApplication.mApp.setLastLocation(point);
			refresh();
		}
	}

	/**
	 * When onRestart has set the point flag, this queries around latlngfrom/longlngfrom once and
	 * clears the flag. mSearchByPoint makes nextPage keep paging around that point, and the next
	 * refresh returns to device-location mode.
	 */
	public void refresh() {
		Log.d(TAG, "refresh");
		end = false;
		mCurrentPage = 1;
		if ("isBuzhaiMaoSpring2dianping".equals(isBuzhaiMaoSpring2this)) {
			findBizness(mCurrentPage, latlngfrom, longlngfrom);
			isBuzhaiMaoSpring2this = null;
			mSearchByPoint = true;
		} else {
			mSearchByPoint = false;
			findBizness(mCurrentPage);
		}
	}

	/**
	 * In point mode the end check happens here; findBizness(int) makes its own check.
	 */
	public void nextPage() {
		if (mSearchByPoint) {
			if (!end) {
				findBizness(mCurrentPage, latlngfrom, longlngfrom);
			}
		} else {
			findBizness(mCurrentPage);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Acts only when another screen left the flag in BApplication. A stored coordinate is used
		// when it is non-zero, otherwise the current location's coordinate; for example a stored
		// latitude of 0 with a fix at 39.9 gives 39.9. The BApplication values are then cleared so
		// they apply once.
		if ("isBuzhaiMaoSpring2dianping".equals(BApplication.isBuzhaiMaoSpring2this)) {
			double lat = 0;
			double lon = 0;
			if (mMyLocation != null) {
				lat = mMyLocation.getLatitude();
				lon = mMyLocation.getLongitude();
			}
			latlngfrom = BApplication.latlngfrom != 0 ? BApplication.latlngfrom
					: lat;
			longlngfrom = BApplication.longlngfrom != 0 ? BApplication.longlngfrom
					: lon;
			isBuzhaiMaoSpring2this = "isBuzhaiMaoSpring2dianping";
			dianping_type.setText(BApplication.dianpingTypelocation);
			// locating calls refresh, either at once or after a fix, and refresh reads the flag
			// set above.
			locating();
			BApplication.latlngfrom = 0;
			BApplication.longlngfrom = 0;
			BApplication.isBuzhaiMaoSpring2this = null;
		}
	}

	/**
	 * Queries around an explicit point, with the same city and keyword derivation as
	 * findBizness(int); it does not check end.
	 */
	private void findBizness(final int page, final double lanlat,
			final double longlat) {
		// Replaces any progress dialog still showing from an earlier request.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = ProgressDialog.show(this, null, "请稍候...", true, true);

		new Thread() {
			@Override
			public void run() {
				String city = null;
				// With no location, the city comes from the saved province and city indexes into
				// Constants; a province entry containing one of four names uses that name instead.
				if (mMyLocation == null) {
					city = Constants.cities[SettingUtils.getInstance()
							.getCurrProvince()][SettingUtils.getInstance()
							.getCurrCity()];
					if (Constants.provinces[SettingUtils.getInstance()
							.getCurrProvince()].contains("北京")) {
						city = "北京";
					} else if (Constants.provinces[SettingUtils.getInstance()
							.getCurrProvince()].contains("天津")) {
						city = "天津";
					} else if (Constants.provinces[SettingUtils.getInstance()
							.getCurrProvince()].contains("上海")) {
						city = "上海";
					} else if (Constants.provinces[SettingUtils.getInstance()
							.getCurrProvince()].contains("重庆")) {
						city = "重庆";
					}
				} else {
					city = mMyLocation.getCity();
				}
				// Truncates at the first 省, then 市, then 县, so "杭州市" becomes "杭州".
				if (city != null) {
					int idx = city.indexOf("省");
					if (idx >= 0) {
						city = city.substring(0, idx);
					}
					idx = city.indexOf("市");
					if (idx >= 0) {
						city = city.substring(0, idx);
					}
					idx = city.indexOf("县");
					if (idx >= 0) {
						city = city.substring(0, idx);
					}
				}
				String categoryStr = null;
				if (category == 1) {
					categoryStr = "美食";
				} else if(category == 2) {
					categoryStr = "KTV";
				} else if(category == 3) {
					categoryStr = "电影院";
				} else if(category == 4) {
					categoryStr = "运动健身";
				} else if(category == 5) {
					categoryStr = "景点";
				} else if(category == 6) {
					categoryStr = "休闲娱乐";
				} else if(category == 8) {
					categoryStr = catagoryEditStr;
				}
				String result = DianpinUtils.findBuziness4choose(city,
						categoryStr, lanlat, longlat, page);
				Log.i(TAG, "result = " + result);
				Message msg = new Message();
				msg.what = RQF_CANTIN;
				// Tags the reply with its page so mHandler can drop a reply for a page no longer
				// expected.
				msg.arg1 = page;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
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
		// Stops the pending timeout and the location updates registered in
		// updateLocationFromProvider.
		mHandler.removeMessages(RQF_LOCATING);
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(amapLocationListener);
		}
	}

	/**
	 * Queries around mMyLocation; the whole call, dialog included, is skipped once end is set.
	 */
	private void findBizness(final int page) {
		if (!end) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = ProgressDialog.show(this, null, "请稍候...", true, true);
			new Thread() {
				@Override
				public void run() {
					String city = null;
					if (mMyLocation == null) {
						city = Constants.cities[SettingUtils.getInstance()
								.getCurrProvince()][SettingUtils.getInstance()
								.getCurrCity()];
						if (Constants.provinces[SettingUtils.getInstance()
								.getCurrProvince()].contains("北京")) {
							city = "北京";
						} else if (Constants.provinces[SettingUtils
								.getInstance().getCurrProvince()]
								.contains("天津")) {
							city = "天津";
						} else if (Constants.provinces[SettingUtils
								.getInstance().getCurrProvince()]
								.contains("上海")) {
							city = "上海";
						} else if (Constants.provinces[SettingUtils
								.getInstance().getCurrProvince()]
								.contains("重庆")) {
							city = "重庆";
						}
					} else {
						city = mMyLocation.getCity();
					}
					if (city != null) {
						int idx = city.indexOf("省");
						if (idx >= 0) {
							city = city.substring(0, idx);
						}
						idx = city.indexOf("市");
						if (idx >= 0) {
							city = city.substring(0, idx);
						}
						idx = city.indexOf("县");
						if (idx >= 0) {
							city = city.substring(0, idx);
						}
					}
					String categoryStr = null;
					if (category == 1) {
						categoryStr = "美食";
					} else if(category == 2) {
						categoryStr = "KTV";
					} else if(category == 3) {
						categoryStr = "电影院";
					} else if(category == 4) {
						categoryStr = "运动健身";
					} else if(category == 5) {
						categoryStr = "景点";
					} else if(category == 6) {
						categoryStr = "休闲娱乐";
					} else if(category == 8) {
						categoryStr = catagoryEditStr;
					}
					
					// mMyLocation may be null here when the city came from settings.
					String result = DianpinUtils.findBuziness(city,
							categoryStr, mMyLocation, page);
					Log.i(TAG, "result = " + result);
					Message msg = new Message();
					msg.what = RQF_CANTIN;
					msg.arg1 = page;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Reached when no fix arrived within 15 s; offers the map picker, whose result comes back
	 * under REQ_MAP, and the negative button only closes the dialog.
	 */
	private void locatingFail() {
		if (mSearchLocationDialog != null && mSearchLocationDialog.isShowing()) {
			mSearchLocationDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("位置未知");
		builder.setMessage("请打开地图，选择您您的当前位置");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(DianPinActivity.this, GdMapActivity.class);
				startActivityForResult(i, REQ_MAP);
			}
		});
		builder.setNegativeButton("放弃", null);
		builder.create().show();
	}

	/**
	 * An ERROR status is reported to analytics and shown as a toast, but a businesses array, if
	 * present, is still processed. For example, page 1 with 20 entries gives 20 items and
	 * mCurrentPage 2; an empty page 2 then sets end and leaves the page at 2. A non-JSON reply is
	 * only logged. The finally block always closes the dialog and shows the data-source row only
	 * when the list is non-empty.
	 */
	private void handleBizness(String jsonReply) {
		try {
			JSONObject response = new JSONObject(jsonReply);
			if (response.has("status")) {
				String status = response.getString("status");
				if (status.equalsIgnoreCase("ERROR")) {
					MobclickAgent.reportError(BApplication.mContext, jsonReply);
					Toast.makeText(this, "对不起，没有你要查找的内容", Toast.LENGTH_SHORT).show();
				}
			}
			if (response.has("businesses")) {
				JSONArray bizarr = response.getJSONArray("businesses");
				if (bizarr != null && bizarr.length() > 0) {
					if (mCurrentPage == 1) {
						mBizArray.clear();
						// Bottom-scroll paging is armed only once a first page has results.
						addScrollViewListener();
					}
					for (int i = 0; i < bizarr.length(); i++) {
						JSONObject obj = bizarr.getJSONObject(i);
						BiznessInfoObj bizObj = new BiznessInfoObj(obj);
						mBizArray.add(bizObj);
					}
					++mCurrentPage;
					mBiznessAdapter.setData(mBizArray);
					Utils.setListViewHeightBasedOnChildren(mBiznessList);
				} else {
					// An empty page means there is nothing more to load
					end = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (mBizArray.size() > 0) {
				mDataSourceLayout.setVisibility(View.VISIBLE);
			} else {
				mDataSourceLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id){
		case R.id.back :
			finish();
			setResult(RESULT_CANCELED);
			break;
		case R.id.dianping_type :
			// onActivityResult does not handle code 400; onRestart reads the point that this
			// screen leaves in BApplication.
			Intent i = new Intent(this, BuzhaiYueFMapSpringActivity.class);
			i.putExtra("isDianping", true);
			startActivityForResult(i, 400);
			break;
		case R.id.dianping_chose_ok :
			// search by the entered keyword
			catagoryEditStr = dianping_eview.getText().toString().trim();
			// An empty keyword is ignored; a non-empty one switches to category 8 and reruns
			// locating, so the search restarts from page 1.
			if(catagoryEditStr != null && !"".equals(catagoryEditStr)){
				category = 8;
				locating();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}

	public void addScrollViewListener() {
		mScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {
			@Override
			public void onTop() {

			}

			@Override
			public void onBottom() {
				// Repeated bottom events within 200 ms collapse into a single nextPage call.
				mTimeoutHandler.removeMessages(0);
				mTimeoutHandler.sendEmptyMessageDelayed(0, 200);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mTimeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				nextPage();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + "," + resultCode);
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQ_MAP) {
				// The values are divided by 1E6 below, so 39904200 becomes 39.9042; the pick is
				// used only when there is no location yet and both values are non-zero.
				double lat = data.getExtras().getDouble("lat1E6");
				double lon = data.getExtras().getDouble("lon1E6");
				if (mMyLocation == null) {
					if (lat != 0 && lon != 0) {
						mMyLocation = new AMapLocation("gps");
						mMyLocation.setLatitude(lat / 1E6);
						mMyLocation.setLongitude(lon / 1E6);
						refresh();
					}
				}
			}
		} else {
			// Cancelled or empty results, including code 400, go to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Converts the list position to an index in mBizArray; header rows and positions out of
		// range are ignored.
		position = position - mBiznessList.getHeaderViewsCount();
		if (position >= 0 && position < mBizArray.size()) {
			BiznessInfoObj biz = mBizArray.get(position);
			Intent data = new Intent();
			data.putExtra("BusinessName", biz.getBusinessName());
			data.putExtra("BusinessAddress", biz.getBusinessAddress());
			data.putExtra("BusinessAvg_rating", biz.getBusinessAvg_rating());
			data.putExtra("BusinessAvgPrice", biz.getBusinessAvgPrice());
			data.putExtra("BusinessDecorationScore",
					biz.getBusinessDecorationScore());
			data.putExtra("BusinessId", biz.getBusinessId());
			data.putExtra("BusinessPictureUrl", biz.getBusinessPictureUrl());
			data.putExtra("BusinessProductScore", biz.getBusinessProductScore());
			data.putExtra("BusinessRatingImgUrl", biz.getBusinessRatingImgUrl());
			data.putExtra("BusinessServerScore", biz.getBusinessServerScore());
			data.putExtra("BusinesssLongitude", biz.getLongitude());
			data.putExtra("BusinesssLatitude", biz.getLatitude());
			data.putExtra("BusinesssUrl", biz.getBusinessUrl());
			data.putExtra("food", mCurrTab);
			data.putExtra("gotopublishhoudong", "gotopublishhoudong");
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	/**
	 * Point-mode flag set in onRestart and consumed by refresh.
	 */
	private String isBuzhaiMaoSpring2this;
	private TextView dianping_type;
	/**
	 * Search point from onRestart, used by point-mode queries.
	 */
	private double latlngfrom;
	private double longlngfrom;
	/**
	 * Chooses which findBizness overload nextPage uses; refresh sets it.
	 */
	private boolean mSearchByPoint;
	
	
}
