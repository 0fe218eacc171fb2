// Replacement for the app's own server (BZServer): the account actions (verify code, register, log in, passwords, head photo, sign off).
package bzserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

import com.brilarix.buzhai.utils.AES256Encryption;

import bzserver.BZServer.Action;
import bzserver.BZServer.Reply;
import bzserver.BZServer.Request;

/**
 * 账号。手机号和密码以 AES256Encryption 的密文到达（getVerifyCode 的手机号是明文），这里解开后保存。
 * 短信网关是设备，验证码随回复交回（也是密文），发出的短信记在 sms 里并打印在日志里。
 */
public class Accounts {

	/** 这些键不出现在交给客户端的 user 里 */
	private static final String[] PRIVATE = { "mobile", "password", "currProvince", "currCity", "authStatus",
			"authStatus2", "friendAuthStatus", "status", "buzhaib", "lat", "lon", "pwdChanges" };

	/** 短信网关发给每个手机号的最后一条短信 */
	public static final Map<String, String> sms = new HashMap<String, String>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, String> resetTokens = new HashMap<String, String>();
	private static long nextId = 1001;

	static void register() {
		BZServer.actions.put("getVerifyCode", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				String mobile = r.get("mobile");
				boolean known = byMobile(mobile) != null;
				if (r.getInt("purpose") == 0 && known) {
					throw new Reply(1003, "该手机号已经注册");
				}
				if (r.getInt("purpose") != 0 && !known) {
					throw new Reply(404, "该用户不存在");
				}
				String code = String.valueOf(100000 + new Random().nextInt(900000));
				codes.put(mobile, code);
				sms.put(mobile, "【将爱网】不宅请您认证自己的手机，验证码:" + code);
				System.out.println("SMS to " + mobile + ": " + sms.get(mobile));
				return BZServer.ok().put("code", AES256Encryption.encrypt(code));
			}
		});
		BZServer.actions.put("register", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				String mobile = AES256Encryption.decrypt(r.get("mobile"));
				if (byMobile(mobile) != null) {
					throw new Reply(1003, "该手机号已经注册");
				}
				if (codes.get(mobile) == null || !codes.get(mobile).equals(r.get("verifyCode"))) {
					throw new Reply(1014, null);
				}
				codes.remove(mobile);
				JSONObject user = new JSONObject();
				user.put("id", nextId++).put("mobile", mobile).put("password", AES256Encryption.decrypt(r.get("password")));
				for (String key : new String[] { "gender", "business", "degree", "currProvince", "currCity" }) {
					user.put(key, r.getInt(key));
				}
				user.put("username", r.get("username")).put("position", r.get("position"))
						.put("inviteCode", r.get("inviteCode")).put("svip", 0).put("open", true)
						.put("authStatus", false).put("authStatus2", 0).put("friendAuthStatus", false)
						.put("status", 2).put("buzhaib", 0);
				setBirthday(user, r.getInt("year"), r.getInt("month"), r.getInt("day"));
				BZServer.users.put(user.getLong("id"), user);
				return loginReply(user);
			}
		});
		BZServer.actions.put("userLogin", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = byMobile(AES256Encryption.decrypt(r.get("mobile")));
				if (user == null) {
					throw new Reply(404, "用户不存在");
				}
				if (!user.getString("password").equals(AES256Encryption.decrypt(r.get("password")))) {
					throw new Reply(401, "登录密码错误");
				}
				return loginReply(user);
			}
		});
		BZServer.actions.put("getOldPassword", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				String mobile = AES256Encryption.decrypt(r.get("mobile"));
				if (byMobile(mobile) == null || codes.get(mobile) == null) {
					throw new Reply(404, "该用户不存在");
				}
				// 只交回一次性的重置凭据，不交回密码
				String token = UUID.randomUUID().toString();
				resetTokens.put(mobile, token);
				return BZServer.ok().put("encryptPwd", token);
			}
		});
		BZServer.actions.put("updateUserPassword", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				String mobile = AES256Encryption.decrypt(r.get("mobile"));
				JSONObject user = byMobile(mobile);
				String old = r.get("oldPassword");
				if (user == null || old == null) {
					throw new Reply(401, "登录密码错误");
				}
				if (!old.equals(resetTokens.get(mobile)) && !user.getString("password").equals(AES256Encryption.decrypt(old))) {
					throw new Reply(401, "登录密码错误");
				}
				String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
				int changes = today.equals(user.optString("pwdDay")) ? user.optInt("pwdChanges") : 0;
				if (changes >= 3) {
					throw new Reply(1021, null);
				}
				resetTokens.remove(mobile);
				user.put("password", AES256Encryption.decrypt(r.get("newPassword"))).put("pwdDay", today)
						.put("pwdChanges", changes + 1);
				return BZServer.ok();
			}
		});
		BZServer.actions.put("uploadHeadphoto", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				JSONObject user = r.user();
				String name = BZServer.saveFile(r, "headphoto_");
				// 新头像先要审核
				user.put("headPhotoUrl", name).put("rawHeadPhotoUrl", name).put("status", 1);
				return BZServer.ok().put("url", name);
			}
		});
		BZServer.actions.put("signOff", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				BZServer.tokens.remove(r.get("token"));
				return BZServer.ok();
			}
		});
	}

	static JSONObject byMobile(String mobile) {
		for (JSONObject user : BZServer.users.values()) {
			if (user.optString("mobile").equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	/** 登录和注册的回复：user 和它旁边的地区、认证状态，还有新会话的 token */
	static JSONObject loginReply(JSONObject user) throws Exception {
		JSONObject reply = BZServer.ok().put("user", publicUser(user)).put("token", BZServer.login(user.getLong("id")));
		for (String key : new String[] { "currProvince", "currCity", "authStatus", "authStatus2", "friendAuthStatus" }) {
			reply.put(key, user.get(key));
		}
		return reply;
	}

	/** 交给客户端的 user：去掉手机号、密码和只在回复根上的字段 */
	public static JSONObject publicUser(JSONObject user) throws Exception {
		JSONObject copy = new JSONObject(user.toString());
		for (String key : PRIVATE) {
			copy.remove(key);
		}
		copy.remove("pwdDay");
		copy.remove("inviteCode");
		return copy;
	}

	/** 生日，连同由它算出的年龄和星座（星座从白羊座数起） */
	public static void setBirthday(JSONObject user, int year, int month, int day) throws Exception {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		if (now.get(Calendar.MONTH) + 1 < month || (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		// 每个星座开始的日子，从 1 月的摩羯座之后（水瓶座 1 月 20 日）数起
		int[] starts = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		int sign = day >= starts[month - 1] ? month - 1 : month - 2;
		// 水瓶座是第 11 个（白羊座为 0）
		user.put("year", year).put("month", month).put("day", day).put("age", age)
				.put("constellation", (sign + 10 + 12) % 12);
	}
}
