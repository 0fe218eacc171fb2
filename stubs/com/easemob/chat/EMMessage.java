// Stand-in for the Easemob chat SDK (not served by any registry): a one-to-one chat message.
package com.easemob.chat;

import java.util.UUID;

/**
 * 单聊文字消息。发送：createSendMessage(类型) + addBody + setReceipt(对方)，再交给 EMChatManager.sendMessage；
 * 收到的消息由消息通道建出，未读
 */
public class EMMessage {

	/**
	 * Only text exists here. The SDK's Type also has image, voice, location and other kinds.
	 */
	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;

	String from;
	String to;
	private final String msgId;
	long msgTime;
	private MessageBody body;
	boolean unread;

	EMMessage(Direct direct, String msgId, long msgTime) {
		this.direct = direct;
		this.msgId = msgId;
		this.msgTime = msgTime;
		this.unread = direct == Direct.RECEIVE;
	}

	/**
	 * 当前登录用户要发出的消息
	 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(Direct.SEND, UUID.randomUUID().toString(), System.currentTimeMillis());
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/**
	 * 设置接收方
	 */
	public void setReceipt(String username) {
		this.to = username;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/**
	 * 对方的用户名：发出的消息是接收方，收到的消息是发送方
	 */
	public String getUserName() {
		return direct == Direct.SEND ? to : from;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
