// Stand-in for the Easemob chat SDK (not served by any registry): contact change listener.
package com.easemob.chat;

import java.util.List;

/**
 * 联系人变动监听，经 EMContactManager.setContactListener 设置
 */
public interface EMContactListener {

	void onContactAdded(List<String> usernameList);

	void onContactDeleted(List<String> usernameList);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
