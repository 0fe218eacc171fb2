/*
 * Sends every server request as a form POST, or a multipart upload when a file is given, to SERVER
 * plus the action name plus ".action", each on its own new thread. The reply's "ret" field decides
 * which BApiResponse callback runs, and the callback is posted to the main looper through
 * mMainHandler. The token kept in the "session" preferences is shared state: call adds it to every
 * request, and saves it whenever a successful reply carries one. The app's cache manager is the
 * other shared state: replies are stored under a cache name, handed back through onHit, and
 * cleared by prefix after replies are posted.
 */
package com.brilarix.buzhai;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brilarix.buzhai.entity.HttpCode;
import com.brilarix.buzhai.utils.SettingUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端接口。每个方法对应一个 SERVER + 方法名 + ".action"，参数以表单 POST 发送，文件以
 * multipart/form-data 的 file 字段上传。回调都在主线程执行。
 */
public class BApi {

	/**
	 * call posts at most one of onResponseSuccess, onResponseFail or onRequestFailed per request,
	 * and with useCache it can post onHit before that; all of them run on the main thread.
	 */
	public interface BApiResponse {
		/** ret 为 200（以及 1013、1108）时，参数是完整的回复 JSON */
		public void onResponseSuccess(String jsonReply);
		/** 服务端返回了其他 ret */
		public void onResponseFail(String jsonReply, int code, String message);
		/** 网络错误，或回复不是带 ret 的 JSON */
		public void onRequestFailed(String reason);
		/** 命中缓存，参数是缓存的回复 */
		public void onHit(String jsonReply);
	}

	/**
	 * Only download uses this; the byte array given to onRequestFailed is the body read for a
	 * non-2xx status, and null when the connection or read threw.
	 */
	public interface PApiBinResponse {
		public void onResponseSuccess(byte[] binaryData);
		public void onRequestFailed(Throwable error, byte[] binaryData);
	}

	/** 服务端地址，启动参数 buzhai.server 可以改写 */
	public static String SERVER = System.getProperty("buzhai.server", "http://files.example/BZServer/");

	/**
	 * Created lazily by sharedAPI and never replaced, so every caller shares one main-thread
	 * Handler.
	 */
	private static BApi mInstance;
	/**
	 * Bound to the main looper, so callbacks posted from the worker threads run on the UI thread
	 * whatever thread made the request.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so two threads calling this together cannot create two instances.
	 */
	public static synchronized BApi sharedAPI() {
		if (mInstance == null) {
			mInstance = new BApi();
		}
		return mInstance;
	}

	// ==========================================================================
	// 本地状态
	// ==========================================================================
	/** 未登录时为 0 */
	public long getUserId() {
		// Read from SettingUtils, not from the session token, so it can disagree with whether a
		// token is stored.
		return SettingUtils.getInstance().getMyUserId();
	}

	public void setMyUserId(long userId) {
		SettingUtils.getInstance().saveMyUserId(userId);
	}

	public void setMyGender(int gender) {
		SettingUtils.getInstance().saveMyGender(gender);
	}

	public String getModel() {
		return Build.MODEL;
	}

	// ==========================================================================
	// 账号
	// ==========================================================================
	public void userLogin(Context ctx, String mobile, String password, BApiResponse handler) {
		// No token is sent before login; call saves the token from a successful reply, and later
		// requests carry it.
		post("userLogin", handler, "mobile", mobile, "password", password);
	}

	public void register(Context ctx, int gender, String mobile, String password, String year, String month, String day,
			String username, int business, String position, String inviteCode, int degree, int province, int city,
			String verifyCode, BApiResponse handler) {
		// The int arguments are boxed and never null, so they are always sent; a null String
		// argument drops its field. province and city go out under the names currProvince and
		// currCity.
		post("register", handler, "gender", gender, "mobile", mobile, "password", password, "year", year, "month", month,
				"day", day, "username", username, "business", business, "position", position, "inviteCode", inviteCode,
				"degree", degree, "currProvince", province, "currCity", city, "verifyCode", verifyCode);
	}

