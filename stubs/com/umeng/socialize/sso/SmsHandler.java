// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): the SMS share platform.
package com.umeng.socialize.sso;

/**
 * 短信分享平台。
 */
public class SmsHandler {

	/**
	 * 把短信加到分享面板上。这里没有分享面板，加了也不会出现，所以什么也不做。
	 */
	public void addToSocialSDK() {
	}
}
