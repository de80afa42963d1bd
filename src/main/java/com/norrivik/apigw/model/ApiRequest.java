/*
 * Mutable holder of one gateway call: verb, scheme, host, path, query, headers and one of several
 * body forms. The constructor fixes the method and sets timestamp and nonce to "", the value
 * ApigwClient reads as "generate one". Body setters also set the content type, and the last one
 * called decides it. They do not clear the other body fields. The header map is live, and
 * ApigwClient writes the authentication headers into it while signing.
 */
package com.norrivik.apigw.model;

import com.norrivik.apigw.constant.HttpMethod;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRequest {

	/**
	 * Set only by setBodyJson and setBodyText.
	 */
	private byte[] body;

	/**
	 * setScheme replaces this default with any string, unchecked.
	 */
	private String scheme = "https";

	private String host;

	private String path;

	/**
	 * Final, so the verb given at construction is the one signed and sent.
	 */
	private final HttpMethod method;

	/**
	 * 时间戳
	 * 
	 */
	private String timeStamp;

	/**
	 * nonce
	 * 
	 */
	private String nonce;

	/**
	 * 签名
	 * 
	 */
	private String signature;

	public String getSignature() {

		return signature;
	}

	/**
	 * 设置签名
	 * 
	 * @param signature
	 */
	public void setSignature(String signature) {

		this.signature = signature;
	}

	/**
	 * 直接上传binary文件
	 * 
	 */
	private File binaryFile;

	public String getTimeStamp() {

		return timeStamp;
	}

	public String getNonce() {

		return nonce;
	}

	/**
	 * 设置时间戳
	 * 
	 * @param timeStamp
	 */
	public void setTimeStamp(String timeStamp) {

		this.timeStamp = timeStamp;
	}

	/**
	 * 设置nonce
	 * 
	 * @param nonce
	 */
	public void setNonce(String nonce) {

		this.nonce = nonce;
	}

	/**
	 * 请求头参数
	 */
	private Map<String, String> headers;

	/**
	 * query参数
	 */
	private Map<String, String> querys;

	/**
	 * form表单数据
	 */
	private Map<String, String> formData;

	/**
	 * 表单参数中上传的文件
	 */
	private Map<String, File> formFile;

	/**
	 * 表单参数中上传的文件数据流
	 */
	private Map<String, InputStream> formFileStream;

	/**
	 * form表单流数据
	 */
	private Map<String, FileStream> fileStreams;

	/**
	 * 表单参数
	 */
	private Map<String, String> formParam;

	/**
	 * request的ContentType
	 */
	private String requestContentType = null;

	public void setBinaryStream(InputStream binaryStream) {

		// Shares the octet-stream type with setFile but does not clear body or binaryFile.
		requestContentType = "application/octet-stream; charset=utf-8";

		this.binaryStream = binaryStream;
	}

	public void setFormFileStream(
			Map<String, InputStream> formFileStream) {

		this.formFileStream = formFileStream;
	}

	public InputStream getBinaryStream() {

		return this.binaryStream;
	}

	public Map<String, InputStream> getFormFileStream() {

		return this.formFileStream;
	}

	/**
	 * 字节流方式上传的
	 */
	private InputStream binaryStream;

	/**
	 * 签名用头部参数名集合
	 */
	private List<String> signHeaders = new ArrayList<String>();

	public ApiRequest(HttpMethod method, String host, String path) {

		// "" rather than null, because ApigwClient calls equals on both values.
		this.headers = new HashMap<>();
		this.method = method;
		this.host = host;
		this.path = path;
		this.timeStamp = "";
		this.nonce = "";
	}

	/**
	 * @return the fileStreams
	 */
	public Map<String, FileStream> getFileStreams() {

		return fileStreams;
	}

	/**
	 * @param fileStreams
	 *            the fileStreams to set
	 */
	public void setFileStreams(Map<String, FileStream> fileStreams) {

		this.fileStreams = fileStreams;
	}

	/**
	 * 设置host
	 * 
	 * @param host
	 */
	public void setHost(String host) {

		this.host = host;
	}

	/**
	 * 设置表单提交内容
	 * 
	 * @param formParam
	 */
	public void setFormParam(Map<String, String> formParam) {

		this.formParam = formParam;
	}

	/**
	 * 设置form表单数据
	 * 
	 * @param formData
	 */
	public void setFormData(Map<String, String> formData) {

		this.formData = formData;
	}

	public void setFormFile(Map<String, File> formFile) {

		this.formFile = formFile;
	}

	/**
	 * 设置query参数
	 * 
	 * @param querys
	 */
	public void setQuerys(Map<String, String> querys) {

		this.querys = querys;
	}

	/**
	 * 
	 * @param scheme
	 * 
	 *            请求协议，支持http和https
	 */
	public void setScheme(String scheme) {

		this.scheme = scheme;
	}

	/**
	 * 添加多个头部参数
	 * 
	 */
	public void addHeaders(Map<String, String> headerMap) {
		for (Map.Entry<String, String> entry : headerMap.entrySet()) {
			// Same overwrite rule as addHeader; a null map throws NullPointerException.
			this.addHeader(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * 添加头部参数
	 * 
	 */
	public void addHeader(String key, String value) {
		this.headers.put(key, value);
	}

	/**
	 * 添加签名头部参数
	 * 
	 */
	public void addSignHeaders(String headerName, String value) {
		// Adding a name twice lists it twice, while its header keeps only the last value.
		this.signHeaders.add(headerName);
		this.addHeader(headerName, value);
	}

	/**
	 * Returns the live list, not a copy. ApigwClient signs with a copy that adds the default names.
	 */
	public List<String> getSignHeaders() {

		return this.signHeaders;
	}

	/**
	 * 添加json字符串的body参数
	 * 
	 */
	public void setBodyJson(byte[] body) {

		// Overwrites any earlier content type; setBodyText uses "application/text" instead.
		this.requestContentType = "application/json; charset=utf-8";
		this.body = body;
	}

	/**
	 * 添加纯文本字符串的body参数
	 * 
	 */
	public void setBodyText(byte[] body) {

		this.requestContentType = "application/text; charset=utf-8";
		this.body = body;
	}

	/**
	 * 设置上传二进制文件
	 * 
	 * @param f
	 */
	public void setFile(File f) {

		this.requestContentType = "application/octet-stream; charset=utf-8";
		// Does not clear body, so an earlier JSON body stays set under this content type.
		this.binaryFile = f;
	}

	/**
	 * @return the querys
	 */
	public Map<String, String> getQuerys() {

		return this.querys;
	}

	/**
	 * @return the headers
	 */
	public Map<String, String> getHeaders() {

		return headers;
	}

	/**
	 * @return the formParams
	 */
	public Map<String, String> getFormParam() {

		return this.formParam;
	}

	/**
	 * 获取表单参数中上传的文件
	 * 
	 * @return
	 */
	public Map<String, File> getFormFile() {

		return this.formFile;
	}

	/**
	 * 获取forData表单参数
	 * 
	 * @return
	 */
	public Map<String, String> getFormData() {

		return this.formData;
	}

	/**
	 * @return the method
	 */
	public HttpMethod getMethod() {

		return method;
	}

	/**
	 * @return the requestContentType
	 */
	public String getRequestContentType() {

		return requestContentType;
	}

	/**
	 * @return the scheme
	 */
	public String getScheme() {

		return scheme;
	}

	/**
	 * @return the path
	 */
	public String getPath() {

		return path;
	}

	/**
	 * @return the host
	 */
	public String getHost() {

		return host;
	}

	/**
	 * @return the body
	 */
	public byte[] getBody() {

		return body;
	}

	/**
	 * 获取上传的文件
	 * 
	 * @return
	 */
	public File getFile() {

		return binaryFile;
	}
}
