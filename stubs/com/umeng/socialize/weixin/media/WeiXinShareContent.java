// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): the share content for a WeChat friend.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

/**
 * 分享给微信好友的内容。
 */
public class WeiXinShareContent extends BaseShareContent {

	private String mTitle;
	private String mTargetUrl;
	private UMImage mShareMedia;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	public void setShareMedia(UMImage shareMedia) {
		mShareMedia = shareMedia;
	}
}
