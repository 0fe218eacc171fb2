// Stand-in for the Easemob chat SDK (not served by any registry): a chat event and its data.
package com.easemob;

/**
 * 聊天事件：事件类型和附带的数据（新消息、离线消息时是那条 EMMessage，会话列表改变时是 null）
 */
public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, // 新消息
		EventOfflineMessage, // 登录后收到的离线消息
		EventConversationListChanged // 会话列表改变
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
