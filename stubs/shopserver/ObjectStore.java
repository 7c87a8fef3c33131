/*
 * Registers the OSS settings handler and the bucket's PUT and GET routes on the server, keeping
 * every object in the server's shared state.
 */
package shopserver;

import static shopserver.ShopServer.ok;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Aliyun OSS object store that the app uploads to: "OSS" hands out its endpoint
 * (this server), access key and bucket (seed "oss"); PUT /bucket/key (path style, as the OSS SDK
 * addresses an IP endpoint) stores the body when its "OSS accessKeyId:signature" header signs the
 * request with the secret (HMAC-SHA1 of verb, Content-MD5, Content-Type, Date, x-oss- headers and
 * /bucket/key); GET /bucket/key serves what was stored. Objects live with the state, so a reset
 * empties the store.
 */
class ObjectStore {

	private final ShopServer server;

	ObjectStore(final ShopServer server) {
		this.server = server;
		server.on("OSS", param -> {
			Map<String, Object> result = new LinkedHashMap<String, Object>(settings());
			result.put("endpoint", server.url().substring(0, server.url().length() - 1));
			return ok(result);
		});
		String bucket = (String) settings().get("bucket");
		server.onGet("PUT /" + bucket + "/", (exchange, key) -> put(exchange, bucket, key));
		server.onGet("GET /" + bucket + "/", (exchange, key) -> {
			Object[] object = (Object[]) objects().get(key);
			if (object == null) {
				ShopServer.send(exchange, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
			} else {
				ShopServer.send(exchange, 200, (String) object[0], (byte[]) object[1]);
			}
		});
	}

	private void put(HttpExchange exchange, String bucket, String key) throws IOException {
		byte[] body = ShopServer.readAll(exchange.getRequestBody());
		String type = header(exchange, "Content-Type");
		StringBuilder signed = new StringBuilder("PUT\n" + header(exchange, "Content-MD5") + "\n" + type + "\n"
				+ header(exchange, "Date") + "\n");
		Map<String, String> ossHeaders = new TreeMap<String, String>();
		for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
			if (entry.getKey().toLowerCase().startsWith("x-oss-")) {
				ossHeaders.put(entry.getKey().toLowerCase(), entry.getValue().get(0).trim());
			}
		}
		for (Map.Entry<String, String> entry : ossHeaders.entrySet()) {
			signed.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
		}
		signed.append('/').append(bucket).append('/').append(key);
		String expected = "OSS " + settings().get("accessKeyId") + ":" + sign(signed.toString());
		// Only the signature is compared here. The signed Content-MD5 is never checked against the
		// body, and the Date is never checked for age. OSS itself rejects a mismatched Content-MD5
		// with InvalidDigest and a Date more than 15 minutes off with RequestTimeTooSkewed.
		if (!expected.equals(header(exchange, "Authorization"))) {
			ShopServer.send(exchange, 403, "application/xml",
					"<Error><Code>SignatureDoesNotMatch</Code></Error>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		objects().put(key, new Object[] { type.isEmpty() ? "application/octet-stream" : type, body });
		try {
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
				md5.append(String.format("%02X", b));
			}
			exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ShopServer.send(exchange, 200, "text/plain", new byte[0]);
	}

	private String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(((String) settings().get("accessKeySecret")).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String header(HttpExchange exchange, String name) {
		String value = exchange.getRequestHeaders().getFirst(name);
		return value == null ? "" : value;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> settings() {
		return (Map<String, Object>) server.data.get("oss");
	}

	/** The stored objects by key: {content type, bytes}. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> objects() {
		return (Map<String, Object>) server.data.computeIfAbsent("oss_objects", name -> new LinkedHashMap<String, Object>());
	}
}
