// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old libammsdk, not served by any registry): a result from WeChat, with WeChat's error codes.
package com.tencent.mm.sdk.modelbase;

/**
 * 微信返回的结果。
 */
public abstract class BaseResp {

	/**
	 * 微信的错误码。
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}

	public int errCode;
}
