package com.brilarix.buzhai.entity;

/**
 * 最近聊天列表的一项：一个会话的对方、最后一条消息和未读数，由 ChatHistoryDbManager 从聊天记录汇总。
 */
public class ChatSession {

	private long memberId;//对方id
	private String memberName;
	private String memberNamePinyin;
	private String memberNamePinyinFirstChar;
	private String memberUrl;//对方头像
	private int svip;
	private int isTop;//是否置顶

	private String content;//最后一条消息
	private int voiceLen;
	private long lastMessageTime;//最后一条消息的时间
	private int unreadMsgCount;//未读消息数

	private String pushUserId;
	private long pushChannelId;
	private int pushDevType;

	public long getMemberId() {
		return memberId;
	}
	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public void setMemberNamePinyin(String memberNamePinyin) {
		this.memberNamePinyin = memberNamePinyin;
	}
	public void setMemberNamePinyinFirstChar(String memberNamePinyinFirstChar) {
		this.memberNamePinyinFirstChar = memberNamePinyinFirstChar;
	}
	public String getMemberUrl() {
		return memberUrl;
	}
	public void setMemberUrl(String memberUrl) {
		this.memberUrl = memberUrl;
	}
	public void setSvip(int svip) {
		this.svip = svip;
	}
	public int getIsTop() {
		return isTop;
	}
	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getVoiceLen() {
		return voiceLen;
	}
	public void setVoiceLen(int voiceLen) {
		this.voiceLen = voiceLen;
	}
	public long getLastMessageTime() {
		return lastMessageTime;
	}
	public void setLastMessageTime(long lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}
	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}
	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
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
	public void setPushDevType(int pushDevType) {
		this.pushDevType = pushDevType;
	}
}
