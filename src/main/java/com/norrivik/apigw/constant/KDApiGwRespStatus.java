/*
 * Integer status codes from the gateway: 4001 to 4012 for credential, signature and token errors,
 * and 5000 to 5007 for gateway-side errors.
 */
package com.norrivik.apigw.constant;

public class KDApiGwRespStatus {
	
	/**
	 * A separate HTTP status code; the four-digit codes below lie outside the HTTP status range.
	 */
	public static final int APIGW_HTTP_CODE = 519;
	
	//apigw返回状态码, >= 4000 客户端异常状态, 5000 < code < 5500 网关异常, 5500<=code < 6000 后端异常
	
	public final static int AUTH_TYPE_NO_SUPPORT  =   4001;  													//认证类型X-Api-Auth-Type无效
      
	public final static int CLIENT_ID_IS_EMPTY  =     4002;  													//X-Api-ClientId为空
		
	public final static int CLIENT_ID_IS_INVALID  =   4003;														//ClientID无效
	
	public final static int CLIENT_SECRET_IS_EMPTY	= 4004;														//X-Api-ClientSecret为空
	
	public final static int CLIENT_ID_SECRET_IS_INVALID	= 4005;													//ClientID和ClientSecret验证不过
	
	public final static int X_API_TIMESTAMP_IS_INVALID = 4006;													//请求头X-Api-TimeStamp非法
	
	public final static int X_API_SIGNHEADERS_IS_INVALID = 4007;												//请求头X-Api-SignHeaders非法
	
	public final static int X_API_SIGNATURE_IS_INVALID = 4008;													//请求头X-Api-Signature非法
	
	public final static int ACCESS_TOKEN_IS_EMPTY = 4009;														//X-Api-AccessToken为空
	
	public final static int ACCESS_TOKEN_IS_INVALID= 4010;														//AccessToken解析非法
	
	public final static int ACCESS_TOKEN_IS_EXPIRED = 4011;														//AccessToken过期
	
	public final static int NO_PERMISSION_INVOKE_API = 4012;													//没有权限调用API
	
	
	/**
	 * Of the 5000 to 5007 codes, the notes mark 5005 and 5006 as retryable and 5004 as not.
	 */
	public final static int INTERNAL_SERVICE_FAIL = 	5000;													//网关服务异常
	
	public final static int API_NOT_FOUND	    = 		5001;													//API未找到
	
	public final static int METHOD_NOT_ALLOWED 	= 		5002;													//API所使用HTTP方法非法
	
	public final static int API_UNAVAILABLE = 			5003;													//API节点不可用
	
	public final static int API_TIMEOUT = 				5004;													//API调用超时，不可重试
	
	public final static int API_REQUEST_CANCEL = 		5005;													//API请求被取消，可重试
	
	public final static int API_REQUEST_FUSE		= 	5006;													//API请求被网关熔断，可重试
	
	public final static int API_REQUEST_OVERLOAD = 		5007;													//API请求过载
	
	
}
