// Stand-in for the Easemob chat SDK (not served by any registry): chat event listener.
package com.easemob;

/**
 * 聊天事件监听，经 EMChatManager.registerEventListener 注册
 */
public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