	/** 手机号为明文；purpose 0 注册，-1 找回密码 */
	public void getVerifyCode(Context ctx, String mobile, long purpose, BApiResponse handler) {
		post("getVerifyCode", handler, "mobile", mobile, "purpose", purpose);
	}

	public void getOldPassword(Context ctx, String mobile, BApiResponse handler) {
		post("getOldPassword", handler, "mobile", mobile);
	}

	public void updateUserPassword(Context ctx, String mobile, String oldPassword, String newPassword, BApiResponse handler) {
		post("updateUserPassword", handler, "mobile", mobile, "oldPassword", oldPassword, "newPassword", newPassword);
	}

	/** 通知服务端退出，不等回复，清掉本地 token */
	public void signOff(Context ctx) {
		// call reads the token and builds the form on this thread before starting its worker, so
		// this request still carries the token that the next line removes.
		post("signOff", null);
		// commit writes synchronously, so a request started right after signOff carries no token.
		session().edit().remove("token").commit();
	}

	// ==========================================================================
	// 个人资料
	// ==========================================================================
	/** types 和 values 是逗号分隔、一一对应的两个列表 */
	public void updateMyInfo(Context ctx, String types, String values, BApiResponse handler) {
		post("updateMyInfo", handler, "types", types, "values", values);
	}

	public void uploadHeadphoto(Context ctx, File image, BApiResponse handler) {
		// The multipart body holds only the token, if any, and the "file" part.
		call("uploadHeadphoto", image, null, false, null, handler);
	}

	public void uploadAuthPhoto(Context ctx, File image, BApiResponse handler) {
		call("uploadAuthPhoto", image, null, false, null, handler);
	}

	public void commentPic2Auth(Context ctx, String pictureUrls, int cardType, BApiResponse handler) {
		post("commentPic2Auth", handler, "pictureUrls", pictureUrls, "cardType", cardType);
	}

	public void weChatAuth(Context ctx, boolean timeline, BApiResponse handler) {
		post("weChatAuth", handler, "timeline", timeline);
	}

	public void getMyHead(Context ctx, BApiResponse handler) {
		post("getMyHead", handler);
	}

	public void getUserInfo(Context ctx, long userId, BApiResponse handler) {
		post("getUserInfo", handler, "userId", userId);
	}

	public void getRecentUrl(Context ctx, long userId, BApiResponse handler) {
		post("getRecentUrl", handler, "userId", userId);
	}

	public void getUserInvitation(Context ctx, BApiResponse handler) {
		post("getUserInvitation", handler);
	}

	// ==========================================================================
	// 联系人
	// ==========================================================================
	public void saveContect(Context ctx, long userId, BApiResponse handler) {
		post("saveContect", handler, "userId", userId);
	}

	public void getMyContacts(Context ctx, BApiResponse handler) {
		post("getMyContacts", handler);
	}

	public void deleteContacts(Context ctx, long userId) {
		// With a null handler the result is dropped, but call still does its token and cache work.
		post("deleteContacts", null, "userId", userId);
	}

	/** 拉黑 */
	public void backOther(Context ctx, long userId, BApiResponse handler) {
		post("backOther", handler, "userId", userId);
	}

	/** 举报 */
	public void reportOther(Context ctx, long userId, String content, BApiResponse handler) {
		post("reportOther", handler, "userId", userId, "content", content);
	}

	// ==========================================================================
	// 动态
	// ==========================================================================
	public void getAllStates(Context ctx, int range, int page, int lat, int lon, String city, BApiResponse handler) {
		post("getAllStates", handler, "range", range, "page", page, "lat", lat, "lon", lon, "city", city);
	}

	public void getPersonStates(Context ctx, long userId, int page, BApiResponse handler) {
		post("getPersonStates", handler, "userId", userId, "page", page);
	}

	public void getStateInfo(Context ctx, String stateId, BApiResponse handler) {
		post("getStateInfo", handler, "id", stateId);
	}

