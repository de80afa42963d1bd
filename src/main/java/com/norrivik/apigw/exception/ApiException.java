/*
 * Carries a checked exception as its cause; HttpClient wraps transport IOExceptions in it.
 */
package com.norrivik.apigw.exception;

/**
 * Unchecked, so a transport or encoding failure reaches the caller without a throws clause.
 */
public class ApiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ApiException(Exception e) {
		super(e);
	}
}
