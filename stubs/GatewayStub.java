/*
 * Stand-in for the API gateway, which can't be had here: a small JDK-only server that checks the
 * client ID and the signature the way the gateway does, from what ApigwClient sends, and echoes
 * each accepted request. Run: java stubs/GatewayStub.java PORT CLIENT_ID CLIENT_SECRET
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GatewayStub {

	public static void main(String[] args) throws IOException {
		String clientID = args[1];
		String clientSecret = args[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> handle(exchange, clientID, clientSecret));
		server.start();
		System.out.println("gateway stand-in listening on 127.0.0.1:" + args[0]);
	}

	private static void handle(HttpExchange exchange, String clientID, String clientSecret) throws IOException {
		try {
			String id = exchange.getRequestHeaders().getFirst("X-Api-ClientID");
			String signHeaders = exchange.getRequestHeaders().getFirst("X-Api-SignHeaders");
			if (id == null || id.isEmpty()) {
				refuse(exchange, 4002, "X-Api-ClientID is empty", "X-Api-ClientId为空");
			} else if (!id.equals(clientID)) {
				refuse(exchange, 4003, "ClientID is invalid", "ClientID无效");
			} else if (signHeaders == null
					|| !sign(exchange, signHeaders, clientSecret).equals(exchange.getRequestHeaders().getFirst("X-Api-Signature"))) {
				refuse(exchange, 4008, "X-Api-Signature is invalid", "请求头X-Api-Signature非法");
			} else {
				echo(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private static String sign(HttpExchange exchange, String signHeaders, String secret) throws Exception {
		StringBuilder b = new StringBuilder();
		b.append(exchange.getRequestMethod()).append("\n");
		b.append(encode(exchange.getRequestURI().getPath())).append("\n");
		b.append(query(exchange.getRequestURI().getRawQuery())).append("\n");
		for (String name : signHeaders.split(",")) {
			b.append(name.toLowerCase()).append(":").append(exchange.getRequestHeaders().getFirst(name)).append("\n");
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte x : mac.doFinal(b.toString().getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", x));
		}
		return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Decoded query parameters, form-encoded values, sorted, then both sides percent-encoded again. */
	private static String query(String rawQuery) throws Exception {
		if (rawQuery == null || rawQuery.isEmpty()) {
			return "";
		}
		List<String> pairs = new ArrayList<>();
		for (String param : rawQuery.split("&")) {
			int index = param.indexOf('=');
			String key = URLDecoder.decode(index < 0 ? param : param.substring(0, index), "UTF-8");
			String value = index < 0 ? "" : URLDecoder.decode(param.substring(index + 1), "UTF-8");
			pairs.add(encode(key) + "=" + URLEncoder.encode(value, "UTF-8"));
		}
		Collections.sort(pairs);
		List<String> encoded = new ArrayList<>();
		for (String pair : pairs) {
			int index = pair.indexOf('=');
			if (index >= 1) {
				encoded.add(encode(pair.substring(0, index)) + "=" + encode(pair.substring(index + 1)));
			}
		}
		return String.join("&", encoded);
	}

	/** Keeps A-Z a-z 0-9 - _ . ~ and /, writes every other UTF-8 byte as %XX. */
	private static String encode(String s) {
		StringBuilder out = new StringBuilder();
		for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
			int c = x & 0xff;
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-_.~/".indexOf(c) >= 0) {
				out.append((char) c);
			} else {
				out.append(String.format("%%%02X", c));
			}
		}
		return out.toString();
	}

	private static void refuse(HttpExchange exchange, int errcode, String description, String descriptionCn) throws IOException {
		reply(exchange, 519, "application/json; charset=utf-8", "{\"errcode\":" + errcode + ",\"description\":\""
				+ description + "\",\"descriptionCn\":\"" + descriptionCn + "\"}");
	}

	private static void echo(HttpExchange exchange) throws IOException {
		StringBuilder b = new StringBuilder();
		b.append("method: ").append(exchange.getRequestMethod()).append("\n");
		b.append("path: ").append(exchange.getRequestURI().getRawPath()).append("\n");
		b.append("query: ").append(exchange.getRequestURI().getRawQuery()).append("\n");
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			for (String value : header.getValue()) {
				b.append(header.getKey()).append(": ").append(value).append("\n");
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(body);
		}
		b.append("\n").append(body.toString(StandardCharsets.UTF_8.name()));
		reply(exchange, 200, "text/plain; charset=utf-8", b.toString());
	}

	private static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		boolean head = exchange.getRequestMethod().equals("HEAD");
		exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (!head) {
				out.write(bytes);
			}
		}
	}
}
