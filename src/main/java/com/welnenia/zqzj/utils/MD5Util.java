package com.welnenia.zqzj.utils;

import java.security.MessageDigest;

/**
 * MD5 of request signs.
 */
public class MD5Util {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Lower-case hex MD5 of the bytes of text in charsetname; a null or empty charset uses the
	 * platform's default. Returns null when the charset is unknown.
	 */
	public static String MD5Encode(String text, String charsetname) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes;
			if (charsetname == null || charsetname.length() == 0) {
				bytes = text.getBytes();
			} else {
				bytes = text.getBytes(charsetname);
			}
			byte[] digest = md.digest(bytes);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(HEX_DIGITS[(b >> 4) & 0x0f]);
				sb.append(HEX_DIGITS[b & 0x0f]);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
