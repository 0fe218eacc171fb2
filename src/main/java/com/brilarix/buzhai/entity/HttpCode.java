/*
 * Names the numeric status codes that responses are compared against. The 200–500 range covers
 * success, request and account errors, and codes from 1000 upward cover login, verification,
 * blocking and permission rules. The class holds only constants and no logic.
 */
package com.brilarix.buzhai.entity;

/**
 * Each value is a compile-time int constant, so javac copies it into every class that uses it. A
 * changed number takes effect there only after those classes are recompiled.
 */
public class HttpCode {

	/**成功*/
	public static final int SUCCESS = 200;
	/**请求错误*/
	public static final int ERROR_REQUEST = 400;
	/**登录密码错误*/
	public static final int LOGIN_PWD_ERR = 401;
	/**用户不存在*/
	public static final int USER_NOT_EXIST = 404;
	/**用户已经存在*/
	public static final int USER_EXIST = 405;
	/**系统异常*/
	public static final int SYSTEM_ERROR = 500;

	/**系统错误*/
	public static final int GENERAL_FAIL = 1000;
	/**密码错误*/
	public static final int AUTH_FAIL = 1001;
	/**邮箱已被占用*/
	public static final int MAILBOX_OCCUPIED = 1002;
	/**手机已被占用*/
	public static final int MOBILE_OCCUPIED = 1003;
	/**验证码已存在*/
	public static final int VERIFYCODE_EXIST =1004;
	/**验证码已过期*/
	public static final int VERIFYCODE_EXPIRED = 1006;
	/**已被屏蔽*/
	public static final int BE_SCREENED = 1007;
	/**推送消息失败*/
	public static final int PUSH_MESSAGE_FAIL =1008;
	/**账户被屏蔽*/
	public static final int BLOCKED_ACCOUNT = 1010;
	/**设备被屏蔽*/
	public static final int BLOCKED_DEVICE =1011;
	/**禁止登录*/
	public static final int FORBIDDEN_LOGIN =1012;
	/**验证码错误*/
	public static final int VERNUNBER_ERROR =1014;
	/**更改密码失败次数已达上限*/
	public static final int CHANGE_PWD_REACH_MAX = 1021;
	/**版本过低*/
	public static final int VERSION_LOW = 1022;

	/**没有足够的权限,注意是VIP*/
	public static final int ERR_NON_VIP = 1100;
	/**信息完整度不足*/
	public static final int ERR_INFO_RATE = 1101;
	/**信息中还没有头像*/
	public static final int NONE_HEAD_PHOTO = 1102;
	/**约友状态已经改变*/
	public static final int ERROR_STATUS = 1103;
	/**积分相关的约友状态错误*/
	public static final int IB_NEEDED = 1104;
	/**信息完整度过低*/
	public static final int LOW_INFO_RATE = 1105;
	/**已经报名中，不能进行其他操作*/
	public static final int APPOINT_ONGOING = 1106;
	/**没有聊天的权利*/
	public static final int NO_CHAT_CAPABILITY = 1107;

}
