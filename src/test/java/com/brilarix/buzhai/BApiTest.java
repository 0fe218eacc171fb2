/*
 * Checks that BApi hands each server reply's status code to the callback it was given, that an
 * unreachable server reaches the callback as a failure with code 0, and that AES256Encryption
 * returns the same ciphertext for the same input and decrypts it back.
 */
package com.brilarix.buzhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.brilarix.buzhai.utils.AES256Encryption;

public class BApiTest extends AppTest {

	@Test
	public void repliesGoToTheirCallbacks() throws Exception {
		Answer code = new Answer();
		BApi.sharedAPI().getVerifyCode(BApplication.mApp, "13900000001", 0L, code);
		assertEquals(200, code.await().code);
		assertNotNull(AES256Encryption.decrypt(code.json().getString("code")));

		Answer unknown = new Answer();
		BApi.sharedAPI().userLogin(BApplication.mApp, AES256Encryption.encrypt("13900000002"),
				AES256Encryption.encrypt("secret"), unknown);
		assertEquals(404, unknown.await().code);
		assertNull(unknown.failure);

		String server = BApi.SERVER;
		// Port 1 on the loopback address is expected to refuse the connection; the finally block
		// puts SERVER back so later tests reach the real server again.
		BApi.SERVER = "http://127.0.0.1:1/BZServer/";
		try {
			Answer dead = new Answer();
			BApi.sharedAPI().getMyHead(BApplication.mApp, dead);
			assertNotNull(dead.await().failure);
			assertEquals(0, dead.code);
		} finally {
			BApi.SERVER = server;
		}
	}

	@Test
	public void encryptionIsDeterministicAndReversible() throws Exception {
		String once = AES256Encryption.encrypt("13800138000");
		assertEquals(once, AES256Encryption.encrypt("13800138000"));
		assertEquals("13800138000", AES256Encryption.decrypt(once));
	}
}
