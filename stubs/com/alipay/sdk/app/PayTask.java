// Stand-in for the Alipay payment SDK (not served by any registry): pay() answers unpaid unless a test sets paid.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 支付宝支付。没有支付宝可用，pay 总是回答用户取消（6001），只有测试把 paid 设为 true 时回答成功（9000）
 */
public class PayTask {

	public static boolean paid = false;

	public PayTask(Activity activity) {
	}

	/**
	 * 同步调用，要在后台线程里调
	 */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={}";
		}
		return "resultStatus={6001};memo={};result={}";
	}
}
