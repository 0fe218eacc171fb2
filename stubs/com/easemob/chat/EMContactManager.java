// Stand-in for the Easemob chat SDK (not served by any registry): contacts of the logged-in user.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人管理（单例），联系人按登录用户分开保存在内存里
 */
public class EMContactManager {

	private static EMContactManager instance = new EMContactManager();

	// 用户名 -> 他的联系人
	private final Map<String, List<String>> userContacts = new HashMap<String, List<String>>();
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
	 * 把 toAddUsername 加为当前用户的联系人（直接加上，没有好友申请这一步，reason 不用）
	 */
	public void addContact(String toAddUsername, String reason) throws EaseMobException {
		EMContactListener listener;
		synchronized (this) {
			List<String> contacts = contactsOf(EMChatManager.getInstance().getCurrentUser());
			if (contacts.contains(toAddUsername)) {
				return;
			}
			contacts.add(toAddUsername);
			listener = contactListener;
		}
		if (listener != null) {
			listener.onContactAdded(Collections.singletonList(toAddUsername));
		}
	}

	/**
	 * 从当前用户的联系人里删除 username，同时删除和他的会话
	 */
	public void deleteContact(String username) throws EaseMobException {
		EMContactListener listener;
		boolean removed;
		synchronized (this) {
			removed = contactsOf(EMChatManager.getInstance().getCurrentUser()).remove(username);
			listener = contactListener;
		}
		EMChatManager.getInstance().deleteConversation(username);
		if (removed && listener != null) {
			listener.onContactDeleted(Collections.singletonList(username));
		}
	}

	/**
	 * 当前用户的联系人用户名
	 */
	public synchronized List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(contactsOf(EMChatManager.getInstance().getCurrentUser()));
	}

	private List<String> contactsOf(String user) {
		List<String> contacts = userContacts.get(user);
		if (contacts == null) {
			contacts = new ArrayList<String>();
			userContacts.put(user, contacts);
		}
		return contacts;
	}
}
