// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): an image to share.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * 要分享的图片，取自一个图片资源。
 */
public class UMImage implements UMediaObject {

	private int mResId;

	public UMImage(Context context, int resId) {
		mResId = resId;
	}
}
