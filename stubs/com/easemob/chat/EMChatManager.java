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
 * 聊天管理（单例）。会话按登录用户分开保存在内存里（一个进程就是一台设备，可以先后登录不同的用户）。
 * 消息经 EMTransport 交给聊天服务器；登录后在登录的线程里每隔 POLL_INTERVAL 毫秒向服务器收取一次，
 * 第一次收到的是离线消息（EventOfflineMessage），以后的是新消息（EventNewMessage）。
 * 同一帐号在别处登录时收取失败，连接监听收到 -1014，这里不再收取。
 */
public class EMChatManager {

	private static final long POLL_INTERVAL = 500;

	private static EMChatManager instance;

	/**
	 * Messages reach this manager only when the login thread polls this transport, every
	 * POLL_INTERVAL ms. The Easemob SDK instead keeps a connection on which the server pushes
	 * messages.
	 */
	private final EMTransport transport = new EMTransport();
	private String currentUser;
	// 服务器交回的会话，退出登录时为 null
	private String session;
	// 登录的次数
	private int logins;
	// 用户名 -> 他的会话（key 为对方用户名）
	private final Map<String, Hashtable<String, EMConversation>> userConversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private final Map<EMEventListener, EMNotifierEvent.Event[]> eventListeners = new LinkedHashMap<EMEventListener, EMNotifierEvent.Event[]>();

	private EMChatManager() {
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/**
	 * 在后台线程登录：成功后回调 onSuccess，然后留在这个线程里收取消息，直到退出登录或帐号在别处登录；失败回调 onError
	 */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				// 先断开这台设备原来的连接，它收取时不再算作在别处登录；同时有几次登录时只算最后一次
				int login;
				synchronized (EMChatManager.this) {
					session = null;
					login = ++logins;
				}
				String newSession;
				try {
					newSession = transport.login(username, password);
				} catch (EaseMobException e) {
					callback.onError(e.getErrorCode(), e.getMessage());
					return;
				}
				synchronized (EMChatManager.this) {
					if (login != logins) {
						return;
					}
					currentUser = username;
					session = newSession;
				}
				for (EMConnectionListener listener : connectionListeners()) {
					listener.onConnected();
				}
				callback.onSuccess();
				poll(newSession);
			}
		}.start();
	}

	public synchronized void logout() {
		currentUser = null;
		session = null;
	}

	/**
	 * 当前登录的用户名，未登录时为 null
	 */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/**
	 * 更新当前用户的推送昵称（通知由本机的 EaseNotifier 显示，这里不用）
	 */
	public boolean updateCurrentUserNick(String nick) {
		// Only reports whether a user is logged in. The nick is sent nowhere, whereas the SDK
		// sends it to the server for push notifications.
		return getCurrentUser() != null;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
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
		return conversationWith(currentUser, username);
	}

	/**
	 * 当前用户的全部会话（key 为对方用户名）
	 */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		// Conversations live only in this object's maps, so they are lost when the process ends.
		// The SDK keeps them in a local database.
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
	 * 把消息放进和接收方的会话，在后台线程交给服务器，结果回调 callback（可以为 null）
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String sendSession;
		synchronized (this) {
			conversationWith(currentUser, message.getTo()).addMessage(message);
			sendSession = session;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					if (sendSession == null) {
						throw new EaseMobException(-1001, "未登录");
					}
					message.msgTime = transport.send(sendSession, message);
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

	// 会话还有效时收取；网络出错时下一轮再试
	private void poll(String pollSession) {
		EMNotifierEvent.Event event = EMNotifierEvent.Event.EventOfflineMessage;
		while (isCurrent(pollSession)) {
			try {
				for (EMMessage message : transport.fetch(pollSession)) {
					synchronized (this) {
						conversationWith(message.getTo(), message.getFrom()).addMessage(message);
					}
					fireEvent(event, message);
				}
				event = EMNotifierEvent.Event.EventNewMessage;
			} catch (EaseMobException e) {
				if (e.getErrorCode() == -1014) {
					synchronized (this) {
						if (!pollSession.equals(session)) {
							return;
						}
						session = null;
					}
					for (EMConnectionListener listener : connectionListeners()) {
						listener.onDisconnected(-1014);
					}
					return;
				}
			}
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// 还是这个进程的管理器，会话也没有换
	private boolean isCurrent(String pollSession) {
		synchronized (EMChatManager.class) {
			if (instance != this) {
				return false;
			}
		}
		synchronized (this) {
			return pollSession.equals(session);
		}
	}

	private EMConversation conversationWith(String user, String other) {
		Hashtable<String, EMConversation> conversations = conversationsOf(user);
		EMConversation conversation = conversations.get(other);
		if (conversation == null) {
			conversation = new EMConversation(other);
			conversations.put(other, conversation);
		}
		return conversation;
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
