// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): the share platforms the app names.
package com.umeng.socialize.bean;

/**
 * 分享平台。
 */
public enum SHARE_MEDIA {
	SINA, TENCENT
}
