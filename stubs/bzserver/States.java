// Replacement for the app's own server (BZServer): the state actions: publishing with pictures and voice, the feeds, likes, comments and deleting, and the likes and comments of the message centre.
package bzserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import bzserver.BZServer.Action;
import bzserver.BZServer.Reply;
import bzserver.BZServer.Request;

/**
 * 动态（圈儿）：发布、图片和语音、喜欢、评论、删除，以及消息中心里别人对我的动态的喜欢，和对我的动态、活动的评论。
 * 动态、喜欢（subjectId、userId、time）和评论各是一串 JSONObject，按先后存放；交给客户端时动态换成
 * StateObjInfo 的样子，作者的资料取自 BZServer.users。列表每页 10 条，新的在前。
 */
public class States {

	private static final List<JSONObject> states = new ArrayList<JSONObject>();
	private static final List<JSONObject> zans = new ArrayList<JSONObject>();
	private static final List<JSONObject> replies = new ArrayList<JSONObject>();
	private static long nextId = 1;

	static void register() {
		BZServer.actions.put("uploadPicture", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				r.user();
				return BZServer.ok().put("url", BZServer.saveFile(r, "living_"));
			}
		});
		BZServer.actions.put("uploadVoice", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				r.user();
				return BZServer.ok().put("url", BZServer.saveFile(r, "voice_"));
			}
		});
		BZServer.actions.put("publishSubject", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = r.userWithHead();
				JSONObject state = new JSONObject();
				state.put("id", String.valueOf(nextId++)).put("userId", user.getLong("id")).put("time", BZServer.now())
						.put("lat1E6", r.getInt("lat")).put("lon1E6", r.getInt("lon"))
						.put("voiceLength", r.getInt("voiceLength"));
				for (String key : new String[] { "content", "pictureUrls", "voiceUrl", "city" }) {
					if (r.get(key) != null) {
						state.put(key, r.get(key));
					}
				}
				states.add(state);
				return BZServer.ok();
			}
		});
		BZServer.actions.put("getRecentUrl", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				// 这个用户最近的动态里的图片，最多 3 张
				List<String> pictures = new ArrayList<String>();
				for (int i = states.size() - 1; i >= 0; i--) {
					JSONObject state = states.get(i);
					if (state.getLong("userId") == r.getLong("userId") && state.has("pictureUrls")) {
						for (String name : state.getString("pictureUrls").split(",")) {
							if (pictures.size() < 3 && name.length() > 0) {
								pictures.add(name);
							}
						}
					}
				}
				return BZServer.ok().put("userStatePictures", TextUtils.join(",", pictures));
			}
		});
		BZServer.actions.put("getAllStates", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject state : states) {
					if (inRange(state, r.getInt("range"), r.getInt("lat"), r.getInt("lon"), r.get("city"))) {
						found.add(state);
					}
				}
				return BZServer.ok().put("states", page(found, r));
			}
		});
		BZServer.actions.put("getPersonStates", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject state : states) {
					if (state.getLong("userId") == r.getLong("userId")) {
						found.add(state);
					}
				}
				return BZServer.ok().put("states", page(found, r));
			}
		});
		BZServer.actions.put("getStateInfo", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				return BZServer.ok().put("state", view(byId(r.get("id")), r.userId()));
			}
		});
		BZServer.actions.put("zanState", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject state = byId(r.get("id"));
				JSONObject user = r.userWithHead();
				if (!likedBy(state, user.getLong("id"))) {
					zans.add(new JSONObject().put("subjectId", state.getString("id")).put("userId", user.getLong("id"))
							.put("time", BZServer.now()));
					if (state.getLong("userId") != user.getLong("id")) {
						Chat.notice(state.getLong("userId"), 997, user.optString("username") + "赞了你的圈儿");
					}
				}
				return BZServer.ok();
			}
		});
		BZServer.actions.put("replyState", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject state = byId(r.get("id"));
				JSONObject user = r.userWithHead();
				replies.add(new JSONObject().put("id", String.valueOf(nextId++))
						.put("subjectId", state.getString("id")).put("replierId", user.getLong("id"))
						.put("atUserId", r.getLong("atUserId")).put("content", r.get("content")).put("time", BZServer.now()));
				if (state.getLong("userId") != user.getLong("id")) {
					Chat.notice(state.getLong("userId"), 998, user.optString("username") + "评论了你的圈儿");
				}
				return BZServer.ok();
			}
		});
		BZServer.actions.put("getStateReplies", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				List<JSONObject> found = of(replies, byId(r.get("id")));
				JSONArray page = new JSONArray();
				for (JSONObject reply : BZServer.newestPage(found, r.getInt("page"))) {
					page.put(replyView(reply));
				}
				return BZServer.ok().put("replies", page).put("total", found.size());
			}
		});
		BZServer.actions.put("userstateRemove", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject state = byId(r.get("id"));
				if (state.getLong("userId") != r.user().getLong("id")) {
					throw new Reply(400, "只能删除自己的动态");
				}
				states.remove(state);
				// 它的喜欢和评论也不再出现在消息中心
				zans.removeAll(of(zans, state));
				replies.removeAll(of(replies, state));
				return BZServer.ok();
			}
		});
		// 消息中心：谁喜欢了我的动态，message 是那条动态的第一张图片、语音或文字
		BZServer.actions.put("getAllZanStatePeoples", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				long me = r.user().getLong("id");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject zan : zans) {
					JSONObject state = byId(zan.getString("subjectId"));
					if (state.getLong("userId") != me) {
						continue;
					}
					String message = state.has("pictureUrls") ? state.getString("pictureUrls").split(",")[0]
							: state.has("voiceUrl") ? state.getString("voiceUrl") : state.optString("content");
					JSONObject liker = BZServer.users.get(zan.getLong("userId"));
					found.add(new JSONObject().put("userId", liker.getLong("id")).put("username", liker.opt("username"))
							.put("gender", liker.opt("gender")).put("degree", liker.opt("degree")).put("age", liker.opt("age"))
							.put("url", liker.opt("headPhotoUrl")).put("time", zan.getLong("time")).put("message", message));
				}
				return BZServer.ok().put("usrs", new JSONArray(BZServer.newestPage(found, r.getInt("page"))));
			}
		});
		// 消息中心：我的动态（category 1）和活动（category 0）收到的评论和 @ 我的评论，按时间合在一起
		BZServer.actions.put("getAllStateReply", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				long me = r.user().getLong("id");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject reply : replies) {
					long publisher = byId(reply.getString("subjectId")).getLong("userId");
					if (publisher == me || reply.getLong("atUserId") == me) {
						found.add(new JSONObject(reply.toString()).put("publisherId", publisher).put("category", 1));
					}
				}
				for (JSONObject reply : Parties.repliesFor(me)) {
					found.add(reply.put("category", 0));
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(a.optLong("time"), b.optLong("time"));
					}
				});
				JSONArray page = new JSONArray();
				for (JSONObject reply : BZServer.newestPage(found, r.getInt("page"))) {
					long at = reply.getLong("atUserId") != 0 ? reply.getLong("atUserId") : reply.getLong("publisherId");
					JSONObject replier = BZServer.users.get(reply.getLong("replierId"));
					page.put(replyView(reply).put("degree", replier.opt("degree")).put("age", replier.opt("age"))
							.put("atname", BZServer.users.get(at).opt("username")));
				}
				return BZServer.ok().put("replies", page);
			}
		});
	}

	private static JSONObject byId(String id) throws Reply {
		for (JSONObject state : states) {
			if (state.optString("id").equals(id)) {
				return state;
			}
		}
		throw new Reply(404, "该动态不存在");
	}

	private static boolean likedBy(JSONObject state, long userId) throws Exception {
		for (JSONObject zan : zans) {
			if (zan.getString("subjectId").equals(state.getString("id")) && zan.getLong("userId") == userId) {
				return true;
			}
		}
		return false;
	}

	/** 一条动态的喜欢或评论，先后顺序 */
	private static List<JSONObject> of(List<JSONObject> list, JSONObject state) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject item : list) {
			if (item.getString("subjectId").equals(state.getString("id"))) {
				found.add(item);
			}
		}
		return found;
	}

	/**
	 * range 是公里数，0 为不限。请求方没有位置（0,0）时只按城市比较；有位置时没有位置的动态不算在内。
	 */
	private static boolean inRange(JSONObject state, int range, int lat, int lon, String city) throws Exception {
		if (range == 0) {
			return true;
		}
		if (lat == 0 && lon == 0) {
			return city == null || !state.has("city") || city.equals(state.getString("city"));
		}
		int sLat = state.getInt("lat1E6"), sLon = state.getInt("lon1E6");
		if (sLat == 0 && sLon == 0) {
			return false;
		}
		return BZServer.meters(lat, lon, sLat, sLon) <= range * 1000;
	}

	/** 一页动态，新的在前，给请求的用户看 */
	private static JSONArray page(List<JSONObject> found, Request r) throws Exception {
		JSONArray page = new JSONArray();
		for (JSONObject state : BZServer.newestPage(found, r.getInt("page"))) {
			page.put(view(state, r.userId()));
		}
		return page;
	}

	/**
	 * 交给客户端的动态：作者资料、喜欢数和我是否喜欢过、评论数，以及 reply：
	 * 装着 {"replies":[...]} 的字符串（动态列表里显示的评论，每条都要有，没有评论时为空数组）。
	 */
	private static JSONObject view(JSONObject state, long me) throws Exception {
		JSONObject author = BZServer.users.get(state.getLong("userId"));
		JSONObject view = new JSONObject(state.toString());
		for (String key : new String[] { "username", "headPhotoUrl", "gender", "age", "business", "svip", "position",
				"authStatus" }) {
			view.put(key, author.opt(key));
		}
		JSONArray shown = new JSONArray();
		for (JSONObject reply : of(replies, state)) {
			shown.put(replyView(reply));
		}
		return view.put("zanNumber", of(zans, state).size()).put("isZan", likedBy(state, me))
				.put("pinglunNumber", shown.length()).put("reply", new JSONObject().put("replies", shown).toString());
	}

	/** 一条评论，带评论人的名字、性别和头像 */
	private static JSONObject replyView(JSONObject reply) throws Exception {
		JSONObject replier = BZServer.users.get(reply.getLong("replierId"));
		return new JSONObject(reply.toString()).put("name", replier.opt("username")).put("gender", replier.opt("gender"))
				.put("replierHeadPhotoUrl", replier.opt("headPhotoUrl"));
	}
}
