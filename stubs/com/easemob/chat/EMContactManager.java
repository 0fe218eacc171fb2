// Stand-in for the Easemob chat SDK (not served by any registry): contacts of the logged-in user.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Collections;

/**
 * 联系人管理（单例）。联系人列表由应用自己的服务器管理（getMyContacts），这里只有删除：
 * 删掉和他的会话并通知联系人监听
 */
public class EMContactManager {

	private static EMContactManager instance = new EMContactManager();

	private EMContactListener contactListener;

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return instance;
	}

	/**
	 * 设置联系人变动监听（只有一个，后设置的替换先前的）
	 */
	public synchronized void setContactListener(EMContactListener listener) {
		contactListener = listener;
	}

	/**
	 * 删除当前用户的联系人 username，同时删除和他的会话
	 */
	public void deleteContact(String username) throws EaseMobException {
		EMChatManager.getInstance().deleteConversation(username);
		EMContactListener listener;
		synchronized (this) {
			listener = contactListener;
		}
		if (listener != null) {
			listener.onContactDeleted(Collections.singletonList(username));
		}
	}
}
