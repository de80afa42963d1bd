/*
 * Percent-encodes text byte by byte through Commons Codec's URLCodec, leaving only the bytes set
 * in KEPT as they are; KEPT is filled once at class load and only read after that.
 */
package com.norrivik.apigw.codec;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;

import org.apache.commons.codec.net.URLCodec;

public class GwURLEncoder {

	/**
	 * Bytes written as they are: A-Z a-z 0-9 - _ . ~ and /. Every other byte becomes %XX.
	 */
	private static final BitSet KEPT = new BitSet(256);

	static {
		for (int c = 'a'; c <= 'z'; c++) {
			KEPT.set(c);
			KEPT.set(Character.toUpperCase(c));
		}
		for (int c = '0'; c <= '9'; c++) {
			KEPT.set(c);
		}
		for (char c : "-_.~/".toCharArray()) {
			KEPT.set(c);
		}
	}

	/**
	 * Percent-encodes the bytes of s in charset enc with upper-case hex, so a space is %20 and
	 * "/a" stays "/a".
	 */
	public static String encode(String s, String enc)
			throws UnsupportedEncodingException {
		// US-ASCII decoding fits because the output holds only kept ASCII bytes, '%' and hex
		// digits.
		return new String(URLCodec.encodeUrl(KEPT, s.getBytes(enc)),
				StandardCharsets.US_ASCII);
	}
}
