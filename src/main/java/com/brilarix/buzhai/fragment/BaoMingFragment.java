/*
 * Shows the current user's signed-up activities in a pull-to-refresh list that loads one page at a
 * time. nextPage sends the page number, the last known location and the saved city to the server,
 * turns the "activitys" array into PartyObjInfo items and hands them to PartyAdapter. Refresh and
 * load-more share the same callbacks: mCurrentPage decides whether old rows are replaced, and
 * loadType decides which list spinner gets stopped. Tapping an item opens either the activity page
 * or the official-info page.
 */
package com.brilarix.buzhai.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.MyPartyActivity;
import com.brilarix.buzhai.activity.PartyActivity;
import com.brilarix.buzhai.activity.PartyGuanFangActivity;
import com.brilarix.buzhai.adapter.PartyAdapter;
import com.brilarix.buzhai.bean.PartyObjInfo;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.view.CustomPullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经报名的列表
 */
public class BaoMingFragment extends Fragment implements CustomPullRefreshListView.OnRefreshListener,
		CustomPullRefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener, PartyAdapter.PartyItemclickListener {
	private MyPartyActivity mActivity;
	private CustomPullRefreshListView mListView;
	private PartyAdapter partyAdapter;

	/**
	 * Page to request next, starting at 1. A refresh sets it back to 1, and each successful parse
	 * moves it forward by one.
	 */
	private int mCurrentPage = 1;
	/**
	 * Backing list shared with PartyAdapter. Click handlers index into it with the adapter
	 * position as it is.
	 */
	private ArrayList<PartyObjInfo> mPartyArray = new ArrayList<PartyObjInfo>();
	private ProgressDialog mProgressDialog;
	private View view;
	private double longitude, latitude;
	private AMapLocation mMyLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assumes the host is MyPartyActivity; any other host fails this cast.
		mActivity = (MyPartyActivity) getActivity();
		// Has to run after onCreateView, because initView looks up the list inside the inflated
		// view.
		initView();
		// The first load uses loadType's default of 0, so it finishes as a refresh.
		nextPage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.buzhai_fragment_my_baoming, container,
				false);
		return view;
	}

	private void initView() {
		mListView = (CustomPullRefreshListView) view
				.findViewById(R.id.vip_user_listView);
		partyAdapter = new PartyAdapter(mActivity, mPartyArray);
		partyAdapter.setItemclickListener(this);
		mListView.setAdapter(partyAdapter);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnRefreshListener(BaoMingFragment.this);
		// Load-more stays off until setLoadMore turns it on after the first successful page.
		mListView.setCanLoadMore(false);
		mListView.setOnItemClickListener(BaoMingFragment.this);
	}

	@Override
	public void onPartyItemclick(int position, int id,long index,String url) {
		// The baoming and content buttons both open the activity detail; the official badge opens
		// PartyGuanFangActivity with the same item.
		switch (id) {
		case R.id.baoming:
		case R.id.content:
			
			Intent intent = new Intent(getActivity(), PartyActivity.class);
			intent.putExtra("json",mPartyArray.get(position));
			intent.putExtra("partfragment", false);
			getActivity().startActivity(intent);
			break;
		case R.id.party_guanfang_img:
			Intent inte = new Intent(getActivity(),
					PartyGuanFangActivity.class);
			inte.putExtra("json", mPartyArray.get(position));
			getActivity().startActivity(inte);
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// Keeps mCurrentPage, so the next page after the last one parsed is fetched.
		loadType = 1;
		nextPage();
	}

	@Override
	public void onRefresh() {
		mCurrentPage = 1;
		loadType = 0;
		nextPage();
	}

	private void nextPage() {
		// Without a cached fix both coordinates are sent as 0.
		mMyLocation = BApplication.mApp.getLastLocation();
		if (mMyLocation != null) {
			latitude = mMyLocation.getLatitude();
			longitude = mMyLocation.getLongitude();
		} else {
			latitude = 0;
			longitude = 0;
		}
		// Indeterminate and cancellable. Each callback dismisses it, except the JSON-error path in
		// onResponseSuccess, which has already dismissed it before parsing.
		mProgressDialog = ProgressDialog.show(mActivity, null, "正在获取已报名的活动", true, true);
		String city = SettingUtils.getInstance().getMapCity();
		// Coordinates are sent as integer micro-degrees, e.g. 31.2304 becomes 31230400, with the
		// fraction truncated by the cast.
		BApi.sharedAPI().getBaoMingPartys(mActivity, mCurrentPage,  (int) (latitude * 1E6), (int) (longitude * 1E6),city, new BApi.BApiResponse() {
			@Override
			public void onResponseSuccess(String jsonReply) {
				mProgressDialog.dismiss();
				try {
					JSONObject obj;
					PartyObjInfo bizObj;
					JSONArray mStateArr = new JSONObject(jsonReply)
							.getJSONArray("activitys");
					Gson gson = new Gson();
					// Old rows are cleared only on page 1 and only when the reply has items, so an
					// empty first page leaves the previous rows on screen.
					if (mStateArr != null && mStateArr.length() > 0
							&& mCurrentPage == 1) {
						mPartyArray.clear();
					}
					for (int i = 0; i < mStateArr.length(); i++) {
						obj = mStateArr.getJSONObject(i);
						bizObj = gson.fromJson(obj.toString(),PartyObjInfo.class);
						mPartyArray.add(bizObj);
					}
					// Advances only after a reply parses without error; a failed page is requested
					// again next time.
					mCurrentPage++;
					partyAdapter.setData(mPartyArray);
					loadOrRefreshComplete();
					setLoadMore();

					// With fewer than 10 entries, e.g. 7, the footer says there are no more.
					if (mStateArr.length() < 10) {
						mListView.setFootText("就这么多了，快去报名更多活动吧。。。");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Still stops the spinner and sets the footer, so the list is not left
					// loading.
					loadOrRefreshComplete();
					mListView.setFootText("就这么多了，快去报名更多活动吧。。。");
					MobclickAgent.reportError(mActivity, "动态活动出错"+ BApi.sharedAPI().getUserId());
				}
			}

			@Override
			public void onResponseFail(String jsonReply, int ret,String errorMessage) {
				loadOrRefreshComplete();
				mProgressDialog.dismiss();
			}

			@Override
			public void onRequestFailed(String jsonReply) {
				loadOrRefreshComplete();
				mProgressDialog.dismiss();
			}

			@Override
			public void onHit(String jsonReply) {
			}
		});
	}

	/**
	 * 0 means refresh and 1 means load-more; it is set just before each nextPage call.
	 */
	int loadType;

	private void loadOrRefreshComplete() {
		if (loadType == 0) {
			mListView.onRefreshComplete();
		} else {
			mListView.onLoadMoreComplete();
		}
	}

	/**
	 * Enables load-more and registers this fragment only once, on the first successful page.
	 */
	private void setLoadMore() {
		if (!mListView.isCanLoadMore()) {
			mListView.setCanLoadMore(true);
			mListView.setOnLoadMoreListener(this);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
}
