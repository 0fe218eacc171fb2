/*
 * Shows a list of entries fetched from the server for the current user near the last known
 * location, and lets the user pick one. onCreate builds the views and attaches the adapter, then
 * initData requests the list. The success callback refills menYuefs and hands it to the adapter.
 * When the adapter reports a tap on the choose control, the feedback screen opens with the entry
 * at that position in the same list, so the list order and the adapter's rows must match.
 */
package com.brilarix.buzhai.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.BiznessYueFMenAdapter;
import com.brilarix.buzhai.adapter.PartyAdapter;
import com.brilarix.buzhai.bean.MenYuefInfo;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.view.BorderScrollView;
import com.brilarix.buzhai.view.ForumReplyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuzhaiYuefMenChose extends BaseActivity implements
		View.OnClickListener, PartyAdapter.PartyItemclickListener {
	private Button back;
	private BiznessYueFMenAdapter mBiznessAdapter;
	private ForumReplyListView mBiznessList;
	private BorderScrollView mScrollView;
	private AMapLocation mMyLocation;
	private double latitude;
	private double longitude;
	/**
	 * Owned by this activity and passed to the adapter whole; it is cleared and rebuilt on each
	 * successful reply, never appended to across replies.
	 */
	private ArrayList<MenYuefInfo> menYuefs = new ArrayList<MenYuefInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buzhai_yuefmenchose);
		// The activity registers itself in the application-wide activity list only when that list
		// exists.
		if (BApplication.activitylist != null) {
			BApplication.activitylist.add(this);
		}
		initView();

		// The adapter is created after initView so mBiznessList has already been found, and
		// initData runs last so its callback always has an adapter to call setData on.
		mBiznessAdapter = new BiznessYueFMenAdapter(this);
		mBiznessList.setAdapter(mBiznessAdapter);
		mBiznessAdapter.setPartyItemclickListener(this);
		initData();
	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		mBiznessList = (ForumReplyListView) findViewById(R.id.biz_list);
		mBiznessList.setSelector(new ColorDrawable(0));
		mScrollView = (BorderScrollView) this
				.findViewById(R.id.scroll);
		// Scrolls to the top once after the first layout pass, then removes itself so later
		// layouts do not keep forcing the view back up.
		mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						mScrollView.fullScroll(View.FOCUS_UP);
						mScrollView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	private void initData() {
		mMyLocation = BApplication.mApp.getLastLocation();
		if (mMyLocation != null) {
			latitude = mMyLocation.getLatitude();
			longitude = mMyLocation.getLongitude();
		} else {
			// With no location, the request is sent with coordinates 0,0.
			latitude = 0f;
			longitude = 0f;
		}
		// Coordinates go to the server as integers in millionths of a degree, truncated toward
		// zero: a latitude of 30.5 becomes 30500000.
		BApi.sharedAPI().getMenwucanList(this,
				SettingUtils.getInstance().getMyUserId(),
				(int) (latitude * 1E6), (int) (longitude * 1E6),
				new BApi.BApiResponse() {
					@Override
					public void onResponseSuccess(String jsonReply) {
						LogUtil.i("==- getMenWucan" + jsonReply);

						try {
							JSONObject js = new JSONObject(jsonReply);
							// The list is only changed when ret is 200 and the reply holds an
							// activitys array; any other reply changes nothing.
							if (js.has("ret") && js.getInt("ret") == 200) {
								if (js.has("activitys")) {
									JSONArray ja = js.getJSONArray("activitys");
									Gson g = new Gson();
									if (menYuefs.size() > 0) {
										menYuefs.clear();
									}
									// Each array element is turned back into JSON text and mapped
									// by Gson onto MenYuefInfo fields.
									for (int i = 0; i < ja.length(); ++i) {
										MenYuefInfo menyuefInfo = g.fromJson(
												ja.get(i).toString(),
												MenYuefInfo.class);
										menYuefs.add(menyuefInfo);
									}
									mBiznessAdapter.setData(menYuefs);
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onResponseFail(String jsonReply, int ret,
							String errorMessage) {
						LogUtil.i("==- getMenWucan2" + jsonReply);
					}

					@Override
					public void onRequestFailed(String jsonReply) {
						LogUtil.i("==- getMenWucan3" + jsonReply);
					}

					@Override
					public void onHit(String jsonReply) {
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPartyItemclick(int position, int resource, long index,
			String url) {
		switch (resource) {
		// Only taps on the choose control act; position indexes menYuefs, and the chosen
		// MenYuefInfo travels in the intent under the key menyuefinfo.
		case R.id.busines_choose: {
			Intent intent = new Intent(BuzhaiYuefMenChose.this,
					BuzhaiYuefFeedbackMenfailActivity.class);
			intent.putExtra("menyuefinfo", menYuefs.get(position));
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

}
