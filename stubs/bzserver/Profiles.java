// Replacement for the app's own server (BZServer): the profile actions: my head, other users' pages, editing, invitations, contacts, block and report, authentication, last location.
package bzserver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import bzserver.BZServer.Action;
import bzserver.BZServer.Reply;
import bzserver.BZServer.Request;

/**
 * 个人资料。用户记录在 BZServer.users；联系人、拉黑、举报、邀请码和认证材料按用户 id 记在这里。
 * 认证材料交上来后 authStatus2 为 1（审核中），审核是后台人员的事，见 review。
 */
public class Profiles {

	/** updateMyInfo 可以改的字段，按值的类型分 */
	private static final List<String> TEXTS = Arrays.asList("username", "signature", "company", "position",
			"university");
	private static final List<String> NUMBERS = Arrays.asList("gender", "business", "degree", "currProvince",
			"currCity");

	private static final Map<Long, Set<Long>> contacts = new HashMap<Long, Set<Long>>();
	private static final Map<Long, Set<Long>> blocked = new HashMap<Long, Set<Long>>();
	/** 举报：被举报的用户 -> (举报人 -> 理由) */
	private static final Map<Long, Map<Long, String>> reports = new HashMap<Long, Map<Long, String>>();
	private static final Map<Long, String> incodes = new HashMap<Long, String>();
	/** 认证材料：用户 -> {pictureUrls, cardType, authPhoto} */
	private static final Map<Long, JSONObject> auths = new HashMap<Long, JSONObject>();

