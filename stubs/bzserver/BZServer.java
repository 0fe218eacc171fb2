// Replacement for the app's own server (BZServer), which can't be had: a small HTTP server on a loopback port, in the same JVM, keeping its data in memory.
package bzserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 服务端的替身。每个 xxx.action 交给注册的 Action，回复是 {"ret":..., ...}；download_get.action?fn= 交回上传的文件。
 * 地址取自 buzhai.server（http://127.0.0.1:端口/BZServer/），没有设置时自选端口并写回该设置。
 * 所有请求在同一个线程里依次处理，数据不需要加锁。
 */
public class BZServer {

	/** 一个接口：参数进，回复出；出错时抛 Reply */
	public interface Action {
		JSONObject run(Request r) throws Exception;
	}

	/** 非 200 的回复 */
	public static class Reply extends Exception {
		final int ret;

		public Reply(int ret, String msg) {
			super(msg);
			this.ret = ret;
		}
	}

	/** 一次请求的参数、上传的文件和登录的用户 */
	public static class Request {
		final Map<String, String> params = new HashMap<String, String>();
		byte[] file;
		String fileName;

		public String get(String name) {
			return params.get(name);
		}

		public int getInt(String name) {
			String v = params.get(name);
			return v == null || v.length() == 0 ? 0 : (int) Double.parseDouble(v);
		}

		public long getLong(String name) {
			String v = params.get(name);
			return v == null || v.length() == 0 ? 0 : Long.parseLong(v);
		}

		/** token 对应的用户 id，没有登录时为 0 */
		public long userId() {
			Long id = tokens.get(params.get("token"));
			return id == null ? 0 : id;
		}

		/** 登录的用户；发布、喜欢、评论、报名、拉黑要求有头像，还没有时回复 1102 */
		public JSONObject userWithHead() throws Reply {
			JSONObject user = user();
			if (user.optString("headPhotoUrl").length() == 0) {
				throw new Reply(1102, "信息中还没有头像");
			}
			return user;
		}

		/** 登录的用户，没有登录时回复 401 */
		public JSONObject user() throws Reply {
			JSONObject user = users.get(userId());
			if (user == null) {
				throw new Reply(401, "请先登录");
			}
			return user;
		}
	}

	public static final Map<String, Action> actions = new HashMap<String, Action>();
	/** 用户，按 id；手机号明文放在 mobile，密码（AES 密文解开后的明文）放在 password */
	public static final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
	static final Map<String, Long> tokens = new HashMap<String, Long>();
	static File files;
	private static HttpServer server;
	private static int fileCount;

	/** 启动一次；之后再调用什么也不做 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		String address = System.getProperty("buzhai.server");
		int port = address == null ? 0 : URI.create(address).getPort();
		// 回复不等 Nagle 攒包（否则每个回复晚到约 40 毫秒）
		System.setProperty("sun.net.httpserver.nodelay", "true");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/BZServer/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		if (address == null) {
			System.setProperty("buzhai.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/BZServer/");
		}
		files = Files.createTempDirectory("bzserver").toFile();
		Accounts.register();
		Home.register();
		Chat.register();
		Parties.register();
		States.register();
		Profiles.register();
		YueF.register();
	}

	/** 新的会话，交回 token */
	public static String login(long userId) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, userId);
		return token;
	}

	/** 保存上传的文件，名字是 prefix + 序号 + 原来的后缀，交回这个名字 */
	public static String saveFile(Request r, String prefix) throws IOException {
		if (r.file == null) {
			throw new IOException("没有文件");
		}
		String suffix = r.fileName != null && r.fileName.lastIndexOf('.') >= 0
				? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".jpg";
		String name = prefix + (++fileCount) + suffix;
		Files.write(new File(files, name).toPath(), r.file);
		return name;
	}

	/** 现在，yyyyMMddHHmmss 的数字 */
	public static long now() {
		return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
	}

	/** 按保存先后存放的记录里新的在前的第 page 页（从 1 数起，每页 10 条） */
	public static <T> List<T> newestPage(List<T> items, int page) {
		List<T> result = new ArrayList<T>();
		for (int i = items.size() - 1 - (Math.max(page, 1) - 1) * 10; i >= 0 && result.size() < 10; i--) {
			result.add(items.get(i));
		}
		return result;
	}

	/** 两点（度数乘以 1e6）之间的距离，米 */
	public static double meters(int lat1, int lon1, int lat2, int lon2) {
		double a1 = Math.toRadians(lat1 / 1e6), a2 = Math.toRadians(lat2 / 1e6);
		double dLat = a2 - a1, dLon = Math.toRadians((lon2 - lon1) / 1e6);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	public static JSONObject ok() throws Exception {
		return new JSONObject().put("ret", 200);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1).replace(".action", "");
		Request r = new Request();
		byte[] body = read(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		parseForm(exchange.getRequestURI().getRawQuery(), r);
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
		} else {
			parseForm(new String(body, "UTF-8"), r);
		}
		if ("download_get".equals(action)) {
			download(exchange, r.get("fn"));
			return;
		}
		JSONObject reply;
		try {
			Action a = actions.get(action);
			if (a == null) {
				throw new Reply(404, "没有这个接口: " + action);
			}
			reply = a.run(r);
		} catch (Reply e) {
			reply = fail(e.ret, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply = fail(500, String.valueOf(e));
		}
		send(exchange, 200, reply.toString().getBytes("UTF-8"), "application/json; charset=UTF-8");
	}

	private static JSONObject fail(int ret, String msg) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("ret", ret);
			if (msg != null) {
				reply.put("msg", msg);
			}
		} catch (Exception e) {
		}
		return reply;
	}

	/** 文件名里的 _thumb 没有单独的缩略图时交回原图 */
	private static void download(HttpExchange exchange, String name) throws IOException {
		File file = name == null ? null : new File(files, new File(name).getName());
		if (file != null && !file.exists()) {
			file = new File(files, file.getName().replace("_thumb", ""));
		}
		if (file == null || !file.exists()) {
			send(exchange, 404, new byte[0], "text/plain");
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
	}

	private static void send(HttpExchange exchange, int status, byte[] data, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static void parseForm(String form, Request r) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				r.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request r) throws IOException {
		String text = new String(body, "ISO-8859-1");
		for (String part : text.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String value = part.substring(headEnd + 4, part.length() - 2);
			String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				r.fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				r.file = value.getBytes("ISO-8859-1");
			} else {
				r.params.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
