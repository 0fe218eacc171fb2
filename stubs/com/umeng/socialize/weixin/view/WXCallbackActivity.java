// Stand-in for the Umeng social share SDK (old UMServiceFactory API, not served by any registry): the screen WeChat calls back into.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信回调的入口。只有微信客户端会打开它，这里没有微信，也就没有要交给分享服务的结果：打开即关闭。
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
