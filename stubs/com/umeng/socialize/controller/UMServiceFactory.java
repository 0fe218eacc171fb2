// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): hands out the share controller.
package com.umeng.socialize.controller;

/**
 * 分享控制器的工厂。
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
