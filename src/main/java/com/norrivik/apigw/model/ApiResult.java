/*
 * Holds the HTTP status code, the body text and the Apache HttpClient response headers; only the
 * headers can be replaced after construction.
 */
package com.norrivik.apigw.model;

import org.apache.http.Header;

public class ApiResult {

	private int httpCode;
	private String body;
	private Header[] headers;

	public ApiResult(Integer code,String body,Header[] headers) {		
		// A null code fails on unboxing with NullPointerException.
		this.httpCode = code;
		this.body =  body;		
		this.headers = headers;
	}	
	
	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	public String getBody() {
        return body;
    }
	
	public Header[]  getHeaders() {
		return this.headers;
		
	}
	
	public int getHttpCode() {
		return httpCode;
	}

}
