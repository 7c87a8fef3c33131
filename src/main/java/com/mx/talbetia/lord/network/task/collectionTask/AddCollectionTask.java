/*
 * Sends the caller's JSON string as a UTF-8 POST body to HttpURL.HTTP_LOGIN3 and checks only the
 * reply's code field, keeping no data from it. getData builds a fresh client on each call. It
 * throws when the reply is empty or its code is 1001, and lets any other code pass without error.
 * Network failures set exceptionType before they are rethrown, and the two state hooks just
 * forward to the TaskCallback.
 */
package com.mx.talbetia.lord.network.task.collectionTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.store4247.R;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class AddCollectionTask extends UtilityTask {

	public static int networkStatus = 404;

	public static final String TAG = "GetEventListTask";

	public String resultString;

	public String URL = HttpURL.HTTP_LOGIN3;

	public String json;

	/**
	 * Only the connect-timeout and socket catches below change it to "socketException"; nothing
	 * resets it, so a reused instance keeps the last network value.
	 */
	private String exceptionType = "other"; // 异常类型

	/**
	 * Leaves json null, and the StringEntity in getData needs a non-null string, so this instance
	 * cannot run getData.
	 */
	public AddCollectionTask(String uuid, Context context) {
		super(uuid, context);
	}

	public AddCollectionTask(String uuid, Context context, ViewGroup group, String json) {
		super(uuid, context, group);
		this.json = json;
	}

	public AddCollectionTask(String uuid, Context context, String json) {
		super(uuid, context);
		this.json = json;
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void getData() throws Exception {
		HttpClient client = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost post = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		// Built before the try block, so an error here does not pass through the logging catches
		// below.
		StringEntity s = new StringEntity(json, "UTF-8");
		post.setEntity(s);
		try {
			HttpResponse result = client.execute(post);
			String resultString = EntityUtils.toString(result.getEntity());
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) {
				Map<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
				});
				// The code is parsed from its text as a double and then truncated, so 1000, 1000.0
				// and "1000" all give 1000. A non-numeric code throws NumberFormatException, which
				// the generic catch logs and rethrows.
				if (map.get("code") != null && !map.get("code").equals("") && (new Double(map.get("code").toString())).intValue() == 1000) {

				} else if (map.get("code") != null && !map.get("code").toString().equals("") && (new Double(map.get("code").toString())).intValue() == 1001) {
					throw new Exception(context.getResources().getString(R.id.periphery_integral_lay));
				}
			} else {
				throw new Exception(context.getResources().getString(R.id.periphery_integral_lay));
			}
		} catch (ConnectTimeoutException e) {
			// In Apache HttpClient, ConnectTimeoutException is not a SocketException, so it needs
			// its own catch to be marked as a network error.
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} finally {
			// Runs on every exit from the try, closing the client that was created for this call
			// only.
			client.getConnectionManager().shutdown();
		}

	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		callback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback callback) {
		callback.onFailed();
	}

}
