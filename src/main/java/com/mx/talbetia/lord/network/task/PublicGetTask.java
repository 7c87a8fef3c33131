/*
 * Posts the json body to URL on the task's background thread and turns the server's reply into a
 * numeric status in code. When the status is 1000, it also stores the reply's result object in
 * PUBLIC_MAP. UtilityTask drives the flow: getData runs in doInBackground, and any exception it
 * throws makes UtilityTask call onStateError instead of onStateFinish. The callbacks carry no
 * data, so callers read code, PUBLIC_MAP and getExceptionType from this task after the callback
 * fires.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.store4247.R;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 切线程(公共APP获取)
 */
public class PublicGetTask extends UtilityTask {
	public static final String TAG = "GetLiveUserDetailsTask";
	public String resultString;

	public String json;
	/**
	 * Only the five-argument constructor sets URL; the other constructors leave it as the empty
	 * string.
	 */
	public String URL = "";
	/**
	 * Stays "other" unless getData catches a connect timeout or a socket error, which set it to
	 * "socketException".
	 */
	private String exceptionType = "other";
	public static int networkStatus = 404;

	/**
	 * A value of 0 means no recognised status. It stays 0 when the reply has no code, or a code
	 * outside those matched in getData (1000 to 1008 and 1055 to 1057).
	 */
	public int code = 0;
	/**
	 * Filled only for status 1000 with a non-null result; otherwise it stays null.
	 */
	public LinkedHashTreeMap<String, Object> PUBLIC_MAP = null;

	public PublicGetTask(String preDialogMessage, Context context, ViewGroup view, String json, String URL) {
		super(preDialogMessage, context, view);
		this.json = json;
		this.URL = URL;

	}

	/**
	 * Sets json only, so URL keeps its empty default. With no host view, the loader is a dialog,
	 * shown only when preDialogMessage is non-empty.
	 */
	public PublicGetTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public PublicGetTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void getData() throws Exception {
		HttpPost httPost = null;

		HttpClient client = null;
		MyHttpclient mclient = new MyHttpclient();
		// Both timeouts are 15 * 1000 = 15000 ms and are handed to MyHttpclient.
		client = mclient.getHttpClient(15 * 1000, 15 * 1000);
		httPost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		// The body is sent as UTF-8 text. Any exception from this setup still reaches
		// doInBackground, which marks the task failed.
		httPost.setEntity(new StringEntity(json, HTTP.UTF_8));

		try {
			HttpResponse response = client.execute(httPost);

			HttpEntity entity = response.getEntity();
			// An empty or null body is treated as failure by throwing, which routes the task to
			// onStateError.
			String resultString = EntityUtils.toString(entity);
			Log.d(TAG, "resultString == " + resultString);
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(R.id.periphery_integral_lay));
			} else {// 获取公共
				HashMap<String, Object> hashMap = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// Each branch parses code through Double and then intValue. A number read as
				// 1000.0 and the string "1000" both give 1000, while a non-numeric code throws
				// NumberFormatException and fails the task.
				if (hashMap != null && !hashMap.equals("") && hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1000) {
					code = 1000;
					if (hashMap.get("result") != null && !hashMap.get("result").equals("")) {
						// The cast expects result to have been parsed as a LinkedHashTreeMap. Any
						// other type throws ClassCastException, which fails the task.
						PUBLIC_MAP = (LinkedHashTreeMap<String, Object>) hashMap.get("result");
					}
				} else if (hashMap != null && !hashMap.equals("") && hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1001) {
					code = 1001;
				} else if (hashMap != null && !hashMap.equals("") && hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1002) {
					code = 1002;
				} else if (hashMap != null && !hashMap.equals("") && hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1003) {
					code = 1003;
				} else if (hashMap != null && !hashMap.equals("") && hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1004) {
					code = 1004;
				} else if (hashMap != null && !hashMap.equals("") && hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1005) {
					code = 1005;
				} else if (hashMap != null && !hashMap.equals("") && hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1006) {
					code = 1006;
				} else if (hashMap != null && !hashMap.equals("") && hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1007) {
					code = 1007;
				}else if (hashMap != null && !hashMap.equals("") && hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1008) {
					code = 1008;
				}else if (hashMap != null && !hashMap.equals("") && hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1055) {
					code = 1055;
				}else if (hashMap != null && !hashMap.equals("") && hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1056) {
					code = 1056;
				}else if (hashMap != null && !hashMap.equals("") && hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1057) {
					code = 1057;
				}
			}

		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors are tagged so callers can tell network failures apart
			// through getExceptionType. Every exception is rethrown so UtilityTask reports the
			// failure.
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
			// Runs on success and on failure alike. It shuts down the connections of the client
			// built for this call, since each getData creates a new client.
			ClientConnectionManager ccm = client.getConnectionManager();
			ccm.shutdown();
		}

	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onStateFinish(TaskCallback taskCallback) {
		// Runs on the UI thread whenever getData returned without throwing, whatever value code
		// holds, so callers must check code themselves.
		taskCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallback) {
		taskCallback.onFailed();
	}

}
