/*
 * Shows the client's setup and two signed calls, a GET with two query parameters and a JSON POST,
 * each printing its status and body.
 */
package com.norrivik.apigw.example;

import com.norrivik.apigw.client.ApigwClient;
import com.norrivik.apigw.constant.HttpMethod;
import com.norrivik.apigw.model.ApiRequest;
import com.norrivik.apigw.model.ApiResult;
import com.norrivik.apigw.model.ApigwConfig;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The README's short example, kept out of the library's jar. Arguments: the gateway's host:port,
 * the client ID and the client secret.
 */
public class ApigwExample {

	/**
	 * Fewer than three arguments end in ArrayIndexOutOfBoundsException before anything is sent.
	 */
	public static void main(String[] args) {
		ApigwConfig config = new ApigwConfig();
		config.setClientID(args[1]);
		config.setClientSecret(args[2]);
		ApigwClient client = ApigwClient.getInstance();
		// init runs once, before the first send, and both requests then use that client.
		client.init(config);

		ApiRequest get = new ApiRequest(HttpMethod.GET, args[0], "/demo/echo");
		get.setScheme("http");
		// HashMap order decides the order the parameters take in the URL.
		Map<String, String> querys = new HashMap<>();
		querys.put("name", "a b");
		querys.put("lang", "en");
		get.setQuerys(querys);
		print(client.send(get));

		ApiRequest post = new ApiRequest(HttpMethod.POST_BODY, args[0], "/demo/echo");
		post.setScheme("http");
		post.setBodyJson("{\"greeting\":\"hello\"}".getBytes(StandardCharsets.UTF_8));
		print(client.send(post));
	}

	private static void print(ApiResult result) {
		System.out.println(result.getHttpCode());
		System.out.println(result.getBody());
	}
}
