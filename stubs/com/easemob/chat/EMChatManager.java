// Stand-in for the Easemob chat SDK (not served by any registry): login, conversations, sending and chat events.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天管理（单例）。会话按用户分开保存在内存里（一个进程就是一台设备，可以先后登录不同的用户），
 * 消息经 EMTransport 送给对方，默认是进程内的 EMLocalTransport
 */
public class EMChatManager {

	private static EMChatManager instance = new EMChatManager();

	private volatile EMTransport transport = new EMLocalTransport();
	private String currentUser;
	private String currentUserNick;
	// 用户名 -> 他的会话（key 为对方用户名）
	private final Map<String, Hashtable<String, EMConversation>> userConversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private final Map<EMEventListener, EMNotifierEvent.Event[]> eventListeners = new LinkedHashMap<EMEventListener, EMNotifierEvent.Event[]>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * 换掉消息通道（接服务器时用）
	 */
	public void setTransport(EMTransport transport) {
		this.transport = transport;
	}

	/**
	 * 在后台线程登录：成功后回调 onSuccess，再把离线消息作为 EventOfflineMessage 送到；失败回调 onError
	 */
	public void login(final String username, final String password, final EMCallBack callback) {
		final EMTransport transport = this.transport;
		new Thread() {
			@Override
			public void run() {
				try {
					transport.login(username, password);
				} catch (EaseMobException e) {
					callback.onError(e.getErrorCode(), e.getMessage());
					return;
				}
				synchronized (EMChatManager.this) {
					currentUser = username;
					currentUserNick = null;
				}
				for (EMConnectionListener listener : connectionListeners()) {
					listener.onConnected();
				}
				callback.onSuccess();
				for (EMMessage message : transport.takeOfflineMessages(username)) {
					saveReceivedMessage(message);
					fireEvent(EMNotifierEvent.Event.EventOfflineMessage, message);
				}
			}
		}.start();
	}

	public synchronized void logout() {
		currentUser = null;
		currentUserNick = null;
	}

	/**
	 * 当前登录的用户名，未登录时为 null
	 */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/**
	 * 更新当前用户的昵称
	 */
	public synchronized boolean updateCurrentUserNick(String nick) {
		currentUserNick = nick;
		return true;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	/**
	 * 注册事件监听，只收 events 里的事件；同一个 listener 再注册时换成新的事件表
	 */
	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventListeners.put(listener, events);
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	/**
	 * 当前用户和 username 的会话，没有时新建
	 */
	public synchronized EMConversation getConversation(String username) {
		Hashtable<String, EMConversation> conversations = conversationsOf(currentUser);
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/**
	 * 当前用户的全部会话（key 为对方用户名）
	 */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversationsOf(currentUser));
	}

	/**
	 * 当前用户全部会话的未读消息数
	 */
	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversationsOf(currentUser).values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * 把消息放进和接收方的会话，在后台线程经消息通道发出，结果回调 callback（可以为 null）
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		getConversation(message.getTo()).addMessage(message);
		final EMTransport transport = this.transport;
		new Thread() {
			@Override
			public void run() {
				try {
					transport.send(message);
				} catch (EaseMobException e) {
					if (callback != null) {
						callback.onError(e.getErrorCode(), e.getMessage());
					}
					return;
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}.start();
	}

	/**
	 * 消息通道调用：收到给当前登录用户的消息，放进会话（未读）并发出 EventNewMessage
	 */
	public void deliverMessage(EMMessage message) {
		saveReceivedMessage(message);
		fireEvent(EMNotifierEvent.Event.EventNewMessage, message);
	}

	/**
	 * 消息通道调用：连接断开，通知连接监听（-1014 帐号在别处登录，-1023 帐号被移除）
	 */
	public void connectionLost(int error) {
		for (EMConnectionListener listener : connectionListeners()) {
			listener.onDisconnected(error);
		}
	}

	/**
	 * 删除当前用户和 username 的会话，有这个会话时发出 EventConversationListChanged
	 */
	void deleteConversation(String username) {
		EMConversation removed;
		synchronized (this) {
			removed = conversationsOf(currentUser).remove(username);
		}
		if (removed != null) {
			fireEvent(EMNotifierEvent.Event.EventConversationListChanged, null);
		}
	}

	// 收到的消息放进接收方名下和发送方的会话
	private synchronized void saveReceivedMessage(EMMessage message) {
		Hashtable<String, EMConversation> conversations = conversationsOf(message.getTo());
		EMConversation conversation = conversations.get(message.getFrom());
		if (conversation == null) {
			conversation = new EMConversation(message.getFrom());
			conversations.put(message.getFrom(), conversation);
		}
		conversation.addMessage(message);
	}

	private Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> conversations = userConversations.get(user);
		if (conversations == null) {
			conversations = new Hashtable<String, EMConversation>();
			userConversations.put(user, conversations);
		}
		return conversations;
	}

	private synchronized List<EMConnectionListener> connectionListeners() {
		return new ArrayList<EMConnectionListener>(connectionListeners);
	}

	// 在调用者的线程里通知注册了这个事件的监听
	private void fireEvent(EMNotifierEvent.Event event, Object data) {
		List<EMEventListener> listeners = new ArrayList<EMEventListener>();
		synchronized (this) {
			for (Map.Entry<EMEventListener, EMNotifierEvent.Event[]> entry : eventListeners.entrySet()) {
				if (Arrays.asList(entry.getValue()).contains(event)) {
					listeners.add(entry.getKey());
				}
			}
		}
		for (EMEventListener listener : listeners) {
			listener.onEvent(new EMNotifierEvent(event, data));
		}
	}
}
