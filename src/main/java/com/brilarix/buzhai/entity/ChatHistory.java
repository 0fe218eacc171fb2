/*
 * Plain holder for one chat entry: the other party's id, name and avatar, the local user's avatar,
 * the message with its type, voice length and time, read and direction flags, pinyin forms of the
 * name, and push-delivery identifiers. It contains no logic; each getter returns whatever was last
 * set, and fields never set keep Java's defaults of 0 or null. Flags are ints rather than
 * booleans, so the meaning of each value is decided by the code that fills and reads them.
 */
package com.brilarix.buzhai.entity;

public class ChatHistory {

	/**
	 * Public constant that nothing in this class reads.
	 */
	public static final int VERSION = 1;

	/**
	 * Whether the entry is pinned to the top, held as an int flag.
	 */
	private int isTop;//是否置顶
	private int svip;
	/**
	 * Whether the user is an administrator, held as an int flag.
	 */
	private int admin;//是否为管理员
	private String userName;
    private String messageId;
	private long userId;
	private String userHeadUrl;
	private String myHeadUrl;
	private int messageType;
	private String message;
	private int voiceLen;
	private int gender;
	
	//消息的各种属性，类型，时间，是接收到的还是自己发出的，是否阅读
	private long messageTime;
	/**
	 * Distinguishes a message received from the other party from one the local user sent.
	 */
	private int isCome;//是接收到的消息，还是自己发出的消息
	/**
	 * Whether the message has been read; callers update it through setIsRead.
	 */
	private int isRead;//是否已经阅读过了
	

	/**
	 * Both pinyin fields are stored exactly as given; nothing here derives them from userName, so
	 * callers must keep them in step when the name changes.
	 */
	private String userNamePinyin;
	private String userNamePinyinFirstChar;
	
	/**
	 * The push user id is a String, but the channel id is a long and the device type is an int.
	 */
	private String pushUserId;
	private long pushChannelId;
	private int pushDevType;
	

	public int getIsTop() {
		return isTop;
	}
	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}
	public int getSvip() {
		return svip;
	}
	public void setSvip(int svip) {
		this.svip = svip;
	}
	public int getAdmin() {
		return admin;
	}
	public void setAdmin(int admin) {
		this.admin = admin;
	}
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserHeadUrl() {
		return userHeadUrl;
	}
	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}
	public String getMyHeadUrl() {
		return myHeadUrl;
	}
	public void setMyHeadUrl(String myHeadUrl) {
		this.myHeadUrl = myHeadUrl;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getVoiceLen() {
		return voiceLen;
	}
	public void setVoiceLen(int voiceLen) {
		this.voiceLen = voiceLen;
	}
	public long getMessageTime() {
		return messageTime;
	}
	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}
	public int getIsCome() {
		return isCome;
	}
	public void setIsCome(int isCome) {
		this.isCome = isCome;
	}
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	
	public String getUserNamePinyin() {
		return userNamePinyin;
	}
	public void setUserNamePinyin(String userNamePinyin) {
		this.userNamePinyin = userNamePinyin;
	}
	
	public String getUserNamePinyinFirstChar() {
		return userNamePinyinFirstChar;
	}
	public void setUserNamePinyinFirstChar(String userNamePinyinFirstChar) {
		this.userNamePinyinFirstChar = userNamePinyinFirstChar;
	}
	public String getPushUserId() {
		return pushUserId;
	}
	public void setPushUserId(String pushUserId) {
		this.pushUserId = pushUserId;
	}
	public long getPushChannelId() {
		return pushChannelId;
	}
	public void setPushChannelId(long pushChannelId) {
		this.pushChannelId = pushChannelId;
	}
	public int getPushDevType() {
		return pushDevType;
	}
	public void setPushDevType(int pushDevType) {
		this.pushDevType = pushDevType;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	
}