	public void publishSubject(Context ctx, String content, String pictureUrls, String voiceUrl, short voiceLength,
			int lat, int lon, String city, BApiResponse handler) {
		post("publishSubject", handler, "content", content, "pictureUrls", pictureUrls, "voiceUrl", voiceUrl,
				"voiceLength", voiceLength, "lat", lat, "lon", lon, "city", city);
	}

	public void publishSubject(Context ctx, String content, String pictureUrls, String voiceUrl, short voiceLength,
			int lat, int lon, BApiResponse handler) {
		// The null city is dropped by call, so the form has no city field at all.
		publishSubject(ctx, content, pictureUrls, voiceUrl, voiceLength, lat, lon, null, handler);
	}

	public void uploadPicture(Context ctx, String localFilePath, BApiResponse handler) {
		// A path that does not exist makes FileInputStream throw in writeMultipart, which reaches
		// the handler as onRequestFailed.
		call("uploadPicture", new File(localFilePath), null, false, null, handler);
	}

	public void uploadVoice(Context ctx, File amrFile, int seconds, BApiResponse handler) {
		// voiceLength is written as a text part before the "file" part.
		call("uploadVoice", amrFile, null, false, null, handler, "voiceLength", seconds);
	}

	public void zanState(Context ctx, String stateId, BApiResponse handler) {
		post("zanState", handler, "id", stateId);
	}

	/** 成功后清掉该动态的回复缓存 */
	public void replyState(Context ctx, long ownerId, String stateId, String content, long atUserId, BApiResponse handler) {
		// The clear prefix matches every page key built by getStateReplies for this state, e.g.
		// "getStateReplies_42_1" and "getStateReplies_42_2". The trailing underscore keeps it from
		// also matching state 421.
		call("replyState", null, null, false, "getStateReplies_" + stateId + "_", handler,
				"ownerId", ownerId, "id", stateId, "content", content, "atUserId", atUserId);
	}

	/** useCache 时先用 onHit 交回缓存的回复，再发请求 */
	public void getStateReplies(Context ctx, boolean useCache, String stateId, int page, BApiResponse handler) {
		// The cache key is one per state and page, e.g. state "42", page 3 gives
		// "getStateReplies_42_3"; a successful reply is cached even when useCache is false.
		call("getStateReplies", null, "getStateReplies_" + stateId + "_" + page, useCache, null, handler,
				"id", stateId, "page", page);
	}

	public void getPartyReplies(Context ctx, boolean useCache, String partyId, int page, BApiResponse handler) {
		// Keys follow the same pattern as getStateReplies, and replyParty clears them by the
		// prefix "getPartyReplies_<id>_".
		call("getPartyReplies", null, "getPartyReplies_" + partyId + "_" + page, useCache, null, handler,
				"id", partyId, "page", page);
	}

	public void userstateRemove(Context ctx, String stateId, BApiResponse handler) {
		post("userstateRemove", handler, "id", stateId);
	}

	// ==========================================================================
	// 活动
	// ==========================================================================
	public void getAllPartys(Context ctx, int page, int lat, int lon, String city, BApiResponse handler) {
		post("getAllPartys", handler, "page", page, "lat", lat, "lon", lon, "city", city);
	}

	public void getUserOffLine(Context ctx, BApiResponse handler) {
		post("getUserOffLine", handler);
	}

	public void getPartyInfo(Context ctx, String partyId, BApiResponse handler) {
		post("getPartyInfo", handler, "id", partyId);
	}

