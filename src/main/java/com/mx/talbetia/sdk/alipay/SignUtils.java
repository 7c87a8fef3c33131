/*
 * Produces a Base64 SHA1withRSA signature of the UTF-8 bytes of content, using a Base64 PKCS8
 * private key. Each call is independent and keeps no state.
 */
package com.mx.talbetia.sdk.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs Alipay order strings: SHA1withRSA with a PKCS8 private key, both in Base64.
 */
public class SignUtils {

	public static String sign(String content, String privateKey) {
		try {
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 signature on one line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a key that does not decode or parse as PKCS8, gives null
			// instead of an exception, so callers must check for null.
			return null;
		}
	}
}
