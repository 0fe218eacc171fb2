/*
 * Inherits all WeChat callback handling from the Umeng social library's WXCallbackActivity
 * unchanged.
 */
package com.brilarix.buzhai.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    // 微信授权成功后会回调到当前的WXEntryActivity
}
