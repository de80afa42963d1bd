/*
 * Settings given to ApigwClient.init: the client ID and secret used in signing, plus timeouts and
 * dispatch limits. Defaults hold until a setter is called. The client keeps this object, not a
 * copy, so later changes to ID or secret apply to the next signing.
 */
package com.norrivik.apigw.model;

public class ApigwConfig {

	/**
	 * Sent as the X-Api-ClientID header on every signed request.
	 */
	private String clientID;

	/**
	 * The HMAC key for the signature; the shown code never sends it as a header.
	 */
	private String clientSecret;

	//请求超时
	private int requestTimeout = 10000;
	
	//连接超时
    private int connectTimeout = 10000;
	
	//响应超时
    private int responseTimeout = 10000;
    
    /**
     * Dispatch defaults are 64 max requests, 0 core threads, 64 max threads and 20 requests per
     * host.
     */
    private int dispatchMaxRequests = 64;
    
    private int dispatchCoreThreads = 0;
    
    private int dispatchMaxThreads = 64;
    
    private int dispatchMaxRequestsPerHost = 20;
	
	/**
	 * No setter here checks its value, e.g. that core threads do not exceed max threads.
	 */
	public void setDispatchCoreThreads(int dispatchCoreThreads) {
		this.dispatchCoreThreads = dispatchCoreThreads;
	}
	
	public int getDispatchCoreThreads() {
		return dispatchCoreThreads;
	}
	


	public void setClientID(String clientID) {
		this.clientID = clientID;
	}
	
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
	
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
	
	public void setRequestTimeout(int requestTimeout) {
		this.requestTimeout = requestTimeout;
	}
	
	
	public void setResponseTimeout(int responseTimeout) {
		this.responseTimeout = responseTimeout;
	}
	
	
	public void setDispatchMaxRequests(int dispatchMaxRequests) {
		this.dispatchMaxRequests = dispatchMaxRequests;
	}
	
	public void setDispatchMaxThreads(int dispatchMaxThreads) {
		this.dispatchMaxThreads = dispatchMaxThreads;
	}
	
	public void setDispatchMaxRequestsPerHost(int dispatchMaxRequestsPerHost) {
		this.dispatchMaxRequestsPerHost = dispatchMaxRequestsPerHost;
	}
	
	public String getClientID() {
		return clientID;
	}
	
	public String getClientSecret() {
		return clientSecret;		
	}
	
	public int getConnectTimeout() {
		return connectTimeout;
	}
	
	public int getRequestTimeout() {
		 return requestTimeout;
	}
	
	public int getResponseTimeout() {
		return responseTimeout;
	}
	
	public int getDispatchMaxRequests() {
		return dispatchMaxRequests;
	}
	
	public int getDispatchMaxThreads() {		
		return dispatchMaxThreads;
		
	}
	
	public int getDispatchMaxRequestsPerHost() {
		 return dispatchMaxRequestsPerHost;
		
	}


	
	
	

}
