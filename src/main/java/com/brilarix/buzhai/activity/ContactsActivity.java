/*
 * Shows the user's contacts in a swipeable list whose first row is an entry built from an empty
 * JSON object. onCreate first shows a one-row list, then nextPage fetches contacts through BApi
 * and swaps in that first row followed by the server's contacts. Swiping a row reveals a delete
 * button that sends a delete request and rebuilds the adapter from the local list. Tapping the
 * first row, or a row with the fixed official name, opens a chat with user id "1000"; any other
 * row opens that user's profile.
 */
package com.brilarix.buzhai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.ContactsAdapter;
import com.brilarix.buzhai.entity.ContactsObj;
import com.brilarix.buzhai.swipelistview.SwipeMenu;
import com.brilarix.buzhai.swipelistview.SwipeMenuCreator;
import com.brilarix.buzhai.swipelistview.SwipeMenuItem;
import com.brilarix.buzhai.swipelistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button mBack;
	private SwipeMenuListView mListView;
	private ContactsAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the empty-JSON row at index 0 followed by the fetched contacts; both the fetch
	 * callback and the delete handler change it.
	 */
	private final ArrayList<ContactsObj> mContactsArray = new ArrayList<ContactsObj>();
	/**
	 * Holds only the empty-JSON row, so the list has its first row before the fetch answers.
	 */
	private final ArrayList<ContactsObj> mContactsArray_one = new ArrayList<ContactsObj>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_contacts);
		initView();
		// Must run after initView, because the response callback writes into the adapter created
		// there.
		nextPage();

	}

	private void initView() {
		mContactsArray_one.clear();
		ContactsObj contacts = new ContactsObj(new JSONObject());
		mContactsArray_one.add(contacts);
		
		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mListView = (SwipeMenuListView) findViewById(R.id.cantactsListiew);

		mAdapter = new ContactsAdapter(
				ContactsActivity.this);

		((SwipeMenuListView) mListView).setIsDeleteOne(true);
		mListView.setAdapter(mAdapter);
		mAdapter.setData(mContactsArray_one);

		mListView.setSelector(new ColorDrawable(0));

		mListView.setOnItemClickListener(this);
		creatItem();
	}

	private void creatItem() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.buzhai_listview_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// listener item click event
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Index 0 is the delete item, the only item the creator adds to each menu.
						switch (index) {
						case 0:
							// delete
							ContactsObj item = (ContactsObj) mAdapter
									.getItem(position);
							long userId = item.getUserId();
							BApi.sharedAPI().deleteContacts(ContactsActivity.this, userId);
							// The row is removed locally as soon as the delete request is issued,
							// without waiting for its result.
							mContactsArray.remove(position);
							// A new adapter is built and set instead of updating the old one in
							// place.
							mAdapter = new ContactsAdapter(ContactsActivity.this);
							mListView.setAdapter(mAdapter);
							mAdapter.setData(mContactsArray);
							break;
						}
						return false;
					}
				});
	}

	private void nextPage() {
		// Indeterminate and cancelable, so the user can dismiss it before the reply arrives.
		mProgressDialog = ProgressDialog.show(ContactsActivity.this, null,
				"正在获取联系人", true, true);
		BApi.sharedAPI().getMyContacts(ContactsActivity.this,
				new BApi.BApiResponse() {

					@Override
					public void onResponseSuccess(String jsonReply) {
						mProgressDialog.dismiss();
						try {
							JSONObject json = new JSONObject(jsonReply);
							JSONArray mStateArr = json.getJSONArray("contacts");
							// The list is cleared only when the server sent at least one contact;
							// an empty array keeps the old entries and still appends another
							// empty-JSON row.
							if (mStateArr != null && mStateArr.length() > 0) {
								mContactsArray.clear();
								
							}
							ContactsObj contacts = new ContactsObj(
									new JSONObject());
							mContactsArray.add(contacts);
							// Iterates from the last element down, so a server array [A, B, C]
							// becomes [empty row, C, B, A].
							for (int i = mStateArr.length() - 1; i >= 0; i--) {
								JSONObject news = mStateArr.getJSONObject(i);
								ContactsObj contactsObj = new ContactsObj(news);
								mContactsArray.add(contactsObj);
							}

							// The adapter switches here from the one-row list to the fetched list.
							mAdapter.setData(mContactsArray);
						} catch (JSONException e) {
							e.printStackTrace();
							// The error report carries the current user id.
							MobclickAgent.reportError(ContactsActivity.this, "出错" + BApi.sharedAPI().getUserId());
						}
					}

					@Override
					public void onResponseFail(String jsonReply, int ret,
							String errorMessage) {
						// On failure only the dialog closes; the list keeps its single empty-JSON
						// row.
						mProgressDialog.dismiss();
					}

					@Override
					public void onRequestFailed(String jsonReply) {
						mProgressDialog.dismiss();
					}

					@Override
					public void onHit(String jsonReply) {
					}

				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the empty-JSON row, which always opens the chat with user id "1000".
		if (position == 0) {
			startActivity(new Intent(ContactsActivity.this, ChatActivity.class)
					.putExtra("userId", "1000"));
		}else{
			ContactsObj item = (ContactsObj) mAdapter
					.getItem(position);
			// Matches on the exact display name, so that contact opens the chat instead of a
			// profile.
			if("不宅官方".equals(item.getUserName())){
				startActivity(new Intent(ContactsActivity.this, ChatActivity.class)
				.putExtra("userId", "1000"));
			}else{
				UserInfoActivity.startMe(this, item.getUserId());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish is called, and the key is still passed to the superclass afterwards.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Converts dp to pixels at the screen density and truncates: 90 dp at density 2.0 gives 180
	 * px, and at 1.5 gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

}
