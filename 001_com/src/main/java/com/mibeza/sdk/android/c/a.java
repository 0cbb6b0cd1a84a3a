/*
 * Computes an HMAC-SHA1 over a string with a key, encoding both as UTF-8, and returns the 20-byte
 * result in Base64 through the private overload. Any exception is printed and turned into a null
 * return.
 */
package com.mibeza.sdk.android.c;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class a {
	
	// Returns the Base64-encoded HMAC-SHA1 of the string, or null on failure.
	public static String a(String string, String key) {
		String str = null;
		try {
			// A null key or input string throws inside the try block and ends in a null return,
			// not a propagated exception.
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(keySpec);
			byte[] bytes = mac.doFinal(string.getBytes("UTF-8"));
			str = a(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	// Base64 encoding with '=' padding.
	private static String a(byte[] data) {
		StringBuilder dst = new StringBuilder();
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		// Example: 20 bytes leave remainder 2, so the padding is 1; the resulting 21 bytes make 7
		// groups and 28 characters, the last of which becomes '='.
		int padding = (3 - (data.length % 3)) % 3;

		// The extra bytes are zero, so every group can read three bytes without running past the
		// end.
		byte[] buf = new byte[data.length + padding];
		System.arraycopy(data, 0, buf, 0, data.length);
		for (int i = 0; i < buf.length; i += 3) {
			// Masking with 0xFF stops negative bytes from sign-extending while the three bytes are
			// packed into a 24-bit value.
			int b = ((buf[i] & 0xFF) << 16) + ((buf[i + 1] & 0xFF) << 8) + (buf[i + 2] & 0xFF);
			dst.append(alphabet.charAt((b >> 18) & 0x3F)).append(alphabet.charAt((b >> 12) & 0x3F)).append(alphabet.charAt((b >> 6) & 0x3F)).append(alphabet.charAt((b >> 0) & 0x3F));
		}

		for (int i = 0; i < padding; i++) {
			// The final padding characters encode only the zero fill bytes, so they are
			// overwritten with '='.
			dst.setCharAt(dst.length() - padding + i, '=');
		}

		return dst.toString();
	}		
}
