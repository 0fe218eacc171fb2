// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): anything that can be shared.
package com.umeng.socialize.media;

/**
 * 可分享的内容：图片或某个平台的分享内容。
 */
public interface UMediaObject {
}
