// Stand-in for the Easemob chat SDK (not served by any registry): in-process message channel (one JVM = one device).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 默认的进程内通道：发给当前登录用户的消息马上送到，发给别人的放进他的信箱，他登录时作为离线消息取走
 */
class EMLocalTransport implements EMTransport {

	private final Map<String, List<EMMessage>> mailboxes = new HashMap<String, List<EMMessage>>();

	@Override
	public void login(String username, String password) throws EaseMobException {
		if (username == null || username.length() == 0 || password == null || password.length() == 0) {
			throw new EaseMobException(-1005, "用户名或密码错误");
		}
	}

	@Override
	public void send(EMMessage message) throws EaseMobException {
		// 对方收到的是一条“收到的消息”
		EMMessage received = EMMessage.createReceiveMessage(message.getType());
		received.setFrom(message.getFrom());
		received.setTo(message.getTo());
		received.setMsgId(message.getMsgId());
		received.setMsgTime(message.getMsgTime());
		received.addBody(message.getBody());
		if (message.getTo().equals(EMChatManager.getInstance().getCurrentUser())) {
			EMChatManager.getInstance().deliverMessage(received);
			return;
		}
		synchronized (mailboxes) {
			List<EMMessage> mailbox = mailboxes.get(message.getTo());
			if (mailbox == null) {
				mailbox = new ArrayList<EMMessage>();
				mailboxes.put(message.getTo(), mailbox);
			}
			mailbox.add(received);
		}
	}

	@Override
	public List<EMMessage> takeOfflineMessages(String username) {
		synchronized (mailboxes) {
			List<EMMessage> mailbox = mailboxes.remove(username);
			return mailbox == null ? new ArrayList<EMMessage>() : mailbox;
		}
	}
}
