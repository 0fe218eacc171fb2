/*
 * Decodes Base64 text with Android's decoder and reports malformed input as an IOException
 * carrying the decoder's message, so callers only have to handle one checked exception type.
 */
package com.brilarix.buzhai.utils;

import java.io.IOException;

/**
 * Base64解码
 */
public class Base64 {

	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
