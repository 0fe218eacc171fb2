// Stand-in for EaseUI (Easemob's UI library, not served by any registry): EaseUI entry point.
package com.easemob.easeui.controller;

import android.content.Context;

import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.model.EaseNotifier;

/**
 * EaseUI 入口（单例）：新消息通知和用户资料提供者
 */
public class EaseUI {

	private static EaseUI instance = new EaseUI();

	private EaseNotifier notifier;
	private EaseUserProfileProvider userProvider;

	/**
	 * 按用户名提供昵称、头像
	 */
	public interface EaseUserProfileProvider {
		/**
		 * 找不到时返回 null
		 */
		EaseUser getUser(String username);
	}

	private EaseUI() {
	}

	public static EaseUI getInstance() {
		return instance;
	}

	/**
	 * 在 Application 里调用一次
	 */
	public synchronized boolean init(Context context) {
		notifier = new EaseNotifier(context.getApplicationContext());
		return true;
	}

	public synchronized EaseNotifier getNotifier() {
		return notifier;
	}

	public synchronized void setUserProfileProvider(EaseUserProfileProvider userProvider) {
		this.userProvider = userProvider;
	}

	public synchronized EaseUserProfileProvider getUserProfileProvider() {
		return userProvider;
	}
}
