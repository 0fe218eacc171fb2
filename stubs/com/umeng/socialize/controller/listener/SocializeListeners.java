// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): the share listeners.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	/**
	 * 分享的开始和结果。stCode 为 200 表示分享成功。
	 */
	public interface SnsPostListener {

		void onStart();

		void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
	}
}
