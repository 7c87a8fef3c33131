/*
 * Fetches warranty card records. getData posts json to URL, which defaults to HttpURL.HTTP_LOGIN4,
 * and a 1000 reply with a non-empty result array fills WARRANTY_CARD. It runs under UtilityTask,
 * so whether getData throws decides between onStateFinish and onStateError. Callers then read code
 * and WARRANTY_CARD from this task.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.store4247.R;

import java.net.SocketException;
import java.util.ArrayList;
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
 * 切线程(保修卡信息)
 */
public class WarrantyCardDetailTask extends UtilityTask {
	public static final String TAG = "WarrantyCardDetailTask";
	public String resultString;

	public String json;
	/**
	 * No constructor takes a URL, so this default is used unless the public field is changed
	 * before execute.
	 */
	public String URL = HttpURL.HTTP_LOGIN4;
	private String exceptionType = "other";
	public static int networkStatus = 404;
	/**
	 * Set to 1000 when cards were returned and 1001 when none were; stays 0 for any other code.
	 */
	public int code = 0;
	/**
	 * Stays null unless the reply carried at least one card.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> WARRANTY_CARD = null;

	/**
	 * Unlike the other tasks, this inline-loader constructor takes no URL.
	 */
	public WarrantyCardDetailTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view);
		this.json = json;

	}

	public WarrantyCardDetailTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public WarrantyCardDetailTask(String preDialogMessage, Context context) {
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
		// Both timeouts are 15000 ms, the same as the other tasks.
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
			// An empty body throws, so the task fails instead of reporting a code.
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(R.id.periphery_integral_lay));
			} else {// 获取成功
				// If fromJson returns null, the following get calls throw and the task fails,
				// since the map is not checked for null.
				HashMap<String, Object> hashMap = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
				});
				// 成功返回1000

				if (hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString())
								.intValue() == 1000) {
					// result must be a JSON array. An empty array is reported as 1001 (no cards),
					// with WARRANTY_CARD null. A missing result makes size() throw, and the task
					// fails.
					ArrayList<LinkedHashTreeMap<String, Object>> maS = (ArrayList<LinkedHashTreeMap<String, Object>>) hashMap
							.get("result");
					if (maS.size() > 0) {
						WARRANTY_CARD = maS;
						code = 1000;
					} else {
						code = 1001;
					}
				} else if (hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code").toString())
								.intValue() == 1001) {
					// An explicit 1001 reply from the server gives the same result as a 1000 reply
					// with an empty array.
					code = 1001;
				}
			}

		} catch (ConnectTimeoutException e) {
			// Connect timeouts and socket errors set exceptionType to "socketException"; other
			// errors leave it as "other". All of them are rethrown.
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
			// Shuts down the connection manager on every exit path from the try.
			ClientConnectionManager ccm = client.getConnectionManager();
			ccm.shutdown();
		}

	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onStateFinish(TaskCallback taskCallback) {
		// Called only if getData returned without throwing, including the 1001 no-cards case.
		taskCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallback) {
		taskCallback.onFailed();
	}

}
