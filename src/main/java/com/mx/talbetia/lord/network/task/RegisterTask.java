/*
 * Sends a registration request: getData posts json to URL, maps the reply's status to the code
 * field and, for status 1000, stores the result object in JFNUM. It follows the UtilityTask flow:
 * getData runs in the background, then onStateFinish or onStateError runs on the UI thread,
 * depending on whether getData threw.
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
 * 切线程(用户注册)
 */
public class RegisterTask extends UtilityTask {
	public static final String TAG = "RegisterTask";
	public String resultString;

	public String json;
	/**
	 * Null unless the five-argument constructor is used.
	 */
	public String URL ;
	private String exceptionType = "other";
	public static int networkStatus = 404;

	/**
	 * Set to 1000, 1001, 1002 or 1054 from the reply; stays 0 for any other or missing code.
	 */
	public int code = 0;
	/**
	 * Holds the result object of a 1000 reply. It is assigned without a null check, so it is null
	 * when that reply had no result.
	 */
	public LinkedHashTreeMap<String, String> JFNUM = null;

	public RegisterTask(String preDialogMessage, Context context, ViewGroup view, String json, String URL) {
		super(preDialogMessage, context, view);
		this.json = json;
		this.URL = URL;

	}

	public RegisterTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public RegisterTask(String preDialogMessage, Context context) {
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
		// Both connect and read limits are 15000 ms, the same as the other tasks.
		client = mclient.getHttpClient(15 * 1000, 15 * 1000);
		httPost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		httPost.setEntity(new StringEntity(json, HTTP.UTF_8));

		try {
			HttpResponse response = client.execute(httPost);

			HttpEntity entity = response.getEntity();
			String resultString = EntityUtils.toString(entity);
			Log.d(TAG, "resultString == " + resultString);
			// An empty body throws here, so no code is recorded and onStateError runs.
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(R.id.periphery_integral_lay));
			} else {// 解析返回结果
				HashMap<String, Object> hashMap = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// code is parsed through Double, so 1000.0 becomes 1000. Non-numeric values throw
				// and fail the task.
				if (hashMap != null && !hashMap.equals("") && hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1000) {
					code = 1000;
					LinkedHashTreeMap<String, String> JFNUM2 = (LinkedHashTreeMap<String, String>) hashMap
							.get("result");

					// If JFNUM already holds a map, that map is emptied before being replaced, so
					// any other holder of the old reference sees it empty.
					if (JFNUM == null) {
						JFNUM = JFNUM2;
					} else {
						JFNUM.clear();
						JFNUM = JFNUM2;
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
						&& Double.valueOf(hashMap.get("code").toString()).intValue() == 1054) {
					code = 1054;
				}
			}

		} catch (ConnectTimeoutException e) {
			// Network failures set exceptionType to "socketException". All exceptions are rethrown
			// so doInBackground records the failure.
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
			// Shuts down the client's connection manager whether the request succeeded or threw.
			ClientConnectionManager ccm = client.getConnectionManager();
			ccm.shutdown();
		}

	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onStateFinish(TaskCallback taskCallback) {
		// Reached only when getData returned normally, even if code is 1001, 1002, 1054 or 0.
		taskCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallback) {
		// Runs for any exception from getData; the caller can inspect getExceptionType to see
		// whether it was a network error.
		taskCallback.onFailed();
	}

}
