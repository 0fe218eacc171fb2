/*
 * Turns an incoming push broadcast into a stored chat record and an app-wide ordered broadcast.
 * onReceive unpacks the extras and hands them to downloadMessage. That method drops a
 * forced-logout notice that names this device, then builds a push_message intent and saves a
 * ChatHistory row from the same values. It then sends the intent as an ordered broadcast and
 * finally reports the message id as received, with receiveResponse ignoring every outcome.
 */
package com.brilarix.buzhai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.entity.ChatHistory;
import com.brilarix.buzhai.utils.DeviceUuidFactory;
import com.brilarix.buzhai.utils.SettingUtils;

public class GetuiMessageReceiver extends BroadcastReceiver {

	private static final String TAG = GetuiMessageReceiver.class.getSimpleName();

	BApi.BApiResponse receiveResponse = new BApi.BApiResponse() {
		@Override
		public void onResponseSuccess(String response) {
		}

		@Override
		public void onResponseFail(String response, int error_code,
				String onErrorMessage) {
		}

		@Override
		public void onRequestFailed(String message) {
		}

		@Override
		public void onHit(String message) {
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {

		// A broadcast without extras is a no-op; absent numeric extras default to 0 and absent
		// strings to null.
		if (intent != null && intent.getExtras() != null)
			downloadMessage(intent.getIntExtra("admin", 0), intent.getStringExtra("message"),
					intent.getStringExtra("user_nickname"), intent.getLongExtra("user_id", 0),
					intent.getIntExtra("voice_len", 0), intent.getLongExtra("pushTime", 0),
					intent.getStringExtra("messageId"), intent.getStringExtra("headUrl"),
					intent.getIntExtra("gender", 0));
	}

	/**
	 * For each push the database save, the ordered broadcast and the server receipt call are
	 * issued in that order.
	 */
	private void downloadMessage(int admin, String message,
			String user_nickname, long user_id, int voice_len, long pushTime,
			String messageId, String headUrl, int gender) {
		// 强制下线消息来自本机时忽略
		if (admin == 8
				&& DeviceUuidFactory.getDeviceUuid()
						.toString()
						.equalsIgnoreCase(message))
			return;

		SettingUtils.getInstance().getLastMessageSince();

		Intent intent = new Intent("com.brilarix.buzhai.intent.action.push_message");
		intent.putExtra("extra.admin", admin);

		// For admin 8 the pushed text, which holds a device id, is replaced by a fixed re-login
		// notice; otherwise a null message leaves extra.message unset.
		if (admin == 8) {
			intent.putExtra("extra.message", "您的帐号已经在其他设备登录，请重新登录。如非本人操作，则密码可能泄漏，请及时修改密码。");
		} else if (message != null) {
			intent.putExtra("extra.message", message);
		}

		if (user_nickname != null) {
			intent.putExtra("extra.user.name", user_nickname);
		}

		intent.putExtra("extra.user.id", user_id);
		intent.putExtra("extra.voice.len", voice_len);
		intent.putExtra("extra.message.time", pushTime);

		// new 出接收消息对象，将消息写入数据库

		ChatHistory history = new ChatHistory();
		history.setUserId(user_id);
		history.setUserName(user_nickname);
		history.setMyHeadUrl(SettingUtils.getInstance().getMyHeaderUrl());

		// Read back from the intent so the stored text matches the broadcast one, including the
		// fixed notice for admin 8 and null when no message arrived.
		history.setMessage(intent.getStringExtra("extra.message"));
		history.setVoiceLen(voice_len);
		history.setMessageTime(pushTime);

		// An empty, null or literal "null" avatar url becomes a placeholder: gender 1 gives "men",
		// and any other value, including the default 0, gives "wumen".
		if (headUrl == null || "".equals(headUrl) || "null".equals(headUrl)) {
			if (gender == 1)
				headUrl = "men";
			else
				headUrl = "wumen";
		}

		history.setUserHeadUrl(headUrl);
		history.setIsCome(1);
		history.setIsRead(0);

		history.setAdmin(admin);
		history.setGender(gender);

		history.setMessageId(messageId);

		ChatHistoryDbManager chm = ChatHistoryDbManager
				.getInstance(BApplication.mContext);

		chm.save(history);

		// 发送推送消息的有序广播
		BApplication.mContext.sendOrderedBroadcast(intent, null);

		// 通知服务器消息已接收
		BApi.sharedAPI().receivedMsg(BApplication.mContext, messageId,
				receiveResponse);
	}
}
