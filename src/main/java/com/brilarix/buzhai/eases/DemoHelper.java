package com.brilarix.buzhai.eases;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;

/**
 * 环信 EaseUI 的初始化，在 BApplication.onCreate 里调用一次
 */
public class DemoHelper {
	private static DemoHelper instance = null;

	private DemoHelper() {
	}

	public synchronized static DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public void init(final Context context) {
		EaseUI.getInstance().init(context);
		// 聊天界面的昵称、头像：自己的取本地设置，别人的取本地缓存，没有缓存时从服务器取回存入缓存
		EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

			@Override
			public EaseUser getUser(String username) {
				if (username.equals(EMChatManager.getInstance().getCurrentUser())) {
					return Easeutils.getCurrentUserInfo(username);
				}
				EaseUser user = new UserDao(context).getContactList().get(username);
				if (user == null) {
					SaveheadUtils.getUserInfo(username, context, false, null, null);
				}
				return user;
			}
		});
	}
}
