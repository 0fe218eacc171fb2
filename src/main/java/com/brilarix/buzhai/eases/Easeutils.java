/*
 * Connects the app's stored profile data to the Easemob chat SDK. setAtar registers a provider so
 * EaseUI resolves each username through getUserInfo. That method serves the signed-in user from
 * SettingUtils and everyone else from the EaseDbManager cache, and a cache miss starts a server
 * fetch through SaveheadUtils. Login signs into chat with the numeric user id, and loginout ends
 * both sessions and opens LoginActivity. saveMSG turns messages from the system accounts into
 * ChatHistory rows and sends an ordered broadcast.
 */
package com.brilarix.buzhai.eases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.exceptions.EaseMobException;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.activity.LoginActivity;
import com.brilarix.buzhai.bean.EaseInfo;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.db.EaseDbManager;
import com.brilarix.buzhai.entity.ChatHistory;
import com.brilarix.buzhai.utils.AES256Encryption;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.utils.Utils;

import java.util.Map;

public class Easeutils {
	/**
	 * Call this before EaseUI needs profiles; the provider keeps the passed Activity and uses it
	 * for server lookups on cache misses.
	 */
	public static void setAtar(final Activity context) {
		EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

			@Override
			public EaseUser getUser(String username) {
				return getUserInfo(username, context);
			}
		});

	}

	public static void Login(final Activity context) {
		// Login is tried only when a username is stored and the id is at least 1000, so an id such
		// as 999 never signs in.
		if (SettingUtils.getInstance().getMyUsername() != null && !"".equals(SettingUtils.getInstance().getMyUsername()) && SettingUtils.getInstance().getMyUserId() >= 1000) {
			try {
				// The chat account name is the user id as a string. Any exception from encryption
				// or from the login call is caught below.
				EMChatManager.getInstance().login(String.valueOf(SettingUtils.getInstance().getMyUserId()), AES256Encryption.encrypt("brilarix8"), new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						// After a successful login the app's username is pushed to chat as the
						// nickname.
						EMChatManager.getInstance().updateCurrentUserNick(SettingUtils.getInstance().getMyUsername());
					}

					@Override
					public void onProgress(int progress, String status) {
						context.runOnUiThread(new Runnable() {
							public void run() {

							}
						});
					}

					@Override
					public void onError(int code, String message) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}
						});
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static EaseUser getUserInfo(String username, Activity context) {
		LogUtil.i("==- " + "hahoooo--my" + username);
		EaseUser user = null;
		// The current chat user is the id string that Login used, so the comparison is against the
		// numeric id, not the nickname.
		if (username.equals(EMChatManager.getInstance().getCurrentUser())) {
			LogUtil.i("==- " + "hah--my" + username);
			user = getCurrentUserInfo(username);
		} else {
			user = getOtherUserInfo(username, context);
		}
		return user;
	}

	/**
	 * Returns null when no username is stored. Otherwise the avatar is the stored header url
	 * passed through TextHelp.getUrl.
	 */
	public static synchronized EaseUser getCurrentUserInfo(String username) {
		EaseUser user = new EaseUser(username);
		String nick = SettingUtils.getInstance().getMyUsername();
		if (nick == null) {
			user = null;
		} else {
			if (nick == null) {
				nick = username;
			}
			user.setNick(nick);
			user.setAvatar(TextHelp.getUrl(SettingUtils.getInstance().getMyHeaderUrl()));
		}
		return user;
	}

	/**
	 * For a cached row, the avatar is the stored url, or the placeholder "men" when usergrader is
	 * 1 and "wumen" for any other value. A null nickname makes the whole result null. On a miss,
	 * the method returns a user that holds only the username, and the fetch fills the cache for
	 * later lookups.
	 */
	public static synchronized EaseUser getOtherUserInfo(String username, Activity context) {
		EaseUser user = new EaseUser(username);
		EaseInfo ef = EaseDbManager.getInstance(BApplication.mContext).gethasUsernamse(username);
		if (ef != null) {
			LogUtil.i("==- " + "hah--has user:" + username + "avatar" + ef.getUseravater());
			if (ef.getUseravater() != null && !"".equals(ef.getUseravater())) {
				user.setAvatar(ef.getUseravater());
			} else {
				if (ef.getUsergrader() == 1) {
					user.setAvatar("men");
				} else {
					user.setAvatar("wumen");
				}
			}
			if (ef.getNickname() == null) {
				user = null;
			} else {
				user.setNick(ef.getNickname());
			}
		} else {
			LogUtil.i("==- " + "hah-- null user" + username);
			// Not cached yet: fetch from the server and store it
			SaveheadUtils.getUserInfo(username, context, false, null, null);
		}

		
		return user;

	}

	public static Map<String, EaseUser> getContactList(Activity context) {
		// A new UserDao is built on every call, so each call reads the current contact table.
		UserDao dao = new UserDao(context);
		return dao.getContactList();
	}

	public static Map<String, RobotUser> getRobotList(Activity context) {
		UserDao dao = new UserDao(context);
		return dao.getRobotUser();
	}

	/**
	 * Either branch cancels the notification, signs off locally, logs out of chat and then opens
	 * LoginActivity with the isloginout extra.
	 */
	public static void loginout(Context context, String kicked) {
		if ("设备更换".equals(kicked)) {
			BApplication.mApp.cancelNotification();
			Utils.signOff(context);
			Utils.autoSignOff(context);
			EMChatManager.getInstance().logout();
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("isloginout", "isloginout");
			context.startActivity(intent);
		} else {
			BApplication.mApp.cancelNotification();
			Utils.signOff(context);
			Utils.autoSignOff(context);
			EMChatManager.getInstance().logout();
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("isloginout", "isloginout");
			context.startActivity(intent);
		}

	}

	// Messages from the system accounts 997/998/999 are stored as admin messages 101/102/103
	public static void saveMSG(EMMessage message) {
		// A sender outside 997, 998 and 999 returns here, before any row is saved or broadcast
		// sent.
		int number = 101;
		if ("997".equals(message.getUserName())) {
			number = 101;
		} else if ("998".equals(message.getUserName())) {
			number = 102;
		} else if ("999".equals(message.getUserName())) {
			number = 103;
		} else {
			return;
		}
		ChatHistory chat = new ChatHistory();
		// The row is filed under the signed-in user and marked incoming (isCome 1) and unread. The
		// admin code is what tells the senders apart.
		chat.setUserId(SettingUtils.getInstance().getMyUserId());
		chat.setUserName(SettingUtils.getInstance().getMyUsername());
		chat.setMyHeadUrl(SettingUtils.getInstance().getMyHeaderUrl());
		chat.setMessage("系统消息");
		chat.setVoiceLen(0);
		chat.setMessageTime(System.currentTimeMillis());
		chat.setIsCome(1);
		chat.setIsRead(0);
		chat.setAdmin(number);
		chat.setMessageId(message.getMsgId());
		ChatHistoryDbManager.getInstance(BApplication.mContext).save(chat);
		Intent i = new Intent("com.brilarix.buzhai.intent.action.push_message");
		// The admin code is also sent as the user id and voice length. For example, sender 998
		// puts 102 in extra.admin, extra.user.id and extra.voice.len.
		i.putExtra("extra.admin", number);
		if (message != null) {
			i.putExtra("extra.message", "");
		}
		if (message.getUserName() != null) {
			i.putExtra("extra.user.name", message.getUserName());
		}
		i.putExtra("extra.user.id", number);
		i.putExtra("extra.voice.len", number);
		i.putExtra("extra.message.time", System.currentTimeMillis());
		BApplication.mContext.sendOrderedBroadcast(i, null);
	}

	public static void deletePP() {
		try {
			// If one delete throws, the remaining accounts are skipped.
			EMContactManager.getInstance().deleteContact("997");
			EMContactManager.getInstance().deleteContact("998");
			EMContactManager.getInstance().deleteContact("999");
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	public static void updateDB(String username, Context context, boolean ishas, String avatar, String nickname) {
		// The SaveheadUtils lookup is started from an AsyncTask's background step.
		SessionsAsyncTask sats = new SessionsAsyncTask(username, context, ishas, avatar, nickname);
		sats.execute();
	}
	

}
