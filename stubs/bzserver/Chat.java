// Replacement for the app's own server (BZServer): the chat server (log-in, send, fetch), push binding, message sync and the system notices.
package bzserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brilarix.buzhai.utils.AES256Encryption;

import bzserver.BZServer.Action;
import bzserver.BZServer.Reply;
import bzserver.BZServer.Request;

/**
 * 聊天。聊天帐号的用户名是用户 id，密码是客户端固定的 AES("brilarix8")；chatLogin 给出一个会话，
 * 同一帐号再登录时旧会话作废（收取时回复 409）。
 * 发给一个用户的消息（别的用户的聊天消息、系统帐号 997/998/999 的通知）放在他的信箱里，直到被他的设备取走：
 * 聊天客户端 chatFetch 取走、getChatSyncMessage 同步取走、或推送到达后 receivedMsg 确认。每条消息只到一次。
 * 这些方法可能在请求线程以外调用（notice），信箱都在 Chat.class 上加锁。
 */
public class Chat {

	/** 聊天会话 -> 用户 id */
	private static final Map<String, Long> sessions = new HashMap<String, Long>();
	/** 用户 id -> 他最后登录的会话 */
	private static final Map<Long, String> current = new HashMap<Long, String>();
	/** 用户 id -> 还没取走的消息 {id, from, to, body, time, admin}，按时间顺序 */
	private static final Map<Long, List<JSONObject>> inboxes = new HashMap<Long, List<JSONObject>>();

	static void register() {
		BZServer.actions.put("chatLogin", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = BZServer.users.get(r.getLong("username"));
				if (user == null || !"brilarix8".equals(AES256Encryption.decrypt(r.get("password")))) {
					throw new Reply(401, "用户名或密码错误");
				}
				String session = UUID.randomUUID().toString();
				synchronized (Chat.class) {
					sessions.put(session, user.getLong("id"));
					current.put(user.getLong("id"), session);
				}
				return BZServer.ok().put("session", session);
			}
		});
		BZServer.actions.put("chatSend", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject message = new JSONObject().put("id", r.get("msgId")).put("from", String.valueOf(live(r)))
						.put("to", r.get("to")).put("body", r.get("body")).put("time", System.currentTimeMillis())
						.put("admin", 0);
				put(r.getLong("to"), message);
				return BZServer.ok().put("time", message.getLong("time"));
			}
		});
		BZServer.actions.put("chatFetch", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				return BZServer.ok().put("messages", new JSONArray(take(live(r), 0)));
			}
		});
		BZServer.actions.put("updatePushInfo", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				r.user().put("pushClientId", r.get("clientId"));
				return BZServer.ok();
			}
		});
		BZServer.actions.put("getChatSyncMessage", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				long since = r.getLong("since");
				JSONArray array = new JSONArray();
				long until = since;
				for (JSONObject m : take(r.user().getLong("id"), since)) {
					JSONObject sender = BZServer.users.get(Long.parseLong(m.getString("from")));
					JSONObject accepter = BZServer.users.get(Long.parseLong(m.getString("to")));
					array.put(new JSONObject().put("senderId", Long.parseLong(m.getString("from")))
							.put("accepterId", Long.parseLong(m.getString("to"))).put("time", m.getLong("time"))
							.put("accepterStatus", false).put("voiceLength", 0).put("admin", m.getInt("admin"))
							.put("svip", sender == null ? 0 : sender.getInt("svip"))
							.put("senderName", sender == null ? null : sender.getString("username"))
							.put("accepterName", accepter.getString("username")).put("message", m.getString("body")));
					until = m.getLong("time");
				}
				return BZServer.ok().put("message", array).put("timestamp", System.currentTimeMillis()).put("until", until);
			}
		});
		BZServer.actions.put("receivedMsg", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				long userId = r.user().getLong("id");
				synchronized (Chat.class) {
					for (Iterator<JSONObject> it = inbox(userId).iterator(); it.hasNext();) {
						if (it.next().getString("id").equals(r.get("messageId"))) {
							it.remove();
						}
					}
				}
				return BZServer.ok();
			}
		});
	}

	/**
	 * 系统帐号给用户的通知：fromSystemId 997 赞、998 评论、999 报名（客户端存为 101/102/103 的通知）。
	 * 点赞、评论、报名成功时调用
	 */
	public static void notice(long toUserId, int fromSystemId, String text) throws Exception {
		put(toUserId, new JSONObject().put("id", UUID.randomUUID().toString()).put("from", String.valueOf(fromSystemId))
				.put("to", String.valueOf(toUserId)).put("body", text).put("time", System.currentTimeMillis())
				.put("admin", fromSystemId - 896));
	}

	// 会话的用户；会话不存在时 401，已被别处的登录取代时 409
	private static synchronized long live(Request r) throws Reply {
		Long userId = sessions.get(r.get("session"));
		if (userId == null) {
			throw new Reply(401, "请先登录");
		}
		if (!r.get("session").equals(current.get(userId))) {
			throw new Reply(409, "帐号在其他设备登录");
		}
		return userId;
	}

	private static synchronized void put(long userId, JSONObject message) {
		inbox(userId).add(message);
	}

	private static synchronized List<JSONObject> inbox(long userId) {
		List<JSONObject> inbox = inboxes.get(userId);
		if (inbox == null) {
			inbox = new ArrayList<JSONObject>();
			inboxes.put(userId, inbox);
		}
		return inbox;
	}

	// 取走 since 之后的消息
	private static synchronized List<JSONObject> take(long userId, long since) throws Exception {
		List<JSONObject> taken = new ArrayList<JSONObject>();
		for (Iterator<JSONObject> it = inbox(userId).iterator(); it.hasNext();) {
			JSONObject m = it.next();
			if (m.getLong("time") > since) {
				taken.add(m);
				it.remove();
			}
		}
		return taken;
	}
}