	static void register() {
		BZServer.actions.put("getMyHead", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = r.user();
				JSONObject reply = BZServer.ok();
				// 没有头像时不带 url，客户端据此清掉缓存的头像
				if (user.optString("headPhotoUrl").length() > 0) {
					reply.put("url", user.getString("headPhotoUrl"));
				}
				for (String key : new String[] { "status", "svip", "authStatus", "authStatus2", "buzhaib", "vipDate" }) {
					if (user.has(key)) {
						reply.put(key, user.get(key));
					}
				}
				return reply;
			}
		});
		BZServer.actions.put("getUserInfo", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = BZServer.users.get(r.getLong("userId"));
				if (user == null) {
					throw new Reply(404, "用户不存在");
				}
				JSONObject reply = BZServer.ok().put("user", Accounts.publicUser(user));
				for (String key : new String[] { "currProvince", "currCity", "authStatus", "friendAuthStatus" }) {
					reply.put(key, user.get(key));
				}
				return reply;
			}
		});
		BZServer.actions.put("getUserInvitation", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				long me = r.user().getLong("id");
				// 每人一个，第一次要时生成，以后不变
				if (!incodes.containsKey(me)) {
					String code;
					do {
						code = Integer.toString(100000 + new Random().nextInt(900000), 36).toUpperCase();
					} while (incodes.containsValue(code));
					incodes.put(me, code);
				}
				return BZServer.ok().put("incode", incodes.get(me));
			}
		});
		BZServer.actions.put("saveContect", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				set(contacts, r.user().getLong("id")).add(r.getLong("userId"));
				return BZServer.ok();
			}
		});
		BZServer.actions.put("getMyContacts", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONArray list = new JSONArray();
				for (long id : set(contacts, r.user().getLong("id"))) {
					JSONObject other = BZServer.users.get(id);
					if (other != null) {
						list.put(new JSONObject().put("userId", id).put("username", other.opt("username"))
								.put("url", other.opt("headPhotoUrl")).put("age", other.opt("age"))
								.put("gender", other.opt("gender")).put("degree", other.opt("degree")));
					}
				}
				return BZServer.ok().put("contacts", list);
			}
		});
		BZServer.actions.put("deleteContacts", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				set(contacts, r.user().getLong("id")).remove(r.getLong("userId"));
				return BZServer.ok();
			}
		});
		BZServer.actions.put("backOther", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = r.userWithHead();
				if (!set(blocked, user.getLong("id")).add(r.getLong("userId"))) {
					throw new Reply(1013, "已经拉黑过了");
				}
				return BZServer.ok();
			}
		});
		BZServer.actions.put("reportOther", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				long me = r.user().getLong("id");
				Map<Long, String> byReporter = reports.get(r.getLong("userId"));
				if (byReporter == null) {
					byReporter = new HashMap<Long, String>();
					reports.put(r.getLong("userId"), byReporter);
				}
				if (byReporter.containsKey(me)) {
					throw new Reply(1013, "已经举报过了");
				}
				byReporter.put(me, r.get("content"));
				return BZServer.ok();
			}
		});
		BZServer.actions.put("updateMyInfo", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = r.user();
				// 两个并列的逗号分隔列表，按位置配对；空的字段名（末尾多出的逗号）跳过
				String[] types = r.get("types") == null ? new String[0] : r.get("types").split(",", -1);
				String[] values = r.get("values") == null ? new String[0] : r.get("values").split(",", -1);
				Map<String, String> fields = new HashMap<String, String>();
				for (int i = 0; i < types.length; i++) {
					String type = types[i].trim();
					if (type.length() == 0) {
						continue;
					}
					if (!TEXTS.contains(type) && !NUMBERS.contains(type) && !type.equals("open")
							&& !type.equals("year") && !type.equals("month") && !type.equals("day")) {
						throw new Reply(1000, "不能修改 " + type);
					}
					fields.put(type, i < values.length ? values[i] : "");
				}
				for (Map.Entry<String, String> field : fields.entrySet()) {
					String type = field.getKey();
					if (TEXTS.contains(type)) {
						user.put(type, field.getValue());
					} else if (NUMBERS.contains(type)) {
						user.put(type, Integer.parseInt(field.getValue().trim()));
					} else if (type.equals("open")) {
						user.put(type, Boolean.parseBoolean(field.getValue().trim()));
					}
				}
				if (fields.containsKey("year") || fields.containsKey("month") || fields.containsKey("day")) {
					Accounts.setBirthday(user, number(fields, "year", user), number(fields, "month", user),
							number(fields, "day", user));
				}
				return BZServer.ok();
			}
		});
		BZServer.actions.put("uploadAuthPhoto", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = r.user();
				auth(user).put("authPhoto", BZServer.saveFile(r, "auth_"));
				user.put("authStatus2", 1);
				return BZServer.ok();
			}
		});
		BZServer.actions.put("commentPic2Auth", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = r.user();
				auth(user).put("pictureUrls", r.get("pictureUrls")).put("cardType", r.getInt("cardType"));
				user.put("authStatus2", 1);
				return BZServer.ok();
			}
		});
		BZServer.actions.put("weChatAuth", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				// 分享到微信（好友或朋友圈）即算朋友认证
				r.user().put("friendAuthStatus", true);
				return BZServer.ok().put("friendAuthStatus", true);
			}
		});
		BZServer.actions.put("saveLocation2server", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				r.user().put("lat", r.getInt("lat")).put("lon", r.getInt("lon"));
				return BZServer.ok();
			}
		});
		BZServer.actions.put("getLastLocation", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = r.user();
				return BZServer.ok().put("lat", user.optInt("lat")).put("lon", user.optInt("lon"));
			}
		});
	}

	/**
	 * 后台人员看过交上来的认证材料后的结论（应用里没有这一步）：通过时 authStatus2 为 2 并算实名认证，不通过回到 0。
	 */
	public static void review(long userId, boolean passed) throws Exception {
		JSONObject user = BZServer.users.get(userId);
		if (user == null || user.optInt("authStatus2") != 1) {
			throw new IllegalStateException("没有待审核的认证材料");
		}
		user.put("authStatus2", passed ? 2 : 0).put("authStatus", passed);
	}

	private static Set<Long> set(Map<Long, Set<Long>> map, long userId) {
		Set<Long> set = map.get(userId);
		if (set == null) {
			set = new LinkedHashSet<Long>();
			map.put(userId, set);
		}
		return set;
	}

	private static JSONObject auth(JSONObject user) throws Exception {
		JSONObject auth = auths.get(user.getLong("id"));
		if (auth == null) {
			auth = new JSONObject();
			auths.put(user.getLong("id"), auth);
		}
		return auth;
	}

	/** 生日的一部分：这次给了就用给的，没给就用原来的 */
	private static int number(Map<String, String> fields, String key, JSONObject user) {
		return fields.containsKey(key) ? Integer.parseInt(fields.get(key).trim()) : user.optInt(key);
	}
}
