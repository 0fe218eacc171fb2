// Stand-in for the Easemob chat SDK (not served by any registry): a one-to-one chat message.
package com.easemob.chat;

import java.util.UUID;

/**
 * 单聊消息。发送：createSendMessage(类型) + addBody + setReceipt(对方)，再交给 EMChatManager.sendMessage；
 * 收到的消息由 createReceiveMessage 建出，未读
 */
public class EMMessage {

	public enum Type {
		TXT, IMAGE, VOICE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;

	private final Type type;
	private String from;
	private String to;
	private String msgId;
	private long msgTime;
	private MessageBody body;
	boolean unread;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgId = UUID.randomUUID().toString();
		this.msgTime = System.currentTimeMillis();
	}

	/**
	 * 当前登录用户要发出的消息
	 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/**
	 * 收到的消息（未读），发送方、接收方由 setFrom/setTo 填
	 */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.unread = true;
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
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

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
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

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public boolean isUnread() {
		return unread;
	}
}
