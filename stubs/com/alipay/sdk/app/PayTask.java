// Stand-in for the Alipay payment SDK (not served by any registry): pay() answers unpaid unless a test sets paid.
package com.alipay.sdk.app;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.app.Activity;

/**
 * 支付宝支付。没有支付宝可用，pay 总是回答用户取消（6001）；只有测试把 paid 设为 true 时回答成功（9000），
 * 这时像支付宝那样把 out_trade_no 通知给订单里的 notify_url
 */
public class PayTask {

	public static boolean paid = false;

	public PayTask(Activity activity) {
	}

	/**
	 * 同步调用，要在后台线程里调
	 */
	public String pay(String orderInfo) {
		if (!paid) {
			return "resultStatus={6001};memo={};result={}";
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(("out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
			out.close();
			conn.getResponseCode();
		} catch (Exception e) {
			return "resultStatus={4000};memo={" + e + "};result={}";
		}
		return "resultStatus={9000};memo={};result={}";
	}

	/** 订单串里 name="value" 的 value */
	private static String field(String orderInfo, String name) {
		int start = orderInfo.indexOf(name + "=\"") + name.length() + 2;
		return orderInfo.substring(start, orderInfo.indexOf('"', start));
	}
}
