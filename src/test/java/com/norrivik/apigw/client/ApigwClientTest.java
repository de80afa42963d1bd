/*
 * Runs ApigwClient end to end against a MockWebServer: a test enqueues its canned responses,
 * sends, and takeRequest hands back what arrived, in the same order. The client is the shared
 * instance from getInstance, so setUp re-inits it before every test to undo settings an earlier
 * test left behind. Signature tests fix the nonce and timestamp so the signed text, and with it
 * the expected value, never changes; the rest check each body kind, the async and download paths,
 * a gateway refusal and a refused connection.
 */
package com.norrivik.apigw.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrivik.apigw.constant.HttpMethod;
import com.norrivik.apigw.constant.KDApiGwRespStatus;
import com.norrivik.apigw.exception.ApiException;
import com.norrivik.apigw.model.ApiCallBack;
import com.norrivik.apigw.model.ApiRequest;
import com.norrivik.apigw.model.ApiResult;
import com.norrivik.apigw.model.ApigwConfig;
import com.norrivik.apigw.model.FileStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApigwClientTest {

	@Rule
	public MockWebServer server = new MockWebServer();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ApigwClient client = ApigwClient.getInstance();

	@Before
	public void setUp() {
		client.init(config("demo-id", 10000));
	}

	@Test
	public void initSettingsReachTheTransportAndALaterInitReplacesThem() throws Exception {
		// A 200 ms response timeout against a 1 s header delay makes the read time out, which
		// syncRequest rethrows as ApiException.
		client.init(config("demo-id", 200));
		server.enqueue(new MockResponse().setBody("late").setHeadersDelay(1, TimeUnit.SECONDS));
		try {
			client.send(request(HttpMethod.GET, "/slow"));
			fail("the response timeout did not apply");
		} catch (ApiException expected) {
			// Taking the /slow request off the server's record here means sendOk's takeRequest
			// below returns /fast and not this one.
			server.takeRequest();
		}
		client.init(config("other-id", 10000));
		// The header reads other-id only if this second init replaced the client's settings.
		assertEquals("other-id", sendOk(request(HttpMethod.GET, "/fast")).getHeader("X-Api-ClientID"));
	}

	/**
	 * The expected signature was computed outside the project with openssl from the text
	 * "GET\n/demo/echo\nname=a%2Bb\nx-api-nonce:0123456789\nx-api-timestamp:1700000000000\n":
	 * HMAC-SHA256 keyed "s3cret", lowercase hex, then Base64 of the hex text.
	 */
	@Test
	public void sendSignsTheRequestAndReturnsTheResult() throws Exception {
		server.enqueue(new MockResponse().setBody("hello").addHeader("X-Reply", "yes"));
		ApiRequest request = fixed(request(HttpMethod.GET, "/demo/echo"));
		request.setQuerys(singletonMap("name", "a b"));
		ApiResult result = client.send(request);

		RecordedRequest recorded = server.takeRequest();
		// On the wire the space in "a b" is %20, while the signed text in the doc comment carries
		// a%2Bb; the test pins both forms.
		assertEquals("GET /demo/echo?name=a%20b HTTP/1.1", recorded.getRequestLine());
		assertEquals("demo-id", recorded.getHeader("X-Api-ClientID"));
		assertEquals("2.0", recorded.getHeader("X-Api-Auth-Version"));
		assertEquals("1700000000000", recorded.getHeader("X-Api-TimeStamp"));
		assertEquals("0123456789", recorded.getHeader("X-Api-Nonce"));
		assertEquals("X-Api-Nonce,X-Api-TimeStamp", recorded.getHeader("X-Api-SignHeaders"));
		// A change to the signed text, the secret or either encoding step changes this value.
		assertEquals("ODYyZDkwY2EyZjMyMTdjMWZkMjljMWYxNWJiMDE2ZjczNGY2M2VhNzAwZWIyZGIwYWVlMzVjNzdjMGZiYzlkNw==",
				recorded.getHeader("X-Api-Signature"));
		assertEquals(200, result.getHttpCode());
		assertEquals("hello", result.getBody());
		boolean replied = false;
		// The result holds other headers too, such as Content-Length, so the loop looks for the
		// pair among them.
		for (Header header : result.getHeaders()) {
			replied |= header.getName().equals("X-Reply") && header.getValue().equals("yes");
		}
		assertTrue(replied);
	}

	/**
	 * Computed with openssl as above, from
	 * "DELETE\n/demo/echo\n\nx-api-nonce:0123456789\nx-api-timestamp:1700000000000\nx-custom:v1\n".
	 */
	@Test
	public void extraSignedHeadersAreSortedInAndSignedOnEachSend() throws Exception {
		ApiRequest request = fixed(request(HttpMethod.DELETE, "/demo/echo"));
		// The extra header is both sent and signed; by name it sorts after X-Api-Nonce and
		// X-Api-TimeStamp, which sets its place in the list and in the signed text, whose query
		// line is empty since this request has no query.
		request.addSignHeaders("X-Custom", "v1");
		// Sent twice, as a retry would: the second send must sign the same header list.
		for (int i = 0; i < 2; i++) {
			RecordedRequest recorded = sendOk(request);

			assertEquals("v1", recorded.getHeader("X-Custom"));
			assertEquals("X-Api-Nonce,X-Api-TimeStamp,X-Custom", recorded.getHeader("X-Api-SignHeaders"));
			assertEquals("NjgwNjM1N2U3ZTlhNTYxYTM2MjlkZDNhZDc0YTM2MzM3NDc0ZDlhOWUzMTBhZTJmNmUwMWJlODI5NThmY2RmNQ==",
					recorded.getHeader("X-Api-Signature"));
		}
	}

	@Test
	public void formPostIsUrlEncodedWithAGeneratedNonceAndTimestamp() throws Exception {
		// Without fixed, the client supplies the nonce and timestamp itself, checked below as 10
		// and 13 digits.
		ApiRequest request = request(HttpMethod.POST_FORM, "/form");
		request.setFormParam(singletonMap("city", "Oslo"));
		RecordedRequest recorded = sendOk(request);

		assertEquals("POST", recorded.getMethod());
		assertEquals("application/x-www-form-urlencoded", recorded.getHeader("Content-Type"));
		assertEquals("city=Oslo", recorded.getBody().readUtf8());
		assertTrue(recorded.getHeader("X-Api-Nonce").matches("\\d{10}"));
		assertTrue(recorded.getHeader("X-Api-TimeStamp").matches("\\d{13}"));
	}

	@Test
	public void formDataSendsEveryPart() throws Exception {
		File file = folder.newFile("a.txt");
		Files.write(file.toPath(), "file-bytes".getBytes(UTF_8));
		ApiRequest request = request(HttpMethod.PUT_FORM_DATA, "/upload");
		request.setFormData(singletonMap("title", "report"));
		request.setFormFile(singletonMap("doc", file));
		// formFileStream parts take the map key as filename, while a FileStream carries its own,
		// here b.bin.
		request.setFormFileStream(singletonMap("raw", stream("raw-bytes")));
		request.setFileStreams(singletonMap("named", new FileStream("b.bin", stream("named-bytes"))));
		RecordedRequest recorded = sendOk(request);

		assertEquals("PUT", recorded.getMethod());
		assertTrue(recorded.getHeader("Content-Type").startsWith("multipart/form-data"));
		String body = recorded.getBody().readUtf8();
		// Only substrings are checked, since the multipart boundary differs on every build.
		for (String part : new String[] { "name=\"title\"", "report", "name=\"doc\"; filename=\"a.txt\"",
				"file-bytes", "name=\"raw\"; filename=\"raw\"", "raw-bytes", "name=\"named\"; filename=\"b.bin\"",
				"named-bytes" }) {
			assertTrue(part, body.contains(part));
		}
	}

	@Test
	public void bodyJsonIsSentWithItsContentType() throws Exception {
		ApiRequest request = request(HttpMethod.POST_BODY, "/json");
		request.setBodyJson("{\"a\":1}".getBytes(UTF_8));
		RecordedRequest recorded = sendOk(request);

		// The _BODY branch gives the body getRequestContentType as its type, so this is the type
		// the request carries after setBodyJson.
		assertEquals("application/json; charset=utf-8", recorded.getHeader("Content-Type"));
		assertEquals("{\"a\":1}", recorded.getBody().readUtf8());
	}

	@Test
	public void binaryUploadSendsTheFileOrTheStream() throws Exception {
		File file = folder.newFile("c.bin");
		Files.write(file.toPath(), "from-file".getBytes(UTF_8));
		ApiRequest fromFile = request(HttpMethod.PUT_FILE, "/bin");
		fromFile.setFile(file);
		RecordedRequest recorded = sendOk(fromFile);
		assertEquals("application/octet-stream; charset=utf-8", recorded.getHeader("Content-Type"));
		assertEquals("from-file", recorded.getBody().readUtf8());

		// No file is set, so the _FILE branch falls back to the binary stream.
		ApiRequest fromStream = request(HttpMethod.PATCH_FILE, "/bin");
		fromStream.setBinaryStream(stream("from-stream"));
		recorded = sendOk(fromStream);
		assertEquals("PATCH", recorded.getMethod());
		assertEquals("from-stream", recorded.getBody().readUtf8());
	}

	@Test
	public void asyncSendReachesOnResponse() throws Exception {
		server.enqueue(new MockResponse().setBody("later"));
		// The callback runs on a dispatcher thread and hands its outcome to this queue; poll gives
		// null after 5 s, so a missing callback fails the test instead of hanging it.
		BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
		client.asyncSend(request(HttpMethod.GET, "/async"), callback(outcome));

		assertEquals("later", ((ApiResult) outcome.poll(5, TimeUnit.SECONDS)).getBody());
		assertEquals("demo-id", server.takeRequest().getHeader("X-Api-ClientID"));
	}

	@Test
	public void downloadFileReplacesTheFile() throws Exception {
		File target = folder.newFile("out.bin");
		// The old content is longer than "new", so a copy that did not truncate would leave a tail
		// and fail the check.
		Files.write(target.toPath(), "older and longer content".getBytes(UTF_8));
		server.enqueue(new MockResponse().setBody("new"));
		client.downloadFile(request(HttpMethod.GET, "/file"), target.getPath());

		assertEquals("new", new String(Files.readAllBytes(target.toPath()), UTF_8));
		assertEquals("demo-id", server.takeRequest().getHeader("X-Api-ClientID"));
	}

	@Test
	public void gatewayRefusalComesBackAsAResult() {
		String refusal = "{\"errcode\":4008,\"description\":\"bad signature\",\"descriptionCn\":\"签名错误\"}";
		// APIGW_HTTP_CODE is the gateway's refusal status; it must come back as an ordinary result
		// with its body intact, not as an exception.
		server.enqueue(new MockResponse().setResponseCode(KDApiGwRespStatus.APIGW_HTTP_CODE).setBody(refusal));
		ApiResult result = client.send(request(HttpMethod.GET, "/refused"));

		assertEquals(KDApiGwRespStatus.APIGW_HTTP_CODE, result.getHttpCode());
		assertEquals(refusal, result.getBody());
	}

	@Test
	public void transportFailureThrowsAndReachesOnFailure() throws Exception {
		int port;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ApiRequest request = new ApiRequest(HttpMethod.GET, "localhost:" + port, "/none");
		request.setScheme("http");
		try {
			client.send(request);
			fail("a refused connection was not thrown");
		} catch (ApiException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
		BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
		client.asyncSend(request, callback(outcome));
		assertTrue(outcome.poll(5, TimeUnit.SECONDS) instanceof IOException);
	}

	private static ApigwConfig config(String clientID, int responseTimeout) {
		ApigwConfig config = new ApigwConfig();
		config.setClientID(clientID);
		config.setClientSecret("s3cret");
		config.setResponseTimeout(responseTimeout);
		return config;
	}

	private ApiRequest request(HttpMethod method, String path) {
		// The port goes into the host because buildRequest joins scheme, host and path into the
		// URL as they are.
		ApiRequest request = new ApiRequest(method, server.getHostName() + ":" + server.getPort(), path);
		request.setScheme("http");
		return request;
	}

	private static ApiRequest fixed(ApiRequest request) {
		request.setTimeStamp("1700000000000");
		request.setNonce("0123456789");
		return request;
	}

	private static ByteArrayInputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(UTF_8));
	}

	/**
	 * The response is enqueued before sending so the server has it ready; takeRequest then returns
	 * this request, provided no earlier one was left unread.
	 */
	private RecordedRequest sendOk(ApiRequest request) throws InterruptedException {
		server.enqueue(new MockResponse().setBody("ok"));
		assertEquals(200, client.send(request).getHttpCode());
		return server.takeRequest();
	}

	private static ApiCallBack callback(final BlockingQueue<Object> outcome) {
		// Both outcomes go into one queue, so tests tell them apart by type.
		return new ApiCallBack() {

			@Override
			public void onFailure(ApiRequest call, Exception e) {
				outcome.add(e);
			}

			@Override
			public void onResponse(ApiRequest call, ApiResult resp) {
				outcome.add(resp);
			}
		};
	}
}
