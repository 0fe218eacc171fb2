/*
 * Shows the current user's published parties in a pull-to-refresh list that is fetched from the
 * server page by page. onActivityCreated builds the list and requests page 1. Pull-to-refresh
 * resets the page to 1, and load-more asks for the next page; both go through nextPage. Each
 * successful reply is parsed with Gson into mPartyArray, which feeds the adapter and also backs
 * the item clicks that open the party detail screen. The shared loadType field records which
 * gesture started the request, so the matching completion call ends the right spinner.
 */
package com.brilarix.buzhai.fragment;

import android.content.Intent;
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
import com.brilarix.buzhai.adapter.MyPartyAdapter;
import com.brilarix.buzhai.bean.PartyObjInfo;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.view.CustomPullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************************
功能：发布的活动
类名： MyPartyFragment
****************************/
public class MyPartyFragment extends Fragment implements CustomPullRefreshListView.OnRefreshListener,
		CustomPullRefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
	
	private CustomPullRefreshListView mListView;
	private MyPartyAdapter partyAdapter;
	private int mCurrentPage = 1;
	private ArrayList<PartyObjInfo> mPartyArray = new ArrayList<PartyObjInfo>();
	private View view;
	private MyPartyActivity mActivity;
	private double latitude;
	private double longitude;
	/**
	 * Set to 0 for pull-to-refresh and the initial load, and 1 for load-more;
	 * loadOrRefreshComplete reads it to end the right indicator.
	 */
	int loadType;
	
	private AMapLocation mMyLocation; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MyPartyActivity or this cast throws; the activity is also the context
		// for the adapter and the API call.
		mActivity = (MyPartyActivity) getActivity();
		initView();
		// loadType still holds its default 0 here, so the first load finishes through
		// onRefreshComplete.
		nextPage();
	
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.buzhai_fragment_my_publish, container, false);
		return view;
	}
	
	private void initView() {
		mListView = (CustomPullRefreshListView) view.findViewById(R.id.vip_user_listView);
		partyAdapter = new MyPartyAdapter(mActivity);
		mListView.setAdapter(partyAdapter);
		mListView.setSelector(new ColorDrawable(0));	
		mListView.setOnRefreshListener(this);
		// Load-more stays off until the first successful reply, when setLoadMore turns it on and
		// registers this fragment as its listener.
		mListView.setCanLoadMore(false);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onLoadMore() {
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
		// When no location is known, the request is sent with 0,0 coordinates.
		mMyLocation = BApplication.mApp.getLastLocation();
		
		if (mMyLocation != null) {
			latitude = mMyLocation.getLatitude();
			longitude = mMyLocation.getLongitude();
		} else {
			latitude = 0;
			longitude = 0;
		}
		String city = SettingUtils.getInstance().getMapCity();
		
		// Coordinates are sent as integers in millionths of a degree, truncated: a latitude of
		// 39.9 becomes 39900000, and 180 degrees becomes 180000000, which is within int range.
		BApi.sharedAPI().getMyPartys(mActivity, mCurrentPage,  (int)(latitude * 1E6), (int) (longitude * 1E6),city, new BApi.BApiResponse() {
			
			@Override
			public void onResponseSuccess(String jsonReply) {
				// Clears stored unread replies under code 103 before the body is parsed, so this
				// happens even if parsing fails.
				ChatHistoryDbManager.getInstance(mActivity).clearUnreadMsgReplies(103);
				
				try {
					JSONObject jsonObj = new JSONObject(jsonReply);
					JSONArray mStateArr = jsonObj.getJSONArray("activitys");
					Gson gson = new Gson();
					// Old items are dropped only on page 1 and only when the reply has items, so a
					// refresh that returns nothing leaves the previous list on screen.
					if((mStateArr != null) && (mStateArr.length() >0) && mCurrentPage == 1){
						mPartyArray.clear();
					}
					for (int i = 0; i < mStateArr.length(); i++) {
						JSONObject itemObj = mStateArr.getJSONObject(i);
						PartyObjInfo bizObj = gson.fromJson(itemObj.toString(), PartyObjInfo.class);
						mPartyArray.add(bizObj);
					}
					mCurrentPage++;
					partyAdapter.setData(mPartyArray);
					loadOrRefreshComplete();
					setLoadMore();
					// A batch of fewer than 10 items shows the end-of-list footer text.
					if (mStateArr.length() < 10) {
						mListView.setFootText("就这么多了，快去发布更多活动吧。。。");
				}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse failures are reported to analytics with the user id, and the indicator
					// is still stopped.
					MobclickAgent.reportError(mActivity, "动态活动出错" + BApi.sharedAPI().getUserId());
					loadOrRefreshComplete();
				}
			}
			
			@Override
			public void onResponseFail(String jsonReply, int ret, String errorMessage) {
				loadOrRefreshComplete();
			}
			
			@Override
			public void onRequestFailed(String jsonReply) {
				loadOrRefreshComplete();
			}
			
			@Override
			public void onHit(String jsonReply) {
				
			}
		});
	}

	/**
	 * Called on success, on server failure, on request failure and on parse error, so the list
	 * does not stay stuck in its loading state.
	 */
	private void loadOrRefreshComplete() {
		if (loadType == 0) {
			mListView.onRefreshComplete();
		} else {
			mListView.onLoadMoreComplete();
		}
	}

	private void setLoadMore() {
		// The check makes this run only once; later pages do not register the listener again.
		if (!mListView.isCanLoadMore()) {
			mListView.setCanLoadMore(true);
			mListView.setOnLoadMoreListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position 0 is the list header
		if(mPartyArray != null && position > 0 && position <= mPartyArray.size()){
			// Subtracting one maps list rows to array indices: row 1 opens item 0, and row size
			// opens the last item.
			PartyObjInfo partyObj = mPartyArray.get(position-1);
			Intent intent = new Intent(getActivity(),
					PartyActivity.class);
			intent.putExtra("json", partyObj);
			startActivity(intent);
		}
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
