/*
 * Shows the paged reply list for one status post or one party, chosen by the "function" argument,
 * inside a host activity that implements BaseReplyUtils. Arguments are read in onCreateView, and
 * the list and adapter are set up in onActivityCreated, which then requests the first page from
 * cache. Later pages are requested when the host calls onScrollBottom, and refresh restarts from
 * page 1 without the cache. A single shared response handler merges pages into mRepliesList,
 * tracks the page counter and the end flag, resizes the list to fit its rows, and tells the host
 * whether to show the reply area.
 */
package com.brilarix.buzhai.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.RepliesAdapter;
import com.brilarix.buzhai.entity.ReplyObj;
import com.brilarix.buzhai.utils.BaseReplyUtils;
import com.brilarix.buzhai.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************************
功能：嵌套一个 List 的 Fragment
类名： ReplyListFragment
****************************/
public class ReplyListFragment extends ListFragment {
	
	private final static String TAG = ReplyListFragment.class.getSimpleName();
	
	private Activity activity;
	private int mCurrentPage = 1;// 默认是 1
	/**
	 * Id of the post or party whose replies are fetched, taken from the "id" argument.
	 */
	private String mId;
	private ListView mInnerListView;
	private RepliesAdapter mRepliesAdapter;
	private boolean end = false;// 返回空列表时设置为 true，不再加载
	private final ArrayList<ReplyObj> mRepliesList = new ArrayList<ReplyObj>();
	/** 0 为动态回复，其他为活动回复 */
	private int mFunction;// 两个界面统一使用一个 Fragment
	private View view;
	private TextView mReplyNumberTv;// 全部回复个数
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		init();
		end = false;
		mCurrentPage = 1;
		// Only this first request passes useCache true, so onHit can fill the list from cached
		// data before the network reply arrives.
		sendGetRepliesRequest(true);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.buzhai_fragment_state_replies, container, false);
		mReplyNumberTv = (TextView) view.findViewById(R.id.reply_nubmer_tv);
		// The creator must set the arguments; both "id" and "function" are read here, before any
		// request is sent.
		mId = getArguments().getString("id");
		mFunction = getArguments().getInt("function");
		return view;
	}
	
	private void init() {
		mInnerListView = getListView();
		mInnerListView.setSelector(new ColorDrawable(0));
		//初始化适配器
		mRepliesAdapter = new RepliesAdapter(activity);
		mInnerListView.setAdapter(mRepliesAdapter);
		
		mInnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG,"onItemClick " + position);
				final ReplyObj sro = (ReplyObj)mRepliesAdapter.getItem(position);
				// A tap on a row starts an answer: the host's input is prefilled with "@name: "
				// and the replier's id is set as the target, which requires the host activity to
				// implement BaseReplyUtils.
				if ( sro != null ) {
					((BaseReplyUtils)activity).updateReplyInput("@"+ sro.getName()+ ": ", sro.getReplierId());
				}
			}
		});
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * 从第一页重新加载
	 */
	public void refresh() {
		end = false;
		mCurrentPage = 1;
		// Goes to the network only and skips the cache.
		sendGetRepliesRequest(false);
	}
	
	private void nextPage() {
		sendGetRepliesRequest(false);
	}
	
	/**
	 * 加载回复列表
	 * 首次进入页面时使用缓存，之后不使用缓存
	 */
	private void sendGetRepliesRequest(boolean useCache) {
		Log.d(TAG,"sendGetRepliesRequest "+ mCurrentPage);
		
		// Once a page has come back empty, no further requests are made until refresh or a new
		// onActivityCreated resets end.
		if (!end) {
			if (mFunction == 0) {// 动态回复
				BApi.sharedAPI().getStateReplies(activity, useCache,mId, mCurrentPage, mReplyResponse);
			} else { // 活动回复
				BApi.sharedAPI().getPartyReplies(activity, useCache,mId, mCurrentPage, mReplyResponse);
			}
		}
	}
	/**
	 * scrollview 滑到底加载下一页
	 */
	public void onScrollBottom() {
		nextPage();
	}
	
	
	private final BApi.BApiResponse mReplyResponse = new BApi.BApiResponse() {
		@Override
		public void onResponseSuccess(String jsonReply) {
			try {
				JSONObject jsonObject = new JSONObject(jsonReply);
				JSONArray repliesArray = jsonObject.getJSONArray("replies");
				// A total of zero or less leaves the count label and the adapter's number
				// unchanged.
				int number = jsonObject.getInt("total");
				
				if (number > 0) {
					mRepliesAdapter.setReplyNumber(number);
					mReplyNumberTv.setText("全部评论("+ number + ")");
				}
				
				if(repliesArray != null && repliesArray.length() > 0){
					// Page 1 replaces the list and asks the host to start listening for
					// scroll-to-bottom, which drives the later pages.
					if (mCurrentPage == 1) {
						mRepliesList.clear();
						((BaseReplyUtils)activity).addScrollViewListener();
					}
					for (int i = 0; i < repliesArray.length(); i++) {
						JSONObject itemObj = repliesArray.getJSONObject(i);
						ReplyObj sro = new ReplyObj(itemObj);
						// Skips replies already in the list, judged by ReplyObj equality, so a
						// page that overlaps the previous one adds no repeats.
						if(!mRepliesList.contains(sro)){
							mRepliesList.add(sro);
						}
					}
					mCurrentPage++;
					mRepliesAdapter.setData(mRepliesList);
					// The list is sized to the height of all its rows because an outer scroll view
					// scrolls it, not the list itself.
					Utils.setListViewHeightBasedOnChildren(mInnerListView);//根据子项来更新大小
				} else {
					// An empty page marks the end, and the page counter is not advanced.
					end = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "onResponseSuccess parse error", e);
			}
			// Runs after both success and parse errors, so the reply area is shown whenever any
			// replies are held.
			if(mRepliesList.size() > 0){
				((BaseReplyUtils)activity).showReplies(true);
			} else {
				((BaseReplyUtils)activity).showReplies(false);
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
				// Cached data replaces the list entirely and leaves mCurrentPage, the total count
				// and end untouched; a later network reply for page 1 clears the list and fills it
				// again.
				try {
					JSONObject jsonObject = new JSONObject(jsonReply);
					JSONArray repliesArray = jsonObject.getJSONArray("replies");
					if(repliesArray != null && repliesArray.length() > 0){
						mRepliesList.clear();
						for (int i = 0; i < repliesArray.length(); i++) {
							JSONObject itemObj = repliesArray.getJSONObject(i);
							ReplyObj sro = new ReplyObj(itemObj);
							mRepliesList.add(sro);
						}
						mRepliesAdapter.setData(mRepliesList);
						if(mRepliesList.size() > 0){
							((BaseReplyUtils)activity).showReplies(true);
						} else {
							((BaseReplyUtils)activity).showReplies(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	};
	
}
