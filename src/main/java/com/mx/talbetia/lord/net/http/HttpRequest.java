package com.mx.talbetia.lord.net.http;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.update.UPVersion;
import com.mx.talbetia.lord.common.util.JsonHelper;

import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Requests made with GET outside the tasks; they block, so call them off the main thread.
 */
public class HttpRequest {

	/**
	 * The app's latest version code on the server ({versioncode, info, apkName, url} at
	 * "app/version"), which also fills UPVersion; null when it cannot be read.
	 */
	public static String getVersionInfo() {
		HttpClient client = new MyHttpclient().getHttpClient(15 * 1000, 15 * 1000);
		try {
			String body = EntityUtils.toString(client.execute(new HttpGet(HttpURL.HOST + "app/version")).getEntity());
			HashMap<String, Object> version = JsonHelper.fromJson(body, new TypeToken<HashMap<String, Object>>() {
			});
			UPVersion.info = String.valueOf(version.get("info"));
			UPVersion.apkName = String.valueOf(version.get("apkName"));
			UPVersion.url = String.valueOf(version.get("url"));
			return String.valueOf(version.get("versioncode"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
