// Stand-in for EaseUI (Easemob's UI library, not served by any registry): display data of a chat user.
package com.easemob.easeui.domain;

/**
 * 聊天用户的显示资料：用户名、昵称、头像
 */
public class EaseUser {

	private final String username;
	private String nick;
	private String avatar;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
