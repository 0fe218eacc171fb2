/*
 * Shows one user's posted states under a profile header, loading them page by page from BApi into
 * mPartyArray, which backs the list adapter. onCreate reads the intent extras, builds the views,
 * then asks for page 1. Each successful reply parses the "states" array with Gson, appends the
 * items, advances mCurrentPage and turns on load-more, so later pages arrive through onLoadMore. A
 * confirmed delete removes the state on the server, then resets to page 1 and fetches again.
 * Results from StateActivity replace or drop the entry at the position it reports.
 */
package com.brilarix.buzhai.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.StatePersonAdapter;
import com.brilarix.buzhai.bean.StateObjInfo;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.view.CircleImageView;
import com.brilarix.buzhai.view.CustomPullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStateActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CustomPullRefreshListView.OnLoadMoreListener {
	/**
	 * Goes up by one after each successful parse. It is set back to 1 after a delete, so the next
	 * fetch clears the list first.
	 */
	private int mCurrentPage = 1; // 當前取得的頁碼

	private StatePersonAdapter mAdapter;
	private TextView title;
	private CircleImageView userHeader;
	private TextView userName;
	private TextView userSignature;
	private Button mBack;
	private CustomPullRefreshListView mListView;
	private ProgressDialog mProgressDialog;
	/**
	 * The adapter's data source; each change here is followed by mAdapter.setData so the list
	 * shows it.
	 */
	private final ArrayList<StateObjInfo> mPartyArray = new ArrayList<StateObjInfo>();
	private long mUserId;
	private String mUserPhotoUrl;
	private String mUserName;
	private String mUserSignature;
	private TextView isauth;
	/**
	 * Sent to StateActivity as the "flag_to" extra when an item is opened.
	 */
	public static final int flag_myactivity = 1234;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_my_state);
		// Must run before initView, because the title and header read mUserId and the name fields
		// it fills.
		getDate();
		initView();
		nextPage();
	}

	private void getDate() {
		Intent intent = getIntent();
		// Falls back to 0 when the extra is missing.
		mUserId = intent.getLongExtra("userId", 0);
		mUserPhotoUrl = intent.getStringExtra("userPhoto");
		mUserName = intent.getStringExtra("userName");
		mUserSignature = intent.getStringExtra("userSignature");
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		// Compares against the logged-in user's id to pick the title text.
		if (mUserId == BApi.sharedAPI().getUserId()) {
			title.setText("我的圈儿");
		} else {
			title.setText("TA的圈儿");
		}

		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = mLayoutInflater.inflate(
				R.layout.buzhai_activity_my_state_list_head, null);

		userHeader = (CircleImageView) header.findViewById(R.id.userHeader);
		userName = (TextView) header.findViewById(R.id.name);
		userSignature = (TextView) header.findViewById(R.id.signature);
		isauth = (TextView) header.findViewById(R.id.isauth);
		// For the own profile, the stored header settings are used; otherwise the photo URL from
		// the intent is shown.
		if (mUserId == BApi.sharedAPI().getUserId()) {
			TextHelp.setImageHead2(SettingUtils.getInstance().getMyHeaderUrl(),
					SettingUtils.getInstance().getMyrawHeaderUrl(),
					SettingUtils.getInstance().getMyGender(), userHeader,
					isauth, SettingUtils.getInstance().getMystatus());
		} else {
			BApplication.mApp.displayImage(mUserPhotoUrl, userHeader);
		}
		userName.setText(mUserName);
		// With no signature extra, the TextView keeps its layout text.
		if (mUserSignature != null) {
			userSignature.setText(mUserSignature);
		}

		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mListView = (CustomPullRefreshListView) findViewById(R.id.state_listView);
		// Added before setAdapter, so the header takes list positions ahead of the first state.
		mListView.addHeaderView(header);
		mAdapter = new StatePersonAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(new ColorDrawable(0));
		// Load-more stays off until the first successful page, when setLoadMore turns it on.
		mListView.setCanRefresh(false);
		mListView.setCanLoadMore(false);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Shows a confirm/cancel dialog; position indexes mPartyArray directly.
	 */
	public void delete(final int position) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		View mView = LayoutInflater.from(this).inflate(
				R.layout.buzhai_popupwindows_check_vip, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogStyle);
		Button join = (Button) mView.findViewById(R.id.join);
		Button know = (Button) mView.findViewById(R.id.know);
		TextView context = (TextView) mView.findViewById(R.id.content);
		context.setText("确定删除吗？");
		join.setText("确定");
		know.setText("取消");
		join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The item is read when the user confirms, not when the dialog opens.
				final	StateObjInfo stateObj = mPartyArray.get(position);
				final ProgressDialog mProgressDialog = ProgressDialog.show(
						MyStateActivity.this, "删除中...", null, true, true);
				BApi.sharedAPI().userstateRemove(MyStateActivity.this,
						stateObj.getId(), new BApi.BApiResponse() {

							@Override
							public void onRequestFailed(String jsonReply) {
								mProgressDialog.dismiss();
								Toast.makeText(MyStateActivity.this, "删除失败", 0)
										.show();
							}

							@Override
							public void onResponseSuccess(String jsonReply) {
								Toast.makeText(MyStateActivity.this, "删除成功", 0)
										.show();
								// Removes the item locally, then fetches page 1 again. A non-empty
								// page 1 clears the array, so the list is rebuilt from the server
								// reply.
								mPartyArray.remove(position);
								mProgressDialog.dismiss();
								mCurrentPage = 1;
								nextPage();
							}

							@Override
							public void onResponseFail(String jsonReply, int ret,
									String errorMessage) {
								mProgressDialog.dismiss();
								Toast.makeText(MyStateActivity.this, "删除失败", 0)
										.show();
							}

							@Override
							public void onHit(String jsonReply) {
							}
						});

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
	 * Shows a cancelable progress dialog and requests page mCurrentPage for mUserId.
	 */
	private void nextPage() {
		mProgressDialog = ProgressDialog.show(this, null, "正在获取个人状态", true,
				true);
		BApi.sharedAPI().getPersonStates(this, mUserId, mCurrentPage,
				new BApi.BApiResponse() {

					@Override
					public void onResponseSuccess(String jsonReply) {
						mProgressDialog.dismiss();

						try {
							JSONObject jsObject = new JSONObject(jsonReply);
							JSONArray mStateArr = jsObject
									.getJSONArray("states");
							// Clears only when page 1 has items; an empty first page leaves the
							// current items in place.
							if (mStateArr != null && mStateArr.length() > 0) {
								if (mCurrentPage == 1)
									mPartyArray.clear();
							}
							Gson mGson = new Gson();
							for (int i = 0; i < mStateArr.length(); i++) {
								JSONObject mOBject = mStateArr.getJSONObject(i);
								StateObjInfo bizObj = mGson.fromJson(
										mOBject.toString(), StateObjInfo.class);
								mPartyArray.add(bizObj);
							}
							// After this increment, mCurrentPage == 2 means the first page was
							// just loaded.
							mCurrentPage++;
							mAdapter.setData(mPartyArray);
							loadOrRefreshComplete();
							setLoadMore();
							// An empty first page shows the "no posts yet" footer. Any page with
							// fewer than 10 items shows the "that's all" footer; for example, 7
							// items on page 3.
							if (mStateArr.length() == 0 && mCurrentPage == 2) {
								mListView
										.setFootText("您还没有发布任何动态，快去发布更多动态吧。。。");
							} else if (mStateArr.length() < 10) {
								mListView.setFootText("就这么多了，快去发布更多动态吧。。。");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse error, the page number is not advanced and an error
							// carrying the current user id is sent to analytics.
							MobclickAgent.reportError(MyStateActivity.this,"动态活动出错"+BApi.sharedAPI().getUserId());
							loadOrRefreshComplete();
						}
					}

					@Override
					public void onResponseFail(String jsonReply, int ret,
							String errorMessage) {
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
		mListView.onLoadMoreComplete();
	}

	/**
	 * Turns on load-more and registers the listener just once, on the first successful page.
	 */
	private void setLoadMore() {
		if (!mListView.isCanLoadMore()) {
			mListView.setCanLoadMore(true);
			mListView.setOnLoadMoreListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include rows ahead of the first state, so the adapter item is read at
		// position - 2. Any error from that lookup or cast is swallowed.
		if (position >= 0 && position < mAdapter.getCount() + 2) {
			try {
				StateObjInfo fs = (StateObjInfo) mAdapter
						.getItem(position - 2);
				Intent mIntent = new Intent(this, StateActivity.class);
				mIntent.putExtra("json", fs);
				// The clicked position goes to StateActivity and comes back in the result as
				// "position".
				mIntent.putExtra("position", position);
				mIntent.putExtra("flag_to", flag_myactivity);
				startActivityForResult(mIntent, 1);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onLoadMore() {
		nextPage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the back key, then still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on request code 1 with result code 2, and only when the result carries a
		// "subject" extra.
		if (requestCode == 1 && resultCode == 2) {
			if (data == null || !data.hasExtra("subject"))
				return;
			try {
				int pos = data.getIntExtra("position", -1);
				if (pos > -1) {
					if (mPartyArray != null && pos < mPartyArray.size()) {
						mPartyArray.remove(pos);
						// With a "delete" extra the entry is only removed. Otherwise the returned
						// subject is put back at the same index, which replaces the old entry.
						if (!data.hasExtra("delete")) {
							StateObjInfo sp = (StateObjInfo) data.getSerializableExtra("subject");
							mPartyArray.add(pos, sp);
						}

						mAdapter.setData(mPartyArray);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
