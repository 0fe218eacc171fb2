// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): the share record passed to SnsPostListener.
package com.umeng.socialize.bean;

/**
 * 一次分享的记录。
 */
public class SocializeEntity {
}
