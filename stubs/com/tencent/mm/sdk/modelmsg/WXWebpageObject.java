// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old libammsdk, not served by any registry): a web page as message content.
package com.tencent.mm.sdk.modelmsg;

/**
 * 网页消息的内容。
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
