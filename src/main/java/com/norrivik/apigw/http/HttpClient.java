/*
 * Turns an ApiRequest into an OkHttp call and its response into an ApiResult. init builds one
 * OkHttpClient from ApigwConfig, with its own dispatcher pool and three timeouts. syncRequest,
 * asyncRequest and downloadFile each pass the request through buildRequest and run it on that
 * client. toResult copies the status, body text and headers. Transport IOExceptions surface as
 * ApiException on the synchronous paths and through ApiCallBack.onFailure on the asynchronous one.
 */
package com.norrivik.apigw.http;

import com.norrivik.apigw.exception.ApiException;
import com.norrivik.apigw.model.ApiCallBack;
import com.norrivik.apigw.model.ApiRequest;
import com.norrivik.apigw.model.ApiResult;
import com.norrivik.apigw.model.ApigwConfig;
import com.norrivik.apigw.model.FileStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * The OkHttp transport under ApigwClient. init must run before any request.
 */
public class HttpClient {

	private static final MediaType OCTET_STREAM = MediaType
			.parse("application/octet-stream");

	private OkHttpClient okHttpClient;

	/**
	 * Builds the OkHttp client from the config. A later init replaces it.
	 * 
	 * @param config
	 */
	public void init(ApigwConfig config) {

		// With a SynchronousQueue the executor keeps no backlog: each async call the dispatcher
		// starts gets an idle thread or a new one up to dispatchMaxThreads, and threads above the
		// core count end after 60 idle seconds.
		Dispatcher dispatcher = new Dispatcher(new ThreadPoolExecutor(
				config.getDispatchCoreThreads(),
				config.getDispatchMaxThreads(), 60, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>()));
		// Calls beyond these limits wait in the dispatcher's own ready queue; the limits cover
		// asyncRequest only, since execute runs on the caller's thread.
		dispatcher.setMaxRequests(config.getDispatchMaxRequests());
		dispatcher.setMaxRequestsPerHost(
				config.getDispatchMaxRequestsPerHost());

		// Connect, request writing (requestTimeout) and response reading (responseTimeout) each
		// get their own limit in milliseconds; a read that waits past its limit fails with an
		// IOException, which syncRequest turns into ApiException.
		this.okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(config.getConnectTimeout(),
						TimeUnit.MILLISECONDS)
				.writeTimeout(config.getRequestTimeout(), TimeUnit.MILLISECONDS)
				.readTimeout(config.getResponseTimeout(),
						TimeUnit.MILLISECONDS)
				.dispatcher(dispatcher).build();
	}

	/**
	 * 同步请求. Every HTTP status, the gateway's 519 included, comes back as an ApiResult.
	 * 
	 * @param apiRequest
	 * @return ApiResult
	 */
	protected ApiResult syncRequest(ApiRequest apiRequest) {

		try {
			// toResult reads the whole body, which also frees the connection; exceptions from
			// buildRequest are not IOExceptions and pass through unwrapped.
			return toResult(
					okHttpClient.newCall(buildRequest(apiRequest)).execute());
		} catch (IOException e) {
			throw new ApiException(e);
		}
	}

