// Replacement for the app's own server (BZServer): the dinner-date (约饭) actions and each user's dinner-date status.
package bzserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import bzserver.BZServer.Action;
import bzserver.BZServer.Reply;
import bzserver.BZServer.Request;

/**
 * 约饭（午饭）。女生上午在附近选一家餐厅发布一个座位（publishParty，category 12，约在当天 13:00），男生 11:11 起
 * 在附近的座位里抢一个（getMenwucanList、getIsYuefpeid），抢到就成了一对，到 13:00 约饭完成。
 * 座位的 businessId 是发布人的用户 id：客户端用这个数抢座位，也用它和她私聊。
 * 每个用户今天的状态 wuCanStatus 随 getAllPartys 回复（时间按服务器的本地时钟）：
 * 女生没有座位时上午 1、之后 5；座位等人时 2，到 13:00 没人抢是 10；
 * 男生 11:11 以前 3，到 13:00 附近有座位 4、没有 6，之后 8；
 * 成了一对的两人 13:00 以前 7（回复里带对方和餐厅），之后 9。
 */
public class YueF {

	/** 约饭座位的活动分类 */
	static final int LUNCH = 12;
	/** 座位（publishParty 交来的字段），按 id；被抢到后记下 partnerId */
	static final Map<String, JSONObject> offers = new LinkedHashMap<String, JSONObject>();

	static void register() {
		// 男生：附近还能抢的座位
		BZServer.actions.put("getMenwucanList", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				long me = r.user().getLong("id");
				JSONArray list = new JSONArray();
				for (JSONObject offer : seats(r.getInt("lat"), r.getInt("lon"), null)) {
					list.put(Parties.info(offer, me).put("businessId", offer.getLong("userId"))
							.put("cantingPictureUrl", offer.opt("pictureUrls")));
				}
				return BZServer.ok().put("activitys", list);
			}
		});
		// 抢 id 这个女生的座位；已被别人抢了、取消了或过了时间回复 1108
		BZServer.actions.put("getIsYuefpeid", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				long me = r.user().getLong("id");
				for (JSONObject offer : offers.values()) {
					if (offer.getLong("userId") == r.getLong("id") && !offer.has("partnerId") && isOpen(offer)) {
						offer.put("partnerId", me);
						return BZServer.ok();
					}
				}
				throw new Reply(1108, "座位被抢了");
			}
		});
		// 取消我发布的、还没被抢的座位
		BZServer.actions.put("getCancleWucan", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				long me = r.user().getLong("id");
				for (Iterator<JSONObject> it = offers.values().iterator(); it.hasNext();) {
					JSONObject offer = it.next();
					if (offer.getLong("userId") == me && !offer.has("partnerId")) {
						it.remove();
					}
				}
				return BZServer.ok();
			}
		});
	}

	/** getAllPartys 的回复加上用户 me 今天的约饭状态；lat、lon、city 是他的位置，同活动列表的“附近” */
	static JSONObject status(JSONObject reply, long me, int lat, int lon, String city) throws Exception {
		JSONObject user = BZServer.users.get(me);
		if (user == null) {
			return reply;
		}
		long now = BZServer.now();
		long time = now % 1000000;
		// 今天我发布的或我抢到的座位，成了一对的优先
		JSONObject mine = null;
		for (JSONObject offer : offers.values()) {
			if (offer.getLong("appointmentTime") / 1000000 == now / 1000000
					&& (offer.getLong("userId") == me || offer.optLong("partnerId") == me)
					&& (mine == null || offer.has("partnerId"))) {
				mine = offer;
			}
		}
		int status;
		if (mine != null && mine.has("partnerId")) {
			long partner = mine.getLong("userId") == me ? mine.getLong("partnerId") : mine.getLong("userId");
			reply.put("wuCanPartnerId", partner).put("cantingUrl", mine.opt("pictureUrls"))
					.put("cantingName", mine.opt("cantingName")).put("cantingAddress", mine.opt("cantingAddress"))
					.put("name", BZServer.users.get(partner).opt("username"));
			status = isOpen(mine) ? 7 : 9;
		} else if (mine != null) {
			status = isOpen(mine) ? 2 : 10;
		} else if (user.getInt("gender") == 0) {
			status = time < 120000 ? 1 : 5;
		} else if (time < 111100) {
			status = 3;
		} else if (time < 130000) {
			status = seats(lat, lon, city).isEmpty() ? 6 : 4;
		} else {
			status = 8;
		}
		return reply.put("wuCanStatus", status);
	}

	/** 还没到约饭的时间 */
	private static boolean isOpen(JSONObject offer) throws Exception {
		return offer.getLong("appointmentTime") > BZServer.now();
	}

	/** 附近（Parties.isNear）还没被抢也没到时间的座位 */
	private static List<JSONObject> seats(int lat, int lon, String city) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject offer : offers.values()) {
			if (!offer.has("partnerId") && isOpen(offer) && Parties.isNear(offer, lat, lon, city)) {
				found.add(offer);
			}
		}
		return found;
	}
}
