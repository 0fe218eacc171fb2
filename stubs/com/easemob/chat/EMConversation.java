// Stand-in for the Easemob chat SDK (not served by any registry): the messages with one other user.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 和一个用户的会话，按时间顺序保存双方的消息
 */
public class EMConversation {

	public enum EMConversationType {
		Chat, ChatRoom
	}

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	/**
	 * 对方的用户名
	 */
	public String getUserName() {
		return username;
	}

	/**
	 * 只有单聊
	 */
	public EMConversationType getType() {
		// Always Chat here, unlike Easemob, where it follows the conversation and may be a group
		// chat or chat room.
		return EMConversationType.Chat;
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/**
	 * 最后一条消息，没有消息时为 null
	 */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.unread) {
				count++;
			}
		}
		return count;
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage message : messages) {
			message.unread = false;
		}
	}
}
