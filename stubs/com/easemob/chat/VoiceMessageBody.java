// Stand-in for the Easemob chat SDK (not served by any registry): voice message body.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {

	private final String localUrl;
	private final int length;

	/**
	 * @param length 语音时长（秒）
	 */
	public VoiceMessageBody(File voiceFile, int length) {
		this.localUrl = voiceFile.getAbsolutePath();
		this.length = length;
	}

	/**
	 * 语音文件的本地路径
	 */
	public String getLocalUrl() {
		return localUrl;
	}

	public int getLength() {
		return length;
	}
}
