/*
 * Base64 helpers on top of android.util.Base64: encode writes one line with no line breaks, and
 * decode uses DEFAULT flags, so input containing line breaks is accepted too.
 */
package com.brilarix.buzhai.utils.alipay;

/**
 * Base64编码解码
 */
public final class Base64 {

	/**
	 * 编码，不换行
	 */
	public static String encode(byte[] binaryData) {
		return android.util.Base64.encodeToString(binaryData, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String encoded) {
		return android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
	}
}
