/*
 * Holds a single stateless static check on maps.
 */
package com.norrivik.apigw.util;

import java.util.Map;

public class CommonUtil {

	/**
	 * True for a null or an empty map.
	 */
	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}
}
