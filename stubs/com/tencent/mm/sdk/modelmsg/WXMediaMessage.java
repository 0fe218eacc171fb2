// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old libammsdk, not served by any registry): a message for WeChat.
package com.tencent.mm.sdk.modelmsg;

/**
 * 发给微信的消息：标题、描述、缩略图和消息的内容（如网页）。
 */
public class WXMediaMessage {

	/**
	 * 消息的内容。
	 */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	private IMediaObject mMediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		mMediaObject = mediaObject;
	}
}