	/**
	 * 异步请求
	 * 
	 * @param apiRequest
	 * @param apiCallBack
	 */
	protected void asyncRequest(final ApiRequest apiRequest,
			final ApiCallBack apiCallBack) {

		okHttpClient.newCall(buildRequest(apiRequest)).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// Runs on a dispatcher thread when the call fails before a response, such as on a
				// refused connection.
				apiCallBack.onFailure(apiRequest, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				ApiResult result;
				try {
					result = toResult(response);
				} catch (IOException e) {
					apiCallBack.onFailure(apiRequest, e);
					// The return keeps each call to exactly one of onFailure or onResponse.
					return;
				}
				apiCallBack.onResponse(apiRequest, result);
			}
		});
	}

	/**
	 * 同步下载文件, replacing what filepath held.
	 * 
	 * @param apiRequest
	 * @param filepath
	 */
	public void downloadFile(ApiRequest apiRequest, String filepath) {

		// try-with-resources closes the Response, and with it the connection, whether or not the
		// copy succeeds.
		try (Response response = okHttpClient
				.newCall(buildRequest(apiRequest)).execute()) {
			Files.copy(response.body().byteStream(), Paths.get(filepath),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new ApiException(e);
		}
	}

	/**
	 * Reads and closes the response body.
	 */
	private ApiResult toResult(Response response) throws IOException {

		Headers headers = response.headers();
		Header[] list = new Header[headers.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = new BasicHeader(headers.name(i), headers.value(i));
		}
		return new ApiResult(response.code(), response.body().string(), list);
	}

	/**
	 * ApiRequest to OkHttp request: the body's kind follows the HttpMethod constant's name.
	 */
	private Request buildRequest(ApiRequest apiRequest) {

		// getHost may carry a port, as in "localhost:8080", since it is joined straight into the
		// URL text.
		HttpUrl.Builder url = HttpUrl.get(apiRequest.getScheme() + "://"
				+ apiRequest.getHost() + apiRequest.getPath()).newBuilder();
		if (apiRequest.getQuerys() != null) {
			for (Map.Entry<String, String> entry : apiRequest.getQuerys()
					.entrySet()) {
				// addQueryParameter percent-encodes each name and value, writing a space as %20;
				// entries go on in the map's iteration order.
				url.addQueryParameter(entry.getKey(), entry.getValue());
			}
		}

		Request.Builder builder = new Request.Builder().url(url.build());
		for (Map.Entry<String, String> entry : apiRequest.getHeaders()
				.entrySet()) {
			builder.addHeader(entry.getKey(), entry.getValue());
		}

		String kind = apiRequest.getMethod().name();
		MediaType contentType = apiRequest.getRequestContentType() == null
				? null
				: MediaType.parse(apiRequest.getRequestContentType());
		RequestBody body = null;

		// The suffixes don't overlap: PUT_FORM_DATA ends in _DATA, so this test doesn't catch it.
		// A constant with none of them, such as GET, keeps a null body.
		if (kind.endsWith("_FORM")) {
			FormBody.Builder form = new FormBody.Builder();
			if (apiRequest.getFormParam() != null) {
				for (Map.Entry<String, String> entry : apiRequest
						.getFormParam().entrySet()) {
					form.add(entry.getKey(), entry.getValue());
				}
			}
			body = form.build();
		} else if (kind.endsWith("_FORM_DATA")) {
			MultipartBody.Builder multipart = new MultipartBody.Builder()
					.setType(MultipartBody.FORM);
			if (apiRequest.getFormData() != null) {
				for (Map.Entry<String, String> entry : apiRequest
						.getFormData().entrySet()) {
					multipart.addFormDataPart(entry.getKey(), entry.getValue());
				}
			}
			if (apiRequest.getFormFile() != null) {
				for (Map.Entry<String, File> entry : apiRequest.getFormFile()
						.entrySet()) {
					multipart.addFormDataPart(entry.getKey(),
							entry.getValue().getName(), RequestBody
									.create(OCTET_STREAM, entry.getValue()));
				}
			}
			if (apiRequest.getFormFileStream() != null) {
				for (Map.Entry<String, InputStream> entry : apiRequest
						.getFormFileStream().entrySet()) {
					// The map key serves as both part name and filename, so a key "raw" goes out
					// as name="raw"; filename="raw".
					multipart.addFormDataPart(entry.getKey(), entry.getKey(),
							streamBody(OCTET_STREAM, entry.getValue()));
				}
			}
			if (apiRequest.getFileStreams() != null) {
				for (Map.Entry<String, FileStream> entry : apiRequest
						.getFileStreams().entrySet()) {
					multipart.addFormDataPart(entry.getKey(),
							entry.getValue().getFileName(), streamBody(
									OCTET_STREAM, entry.getValue().getStream()));
				}
			}
			body = multipart.build();
		} else if (kind.endsWith("_BODY")) {
			body = RequestBody.create(contentType, apiRequest.getBody());
		} else if (kind.endsWith("_FILE")) {
			// A set file wins over binaryStream when both are present.
			body = apiRequest.getFile() != null
					? RequestBody.create(contentType, apiRequest.getFile())
					: streamBody(contentType, apiRequest.getBinaryStream());
		}

		// OkHttp's method() rejects a null body for POST, PUT and PATCH and any body for GET, so
		// each constant's value must fit its suffix.
		return builder.method(apiRequest.getMethod().getValue(), body).build();
	}

	/**
	 * A body that copies the stream while the request is written. The caller keeps and closes it.
	 */
	private static RequestBody streamBody(final MediaType contentType,
			final InputStream stream) {

		return new RequestBody() {

			@Override
			public MediaType contentType() {
				return contentType;
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				// No contentLength is given, so OkHttp sends this body chunked; writeAll reads the
				// stream to its end.
				sink.writeAll(Okio.source(stream));
			}
		};
	}
}
