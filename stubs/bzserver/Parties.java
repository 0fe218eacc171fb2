// Replacement for the app's own server (BZServer): the party actions: the feed, publishing, detail, sign-up, replies, my parties and the sign-ups to them.
package bzserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import bzserver.BZServer.Action;
import bzserver.BZServer.Reply;
import bzserver.BZServer.Request;

/**
 * 活动。活动记录只存发布时交来的字段，发布人的资料（名字、头像、年龄……）在回复时从 BZServer.users 取，
 * 报名数、回复数、是否报名、是否过期也在回复时算出。官方活动是 category 10，由后台发布（见 official）。
 * 列表每页 10 条，新的在前。报名和别人的回复由系统帐号 999、998 通知活动的发布人。
 */
public class Parties {

	/** 官方活动的分类 */
	static final int OFFICIAL = 10;
	/** “附近”：同城，或者相距不超过 50 公里 */
	private static final double NEAR_METERS = 50 * 1000;

	/** 活动，按 id，发布的先后 */
	static final Map<String, JSONObject> parties = new LinkedHashMap<String, JSONObject>();
	/** 报名 {id, activityId, applyUserId, time}，报名的先后 */
	static final List<JSONObject> applies = new ArrayList<JSONObject>();
	/** 回复 {id, subjectId, replierId, atUserId, content, time, status}，回复的先后 */
	static final List<JSONObject> replies = new ArrayList<JSONObject>();
	private static long nextId = 1;

