// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): the WeChat share platform.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

/**
 * 微信分享平台：微信好友，setToCircle(true) 时为朋友圈。
 */
public class UMWXHandler {

	private String mAppId;
	private String mAppSecret;
	private boolean mToCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		mAppId = appId;
		mAppSecret = appSecret;
	}

	public void setToCircle(boolean toCircle) {
		mToCircle = toCircle;
	}

	/**
	 * 把微信加到分享面板上。这里既没有分享面板也没有微信客户端，所以什么也不做。
	 */
	public void addToSocialSDK() {
	}
}
