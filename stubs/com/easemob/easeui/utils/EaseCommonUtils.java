// Stand-in for EaseUI (Easemob's UI library, not served by any registry): message digest and user nick for lists and notifications.
package com.easemob.easeui.utils;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;

public class EaseCommonUtils {

	/**
	 * 消息摘要：文字消息的文字
	 */
	public static String getMessageDigest(EMMessage message) {
		return ((TextMessageBody) message.getBody()).getMessage();
	}

	/**
	 * 用户的昵称：用户资料提供者给出的昵称，没有时是用户名
	 */
	public static String getUserNick(String username) {
		EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
		if (provider != null) {
			EaseUser user = provider.getUser(username);
			if (user != null && user.getNick() != null) {
				return user.getNick();
			}
		}
		return username;
	}
}
