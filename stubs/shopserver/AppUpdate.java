package shopserver;

import static shopserver.ShopServer.send;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's updates (stand-in part of the shop server), by GET: "app/version" answers the latest
 * version in the "app_version" state {versioncode, info, apkName} with the APK's url, and
 * "app/" + apkName serves that version's APK (a zip naming the version; nothing to install here).
 */
class AppUpdate {

	@SuppressWarnings("unchecked")
	AppUpdate(final ShopServer server) {
		server.onGet("GET /app/", (exchange, rest) -> {
			Map<String, Object> version = (Map<String, Object>) server.data.get("app_version");
			if (rest.equals("version")) {
				Map<String, Object> reply = new LinkedHashMap<String, Object>(version);
				reply.put("url", server.url() + "app/" + version.get("apkName"));
				send(exchange, 200, "application/json; charset=UTF-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else if (rest.equals(version.get("apkName"))) {
				send(exchange, 200, "application/vnd.android.package-archive", apk(version));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	static byte[] apk(Map<String, Object> version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(String.valueOf(version.get("versioncode")).getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}
}
