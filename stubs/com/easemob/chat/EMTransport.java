// Stand-in for the Easemob chat SDK (not served by any registry): the channel to the chat server (the app server's chat actions over HTTP).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息通道：聊天服务器在 buzhai.server 设置的地址上（chatLogin、chatSend、chatFetch 三个接口，表单 POST，
 * 回复 {"ret":200,...}）。登录得到一个会话，发送和收取都带着它；同一帐号在别处登录后旧会话收取时回复 409，
 * 这里报 -1014。这些方法都在后台线程里调用。
 */
class EMTransport {

	/**
	 * 校验用户名、密码，交回会话
	 */
	String login(String username, String password) throws EaseMobException {
		try {
			return post("chatLogin", "username", username, "password", password).getString("session");
		} catch (JSONException e) {
			throw new EaseMobException(-1003, e.toString());
		}
	}

	/**
	 * 把消息送给 message.getTo()，送不到时抛出；交回服务器收到它的时间
	 */
	long send(String session, EMMessage message) throws EaseMobException {
		try {
			return post("chatSend", "session", session, "to", message.getTo(), "msgId", message.getMsgId(), "body",
					((TextMessageBody) message.getBody()).getMessage()).getLong("time");
		} catch (JSONException e) {
			throw new EaseMobException(-1003, e.toString());
		}
	}

	/**
	 * 取走别人发来、还没取的消息（收到的消息，按时间顺序）
	 */
	List<EMMessage> fetch(String session) throws EaseMobException {
		List<EMMessage> messages = new ArrayList<EMMessage>();
		try {
			JSONArray array = post("chatFetch", "session", session).getJSONArray("messages");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				EMMessage message = new EMMessage(EMMessage.Direct.RECEIVE, json.getString("id"), json.getLong("time"));
				message.from = json.getString("from");
				message.to = json.getString("to");
				message.addBody(new TextMessageBody(json.getString("body")));
				messages.add(message);
			}
		} catch (JSONException e) {
			throw new EaseMobException(-1003, e.toString());
		}
		return messages;
	}

	// params 是 名,值 交替的列表
	private JSONObject post(String action, String... params) throws EaseMobException {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("buzhai.server",
					"http://files.example/BZServer/") + action + ".action").openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			JSONObject reply = new JSONObject(body.toString("UTF-8"));
			int ret = reply.getInt("ret");
			if (ret == 409) {
				throw new EaseMobException(-1014, reply.optString("msg"));
			}
			if (ret != 200) {
				throw new EaseMobException(ret, reply.optString("msg"));
			}
			return reply;
		} catch (IOException e) {
			throw new EaseMobException(-1001, e.toString());
		} catch (JSONException e) {
			throw new EaseMobException(-1003, e.toString());
		}
	}
}
