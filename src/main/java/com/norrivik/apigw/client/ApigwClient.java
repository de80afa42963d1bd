/*
 * Signs gateway requests and then hands them to the inherited HttpClient transport. send,
 * downloadFile and asyncSend each call setSignature first. setSignature writes the client ID, auth
 * version, timestamp, nonce and signed-header list into the request's headers. It then builds a
 * canonical string from the method, encoded path, sorted query and signed header values, and signs
 * it with the configured client secret. The config set by init is shared state read on every
 * signing, so init must run before any call, or config is null when signing.
 */
package com.norrivik.apigw.client;

import com.norrivik.apigw.codec.GwURLEncoder;
import com.norrivik.apigw.constant.KDCloudApiConstant;
import com.norrivik.apigw.exception.ApiException;
import com.norrivik.apigw.http.HttpClient;
import com.norrivik.apigw.model.ApiCallBack;
import com.norrivik.apigw.model.ApiRequest;
import com.norrivik.apigw.model.ApiResult;
import com.norrivik.apigw.model.ApigwConfig;
import com.norrivik.apigw.util.CommonUtil;
import com.norrivik.apigw.util.SHAUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;

public class ApigwClient extends HttpClient {

	private ApigwConfig config;
	private final static String AUTH_VERSION = "2.0";
	/**
	 * Created eagerly and shared by every caller of getInstance; it has no config until init is
	 * called on it.
	 */
	private static final ApigwClient instance = new ApigwClient();

	/**
	 * @param config
	 *            the config to set
	 */
	@Override
	public void init(ApigwConfig config) {

		super.init(config);
		// Keeps a reference, not a copy, so later changes to the ID or secret on the same
		// ApigwConfig reach the next signing.
		this.config = config;
	}

	public static ApigwClient getInstance() {
		return instance;
	}

	/**
	 * 同步调用
	 * 
	 * @param apiRequest
	 * @return ApiResult
	 */
	public ApiResult send(ApiRequest apiRequest) {
		// Signing writes into apiRequest's header map, so it must come before the transfer;
		// re-sending a request regenerates timestamp and nonce unless the caller set them,
		// overwriting the earlier headers.
		this.setSignature(apiRequest);

		return super.syncRequest(apiRequest);
	}

	
	
	/**
	 * 同步调用下载文件
	 * 
	 * @param apiRequest
	 * @param filepath
	 */
	@Override
	public void downloadFile(final ApiRequest apiRequest,
			final String filepath) {

		this.setSignature(apiRequest);

		super.downloadFile(apiRequest, filepath);
	}
	/**
	 * 异步调用
	 * 
	 * @param apiRequest
	 * @param apiCallback
	 */
	public void asyncSend(ApiRequest apiRequest, ApiCallBack apiCallback) {
		this.setSignature(apiRequest);
		super.asyncRequest(apiRequest, apiCallback);
	}

		
	/**
	 * 组装参数,并且签名的时候使用
	 * 
	 * @param apiRequest
	 */
	private void setSignature(ApiRequest apiRequest) {

		String[] signHeaders;
		// Caller-added names are merged with the defaults and sorted; duplicates are kept, so a
		// name added twice is signed twice. Example: added "X-Api-Foo" gives X-Api-Foo,
		// X-Api-Nonce, X-Api-TimeStamp.
		if (apiRequest.getSignHeaders().size() > 0) {

			// A copy of the request's own list, so signing the same request again does not append
			// the defaults a second time.
			List<String> signHeaderNames = new ArrayList<>(apiRequest.getSignHeaders());
			signHeaderNames.addAll(Arrays.asList(DEFAULT_SIGNHEADERS));
			Collections.sort(signHeaderNames);

			signHeaders = signHeaderNames.toArray(new String[signHeaderNames.size()]);
		} else {
			signHeaders = DEFAULT_SIGNHEADERS;
		}

		// 添加到头部
		apiRequest.addHeader(KDCloudApiConstant.APIGW_X_API_CLIENTID,
				config.getClientID());
		apiRequest.addHeader(KDCloudApiConstant.APIGW_X_API_AUTH_VERSION,
				AUTH_VERSION);
		apiRequest.addHeader(KDCloudApiConstant.APIGW_X_API_TIMESTAMP,
				getTimestamp(apiRequest));
		apiRequest.addHeader(KDCloudApiConstant.APIGW_X_API_NONCE,
				getNonce(10, apiRequest));

		// Sent in the same order as in the canonical string, e.g. "X-Api-Nonce,X-Api-TimeStamp"
		// for the defaults.
		apiRequest.addHeader(KDCloudApiConstant.APIGW_X_API_SIGNHEADERS,
				String.join(",", signHeaders));

		String sign = getSignature(apiRequest.getMethod().getValue(),
				getPathEncode(apiRequest.getPath()),
				getQueryEncode(apiRequest.getQuerys()), signHeaders,
				apiRequest.getHeaders());

		apiRequest.setSignature(sign);
		apiRequest.addHeader(KDCloudApiConstant.APIGW_X_API_SIGNATURE, sign);
	}

