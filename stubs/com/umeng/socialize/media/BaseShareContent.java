// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): the text common to each platform's share content.
package com.umeng.socialize.media;

/**
 * 各平台分享内容的共同部分：分享的文字。
 */
public abstract class BaseShareContent implements UMediaObject {

	private String mShareContent;

	public void setShareContent(String shareContent) {
		mShareContent = shareContent;
	}
}