	static void register() {
		BZServer.actions.put("getAllPartys", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				long me = r.userId();
				List<JSONObject> near = new ArrayList<JSONObject>();
				for (JSONObject party : parties.values()) {
					if (party.getInt("category") == OFFICIAL || isNear(party, r.getInt("lat"), r.getInt("lon"), r.get("city"))) {
						near.add(party);
					}
				}
				return YueF.status(BZServer.ok().put("activitys", page(near, r.getInt("page"), me)), me, r.getInt("lat"),
						r.getInt("lon"), r.get("city"));
			}
		});
		BZServer.actions.put("getUserOffLine", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				List<JSONObject> official = new ArrayList<JSONObject>();
				for (JSONObject party : parties.values()) {
					if (party.getInt("category") == OFFICIAL) {
						official.add(party);
					}
				}
				if (official.isEmpty()) {
					throw new Reply(404, "目前没有活动了");
				}
				return BZServer.ok().put("activitys", page(official, 1, r.userId()));
			}
		});
		BZServer.actions.put("getPartyInfo", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				return BZServer.ok().put("activity", info(party(r.get("id")), r.userId()));
			}
		});
		BZServer.actions.put("publishParty", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = r.userWithHead();
				JSONObject party = new JSONObject().put("id", String.valueOf(nextId++)).put("userId", user.getLong("id"))
						.put("publishTime", BZServer.now());
				for (String key : new String[] { "content", "cantingAddress", "linkUrl", "ratingImgUrl", "pictureUrls",
						"weeks", "businessId", "cantingName", "city" }) {
					party.put(key, r.get(key));
				}
				party.put("appointmentTime", r.getLong("appointmentTime")).put("who", r.getInt("who"))
						.put("payType", r.getInt("payType")).put("lat1E6", r.getInt("lat")).put("lon1E6", r.getInt("lon"))
						.put("when", r.getInt("when")).put("category", r.getInt("category"));
				// 约饭的座位不是活动，另外放
				(party.getInt("category") == YueF.LUNCH ? YueF.offers : parties).put(party.getString("id"), party);
				return BZServer.ok();
			}
		});
		BZServer.actions.put("baomingParty", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = r.userWithHead();
				JSONObject party = party(r.get("id"));
				if (!isApplied(party, user.getLong("id"))) {
					applies.add(new JSONObject().put("id", String.valueOf(nextId++)).put("activityId", party.getString("id"))
							.put("applyUserId", user.getLong("id")).put("time", BZServer.now()));
					Chat.notice(party.getLong("userId"), 999, user.optString("username") + "报名了你的活动");
				}
				return BZServer.ok();
			}
		});
		BZServer.actions.put("replyParty", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = r.userWithHead();
				JSONObject party = party(r.get("id"));
				replies.add(new JSONObject().put("id", String.valueOf(nextId++)).put("subjectId", party.getString("id"))
						.put("replierId", user.getLong("id")).put("atUserId", r.getLong("atUserId"))
						.put("content", r.get("content")).put("time", BZServer.now()).put("status", 1));
				if (party.getLong("userId") != user.getLong("id")) {
					Chat.notice(party.getLong("userId"), 998, user.optString("username") + "评论了你的活动");
				}
				return BZServer.ok();
			}
		});
		BZServer.actions.put("getPartyReplies", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				String id = party(r.get("id")).getString("id");
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject reply : replies) {
					if (reply.getString("subjectId").equals(id)) {
						mine.add(reply);
					}
				}
				JSONArray list = new JSONArray();
				for (JSONObject reply : BZServer.newestPage(mine, r.getInt("page"))) {
					JSONObject replier = BZServer.users.get(reply.getLong("replierId"));
					list.put(new JSONObject(reply.toString()).put("name", replier.opt("username"))
							.put("replierHeadPhotoUrl", replier.opt("headPhotoUrl")).put("gender", replier.opt("gender")));
				}
				return BZServer.ok().put("replies", list).put("total", mine.size());
			}
		});
		BZServer.actions.put("getMyPartys", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				long me = r.user().getLong("id");
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject party : parties.values()) {
					if (party.getLong("userId") == me) {
						mine.add(party);
					}
				}
				return BZServer.ok().put("activitys", page(mine, r.getInt("page"), me));
			}
		});
		BZServer.actions.put("getBaoMingPartys", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				long me = r.user().getLong("id");
				List<JSONObject> applied = new ArrayList<JSONObject>();
				for (JSONObject apply : applies) {
					if (apply.getLong("applyUserId") == me) {
						applied.add(parties.get(apply.getString("activityId")));
					}
				}
				return BZServer.ok().put("activitys", page(applied, r.getInt("page"), me));
			}
		});
		// 消息中心的“邀约报名”：别人报名我发布的活动
		BZServer.actions.put("getAllPartyApply", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				long me = r.user().getLong("id");
				List<JSONObject> toMe = new ArrayList<JSONObject>();
				for (JSONObject apply : applies) {
					if (parties.get(apply.getString("activityId")).getLong("userId") == me) {
						toMe.add(apply);
					}
				}
				JSONArray list = new JSONArray();
				for (JSONObject apply : BZServer.newestPage(toMe, r.getInt("page"))) {
					JSONObject applier = BZServer.users.get(apply.getLong("applyUserId"));
					JSONObject row = new JSONObject(apply.toString()).put("name", applier.opt("username"))
							.put("applierHeadPhotoUrl", applier.opt("headPhotoUrl"));
					for (String key : new String[] { "degree", "age", "business", "gender" }) {
						row.put(key, applier.opt(key));
					}
					list.put(row);
				}
				return BZServer.ok().put("appliers", list);
			}
		});
	}

	/** 对 me 发布的活动的回复和 @ me 的回复，回复的先后，带上活动的发布人 publisherId（消息中心的评论列表用） */
	static List<JSONObject> repliesFor(long me) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject reply : replies) {
			long publisher = parties.get(reply.getString("subjectId")).getLong("userId");
			if (publisher == me || reply.getLong("atUserId") == me) {
				found.add(new JSONObject(reply.toString()).put("publisherId", publisher));
			}
		}
		return found;
	}

	/**
	 * 运营人员在后台发布的官方活动（应用里没有这一步）：category 10，发布人是官方帐号 1000，带着官方活动页、
	 * 轮番图和线下活动列表读的字段；getUserOffLine 和 getAllPartys 由此回答。
	 */
	public static void official(String subject, String content, String pictureUrls, long appointmentTime,
			String cantingAddress) throws Exception {
		JSONObject party = new JSONObject().put("id", String.valueOf(nextId++)).put("userId", 1000)
				.put("category", OFFICIAL).put("publishTime", BZServer.now()).put("subject", subject)
				.put("content", content).put("pictureUrls", pictureUrls).put("appointmentTime", appointmentTime)
				.put("cantingAddress", cantingAddress);
		parties.put(party.getString("id"), party);
	}

	private static JSONObject party(String id) throws Reply {
		JSONObject party = id == null ? null : parties.get(id);
		if (party == null) {
			throw new Reply(404, "没有这个活动");
		}
		return party;
	}

	static boolean isNear(JSONObject party, int lat, int lon, String city) throws Exception {
		if (city != null && city.equals(party.optString("city"))) {
			return true;
		}
		if ((lat == 0 && lon == 0) || (party.getInt("lat1E6") == 0 && party.getInt("lon1E6") == 0)) {
			return false;
		}
		return BZServer.meters(lat, lon, party.getInt("lat1E6"), party.getInt("lon1E6")) <= NEAR_METERS;
	}

	private static JSONArray page(List<JSONObject> items, int page, long me) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject party : BZServer.newestPage(items, page)) {
			list.put(info(party, me));
		}
		return list;
	}

	/** 交给客户端的活动（bean/PartyObjInfo）：发布时的字段，加上发布人的资料和算出的计数 */
	static JSONObject info(JSONObject party, long me) throws Exception {
		JSONObject info = new JSONObject(party.toString());
		// 官方帐号 1000 不是注册的用户，没有资料
		JSONObject user = BZServer.users.containsKey(party.getLong("userId")) ? BZServer.users.get(party.getLong("userId"))
				: new JSONObject();
		for (String key : new String[] { "username", "headPhotoUrl", "authStatus", "gender", "age", "degree",
				"business", "position", "company", "svip" }) {
			info.put(key, user.opt(key));
		}
		int replyNumber = 0;
		for (JSONObject reply : replies) {
			if (reply.getString("subjectId").equals(party.getString("id"))) {
				replyNumber++;
			}
		}
		int applyNumber = 0;
		for (JSONObject apply : applies) {
			if (apply.getString("activityId").equals(party.getString("id"))) {
				applyNumber++;
			}
		}
		return info.put("applyNumber", applyNumber).put("replyNumber", replyNumber)
				.put("isBaoMing", isApplied(party, me))
				.put("isOverdue", party.getLong("appointmentTime") < BZServer.now() ? 1 : 0);
	}

	private static boolean isApplied(JSONObject party, long userId) throws Exception {
		for (JSONObject apply : applies) {
			if (apply.getString("activityId").equals(party.getString("id")) && apply.getLong("applyUserId") == userId) {
				return true;
			}
		}
		return false;
	}
}
