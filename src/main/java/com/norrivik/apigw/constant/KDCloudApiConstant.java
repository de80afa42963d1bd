/*
 * Header names ApigwClient writes on each signed request; the nonce and timestamp names also form
 * the default signed-header list.
 */
package com.norrivik.apigw.constant;

public class KDCloudApiConstant {

	public static final String APIGW_X_API_SIGNHEADERS = "X-Api-SignHeaders";

	public static final String APIGW_X_API_CLIENTID = "X-Api-ClientID";
	
	public static final String APIGW_X_API_AUTH_VERSION = "X-Api-Auth-Version";
	
	public static final String APIGW_X_API_TIMESTAMP = "X-Api-TimeStamp";
	
	public static final String APIGW_X_API_NONCE = "X-Api-Nonce";
	
	public static final String APIGW_X_API_SIGNATURE = "X-Api-Signature";
	
	
}
