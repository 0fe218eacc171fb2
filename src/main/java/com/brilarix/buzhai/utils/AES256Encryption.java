package com.brilarix.buzhai.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES-256 加密解密（ECB/PKCS5Padding，固定密钥），服务器用同一个密钥。
 * 同一明文总是得到同一密文（修改密码时要比较密文），密文是单行的 Base64。
 */
public class AES256Encryption {
	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	// 32 字节密钥
	private static final byte[] KEY = "brilarix.buzhai.aes256.key.2015!".getBytes();

	public static String encrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
		byte[] result = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
		byte[] result = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(result, "UTF-8");
	}
}
