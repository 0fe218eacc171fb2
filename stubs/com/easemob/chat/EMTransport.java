// Stand-in for the Easemob chat SDK (not served by any registry): the channel between EMChatManager and the chat server.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.List;

/**
 * 消息通道：EMChatManager 经它登录、把消息送给别的用户、取离线消息。
 * 默认是进程内的 EMLocalTransport；接服务器时用 EMChatManager.setTransport 换掉，
 * 服务器推来给当前登录用户的消息交给 EMChatManager.getInstance().deliverMessage，
 * 连接断开（如 -1014 帐号在别处登录）交给 EMChatManager.getInstance().connectionLost。
 * 这些方法都在后台线程里调用。
 */
public interface EMTransport {

	/**
	 * 校验用户名、密码，不通过时抛出
	 */
	void login(String username, String password) throws EaseMobException;

	/**
	 * 把消息送给 message.getTo()，送不到时抛出
	 */
	void send(EMMessage message) throws EaseMobException;

	/**
	 * 取走 username 不在线时别人发给他的消息（收到的消息，按时间顺序），没有时返回空列表
	 */
	List<EMMessage> takeOfflineMessages(String username);
}
