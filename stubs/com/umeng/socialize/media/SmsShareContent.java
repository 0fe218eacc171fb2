// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): the share content for SMS.
package com.umeng.socialize.media;

/**
 * 短信分享的内容。
 */
public class SmsShareContent extends BaseShareContent {
}
