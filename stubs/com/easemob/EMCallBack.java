// Stand-in for the Easemob chat SDK (not served by any registry): callback of login / sendMessage.
package com.easemob;

/**
 * 异步操作（登录、发送消息）的回调，在后台线程里调用
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