	/**
	 * 网关HTTP请求Path字符串处理
	 * 
	 * @param path
	 *            path字符串
	 * @return 处理后的path字符串
	 */
	private String getPathEncode(String path) {

		try {
			return GwURLEncoder.encode(path, StandardCharsets.UTF_8.toString());
		} catch (Exception e) {
			// Any encoding failure surfaces as an unchecked ApiException, aborting the send before
			// any transfer.
			throw new ApiException(e);
		}
	}

	/**
	 * 
	 * 获取请求的时间戳
	 * 
	 * @return
	 */
	private String getTimestamp(ApiRequest apiRequest) {

		// An empty stored timestamp, or a null request, means the current time in milliseconds is
		// used; a caller-set value is used verbatim.
		if (apiRequest != null && !apiRequest.getTimeStamp().equals(""))
			return apiRequest.getTimeStamp();
		else
			return Long.toString(System.currentTimeMillis());
	}

	private final Random rand = new SecureRandom();

	/**
	 * 获取随机数字符串
	 * 
	 * @return random
	 */
	public String getNonce(int len, ApiRequest apiRequest) {

		if (apiRequest != null && !apiRequest.getNonce().equals(""))
			return apiRequest.getNonce();
		else {
			StringBuilder rs = new StringBuilder();

			for (int i = 0; i < len; i++) {
				// Each step appends one digit 0 to 9, so len 10 gives a ten-character string such
				// as "0384729156", leading zeros kept.
				rs.append(rand.nextInt(10));
			}

			return rs.toString();
		}

	}

	/**
	 * 网关HTTP请求Query字符串处理
	 * 
	 * @param querys
	 *            query字符串
	 * @return 处理后的query字符串
	 */
	private String getQueryEncode(Map<String, String> querys) {

		try {
			// A null or empty map gives an empty query line in the canonical string.
			if (CommonUtil.isEmpty(querys)) {
				return "";
			}

			// querys使用给定的编码集进行编码，querys即form的编码格式
			List<String> list = new ArrayList<>(querys.size());

			for (Map.Entry<String, String> entry : querys.entrySet()) {

				String key = GwURLEncoder.encode(entry.getKey(),
						StandardCharsets.UTF_8.toString());
				// Keys use GwURLEncoder but values use the JDK form encoder in this first pass.
				String value = URLEncoder.encode(entry.getValue(),
						StandardCharsets.UTF_8.toString());
				list.add(key + "=" + value);
			}
			// Sorting whole "key=value" strings orders by key, then by value text: {b=2, a=1}
			// becomes "a=1&b=2".
			Collections.sort(list);
			String rawQueryString = String.join("&", list);

			// RawQuery字符串解析为k-v形式
			String[] queryStrings = rawQueryString.split("&");

			list.clear();
			for (String param : queryStrings) {
				int index = param.indexOf("=");
				// Only the first '=' splits, and a pair whose key is empty (index 0) or with no
				// '=' is dropped.
				if (index >= 1) {
					String key = GwURLEncoder.encode(param.substring(0, index),
							StandardCharsets.UTF_8.toString());
					String value = GwURLEncoder.encode(
							param.substring(index + 1),
							StandardCharsets.UTF_8.toString());
					list.add(key + "=" + value);
				}
			}
			return String.join("&", list);
		} catch (Exception e) {
			throw new ApiException(e);
		}
	}

	/**
	 * Always signed; this order is already alphabetical, so the no-extra-headers path needs no
	 * sort.
	 */
	private static final String[] DEFAULT_SIGNHEADERS = new String[] {
			KDCloudApiConstant.APIGW_X_API_NONCE,
			KDCloudApiConstant.APIGW_X_API_TIMESTAMP };

	/**
	 * 签名用CanonicalRequest组织
	 * 
	 * @param method
	 * @param path
	 * @param query
	 * @param signatureHeaders
	 * @param headers
	 * @return
	 */
	private String getSignature(String method, String path, String query,
			String[] signatureHeaders, Map<String, String> headers) {

		StringBuilder canonicalRequest = new StringBuilder();

		// Layout is method, path and query, each ending in a newline, then one "name:value" line
		// per signed header, e.g. "GET\n/a\n\nx-api-nonce:N\nx-api-timestamp:T\n".
		canonicalRequest.append(method);
		canonicalRequest.append("\n");
		canonicalRequest.append(path);
		canonicalRequest.append("\n");
		canonicalRequest.append(query);
		canonicalRequest.append("\n");

		for (String x : signatureHeaders) {
			// The name is lowercased only in the string; the value is looked up by its original
			// case, and a missing header appends "null".
			canonicalRequest.append(x.toLowerCase());
			canonicalRequest.append(":");
			canonicalRequest.append(headers.get(x));
			canonicalRequest.append("\n");
		}

		String hmac = SHAUtil.SHA256HMAC(canonicalRequest.toString(), config.getClientSecret());

		// The HMAC string is Base64-encoded again using the platform default charset; a null HMAC
		// yields an empty signature.
		if (hmac != null)
			return Base64.encodeBase64String(hmac.getBytes());

		return "";
	}
}
