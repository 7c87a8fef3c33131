/*
 * Posts JSON to a fixed endpoint. On status 1000 it keeps the response's result array in
 * PBData_LIST and sets code to 1000; any other parsed status sets 1001. getData does the request
 * and parsing. onStateFinish and onStateError only forward to the callback. Connection errors set
 * exceptionType before being rethrown, so callers can tell them apart through getExceptionType.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.store4247.R;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PanicBuyDataTask extends UtilityTask {
	
	/**
	 * 抢购列表
	 */

	public static final String TAG = "PayWayTask";
	public String json; // 客户端提交参数
	public String URL = HttpURL.HTTP_LOGIN17;
	public static int networkStatus = 404;
	public String resultString;
	private String exceptionType = "other";
	/**
	 * Stays null until a 1000 response arrives; a result that is not a JSON array makes the cast
	 * throw, and getData rethrows it.
	 */
	public ArrayList<Object> PBData_LIST = null;
	/**
	 * 0 before any response has been parsed.
	 */
	public int code = 0;
	
	public PanicBuyDataTask(String name, Context context, ViewGroup group,
			String json2) {
		super(name, context,group);
		this.json = json2;
	}
	
	public PanicBuyDataTask(String name, Context context, String json2) {
		super(name, context);
		this.json = json2;
	}
	
	public PanicBuyDataTask(String name, Context context) {
		
		super(name, context);
	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		callback.onSucceed();
	}

	@Override
	public void getData() throws Exception {
		// A new client is built per call and shut down in the finally block.
		HttpClient httpClient = new MyHttpclient().getHttpClient(
				15000, 15000); // 设定超时时间
		HttpPost httpPost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		// The body is the raw JSON string, encoded as UTF-8.
		httpPost.setEntity(new StringEntity(json, HTTP.UTF_8));
		try {
			HttpResponse response = httpClient.execute(httpPost);
			String resultString = EntityUtils.toString(response.getEntity());
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> maps = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// The maps null check comes first, so a response that does not parse leads to 1001
				// rather than an exception.
				if (maps != null
						&& maps.get("code") != null
						&& !maps.get("code").equals("")
						&& Double.valueOf(maps.get("code").toString())
								.intValue() == 1000) {
					code = 1000;
                    // If result is absent, PBData_LIST is null even though code is 1000.
                    PBData_LIST = (ArrayList<Object>) maps.get("result");
				}else {
					// Any status other than 1000, or a missing one, collapses to 1001.
					code = 1001;
				}
			}else {
                // A null or empty body makes getData fail by throwing.
                throw new Exception(context.getResources().getString(R.id.periphery_integral_lay));
            }
		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors share the same tag.
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} finally {// 释放连接
			// Runs on success and on every exception, releasing this call's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onStateError(TaskCallback callback) {
		callback.onFailed();
	}

	@Override
	public void onPreStart() {
	}

	public String getExceptionType() {
		return exceptionType;
	}

}
