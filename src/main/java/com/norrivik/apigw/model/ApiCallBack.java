/*
 * Callback for asyncSend, told the result or the failure for that request.
 */
package com.norrivik.apigw.model;

public interface ApiCallBack {

	void onFailure(ApiRequest  call, Exception e);

    void onResponse(ApiRequest call, ApiResult resp);
}
