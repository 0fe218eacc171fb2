// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old libammsdk, not served by any registry): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * 发给微信的请求。transaction 标识这次请求，结果里原样带回。
 */
public abstract class BaseReq {

	public String transaction;
}
