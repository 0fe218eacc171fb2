/*
 * Shows a paged, pull-to-refresh list of replies fetched with getAllStateReply. After the activity
 * is created, initView sets up the list and adapter, then nextPage requests page 1. A
 * pull-to-refresh resets mCurrentPage to 1, and load-more asks for the current page. Each
 * successful reply is parsed from the "replies" array into MsgPingObj items, which are added to
 * mPingObjArray and passed to the adapter. loadType records which gesture started the request, so
 * the matching list spinner is stopped when it ends.
 */
package com.brilarix.buzhai.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.MsgListActivity;
import com.brilarix.buzhai.adapter.MsgPingListAdapter;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.entity.MsgPingObj;
import com.brilarix.buzhai.view.CustomPullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgPingFragment extends Fragment implements CustomPullRefreshListView.OnRefreshListener,
        CustomPullRefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
	private MsgListActivity mActivity;
	private MsgPingListAdapter mAdapter;
	private View view;
	private ProgressDialog mProgressDialog;
	private CustomPullRefreshListView mListView;
	/**
	 * Next page to request; it goes up by one after each parsed reply, so it is 2 once the first
	 * page arrives.
	 */
	private int mCurrentPage = 1;
	private int loadType;// 0是刷新,1是加载更多
	/**
	 * Holds the items of every page loaded so far, in arrival order.
	 */
	private ArrayList<MsgPingObj> mPingObjArray = new ArrayList<MsgPingObj>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (MsgListActivity) getActivity();
		// initView must run before nextPage, because the callbacks use mListView and mAdapter.
		initView();
		nextPage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.buzhai_fragment_msg_list, container,
				false);
		return view;
	}

	private void initView() {
		mListView = (CustomPullRefreshListView) view
				.findViewById(R.id.search_result_list);
		mAdapter = new MsgPingListAdapter(mActivity);
		mListView.setAdapter(mAdapter);

		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnRefreshListener(this);
		// Load-more stays off until setLoadMore turns it on after the first successful reply.
		mListView.setCanLoadMore(false);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onLoadMore() {
		loadType = 1;
		nextPage();
	}

	@Override
	public void onRefresh() {
		// Going back to page 1 makes the reply clear the old items instead of adding to them.
		mCurrentPage = 1;
		loadType = 0;
		nextPage();
	}

	private void nextPage() {
		mProgressDialog = ProgressDialog.show(mActivity, null, "正在获取最新动态评论",
				true, true);
		BApi.sharedAPI().getAllStateReply(mActivity, mCurrentPage,
				new BApi.BApiResponse() {
					@Override
					public void onResponseSuccess(String jsonReply) {

						// Runs before the JSON is parsed, so the call to
						// clearUnreadMsgReplies(102) happens even when parsing then fails.
						ChatHistoryDbManager.getInstance(mActivity)
								.clearUnreadMsgReplies(102);
						mProgressDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(jsonReply);
							JSONArray mReplyArr = jsonObject
									.getJSONArray("replies");
							// The list is cleared only for a non-empty page 1, so a refresh that
							// returns nothing keeps the items already shown.
							if (mReplyArr != null && mReplyArr.length() > 0
									&& mCurrentPage == 1) {
								mPingObjArray.clear();
							}
							for (int i = 0; i < mReplyArr.length(); i++) {
								JSONObject obj = mReplyArr.getJSONObject(i);
								MsgPingObj bizObj = new MsgPingObj(obj);
								mPingObjArray.add(bizObj);
							}
							// The page advances even for an empty array, so the next load-more
							// asks for the page after it.
							mCurrentPage++;
							mAdapter.update(mPingObjArray);
							loadOrRefreshComplete();
							setLoadMore();
							// A short page shows the end-of-list footer; for example, 7 items
							// gives 7 < 10.
							if (mReplyArr.length() < 10) {
								mListView.setFootText("就这么多啦，快去发布更多动态吧。。。");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MobclickAgent.reportError(mActivity,
									"动态活动出错" + BApi.sharedAPI().getUserId());
							loadOrRefreshComplete();
						}
					}

					@Override
					public void onResponseFail(String jsonReply, int ret,
							String errorMessage) {
						// The page stays the same, so a retry asks for the same page.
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

	private void loadOrRefreshComplete() {
		if (loadType == 0) {
			mListView.onRefreshComplete();
		} else {
			mListView.onLoadMoreComplete();
		}
	}

	/**
	 * Load-more and its listener are set up once; later calls change nothing.
	 */
	private void setLoadMore() {
		if (!mListView.isCanLoadMore()) {
			mListView.setCanLoadMore(true);
			mListView.setOnLoadMoreListener(this);
		}
	}
}
