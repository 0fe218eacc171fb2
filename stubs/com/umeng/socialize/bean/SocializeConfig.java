// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): the share panel's platform settings.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分享面板的设置：记下不在面板上出现的平台。
 */
public class SocializeConfig {

	private List<SHARE_MEDIA> mRemovedPlatforms = new ArrayList<SHARE_MEDIA>();

	public void removePlatform(SHARE_MEDIA... platforms) {
		mRemovedPlatforms.addAll(Arrays.asList(platforms));
	}
}
