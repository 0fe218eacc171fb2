/*
 * Handles the ordered push_message broadcast by showing a notification whose text depends on
 * voice_len. Every broadcast, whatever its action, then triggers an ordered updatepage broadcast
 * carrying the admin value, which stays 0 for other actions.
 */
package com.brilarix.buzhai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brilarix.buzhai.BApplication;

/**
 * 推送过来的有序广播消息
 */
public class PushOrderMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = null;
		int admin = 0;
		String action = intent.getAction();

		if (action.equals("com.brilarix.buzhai.intent.action.push_message")) {
			message = intent.getStringExtra("extra.message");
			String user_name = intent.getStringExtra("extra.user.name");

			long user_id = intent.getLongExtra("extra.user.id", 0);
			intent.getLongExtra("extra.message.time", 0);
			admin = intent.getIntExtra("extra.admin", 0);
			int voice_len = intent.getIntExtra("extra.voice.len", 0);

			// Admin values of 1000 or more get no notification but still trigger the page-update
			// broadcast below.
			if (admin < 1000) {
				String msg = message;
				
				// voice_len doubles as a content kind: -1 is an image, -2 a gift, 101 to 103 a
				// like, comment or sign-up, and -99 official. Any other positive value shows a
				// generic text, while 0 or other negatives keep the pushed text; for example,
				// voice_len 5 gives 发来消息.
				if (voice_len == -1) {
					msg = "发来图片消息";
				}else if (voice_len == -2) {
					msg = "送你一个礼物";
				}else if (voice_len == 101) {
					msg = "有人赞了你";
				}else if (voice_len == 102) {
					msg = "有人评论了你";
				}else if (voice_len == 103) {
					msg = "有人报名你的活动";
				}
				else if (voice_len == -99) {
					msg = "官方发来了消息";
				}
				else if (voice_len > 0){
					msg = "发来消息";
				}
				
				BApplication.mApp.showNotification(user_id, user_name,
						msg);
			}
		}

		Intent i = new Intent("com.brilarix.buzhai.intent.action.updatepage");
		i.putExtra("extra.admin", admin);
		BApplication.mContext.sendOrderedBroadcast(i, null);

		Log.v("baidu", "PushOrderMessageReceiver收到有序广播：" + message);
	}
}
