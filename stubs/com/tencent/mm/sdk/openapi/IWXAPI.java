// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old libammsdk, not served by any registry): the WeChat API.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 微信接口。返回 false 表示没有做成。
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * 把微信送来的 Intent 里的请求或结果交给 handler。
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
