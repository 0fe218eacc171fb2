package com.brilarix.buzhai.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.FaceAdapter;
import com.brilarix.buzhai.adapter.FacePageAdeapter;
import com.brilarix.buzhai.adapter.MessageAdapter;
import com.brilarix.buzhai.bean.UserInfo;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.entity.ChatHistory;
import com.brilarix.buzhai.entity.FaceQQ;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.view.CirclePageIndicator;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One-to-one chat with the user whose id comes in the "userId" extra (his Easemob user name).
 * The conversation is kept by Easemob; MessageAdapter shows it as ChatHistory rows, merged by
 * time with the messages with him stored in ChatHistoryDbManager. Text, with QQ face codes from
 * the face pager, is sent through Easemob. While the screen is in front his new messages are
 * added at once and count as read, and HomeActivity shows no notification for them.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {

	private String mUserId;
	private EMConversation mConversation;
	private List<ChatHistory> mMessages = new ArrayList<ChatHistory>();
	private MessageAdapter mAdapter;
	// the other user's head and gender, for his rows
	private String mHeadUrl;
	private int mGender;

	private TextView mUserName;
	private EditText mMsgEt;
	private View mFaceLayout;
	private List<String> mQQKeys;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_chat);
		mUserId = getIntent().getStringExtra("userId");
		mConversation = EMChatManager.getInstance().getConversation(mUserId);
		initView();
		initQQFacePage();
		getUserInfo();
	}

	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mUserName = (TextView) findViewById(R.id.chat_userName);
		mMsgEt = (EditText) findViewById(R.id.et_sendmessage);
		mFaceLayout = findViewById(R.id.face_ll);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.face_btn).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		mMsgEt.setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.chat_listview);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new MessageAdapter(this);
		listView.setAdapter(mAdapter);
	}

	/**
	 * One grid per 20 faces; FaceAdapter puts the delete key in cell 20 of every page and leaves
	 * the unused cells of the last page empty. A face inserts its code, e.g. "[微笑]", at the
	 * cursor; the message rows show codes as faces.
	 */
	private void initQQFacePage() {
		mQQKeys = new ArrayList<String>(new FaceQQ().getFaceMap().keySet());
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i * 20 < mQQKeys.size(); i++) {
			pages.add(getQQFaceGridView(i));
		}
		ViewPager pager = (ViewPager) findViewById(R.id.face_pager);
		pager.setAdapter(new FacePageAdeapter(pages));
		((CirclePageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
	}

	private GridView getQQFaceGridView(final int page) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setAdapter(new FaceAdapter(this, page));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int selection = mMsgEt.getSelectionStart();
				if (position == 20) {
					// Deletes the face code ending at the cursor as a whole, otherwise one character.
					if (selection > 0) {
						String text = mMsgEt.getText().toString().substring(0, selection);
						int start = selection - 1;
						if (text.endsWith("]") && text.lastIndexOf("[") >= 0) {
							start = text.lastIndexOf("[");
						}
						mMsgEt.getText().delete(start, selection);
					}
				} else if (page * 20 + position < mQQKeys.size()) {
					mMsgEt.getText().insert(selection, mQQKeys.get(page * 20 + position));
				}
			}
		});
		return gv;
	}

	/**
	 * Fetches the other user's name for the title, and his head and gender for his rows.
	 */
	private void getUserInfo() {
		BApi.sharedAPI().getUserInfo(this, Long.parseLong(mUserId), new BApi.BApiResponse() {

			@Override
			public void onResponseSuccess(String jsonReply) {
				try {
					JSONObject userObj = new JSONObject(jsonReply).getJSONObject("user");
					UserInfo userInfo = new Gson().fromJson(userObj.toString(), UserInfo.class);
					mUserName.setText(userInfo.getUsername());
					mHeadUrl = userInfo.getHeadPhotoUrl();
					mGender = userInfo.getGender();
					mAdapter.setMessageList(mMessages, mHeadUrl, mGender);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onResponseFail(String jsonReply, int code, String message) {
			}

			@Override
			public void onRequestFailed(String reason) {
			}

			@Override
			public void onHit(String jsonReply) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		BApplication.ISCHATACTIVITY = true;
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		// Reloads the whole conversation, so messages that came while the screen was away show too.
		// All the stored history with him (pushes and synced messages: text, pictures, voice) counts as
		// read once shown, and takes its place among the chat's messages by the time it was sent;
		// rows of one second keep the order in which they came.
		mConversation.markAllMessagesAsRead();
		mMessages.clear();
		ChatHistoryDbManager db = ChatHistoryDbManager.getInstance(this);
		ArrayList<ChatHistory> stored;
		for (int page = 1; !(stored = db.findBySession(Long.parseLong(mUserId), page)).isEmpty(); page++) {
			mMessages.addAll(stored);
		}
		db.updateReadStateBySession(Long.parseLong(mUserId));
		for (EMMessage message : mConversation.getAllMessages()) {
			mMessages.add(toChatHistory(message));
		}
		Collections.sort(mMessages, new Comparator<ChatHistory>() {
			@Override
			public int compare(ChatHistory lhs, ChatHistory rhs) {
				int order = Long.compare(lhs.getMessageTime(), rhs.getMessageTime());
				return order != 0 ? order : Long.compare(arrival(lhs), arrival(rhs));
			}
		});
		mAdapter.setMessageList(mMessages, mHeadUrl, mGender);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BApplication.ISCHATACTIVITY = false;
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	/**
	 * Called on the Easemob thread. Messages of other conversations are left to HomeActivity.
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		final EMMessage message = (EMMessage) event.getData();
		if (mUserId.equals(message.getFrom())) {
			mConversation.markAllMessagesAsRead();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.updateMsg(toChatHistory(message));
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			imm.hideSoftInputFromWindow(mMsgEt.getWindowToken(), 0);
			finish();
			break;
		case R.id.face_btn:
			if (mFaceLayout.getVisibility() != View.VISIBLE) {
				imm.hideSoftInputFromWindow(mMsgEt.getWindowToken(), 0);
				mFaceLayout.setVisibility(View.VISIBLE);
			} else {
				mFaceLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.et_sendmessage:
			mFaceLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_send:
			sendText();
			break;
		}
	}

	private void sendText() {
		String text = mMsgEt.getText().toString();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(mUserId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		mAdapter.updateMsg(toChatHistory(message));
		mMsgEt.setText("");
	}

	/** The stored row's number, in the order the rows came; the chat client's messages after them. */
	private static long arrival(ChatHistory message) {
		return message.getMessageId() == null ? Long.MAX_VALUE : Long.parseLong(message.getMessageId());
	}

	/**
	 * A text message as the row MessageAdapter shows: userId is always the other user, as in the
	 * chat history store, and the time is in the readable form the adapter reads back.
	 */
	private ChatHistory toChatHistory(EMMessage message) {
		ChatHistory ch = new ChatHistory();
		ch.setUserId(Long.parseLong(mUserId));
		ch.setIsCome(message.direct == EMMessage.Direct.RECEIVE ? 1 : 0);
		ch.setMyHeadUrl(SettingUtils.getInstance().getMyHeaderUrl());
		ch.setMessage(((TextMessageBody) message.getBody()).getMessage());
		ch.setVoiceLen(0);
		ch.setMessageTime(DateUtils.mills2ReadableTime(message.getMsgTime()));
		return ch;
	}

}
