// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old libammsdk, not served by any registry): sending a message to WeChat.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	/**
	 * 发消息的请求：message 发到 scene（会话或朋友圈）。
	 */
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
