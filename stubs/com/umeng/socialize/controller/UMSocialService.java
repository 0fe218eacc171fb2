// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): no share panel and no client apps here, so every share fails.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

/**
 * 分享控制器。分享要经由微信等客户端和友盟的服务，这里都没有：
 * 打开分享时直接报告分享失败。
 */
public class UMSocialService {

	// 分享失败的状态码（成功是 200）：这里没有可用的分享客户端
	private static final int ST_CODE_ERROR = -1;

	private SocializeConfig mConfig = new SocializeConfig();
	private UMediaObject mShareMedia;
	private SocializeListeners.SnsPostListener mSnsPostListener;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareMedia(UMediaObject shareMedia) {
		mShareMedia = shareMedia;
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		mSnsPostListener = listener;
	}

	public void unregisterListener(SocializeListeners.SnsPostListener listener) {
		if (mSnsPostListener == listener) {
			mSnsPostListener = null;
		}
	}

	/**
	 * 没有分享面板可开，也就没有选中任何平台：有监听就把失败报给监听，没有就提示一下。
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		if (mSnsPostListener != null) {
			mSnsPostListener.onStart();
			mSnsPostListener.onComplete(null, ST_CODE_ERROR, null);
		} else {
			Toast.makeText(activity, "没有可用的分享客户端", Toast.LENGTH_SHORT).show();
		}
	}
}
