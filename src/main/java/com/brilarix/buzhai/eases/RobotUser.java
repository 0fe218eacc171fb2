package com.brilarix.buzhai.eases;

import com.easemob.easeui.domain.EaseUser;

/**
 * An EaseUser subtype that adds nothing; getRobotList returns these keyed by name.
 */
public class RobotUser extends EaseUser{

	public RobotUser(String username) {
		super(username);
	}
}
