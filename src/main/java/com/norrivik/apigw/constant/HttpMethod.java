/*
 * Request kinds the client tells apart; several share one verb, e.g. POST_FORM and POST_BODY both
 * return "POST" from getValue, which starts the signed canonical string.
 */
package com.norrivik.apigw.constant;

public enum HttpMethod {

	GET("GET"),

	POST_FORM("POST"),

	POST_FORM_DATA("POST"),

	POST_BODY("POST"),

	POST_FILE("POST"),

	DELETE("DELETE"),

	PUT_FORM("PUT"),

	PUT_FORM_DATA("PUT"),

	PUT_BODY("PUT"),

	PUT_FILE("PUT"),

	HEAD("HEAD"),

	PATCH_FORM("PATCH"),

	PATCH_FORM_DATA("PATCH"),

	PATCH_BODY("PATCH"),

	PATCH_FILE("PATCH"),

	OPTIONS_FORM("OPTIONS"),

	OPTIONS_FORM_DATA("OPTIONS"),

	OPTIONS_BODY("OPTIONS"),

	OPTIONS_FILE("OPTIONS");

	private String value;

	HttpMethod(String value) {

		this.value = value;
	}

	public String getValue() {

		return this.value;
	}
}
