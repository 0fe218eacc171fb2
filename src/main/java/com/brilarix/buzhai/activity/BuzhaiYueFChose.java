/*
 * Lists nearby food businesses for the user to pick restaurants from, then publishes one party per
 * picked restaurant and opens the waiting screen. A search runs on a background thread and its
 * JSON reply comes back through mHandler to handleBizness on the UI thread, which fills mBizArray
 * page by page. Paging is driven by mCurrentPage and the end flag, and later pages are requested
 * when the scroll view reaches its bottom. The search centre is either the current location or
 * coordinates handed back from the map screen (via onActivityResult or the BApplication statics
 * read in onRestart). Picks are read from the static chooseList, whose index i is matched against
 * mBizArray.get(i).
 */
package com.brilarix.buzhai.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.BiznessYueFAdapter;
import com.brilarix.buzhai.adapter.PartyAdapter;
import com.brilarix.buzhai.entity.BiznessInfoObj;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.DianpinUtils;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.utils.Utils;
import com.brilarix.buzhai.view.BorderScrollView;
import com.brilarix.buzhai.view.ForumReplyListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuzhaiYueFChose extends BaseActivity implements View.OnClickListener,PartyAdapter.PartyItemclickListener{
	private static final String TAG = BuzhaiYueFChose.class.getSimpleName();
	/**
	 * Message code that the search thread uses to hand its raw reply to mHandler.
	 */
	private static final int RQF_CANTIN = 1;
	private Button back;
	private TextView choose;
	private TextView type;
	private BiznessYueFAdapter mBiznessAdapter;
	private LinearLayout mDataSourceLayout;
	/**
	 * Next page to fetch; it starts at 1 and is bumped only after a page with at least one
	 * business arrives.
	 */
	private int mCurrentPage = 1;
	/**
	 * Set once a page comes back empty; while true, findBizness starts no request.
	 */
	private boolean end = false;
	private ForumReplyListView mBiznessList;
	private ArrayList<BiznessInfoObj> mBizArray = new ArrayList<BiznessInfoObj>();
	private ProgressDialog mDialog;
	private double latlng;
	private double lonLat;
	private AMapLocation mMyLocation;
	private BorderScrollView mScrollView;
	/**
	 * Static and shared: entry i equal to "choose" marks mBizArray.get(i) as picked, so its
	 * indices must stay aligned with mBizArray.
	 */
	public static ArrayList<String> chooseList=new ArrayList<String>();
	/**
	 * When this holds the string "isBuzhaiMaoSpring2this", searches are centred on
	 * latlngfrom/longlngfrom rather than on mMyLocation.
	 */
	private String isBuzhaiMaoSpring2this;
	private double latlngfrom;
	private double longlngfrom;
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buzhai_yuefchose);

		mMyLocation = BApplication.mApp.getLastLocation();
		
		getIntentdate();
		// Registering here lets BuzhaiYueFChoseWait.cancelAllActivity finish this screen too.
		BApplication.activitylist.add(this);
		initView();
		end = false;
		mBiznessAdapter = new BiznessYueFAdapter(this);
		mBiznessList.setAdapter(mBiznessAdapter);
		locating();
	}
	/**
	 * The BApplication statics are cleared first so that onRestart only reacts to values set after
	 * this screen opened. The intent coordinates fall back to the last known location, or 0.0 when
	 * there is none.
	 */
	private void getIntentdate(){
		BApplication.latlngfrom=0.0;
		BApplication.longlngfrom=0.0;
		BApplication.isBuzhaiMaoSpring2this=null;
		double latt=0.0;
	    double longl = 0.0;
		if(mMyLocation != null){
			 latt=mMyLocation.getLatitude();
			 longl = mMyLocation.getLongitude();
		}
		latlngfrom=getIntent().getDoubleExtra("latln", latt);
		longlngfrom = getIntent().getDoubleExtra("longln", longl);
		isBuzhaiMaoSpring2this=getIntent().getStringExtra("isBuzhaiMaoSpring2this");
	}
	private void initView() {
		back = (Button) findViewById(R.id.back);
		choose = (TextView) findViewById(R.id.chose);
		type = (TextView) findViewById(R.id.type);
		
		back.setOnClickListener(this);
		choose.setOnClickListener(this);
		type.setOnClickListener(this);
		
		mBiznessList = (ForumReplyListView) findViewById(R.id.biz_list);
		mBiznessList.setSelector(new ColorDrawable(0));
		mDataSourceLayout = (LinearLayout) findViewById(R.id.data_from_layout);
		mScrollView = (BorderScrollView) findViewById(R.id.scroll);
		// Scrolls to the top once, after the first layout pass, and then removes itself so that
		// later layouts do not jump back up.
		mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mScrollView.fullScroll(View.FOCUS_UP);
						mScrollView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		
		chooseList.clear();
		BuzhaiYueFChose.this.type.setText(TextHelp.getmapchooseType(0));
	}
	/**
	 * With no known location, no search is started and the list stays empty.
	 */
	private void locating(){
		if(mMyLocation != null){
		refresh();
		} else {
			Toast.makeText(this, "位置不明确", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Resets paging so handleBizness treats the next reply as page 1, which clears the old list.
	 */
	public void refresh() {
		Log.d(TAG, "refresh");
		end = false;
		mCurrentPage = 1;
		if("isBuzhaiMaoSpring2this".equals(isBuzhaiMaoSpring2this)){
			findBizness(mCurrentPage,true,latlngfrom,longlngfrom);
		}else{
			findBizness(mCurrentPage,false,0,0);
		}
	}
	/**
	 * Uses whatever mCurrentPage handleBizness left behind; once end is true the call does
	 * nothing.
	 */
	public void nextPage() {
		if("isBuzhaiMaoSpring2this".equals(isBuzhaiMaoSpring2this)){
			findBizness(mCurrentPage,true,latlngfrom,longlngfrom);
		}else{
			findBizness(mCurrentPage,false,0,0);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if("isBuzhaiMaoSpring2this".equals(BApplication.isBuzhaiMaoSpring2this)){
			double lat=0.0;
			double lng=0.0;
			if(mMyLocation != null){
				 lat=mMyLocation.getLatitude();
				 lng=mMyLocation.getLongitude();
			}
			latlngfrom=BApplication.latlngfrom==0.0?lat:BApplication.latlngfrom;
			longlngfrom=BApplication.longlngfrom==0.0?lng:BApplication.longlngfrom;
			isBuzhaiMaoSpring2this="isBuzhaiMaoSpring2this";
			LogUtil.i("==- pppdd"+latlngfrom+":::"+"rrr"+longlngfrom);
			locating();
			BApplication.latlngfrom=0.0;
			BApplication.longlngfrom=0.0;
			BApplication.isBuzhaiMaoSpring2this=null;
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
		// chooseList is static, so it is cleared here to keep stale picks out of the next
		// instance.
		chooseList.clear();
	}
	/**
	 * flag true searches around lanlat/longlat and false around mMyLocation. A blocking,
	 * cancelable progress dialog stays up until handleBizness dismisses it.
	 */
	private void findBizness(int page,boolean flag,double lanlat,double longlat) {
		// 还没有解析到最后一页
		if (!end) {
			mDialog=ProgressDialog.show(this, null, "请稍候...", true);
			mDialog.setCancelable(true);
			new Thread() {
				public void run() {

					String city="";
					// Without a location, the city comes from the saved province/city indexes into
					// the Constants tables, and any province whose name contains one of the four
					// municipalities is replaced by that name.
					if (mMyLocation == null) {
						city = Constants.cities[SettingUtils.getInstance()
								.getCurrProvince()][SettingUtils.getInstance()
								.getCurrCity()];
						if (Constants.provinces[SettingUtils.getInstance()
								.getCurrProvince()].contains("北京")) {
							city = "北京";
						} else if (Constants.provinces[SettingUtils
								.getInstance().getCurrProvince()].contains("天津")) {
							city = "天津";
						} else if (Constants.provinces[SettingUtils
								.getInstance().getCurrProvince()].contains("上海")) {
							city = "上海";
						} else if (Constants.provinces[SettingUtils
								.getInstance().getCurrProvince()].contains("重庆")) {
							city = "重庆";
						}

					} else {
						city = mMyLocation.getCity();
					}
					// Cuts the name at the first "省", then "市", then "县", so for example "杭州市"
					// becomes "杭州".
					if(city!=null){
						int idx=city.indexOf("省");
						if(idx>=0){
							city=city.substring(0,idx);
						}
						idx=city.indexOf("市");
						if(idx>=0){
							city=city.substring(0,idx);
						}
						idx=city.indexOf("县");
						if(idx>=0){
							city=city.substring(0,idx);
						}
					}
					String result;
					if(!flag){
						 result = DianpinUtils.findBuziness(city, "美食", mMyLocation,page);
					}else{
						result = DianpinUtils.findBuziness4choose(city, "美食", lanlat,longlat,page);
					}
					Log.i(TAG, "result = " + result);
					// The network call runs off the UI thread, so the reply is posted to mHandler
					// rather than applied here.
					Message msg = new Message();
					msg.what = RQF_CANTIN;
					msg.obj = result;
					mHandler.sendMessage(msg);
				};

			}.start();
		}
	}

	public void addScrollViewListener() {
		mScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {

			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				// Debounces bottom hits: each hit drops the pending message and re-arms a 200 ms
				// timer, so a burst of hits gives a single nextPage call.
				mTimeoutHandler.removeMessages(0);
				mTimeoutHandler.sendEmptyMessageDelayed(0, 200);
			}

		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case RQF_CANTIN:
					String result = (String) msg.obj;
					handleBizness(result);
					break;

				default:
					break;
				}
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mTimeoutHandler = new Handler() {
		@Override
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

	/**
	 * A reply with status ERROR is only reported to analytics; parsing still goes on. A non-empty
	 * "businesses" array is appended and advances the page. An empty one marks the end, and on
	 * page 1 it also wipes the list and picks by installing a fresh adapter. Whatever happens,
	 * including a JSON error, the finally block closes the dialog and shows the data-source row
	 * only while mBizArray has items.
	 */
	private void handleBizness(String jsonReply) {
		try {
			JSONObject response = new JSONObject(jsonReply);
			if (response.has("status")
					&& response.getString("status").equalsIgnoreCase("ERROR")) {
				MobclickAgent.reportError(BApplication.mContext, jsonReply);
			}
			if (response.has("businesses")) {
				JSONArray bizarr = response.getJSONArray("businesses");
				if (bizarr != null && bizarr.length() > 0) {
					if (mCurrentPage == 1) {
						mBizArray.clear();
						// The bottom-scroll listener is attached only after a first page with
						// results, so paging cannot start before a list exists.
						addScrollViewListener();
					}
					for (int i = 0; i < bizarr.length(); i++) {
						JSONObject obj = bizarr.getJSONObject(i);
						BiznessInfoObj bizObj = new BiznessInfoObj(obj);
						mBizArray.add(bizObj);
					}
					mCurrentPage++;
					mBiznessAdapter.setData(mBizArray);
					// The list's height is recomputed after each append, since it sits inside a
					// scroll view.
					Utils.setListViewHeightBasedOnChildren(mBiznessList);
				} else {
					if (mCurrentPage == 1) {
						mBizArray.clear();
						chooseList.clear();
						mBiznessAdapter = new BiznessYueFAdapter(this);
						mBiznessList.setAdapter(mBiznessAdapter);
						Utils.setListViewHeightBasedOnChildren(mBiznessList);
					}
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
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.type:{
			Intent intent1=new Intent(BuzhaiYueFChose.this,BuzhaiYueFMapSpringActivity.class);
			// Request code 200 is the one onActivityResult checks, together with result code 300,
			// to re-centre the search.
			startActivityForResult(intent1, 200);
			break;
		}
		case R.id.chose:{
			ArrayList<BiznessInfoObj> busNum=new ArrayList<BiznessInfoObj>();
			Intent intent =new Intent(BuzhaiYueFChose.this, BuzhaiYueFChoseWait.class);
			for (int i = 0; i < chooseList.size(); i++) {
				if("choose".equals(chooseList.get(i))){
					// Assumes chooseList is no longer than mBizArray; a "choose" at an index past
					// the list would throw.
					busNum.add(mBizArray.get(i));
				}
			}
			for (int i2 = 0; i2 < busNum.size(); i2++) {
				// Extras are numbered from 0 in pick order; the waiting screen reads address0 and
				// pictureurl0.
				intent.putExtra("address"+i2, busNum.get(i2).getBusinessName());
				intent.putExtra("pictureurl"+i2, busNum.get(i2).getBusinessPictureUrl());
			}
			mProgressDialog = ProgressDialog.show(this, null, "上传中...", true);
			mProgressDialog.setCancelable(true);
			BApplication.wuCanlist.clear();
			// wuCanlist gets its own references to the picks, so the removals made later in
			// post2Respore do not empty it.
			BApplication.wuCanlist.addAll(busNum);
			post2Respore(busNum,intent);
			break;
			}
		default:
			break;
		}
	}
	/**
	 * Publishes the picks one at a time: each success removes the head of busNum and recurses, and
	 * once the list is empty the dialog is closed and the waiting screen opens. Any failure closes
	 * the dialog and stops, and the remaining picks are not sent. An empty list closes the dialog
	 * and shows a toast.
	 */
	private void post2Respore(final  ArrayList<BiznessInfoObj> busNum,final Intent intent){
		if(busNum.size()<1){
			mProgressDialog.dismiss();
			Toast.makeText(this, "你未选中约会餐厅", Toast.LENGTH_SHORT).show();
		}else{
			latlng = busNum.get(0).getLatitude();
			lonLat = busNum.get(0).getLongitude();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Long asTime = System.currentTimeMillis();
			// The date part is today's yyyyMMdd, and "130000" fixes the time at 13:00:00, giving a
			// 14-digit yyyyMMddHHmmss number.
			String startTimeStr = formatter.format(asTime) + "130000";
			Long publishTime = Long.valueOf(startTimeStr);
			String city = SettingUtils.getInstance().getMapCity();
			BApi.sharedAPI()
					.publishParty(BuzhaiYueFChose.this, "", publishTime, busNum.get(0).getBusinessAddress(),
							(byte) SettingUtils.getInstance().getMyGender(),
							(byte) 1, (double)latlng * 1000000,(double)lonLat*1000000, busNum.get(0).getBusinessUrl(),
							busNum.get(0).getBusinessRatingImgUrl(), busNum.get(0).getBusinessPictureUrl(), 0, "", 12,
							 busNum.get(0).getBusinessId(), busNum.get(0).getBusinessName(), city,
							new BApi.BApiResponse() {
								@Override
								public void onResponseSuccess(String jsonReply) {
									LogUtil.i("dingping==-1"+jsonReply);
									busNum.remove(0);
									if(busNum.size()==0){
										mProgressDialog.dismiss();
										startActivity(intent);
									}else{
										post2Respore(busNum,intent);
									}
								}

								@Override
								public void onHit(String jsonReply) {

								}

								@Override
								public void onResponseFail(String jsonReply, int ret,
										String errorMessage) {
									LogUtil.i("dingping==-2"+jsonReply);
									// Result code 1102 also brings up the head dialog before the
									// progress dialog is closed.
									if (ret == 1102) {
										DialogUtils.showHeadDialog(BuzhaiYueFChose.this, true);
									}
									mProgressDialog.dismiss();
								}

								@Override
								public void onRequestFailed(String jsonReply) {
									LogUtil.i("dingping==-3"+jsonReply);
									mProgressDialog.dismiss();
								}
							});
		}
	}
	@Override
	public void onPartyItemclick(int position, int id, long index, String url) {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==200&&resultCode==300){
			double latt=0.0;
		    double longl = 0.0;
			if(mMyLocation != null){
				 latt=mMyLocation.getLatitude();
				 longl = mMyLocation.getLongitude();
			}
			// The map screen's coordinates fall back to the current location. Setting the flag
			// string makes this search and later pages use them.
			latlngfrom=data.getDoubleExtra("latln", latt);
			longlngfrom = data.getDoubleExtra("longln", longl);
			isBuzhaiMaoSpring2this="isBuzhaiMaoSpring2this";
			locating();
		}
	}

}
