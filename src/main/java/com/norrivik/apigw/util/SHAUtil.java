/*
 * Wraps Commons Codec's HmacUtils in one static helper whose result callers must null-check before
 * use.
 */
package com.norrivik.apigw.util;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

public class SHAUtil {

	/**
	 * HMAC-SHA256 of the message's UTF-8 bytes keyed by the secret's UTF-8 bytes, as lowercase
	 * hex. Null when it can't be computed, such as for a null or empty secret.
	 */
	public static String SHA256HMAC(String message, String secret) {
		try {
			return new HmacUtils(HmacAlgorithms.HMAC_SHA_256, secret).hmacHex(message);
		} catch (Exception e) {
			return null;
		}
	}
}