	/** 坐标是度数乘以 1e6，四舍五入成整数发送 */
	public void publishParty(Context ctx, String content, long appointmentTime, String address, byte who, byte payType,
			double lat, double lon, String businessUrl, String ratingImgUrl, String pictureUrl, int when, String weeks,
			int category, String businessId, String businessName, String city, BApiResponse handler) {
		// The address and businessName arguments are sent as cantingAddress and cantingName; the
		// byte values who and payType go out as decimal text through String.valueOf.
		post("publishParty", handler, "content", content, "appointmentTime", appointmentTime, "cantingAddress", address,
				"who", who, "payType", payType, "lat", Math.round(lat), "lon", Math.round(lon), "linkUrl", businessUrl,
				"ratingImgUrl", ratingImgUrl, "pictureUrls", pictureUrl, "when", when, "weeks", weeks,
				"category", category, "businessId", businessId, "cantingName", businessName, "city", city);
	}

	/** 报名 */
	public void baomingParty(Context ctx, String partyId, BApiResponse handler) {
		post("baomingParty", handler, "id", partyId);
	}

	/** 成功后清掉该活动的回复缓存 */
	public void replyParty(Context ctx, String partyId, String content, long atUserId, long ownerId, BApiResponse handler) {
		call("replyParty", null, null, false, "getPartyReplies_" + partyId + "_", handler,
				"id", partyId, "content", content, "atUserId", atUserId, "ownerId", ownerId);
	}

	public void getMyPartys(Context ctx, int page, int lat, int lon, String city, BApiResponse handler) {
		post("getMyPartys", handler, "page", page, "lat", lat, "lon", lon, "city", city);
	}

	public void getBaoMingPartys(Context ctx, int page, int lat, int lon, String city, BApiResponse handler) {
		post("getBaoMingPartys", handler, "page", page, "lat", lat, "lon", lon, "city", city);
	}

	// ==========================================================================
	// 消息列表
	// ==========================================================================
	public void getAllZanStatePeoples(Context ctx, int page, BApiResponse handler) {
		post("getAllZanStatePeoples", handler, "page", page);
	}

	public void getAllStateReply(Context ctx, int page, BApiResponse handler) {
		post("getAllStateReply", handler, "page", page);
	}

	public void getAllPartyApply(Context ctx, int page, BApiResponse handler) {
		post("getAllPartyApply", handler, "page", page);
	}

	// ==========================================================================
	// 约饭
	// ==========================================================================
	public void getMenwucanList(Context ctx, long userId, int lat, int lon, BApiResponse handler) {
		post("getMenwucanList", handler, "userId", userId, "lat", lat, "lon", lon);
	}

	/** 抢座 */
	public void getIsYuefpeid(Context ctx, int id, BApiResponse handler) {
		post("getIsYuefpeid", handler, "id", id);
	}

	public void getCancleWucan(Context ctx, BApiResponse handler) {
		post("getCancleWucan", handler);
	}

	// ==========================================================================
	// 推送、同步、位置
	// ==========================================================================
	public void updatePushInfo(Context ctx, String clientId, BApiResponse handler) {
		post("updatePushInfo", handler, "clientId", clientId);
	}

	/** 拉取上次同步之后的消息，交给 BApplication.handleSyncMessage */
	public void getChatSyncMessage(Context ctx) {
		// Only success is handled; failed or unparsable replies are ignored, and nothing else is
		// sent until the next call.
		post("getChatSyncMessage", new BApiResponse() {
			@Override
			public void onResponseSuccess(String jsonReply) {
				// Runs on the main thread, because call posts the callback through mMainHandler.
				BApplication.mApp.handleSyncMessage(jsonReply);
			}

			@Override
			public void onResponseFail(String jsonReply, int code, String message) {
			}

			@Override
			public void onRequestFailed(String reason) {
			}

			@Override
			public void onHit(String jsonReply) {
			}
		}, "since", SettingUtils.getInstance().getLastMessageSince());
	}

	public void receivedMsg(Context ctx, String messageId, BApiResponse handler) {
		post("receivedMsg", handler, "messageId", messageId);
	}

	/** 坐标是度数乘以 1e6，四舍五入成整数发送 */
	public void saveLocation2server(Context ctx, double lat, double lon, BApiResponse handler) {
		post("saveLocation2server", handler, "lat", Math.round(lat), "lon", Math.round(lon));
	}

