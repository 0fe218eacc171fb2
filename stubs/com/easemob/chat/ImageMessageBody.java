// Stand-in for the Easemob chat SDK (not served by any registry): image message body.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	private final String localUrl;

	public ImageMessageBody(File imageFile) {
		this.localUrl = imageFile.getAbsolutePath();
	}

	/**
	 * 图片文件的本地路径
	 */
	public String getLocalUrl() {
		return localUrl;
	}
}
