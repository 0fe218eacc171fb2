// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old libammsdk, not served by any registry): WeChat is not installed here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 取得微信接口。这里没有装微信：注册不成，没有微信发来的结果可处理，请求也发不出去。
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId,
			boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// 只有微信会送来带结果的 Intent
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Toast.makeText(context, "没有安装微信", Toast.LENGTH_SHORT).show();
				return false;
			}
		};
	}
}
