/*
 * Sends a JSON body by HTTP POST to a fixed endpoint and copies the server's numeric status into
 * the public code field, which the caller reads once the task ends. getData does all the network
 * work. onStateFinish and onStateError only forward to the callback's onSucceed or onFailed.
 * Connection failures set exceptionType before the exception is rethrown, so getExceptionType lets
 * a caller tell network errors from other failures.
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
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MessageConsultingTask  extends UtilityTask{
	
	public static final String TAG = "MessageConsultingTask";
	public String json; // 客户端提交参数
	public String URL = HttpURL.HTTP_LOGIN4;
	public static int networkStatus = 404;
	public String resultString;
	/**
	 * Stays "other" unless getData catches a connect timeout or socket error, which changes it to
	 * "socketException".
	 */
	private String exceptionType = "other";
	/**
	 * Starts at 0 and becomes 1000 or 1001 only when the response carries one of those statuses;
	 * any other status leaves it unchanged.
	 */
	public int code = 0;

	public MessageConsultingTask(String name, Context context, ViewGroup group, String json2) {
		super(name, context,group);
		this.json = json2;
	}
	
	public MessageConsultingTask(String name, Context context, String json2) {
		super(name, context);
		this.json = json2;
	}
	
	/**
	 * Leaves json unset, so json must be assigned before getData runs.
	 */
	public MessageConsultingTask(String name, Context context) {
		
		super(name, context);
	}

	@Override
	public void getData() throws Exception {
		// A new client is built on every call, and the finally block shuts its connection manager
		// down, so no client outlives one request.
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
				// The status may arrive as a number or a string; toString plus Double.valueOf
				// accepts both, e.g. "1000.0" becomes 1000.0 and then int 1000.
				if (maps.get("code") != null
						&& !maps.get("code").equals("")
						&& Double.valueOf(maps.get("code").toString())
								.intValue() == 1000) {
					code = 1000;
				}else if (maps.get("code") != null
						&& !maps.get("code").equals("")
						&& Double.valueOf(maps.get("code").toString())
								.intValue() == 1001) {
					code = 1001;
				} 
				
			}else {
                // An empty or null body makes getData fail by throwing instead of leaving code as
                // it was.
                throw new Exception(context.getResources().getString(R.id.periphery_integral_lay));
            }
		} catch (ConnectTimeoutException e) {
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
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onPreStart() {
		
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
