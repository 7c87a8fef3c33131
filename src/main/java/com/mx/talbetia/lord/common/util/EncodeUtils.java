/*
 * Hashes text to the lower-case hex MD5 form that is sent in place of passwords.
 */
package com.mx.talbetia.lord.common.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Digests sent instead of plain passwords.
 */
public class EncodeUtils {

	/** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// The %032x format keeps leading zeros, so a digest starting with 0x0a still gives 32
			// digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Any failure of the digest or encoding becomes an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
