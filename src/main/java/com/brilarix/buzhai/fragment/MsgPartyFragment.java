/*
 * Shows a paged, pull-to-refresh list of applications to the user's activities inside
 * MsgListActivity. nextPage calls getAllPartyApply with mCurrentPage, wraps each entry of the
 * reply's "appliers" array in a MsgPartyObj, adds it to mPingObjArray and pushes the list to
 * MsgPartyListAdapter. loadType chooses which spinner to stop when a request ends, and setLoadMore
 * turns on paging after the first success. Tapping a row opens PartyActivity for that entry's
 * activity id.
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

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.MsgListActivity;
import com.brilarix.buzhai.activity.PartyActivity;
import com.brilarix.buzhai.adapter.MsgPartyListAdapter;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.entity.MsgPartyObj;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.view.CustomPullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态
 */
public class MsgPartyFragment extends Fragment implements CustomPullRefreshListView.OnRefreshListener,
		CustomPullRefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
	private MsgListActivity mActivity;
	private CustomPullRefreshListView mListView;
	private MsgPartyListAdapter mAdapter;

	/**
	 * Next page to fetch. A refresh resets it to 1, and each parsed reply adds one.
	 */
	private int mCurrentPage = 1;
	private ArrayList<MsgPartyObj> mPingObjArray = new ArrayList<MsgPartyObj>();
	private ProgressDialog mProgressDialog;
	private View view;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assumes the host is MsgListActivity.
		mActivity = (MsgListActivity) getActivity();
		initView();
		nextPage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.buzhai_fragment_msg_list, container, false);
		return view;
	}

	private void initView() {
		mListView = (CustomPullRefreshListView) view
				.findViewById(R.id.search_result_list);
		mAdapter = new MsgPartyListAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnRefreshListener(this);
		mListView.setCanLoadMore(false);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // The row position is one ahead of the data list, so position 1 maps to index 0.
		 MsgPartyObj partyObj = mPingObjArray.get(position - 1);
		 Intent intent = new Intent(getActivity(), PartyActivity.class);
		 // Only the activity id is passed, as a string.
		 intent.putExtra("id", partyObj.getActivityId()+"");
		 getActivity().startActivity(intent);
	}

	@Override
	public void onLoadMore() {
		// Keeps the current page counter.
		loadType = 1;
		nextPage();
	}

	@Override
	public void onRefresh() {
		mCurrentPage = 1;
		loadType =0;
		nextPage();
	}

	private void nextPage() {
		mProgressDialog = ProgressDialog.show(mActivity, null, "正在获取最新动态评论",
				true, true);
		BApi.sharedAPI().getAllPartyApply(mActivity, mCurrentPage, new BApi.BApiResponse() {
			@Override
			public void onResponseSuccess(String jsonReply) {
				// Clears unread replies with code 103 on every successful reply, before any
				// parsing.
				ChatHistoryDbManager.getInstance(mActivity).clearUnreadMsgReplies(103);
				mProgressDialog.dismiss();
				try {
					JSONObject obj;
					MsgPartyObj bizObj;
					LogUtil.i("==- MyReply" + jsonReply);
					JSONArray mReplyArr = new JSONObject(jsonReply)
							.getJSONArray("appliers");
					// Old entries are cleared only when page 1 returns at least one item.
					if (mReplyArr != null && mReplyArr.length() > 0
							&& mCurrentPage == 1) {
						mPingObjArray.clear();
					}
					for (int i = 0; i < mReplyArr.length(); i++) {
						obj = mReplyArr.getJSONObject(i);
						bizObj = new MsgPartyObj(obj);
						mPingObjArray.add(bizObj);
					}
					// Advances only when the whole reply parses.
					mCurrentPage++;
					mAdapter.update(mPingObjArray);
					loadOrRefreshComplete();
					setLoadMore();
					// Fewer than 10 entries, e.g. 4, shows the no-more footer.
					if (mReplyArr.length() < 10) {
						mListView.setFootText("就这么多啦，快去发布更多动态吧。。。");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					 // Reports the error with the user id and stops the spinner. The footer is
					 // left as it was.
					 MobclickAgent.reportError(mActivity, "动态活动出错"+ BApi.sharedAPI().getUserId());
					loadOrRefreshComplete();
				}
			}
			
			@Override
			public void onResponseFail(String jsonReply,int ret, String errorMessage) {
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
	 * Defaults to 0, so the first load from onActivityCreated finishes as a refresh.
	 */
	private int loadType;
	private void loadOrRefreshComplete() {
		if(loadType ==0) {
			mListView.onRefreshComplete();
		}else{
			mListView.onLoadMoreComplete();
		}
	}

	/**
	 * Enables paging only once, after the first page loads successfully.
	 */
	private void setLoadMore() {
		if (!mListView.isCanLoadMore()) {
			mListView.setCanLoadMore(true);
			mListView.setOnLoadMoreListener(this);
		}
	}

}
