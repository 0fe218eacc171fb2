/*
 * Lists the user's recent chat sessions, which are stored in ChatHistoryDbManager, and can hide or
 * open a contacts header. updateSessions reads the session ids on the calling thread, then
 * QuerySessionsAsyncTask loads each session in the background into mRawSessions. On the UI thread
 * it sorts them, moves the "小宅" session to the front and copies the result into mFilterSessions,
 * which feeds a new ChatRencentAdapter. Swiping to delete and tapping a row both write to the
 * database and then change the list. The host HomeActivity is asked to recount unread messages on
 * every update.
 */
package com.brilarix.buzhai.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.ChatActivityXZ;
import com.brilarix.buzhai.activity.ContactsActivity;
import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.adapter.ChatRencentAdapter;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.entity.ChatSession;
import com.brilarix.buzhai.swipelistview.SwipeMenu;
import com.brilarix.buzhai.swipelistview.SwipeMenuCreator;
import com.brilarix.buzhai.swipelistview.SwipeMenuItem;
import com.brilarix.buzhai.swipelistview.SwipeMenuListView;
import com.brilarix.buzhai.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChatFragment extends Fragment implements AdapterView.OnItemClickListener,IPreLoadFragmentUtils {
	private HomeActivity activity;
	private ChatRencentAdapter mAdapter;
	private SwipeMenuListView mListView;
	private View view;

	/**
	 * Filled by the background task and read on the UI thread. Both sides lock on this list.
	 */
	private final ArrayList<ChatSession> mRawSessions = new ArrayList<ChatSession>();
	/**
	 * The list the adapter shows, in the same positions as the rows, so a swipe position indexes
	 * it directly.
	 */
	private final ArrayList<ChatSession> mFilterSessions = new ArrayList<ChatSession>();
	/**
	 * Session ids from the last updateSessions call, which the background task walks through.
	 */
	private ArrayList<Long> mSessionIds = new ArrayList<Long>();
	/**
	 * Checked before each session lookup and reset to false in onPreExecute.
	 */
	private boolean mForceStopFlag = false;
	
	/**
	 * 首次刷新联系人列表
	 */
	public boolean isFirstUpdate = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assumes the host is HomeActivity, whose checkUnreadMessage updateSessions calls.
		activity = (HomeActivity) getActivity();
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.buzhai_fragment_chat, container, false);
		return view;
	}

	private void initView() {
		// The "小宅" header row is filled in and given a click handler, then hidden with GONE.
		View header_xz = (View) view.findViewById(R.id.head_xz);
		CircleImageView headImg_xz = (CircleImageView) header_xz.findViewById(R.id.contacts_userHeader);
		headImg_xz.setImageResource(R.drawable.xiaozhalogo);
		TextView ageDegree_xz = (TextView) header_xz.findViewById(R.id.ageDegree);
		ageDegree_xz.setText("恭喜你，你是...");
		TextView mName_xz = (TextView) header_xz.findViewById(R.id.contacts_name);
		mName_xz.setText("小宅");
		header_xz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(activity, ChatActivityXZ.class);
					startActivity(intent);
			}
		});
		header_xz.setVisibility(View.GONE);
		View header = (View) view.findViewById(R.id.head);
		View ageDegree = header.findViewById(R.id.ageDegree);
		ageDegree.setVisibility(View.GONE);
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ContactsActivity.class);
				startActivity(intent);
			}
		});

		mListView = (SwipeMenuListView) view.findViewById(R.id.chat_listView);
		mListView.setOnItemClickListener(this);
		creatItem();
		// Starts with no data. The real adapter is swapped in once the first query finishes.
		mAdapter = new ChatRencentAdapter(activity, null);
		mListView.setIsDeleteOne(false);// 设置整个列表是否可点击
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void setUserVisible(boolean visible) {
		// Going visible clears the app notification and starts Umeng page timing under the class's
		// simple name. Going hidden ends that timing.
		if(visible){
			BApplication.mApp.cancelNotification();
			MobclickAgent.onPageStart(this.getClass().getSimpleName());
		}else{
			MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		}
	}
	
	/* 如果视图已经加载，此时有新信息到来（在聊天页面），需要手动刷新左下角消息数字和ChatSession列表 */
	public void messageIncoming() {
		updateSessions();
	}

	/*
	 * Update all sessions, used where access SessionDB is needed, slow.
	 */
	public void updateSessions() {
		// The id lookup runs on the caller's thread, and only the per-session loads go to the
		// background.
		mSessionIds = ChatHistoryDbManager.getInstance(activity).findSessionIds();
		new QuerySessionsAsyncTask().execute();
		// Runs straight away and does not wait for the query task to finish.
		activity.checkUnreadMessage();
	}

	private void creatItem() {
		// creat menu
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						activity.getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// 90 dp in pixels, e.g. 180 px at density 2.0.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.buzhai_listview_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator to listView
		mListView.setMenuCreator(creator);

		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {

				// The menu has a single delete item, so index 0 is the only case.
				switch (index) {
				case 0:
					ChatSession cs = (ChatSession) mAdapter
							.getItem(position);
					// Deletes the stored session by member id, drops the row at the same position
					// and rebuilds the adapter so the list redraws.
					ChatHistoryDbManager.getInstance(activity)
							.deleteSession(cs.getMemberId());
					mFilterSessions.remove(position);
					mAdapter = new ChatRencentAdapter(
							activity, mFilterSessions);
					mListView.setAdapter(mAdapter);
					break;
				}
				return false;
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		activity = (HomeActivity) getActivity();
		// Sessions load only on the first resume after isFirstUpdate is set. Later refreshes come
		// through messageIncoming, row clicks or the flag being set again.
		if (isFirstUpdate) {
			updateSessions();
			isFirstUpdate = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clears this member's unread messages by name, then reloads sessions so the unread counts
		// update.
		ChatSession cs = (ChatSession) mAdapter.getItem(position);
		// 清除此用户的所有未读消息
		ChatHistoryDbManager
				.getInstance(activity).clearUnreadUserName(
						cs.getMemberName());
		// 刷新未读消息数字
		updateSessions();
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/*
	 * Query sessions from the database
	 */
	class QuerySessionsAsyncTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<ChatSession> sessions = new ArrayList<ChatSession>();
			// Ids of 0 or below and sessions that cannot be found are skipped.
			for (long sessionId : mSessionIds) {
				if (mForceStopFlag) {
					break;
				}
				if (sessionId > 0) {
					ChatSession session = ChatHistoryDbManager
							.getInstance(activity)
							.findSession(sessionId);
					if (session != null) {
						sessions.add(session);
					}
				}
			}
			// The raw list is replaced in a single locked step, so the UI thread never sees it
			// half filled.
			synchronized (mRawSessions) {
				mRawSessions.clear();
				mRawSessions.addAll(sessions);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mFilterSessions.clear();
			synchronized (mRawSessions) {
				// After sorting, the session whose trimmed member name is "小宅" is taken out and
				// put back at index 0.
				sortByTime(mRawSessions);
				 ChatSession ss = null;
				 for (int i = 0; i < mRawSessions.size(); i++) {
					if ("小宅".equals(mRawSessions.get(i).getMemberName().trim())) {
						ss = mRawSessions.get(i);
					    mRawSessions.remove(i);
					}
				}
				 if (ss != null) {
					 mRawSessions.add(0, ss);
				}
				mFilterSessions.addAll(mRawSessions);
			}

			mFilterSessions.size();
			// Only replaces the adapter once initView has made the first one.
			if (mAdapter != null) {
				mAdapter = new ChatRencentAdapter(activity, mFilterSessions);
				mListView.setAdapter(mAdapter);
			}
		}

		@Override
		protected void onPreExecute() {
			mForceStopFlag = false;
		}
	}

	private void sortByTime(final ArrayList<ChatSession> data) {
		if (data != null && data.size() > 1) {
			Collections.sort(data, new Comparator<ChatSession>() {

				@Override
				public int compare(ChatSession lhs, ChatSession rhs) {
					// Orders by getIsTop first and then by newest message. E.g. isTop 1 comes
					// before 0, and with equal isTop, time 500 comes before 300.
					int ret = 0;
					if (lhs.getIsTop() == rhs.getIsTop()) {
						if (rhs.getLastMessageTime() == lhs
								.getLastMessageTime()) {
							ret = 0;
						} else {
							ret = rhs.getLastMessageTime() > lhs
									.getLastMessageTime() ? 1 : -1;
						}
					} else {
						ret = rhs.getIsTop() > lhs.getIsTop() ? 1 : -1;
					}
					return ret;
				}
			});
		}
	}
}
