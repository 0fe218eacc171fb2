// Stand-in for the Easemob chat SDK (not served by any registry): connection state listener.
package com.easemob;

/**
 * 连接状态监听，登录成功后 onConnected，连接断开时 onDisconnected(错误码)，
 * 如 -1014 表示帐号在别处登录，-1023 表示帐号已被移除
 */
public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
