// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The app's request cipher: AES/ECB/PKCS5Padding, key "AES_KEY_16_BYTES" (UTF-8), lowercase hex text. */
public final class Aes {
	private static final SecretKeySpec KEY = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8),
			"AES");

	private Aes() {
	}

	/** UTF-8 text to lowercase hex of the cipher bytes, as MyUtil.aes does. */
	public static String encrypt(String plain) {
		byte[] bytes = run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	/** Hex (either case) of the cipher bytes back to the UTF-8 text; IllegalArgumentException when it is not that. */
	public static String decrypt(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return new String(run(Cipher.DECRYPT_MODE, bytes), StandardCharsets.UTF_8);
	}

	private static byte[] run(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, KEY);
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("AES " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " failed", e);
		}
	}
}