	public void getLastLocation(Context ctx, BApiResponse handler) {
		post("getLastLocation", handler);
	}

	/** 普通 GET 下载文件，2xx 时交回内容 */
	public void download(Context ctx, final String url, String contentType, final PApiBinResponse handler) {
		// A new thread per download, with no cache and no token.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = open(url);
					// read selects the stream by this status, so a 4xx/5xx body still comes back
					// as data.
					int status = conn.getResponseCode();
					data = read(conn);
					// Any status outside 200..299 is a failure, e.g. 404 / 100 = 4, and 304 / 100
					// = 3; binaryData then holds the error body.
					if (status / 100 != 2) {
						error = new IOException("HTTP " + status);
					}
				} catch (IOException e) {
					error = e;
				}
				// Final copies so the anonymous Runnable can capture the outcome.
				final byte[] binaryData = data;
				final Throwable failure = error;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							handler.onResponseSuccess(binaryData);
						} else {
							handler.onRequestFailed(failure, binaryData);
						}
					}
				});
			}
		}).start();
	}

	// ==========================================================================
	// 请求
	// ==========================================================================
	private void post(String action, BApiResponse handler, Object... params) {
		// Plain request: no file, no cache read or write, no cache clearing.
		call(action, null, null, false, null, handler, params);
	}

	/**
	 * params 是 名,值 交替的列表，值为 null 的不发送；登录后带上 token。file 不为 null 时用 multipart 上传。
	 * cacheName 不为 null 时成功的回复存入缓存，useCache 时先交回缓存；clearAction 不为 null 时成功后清掉以它开头的缓存。
	 */
	private void call(final String action, final File file, final String cacheName, final boolean useCache,
			final String clearAction, final BApiResponse handler, Object... params) {
		// Flattened to name,value pairs on the calling thread; e.g. params ("id", "42", "page", 3)
		// become ["id", "42", "page", "3"], and a null value drops its name too.
		final ArrayList<String> fields = new ArrayList<String>();
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				fields.add((String) params[i]);
				fields.add(String.valueOf(params[i + 1]));
			}
		}
		// The token is read now, not on the worker, so a token removed or saved after this line
		// does not affect this request.
		String token = session().getString("token", null);
		if (token != null) {
			fields.add("token");
			fields.add(token);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The hit is posted before the network call starts, and the Handler runs posts in
				// order, so onHit comes before the final callback.
				if (useCache) {
					// The cache lookup runs on the worker thread; a miss, or a null handler, posts
					// nothing.
					final String cached = BApplication.mApp.getCacheManager().getCachedResponse(cacheName);
					if (cached != null && handler != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								handler.onHit(cached);
							}
						});
					}
				}
				String body = null;
				String reason = null;
				int ret = 0;
				String msg = null;
				try {
					// e.g. action "userLogin" opens SERVER + "userLogin.action".
					HttpURLConnection conn = open(SERVER + action + ".action");
					conn.setDoOutput(true);
					if (file == null) {
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						writeForm(conn.getOutputStream(), fields);
					} else {
						// The current time makes a boundary string unique enough per request;
						// writeMultipart uses it both to separate parts and to end the body.
						String boundary = "----BApi" + System.currentTimeMillis();
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						writeMultipart(conn.getOutputStream(), boundary, fields, file);
					}
					// The HTTP status only appears in the parse-error text; the outcome is decided
					// by "ret", so a JSON body of an error status is still parsed.
					int status = conn.getResponseCode();
					body = new String(read(conn), "UTF-8");
					try {
						JSONObject json = new JSONObject(body);
						// getInt throws JSONException when "ret" is missing or not a number, so
						// such replies become onRequestFailed.
						ret = json.getInt("ret");
						msg = json.has("msg") ? json.getString("msg") : null;
						// userLogin / register 的回复带 token
						if (ret == HttpCode.SUCCESS && json.has("token")) {
							session().edit().putString("token", json.getString("token")).commit();
						}
					} catch (JSONException e) {
						// The parse error takes precedence in the callback even though body was
						// read.
						reason = "HTTP " + status + ", 回复无法解析: " + e.getMessage();
					}
				} catch (IOException e) {
					// Covers connect, write, read and timeout errors; body then stays null.
					reason = e.toString();
				}
				// Only ret equal to HttpCode.SUCCESS stores or clears cache; 1013 and 1108 go to
				// onResponseSuccess but touch no cache.
				if (reason == null && ret == HttpCode.SUCCESS) {
					if (cacheName != null) {
						BApplication.mApp.getCacheManager().cacheResponse(cacheName, body);
					}
					if (clearAction != null) {
						BApplication.mApp.getCacheManager().clearCacheWithAction(clearAction);
					}
				}
				// Token, cache and clear work above still happen for calls made without a handler.
				if (handler == null) {
					return;
				}
				// Final copies for the Runnable posted below.
				final String jsonReply = body;
				final String failReason = reason;
				final int code = ret;
				final String message = msg;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A failure reason wins over any ret value, so a network or parse error
						// always reaches onRequestFailed.
						if (failReason != null) {
							handler.onRequestFailed(failReason);
						} else if (code == HttpCode.SUCCESS || code == 1013 || code == 1108) {
							// 1013 已举报/已拉黑、1108 座位被抢，由调用方在成功回调里读 ret 处理
							handler.onResponseSuccess(jsonReply);
						} else {
							// message is null when the reply had no "msg" field.
							handler.onResponseFail(jsonReply, code, message);
						}
					}
				});
			}
		}).start();
	}

	/** 会话单独存放：换用户时 BApplication.userChanged 清空默认设置，不能把新用户的 token 一起清掉 */
	private static SharedPreferences session() {
		// Opened through BApplication.mApp, so it needs the application object to exist before any
		// request is made.
		return BApplication.mApp.getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	/**
	 * Waits at most 15 s to connect and 30 s per read; a timeout throws IOException, which callers
	 * turn into a failure.
	 */
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/**
	 * e.g. ["id", "42", "page", "3"] becomes "id=42&page=3"; URLEncoder writes spaces as '+' and
	 * non-ASCII as UTF-8 percent escapes.
	 */
	private static void writeForm(OutputStream out, ArrayList<String> fields) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.size(); i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(fields.get(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(fields.get(i + 1), "UTF-8"));
		}
		out.write(form.toString().getBytes("UTF-8"));
		// Closing the stream ends the request body before getResponseCode is called.
		out.close();
	}

	/**
	 * Each text part is written raw, not escaped, so a value must not contain the boundary line;
	 * the file part always comes last, named "file".
	 */
	private static void writeMultipart(OutputStream out, String boundary, ArrayList<String> fields, File file)
			throws IOException {
		StringBuilder head = new StringBuilder();
		for (int i = 0; i < fields.size(); i += 2) {
			head.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(fields.get(i)).append("\"\r\n\r\n")
					.append(fields.get(i + 1)).append("\r\n");
		}
		head.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n")
				.append("Content-Type: application/octet-stream\r\n\r\n");
		out.write(head.toString().getBytes("UTF-8"));
		// The file is streamed in 8 KB chunks by copy rather than loaded into memory, and the
		// finally block closes it even if the copy fails.
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// The closing boundary has a trailing "--", which marks the end of the multipart body.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/** 读回复内容，4xx/5xx 时读错误流 */
	private static byte[] read(HttpURLConnection conn) throws IOException {
		// For a status of 400 or more the error stream is read; it can be null, and then an empty
		// array is returned.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			try {
				copy(in, out);
			} finally {
				in.close();
			}
		}
		// Disconnecting after the body is fully read releases the connection; callers must not use
		// conn afterwards.
		conn.disconnect();
		return out.toByteArray();
	}

	/**
	 * Copies until read returns -1 at end of stream; the 8192-byte buffer is never empty, so read
	 * never returns 0 early.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
