package com.brilarix.buzhai.eases;

import android.content.Context;

import com.easemob.easeui.domain.EaseUser;
import com.brilarix.buzhai.bean.EaseInfo;
import com.brilarix.buzhai.db.EaseDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 从本地缓存（EaseDbManager）读出环信用户的昵称和头像
 */
public class UserDao {
	// 系统账号：点赞、评论、活动报名的通知
	private static final String[] ROBOTS = { "997", "998", "999" };

	private Context context;

	public UserDao(Context context) {
		this.context = context;
	}

	/**
	 * 所有缓存过的用户，以用户名为键
	 */
	public Map<String, EaseUser> getContactList() {
		Map<String, EaseUser> users = new HashMap<String, EaseUser>();
		for (EaseInfo ef : findAll()) {
			EaseUser user = new EaseUser(ef.getUsername());
			fill(user, ef);
			users.put(ef.getUsername(), user);
		}
		return users;
	}

	/**
	 * 缓存过的系统账号
	 */
	public Map<String, RobotUser> getRobotUser() {
		Map<String, RobotUser> robots = new HashMap<String, RobotUser>();
		for (EaseInfo ef : findAll()) {
			for (String name : ROBOTS) {
				if (name.equals(ef.getUsername())) {
					RobotUser robot = new RobotUser(ef.getUsername());
					fill(robot, ef);
					robots.put(ef.getUsername(), robot);
				}
			}
		}
		return robots;
	}

	private ArrayList<EaseInfo> findAll() {
		return EaseDbManager.getInstance(context).findAllUser();
	}

	// 没有头像时按性别用默认头像
	private void fill(EaseUser user, EaseInfo ef) {
		user.setNick(ef.getNickname());
		if (ef.getUseravater() != null && !"".equals(ef.getUseravater())) {
			user.setAvatar(ef.getUseravater());
		} else if (ef.getUsergrader() == 1) {
			user.setAvatar("men");
		} else {
			user.setAvatar("wumen");
		}
	}
}
