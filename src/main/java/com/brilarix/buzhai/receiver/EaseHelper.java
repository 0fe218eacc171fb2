/*
 * Installs a contact-change listener on the Easemob contact manager at most once per process,
 * using a static flag so that repeat calls return without replacing it.
 */
package com.brilarix.buzhai.receiver;

import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;

import java.util.List;

public class EaseHelper
{
	/**
	 * Nothing shown resets this flag, so once it is true it stays true until the process ends.
	 */
	public static boolean isContactListenerRegisted = false;
	public static void registerGroupAndContactListener(){
        //注册联系人变动监听
        if(!isContactListenerRegisted)
        {
		   EMContactManager.getInstance().setContactListener(new EMContactListener() {

			   @Override
			   public void onContactDeleted(List<String> usernameList) {
				   // 被删除
			   }

			   @Override
			   public void onContactInvited(String username, String reason) {
				   // 接到邀请的消息
			   }

			   @Override
			   public void onContactAgreed(String username) {
				   // 好友请求被同意
			   }

			   @Override
			   public void onContactRefused(String username) {
				   // 好友请求被拒绝
			   }

			   @Override
			   public void onContactAdded(List<String> usernameList) {
				   // 增加了联系人时回调此方法
			   }
		   });
            isContactListenerRegisted = true;
        }
	}
}
